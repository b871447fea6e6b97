/*
 * Reads and writes app values in one private SharedPreferences file. The constants are the keys
 * that screens use to store and read the same values, such as the ids RechargeFragment sends.
 * Every accessor reopens the same file by name, so a value written anywhere is seen by every
 * reader.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    /**
     * These are keys only. A key holds the type last written to it, and reading it with another
     * type's getter throws ClassCastException.
     */
    public static final String USER_ID = "user_id";
    public static final String UNIQUE_ID = "unique_id";
    public static final String MOBILE = "mobile";
    public static final String USER_NAME = "user_name";
    public static final String REFERRAL = "referral";
    public static final String REFERRAL_CODE = "referral_code";
    public static final String APP_ID = "app_id";
    public static final String IMEI = "imei";
    public static final String BANNER_AD_ID = "banner_ad_id";
    public static final String BANNER2_AD_ID = "banner2_ad_id";
    public static final String BANNER3_AD_ID = "banner3_ad_id";
    public static final String INTERSTITIAL_AD_ID = "interstitial_ad_id";
    public static final String LOGGED_IN = "logged_in";
    public static final String TIMER = "timer";
    public static final String TIMER1 = "timer1";
    public static final String APP_COUNT = "app_count";
    public static final String CURRENT_APP_COUNT = "current_app_count";
    public static final String CURRENT_TASK = "current_task";
    public static final String TASK_CLICK = "task_click";
    public static final String TASK_IMPRESSION = "task_impression";
    public static final String TASK_INSTALL = "task_install";
    public static final String COMPLETED_CLICK = "completed_click";
    public static final String COMPLETED_IMPRESSION = "completed_impression";
    public static final String COMPLETED_INSTALL = "completed_install";
    public static final String REMAINING_CLICK = "remaining_click";
    public static final String REMAINING_IMPRESSION = "remaining_impression";
    public static final String REMAINING_INSTALL = "remaining_install";
    public static final String CLICK_EARN = "click_earn";
    public static final String IMPRESSION_EARN = "impression_earn";
    public static final String INSTALL_EARN = "install_earn";

    private static SharedPreferences prefs(Context context) {
        // The file name must stay the same, or values stored earlier are no longer found.
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // Returns defValue when the key is absent.
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
