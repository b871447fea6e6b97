// Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): one push token for this install,
// made when the app's start-up call starts the push stand-in.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This gives null until start runs. Firebase's getToken instead starts making a token when it
     * has none.
     */
    public String getToken() {
        return token;
    }

    // the push stand-in's start: a new install gets its token, and the app's service hears of it
    public static void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        INSTANCE.token = prefs.getString("token", null);
        if (INSTANCE.token == null) {
            INSTANCE.token = UUID.randomUUID().toString();
            prefs.edit().putString("token", INSTANCE.token).apply();
            context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName()));
        }
    }
}
