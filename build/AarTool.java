/*
 * Prepares Android library dependencies for a build that runs on the JDK alone. main goes through
 * the archives in target/aar/main in sorted order. For each one it unzips it under target/aar/x,
 * copies its jar classes into target/classes, rewrites its values files, and adds its res
 * directory to the aapt command it is building. Archives in target/aar/test that are not also main
 * archives only get their classes copied into target/test-classes. A single aapt run at the end
 * writes R.java and app.ap_, and a non-zero aapt exit code becomes this program's exit code.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (JDK only): unpacks the AARs that dependency:copy-dependencies put in target/aar,
 * puts their classes on the class path, and links the app's res with theirs through aapt,
 * which writes R.java and the resource APK that Robolectric loads.
 * Usage: java AarTool.java BASEDIR TARGETDIR
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        // ex is the extraction root for both loops, and each archive gets a subdirectory named
        // after its file, so a main and a test archive with the same file name share one
        // directory.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]), ex = target.resolve("aar/x");
        // -f overwrites existing output, and -m makes aapt create package directories under the -J
        // path. --auto-add-overlay lets the library -S directories added later contribute
        // resources that the app's own res does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        // packages is a TreeSet, so the --extra-packages list comes out sorted with no duplicates;
        // main records which archive names the test loop must skip.
        Set<String> packages = new TreeSet<>(), main = new HashSet<>();
        for (Path aar : list(target.resolve("aar/main"))) {
            String name = aar.getFileName().toString();
            main.add(name);
            Path dir = ex.resolve(name);
            unzip(aar, dir);
            // Classes from every main archive land in one directory, and unzip replaces existing
            // files, so a class in a later archive (in sorted order) overwrites one with the same
            // path from an earlier archive.
            classes(dir, target.resolve("classes"));
            Path res = dir.resolve("res"), rtxt = dir.resolve("R.txt");
            if (Files.isDirectory(res)) {
                // Each values file has its <id name=...> elements rewritten to <item type="id"
                // name=...> form, and a file is written back only when its text changed; list
                // yields nothing when there is no values directory.
                for (Path f : list(res.resolve("values"))) {
                    String s = Files.readString(f);
                    String t = s.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
                    if (!t.equals(s)) Files.writeString(f, t);
                }
                cmd.add("-S");
                cmd.add(res.toString());
            }
            // A library's manifest package is added only when it ships a non-empty R.txt, and then
            // only if its manifest has a package attribute; a manifest without one is skipped
            // silently.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // AARs that only the tests use (androidx.test, from Robolectric)
        for (Path aar : list(target.resolve("aar/test"))) {
            String name = aar.getFileName().toString();
            // An archive the main loop already handled is skipped, so it is neither unzipped again
            // nor copied into test-classes.
            if (main.contains(name)) continue;
            unzip(aar, ex.resolve(name));
            classes(ex.resolve(name), target.resolve("test-classes"));
        }
        if (Files.isDirectory(base.resolve("src/main/assets")))
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -I links against the framework resources, -J is where R.java goes and -F names the
        // resource package. When no library qualified, String.join gives --extra-packages an empty
        // string.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
                "-F", target.resolve("app.ap_").toString(), "--extra-packages", String.join(":", packages)));
        // inheritIO passes aapt's output and errors to this console. A failing exit code is passed
        // on through System.exit, while success simply returns.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) System.exit(rc);
    }

    /**
     * Returns dir's entries sorted by path, or an empty list when dir is not a directory, so
     * callers can loop over optional directories without checking them first.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /**
     * Unpacks each jar in the archive's libs directory, then classes.jar, into out. Entries not
     * ending in .jar and paths that do not exist are skipped, and a later jar overwrites files
     * from an earlier one.
     */
    static void classes(Path dir, Path out) throws IOException {
        List<Path> jars = new ArrayList<>(list(dir.resolve("libs")));
        jars.add(dir.resolve("classes.jar"));
        for (Path jar : jars)
            if (jar.toString().endsWith(".jar") && Files.exists(jar)) unzip(jar, out);
    }

    /**
     * Extracts every file entry of zip under out, creating parent directories as needed and
     * replacing existing files. Directory entries are skipped because the file entries create
     * their own parents.
     */
    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = out.resolve(e.getName());
                if (e.isDirectory()) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
