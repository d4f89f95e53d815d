/*
 * Reports connectivity by asking the system ConnectivityManager for the active network and
 * checking its state and type.
 */
package bridebex.amroute;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 0 without a connected network, 1 on wifi and 2 on any other network.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network and a network that exists but is not yet connected both fall
        // through to 0.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            return 2;
        }
        return 0;
    }
}
