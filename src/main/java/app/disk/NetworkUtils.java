/*
 * Reports whether the device has an active Wi-Fi or cellular network. Below API 23 it checks the
 * deprecated NetworkInfo type and connection flag, and from API 23 on it checks the transports of
 * the active Network.
 */
package app.disk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
          // connected to the internet
          return activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
              || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        }
      } else {
        Network network = connectivityManager.getActiveNetwork();
        if (network != null) {
          NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
          // The check covers only transport type, so an active network with neither transport,
          // such as Ethernet alone, gives false.
          return capabilities != null
              && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
              || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
        }
      }
    }
    // Reached when the connectivity service is missing or there is no active network.
    return false;
  }
}
