// Stand-in for the SDK start-up call the app makes first (Firebase is not served here): starts the push stand-in.
package unnamed;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class AppStartup {
    public static void init(Context context) {
        FirebaseInstanceId.start(context);
    }
}
