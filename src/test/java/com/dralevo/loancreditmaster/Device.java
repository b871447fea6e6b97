/*
 * Test support shared by the screen tests. It sets up device values Robolectric lacks, starts and
 * reads the test server, and drives the app as a user would. Every wait goes through until, which
 * idles the main looper so that Volley answers posted there are delivered. signUp and openHome
 * chain these steps: type, tap Login, wait for the request to start the next activity, then build
 * the home activity from that request.
 */
package com.dralevo.loancreditmaster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dralevo.loancreditmaster.fragment.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.AppServer;
import unnamed.SessionHelper;

// What a device gives and Robolectric does not, the stand-in server, and the steps a user takes.
public class Device {
    /**
     * Static so AppTest can stop the server after each test or restart it with other settings.
     */
    public static AppServer server;
    /**
     * The file the server keeps its state in; serverState reads it back.
     */
    public static File state;

    // the device's own part: ANDROID_ID, an IMEI, the granted phone-state permission, a playable sound
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Every media source reports a 100 ms duration and no preparation delay, so the sound can
        // be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Statics outlive a test in the same JVM, so the token and HomeFragment's flags are reset
        // before each test.
        SessionHelper.setRandom(null);
        HomeFragment.taskPending = false;
        HomeFragment.installPending = false;
    }

    // starts the stand-in server with these settings ("name=value"), its state kept in the given file
    public static void startServer(String stateFile, String... settings) throws Exception {
        state = new File(stateFile);
        Properties properties = new Properties();
        // The state file is always passed, even when there are no other settings.
        properties.setProperty("state", stateFile);
        // Splits at the first '=', so "a=b=c" sets a to "b=c"; a setting without '=' throws
        // ArrayIndexOutOfBoundsException.
        for (String setting : settings) properties.setProperty(setting.split("=")[0], setting.split("=", 2)[1]);
        server = new AppServer(properties);
        server.start();
    }

    public static Properties serverState() throws Exception {
        Properties properties = new Properties();
        // Reads the file as the server last wrote it; a missing file throws.
        try (FileInputStream in = new FileInputStream(state)) {
            properties.load(in);
        }
        return properties;
    }

    // idles the main looper until the condition holds, as answers come in
    public static void until(BooleanSupplier condition) {
        // Fails after 15000 ms and checks every 10 ms, idling the looper between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void toast(String text) {
        // Passes once a toast with exactly this text has been shown.
        until(() -> ShadowToast.showedToast(text));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The click runs at once; the idle then runs work it posted, such as fragment commits and
        // toasts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the sign-up screen as the launcher opens it
    public static MainActivity launch() {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void tab(SlideMenuActivity home, int position) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        // Idling lets the tab's fragment transaction finish before a test reads the title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // types the user's values, taps Login, and opens Home
    public static ActivityController<SlideMenuActivity> signUp(MainActivity main, String mobile, String name,
                                                               String referral) {
        type(main, R.id.txtmobile, mobile);
        type(main, R.id.txtname, name);
        type(main, R.id.txtreferral, referral);
        tap(main, R.id.btnlogin);
        // Waits for MainActivity's request to start the next activity; Robolectric only records
        // that request, so openHome starts the activity itself.
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return openHome(main);
    }

    // as the system would, starts the activity that sign-up asks for
    public static ActivityController<SlideMenuActivity> openHome(MainActivity main) {
        // getNextStartedActivity removes the recorded intent, so a second call would return the
        // next one or null.
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<SlideMenuActivity> home = Robolectric.buildActivity(SlideMenuActivity.class, next).setup();
        // Home counts as open once the balance label shows any text.
        until(() -> text(home.get(), R.id.lblbalance).length() > 0);
        return home;
    }
}
