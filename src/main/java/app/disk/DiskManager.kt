/*
 * Stores lists of strings and of Player objects as Java-serialized files in the app's private
 * files directory, and deletes or renames those files. Each public method starts its own coroutine
 * on the Main dispatcher and returns at once. The private suspend helpers move the file work onto
 * the IO dispatcher, so load results reach the callback on the main thread. Player lists always
 * use the fixed file "Players", which ties savePlayers to getPlayers. Both kinds of save take one
 * class-wide lock, but loads, deletes and renames take no lock.
 */
package app.disk

import android.content.Context
import android.util.Log
import app.model.Player
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiskManager {

    fun deleteFile(context: Context, fileName: String?) {
        // The call is not awaited, so the caller is never told when the delete has finished.
        CoroutineScope(Dispatchers.Main).launch {
            deleteFileSuspend(context, fileName)
        }
    }

    /**
     * This reads the "Players" file written by savePlayers, and the callback gets an empty list if
     * that file is missing or unreadable.
     */
    fun getPlayers(context: Context, loadResponse: (ArrayList<Player>) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val list = loadArrayListPlayerSuspend(context, "Players")
            loadResponse(list)
        }
    }

    fun loadArrayList(context: Context, fileName: String?, loadResponse: (ArrayList<String>) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val list = loadArrayListSuspend(context, fileName)
            loadResponse(list)
        }
    }

    fun renameFile(context: Context, oldName: String?, newName: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            renameFileSuspend(context, oldName, newName)
        }
    }

    fun saveArrayList(context: Context, arrayList: List<String>?, fileName: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            saveArrayListStringSuspend(context, arrayList, fileName)
        }
    }

    fun savePlayers(context: Context, arrayList: List<Player>?) {
        CoroutineScope(Dispatchers.Main).launch {
            saveArrayListPlayersSuspend(context, arrayList, "Players")
        }
    }

    private suspend fun deleteFileSuspend(context: Context, fileName: String?) {
        // A null name does nothing, a missing file is skipped, and the boolean from delete is
        // ignored.
        fileName?.let {
            withContext(Dispatchers.IO) {
                val f = File(context.filesDir, fileName)
                if (f.exists())
                    f.delete()
            }
        }
    }

    private suspend fun loadArrayListSuspend(context: Context, fileName: String?)
    = withContext(Dispatchers.IO) {
        // This empty list is the result unless both readObject and the cast below succeed.
        var list = arrayListOf<String>()
        try {
            context.openFileInput(fileName).use { fis: InputStream ->
                val iS = ObjectInputStream(fis)
                // The cast checks only for ArrayList, because element types are erased. A null
                // written by saveArrayList(null) fails this cast, so it loads as the empty list.
                list = iS.readObject() as ArrayList<String>
                iS.close()
            }
        } catch (e: Exception) {
            // Any failure, such as a missing file, is only logged at debug level and never reaches
            // the caller.
            Log.d("Load Message: ", e.message ?: "Null")
        }
        return@withContext list
    }

    private suspend fun loadArrayListPlayerSuspend(context: Context, fileName: String)
    = withContext(Dispatchers.IO) {
         // The fallback is the same as in the string loader: the list stays empty unless the whole
         // read succeeds.
         var list = arrayListOf<Player>()
        try {
            context.openFileInput(fileName).use { fis: InputStream ->
                val iS = ObjectInputStream(fis)
                list = iS.readObject() as ArrayList<Player>
                iS.close()
            }
        } catch (e: Exception) {
            Log.d("Load Message: ", e.message ?: "Null")
        }
        return@withContext list
    }

    private suspend fun renameFileSuspend(context: Context, oldName: String?, newName: String?) =
        withContext(Dispatchers.IO) {
            try {
                // Nothing happens when either name is null or when the old file does not exist.
                if (oldName != null && newName != null) {
                    val f = File(context.filesDir, oldName)
                    if (f.exists()) {
                        val r = File(context.filesDir, newName)
                        // createNewFile makes an empty file under the new name if none exists yet,
                        // and the old file is then moved onto it.
                        r.createNewFile()
                        f.renameTo(r)
                    }
                }
            } catch (e: Exception) {
            }
        }

    private suspend fun saveArrayListStringSuspend(context: Context, arrayList: List<String>?, fileName: String?) =
        withContext(Dispatchers.IO) {
            try {
                // Must stay on IO: the file is opened and fully written while this lock, shared by
                // every save, is held.
                synchronized(DiskManager::class.java) {
                    // MODE_PRIVATE replaces any existing file of that name with the newly
                    // serialized list.
                    context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fos: FileOutputStream ->
                        val os = ObjectOutputStream(fos)
                        os.writeObject(arrayList)
                        os.close()
                    }
                }
            } catch (e: Exception) {
                Log.d("Save Message: ", e.message ?: "Null")
            }
        }

    private suspend fun saveArrayListPlayersSuspend(context: Context, arrayList: List<Player>?, fileName: String)
    = withContext(Dispatchers.IO) {
            try {
                // This is the same class-wide lock as the string save, so a player save and a
                // string save never write at the same time.
                synchronized(DiskManager::class.java) {
                    context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fos: FileOutputStream ->
                        val os = ObjectOutputStream(fos)
                        // Writing needs Player to be Serializable; otherwise writeObject throws,
                        // and the failure is only logged below.
                        os.writeObject(arrayList)
                        os.close()
                    }
                }
            } catch (e: Exception) {
                Log.d("Save Message: ", e.message ?: "Null")
            }
        }
}
