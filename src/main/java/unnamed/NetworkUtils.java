/*
 * Holds the server's base address, the path names appended to it, and a check for network
 * connectivity.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    // the server's address: this machine, where the stand-in server listens
    public static String BASE_URL = "https://localhost:8443/";
    /**
     * Each name is appended to BASE_URL, which ends in a slash, to form a full address, as
     * RechargeFragment does with REDEEM.
     */
    public static final String REFERRAL_ENDPOINT = "referral";
    public static final String REGISTER_ENDPOINT = "register";
    public static final String ADS_ENDPOINT = "ads";
    public static final String VERSION_CHECK = "version";
    public static final String TASK_STATUS = "task_status";
    public static final String BALANCE = "balance";
    public static final String TASK_SUBMIT = "task_submit";
    public static final String REDEEM = "redeem";
    public static final String TOKEN = "token";

    /**
     * Returns true even while a network is still connecting, and false when there is no active
     * network at all.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
