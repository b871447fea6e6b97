/*
 * Drives the daily tasks from the home screen's Start button and checks user 1's counters and
 * earnings on the server. Kinds are 1 impression, 2 click and 3 install. The click and install
 * tests set earlier targets to 0 so that the wanted kind is the first unmet one, and answer the
 * interstitial with startAndAnswerTheAd. For installs they add a launcher app with installAnApp
 * between pausing and resuming home.
 */
package com.dralevo.loancreditmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

public class TaskTest extends AppTest {
    static String done(int kind) throws Exception {
        // The key is u.1.<today's date>.<kind>, so each day starts from 0, and a kind with no
        // entry also reads 0.
        return Device.serverState().getProperty("u.1." + LocalDate.now() + "." + kind, "0");
    }

    static String earned() throws Exception {
        return Device.serverState().getProperty("u.1.earned", "0");
    }

    // taps Start; the interstitial is shown, and tapped (the user leaves for the advertiser) or closed
    static void startAndAnswerTheAd(SlideMenuActivity home, int button) {
        Device.tap(home, R.id.lblstart);
        // The interstitial can come up later than the tap, so this waits until the latest dialog
        // is an AlertDialog before pressing its button.
        Device.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void installAnApp(Context context) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.advertised";
        app.activityInfo.name = "com.example.advertised.Main";
        // A launcher activity in a new package is what the install task looks for when home comes
        // back to the front.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, app);
    }

    @Test
    public void impressionTaskCountsDownAndIsSubmitted() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        Device.tap(home, R.id.lblstart);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, next).setup().get();
        // Timeline on the main looper's clock: at 1.5 s the count shows 1, and 2 s later (3.5 s in
        // all) the task is done, giving one impression and earned 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1", Device.text(task, R.id.lblcount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Device.toast("Your Task Complete");
        assertEquals("1", done(1));
        assertEquals("1", earned());
        Device.until(() -> task.getSupportFragmentManager().findFragmentByTag("Task") instanceof
                com.dralevo.loancreditmaster.fragment.HomeFragment);
    }

    @Test
    public void leavingTheTaskScreenOrLosingTheServerIsHandled() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        Device.tap(home, R.id.lblstart);
        Intent next = shadowOf(home).getNextStartedActivity();
        // A screen destroyed before the countdown ends submits nothing, so 4 s later the count is
        // still 0.
        Robolectric.buildActivity(TaskActivity.class, next).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("0", done(1));

        ActivityController<TaskActivity> task = Robolectric.buildActivity(TaskActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Pausing and stopping after 3.5 s still submits, so completion does not need the screen
        // in front.
        task.pause().stop().saveInstanceState(new Bundle());
        Device.toast("Your Task Complete");
        assertEquals("1", done(1));

        // Without the server, the finished countdown ends in the Try Again toast.
        Device.server.stop();
        Robolectric.buildActivity(TaskActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Device.toast("Try Again...");
    }

    @Test
    public void clickTaskIsSubmittedAfterTheServersDelay() throws Exception {
        server("timer=200", "target.1=0");
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        startAndAnswerTheAd(home, AlertDialog.BUTTON_POSITIVE);
        Device.toast("This Task For Click");
        Device.toast("Your Task Completed Successfully !");
        assertEquals("1", done(2));
        assertEquals("2", earned());
        assertEquals(2000, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void installTaskIsDoneWhenALauncherAppIsAdded() throws Exception {
        server("timer=200", "target.1=0", "target.2=0");
        ActivityController<SlideMenuActivity> home = Device.signUp(Device.launch(), "9876543210", "Asha", "");
        startAndAnswerTheAd(home.get(), AlertDialog.BUTTON_POSITIVE);
        home.pause().stop();
        installAnApp(home.get());
        // Home is stopped while the app is added, and restarting and resuming it is what makes the
        // install get checked and submitted.
        home.restart().start().resume();
        Device.toast("App install Done");
        Device.toast("Your Task Completed Successfully !");
        assertEquals("1", done(3));
        assertEquals("5", earned());
    }

    @Test
    public void installTaskRejectedOrNotValid() throws Exception {
        server("timer=200", "target.1=0", "target.2=0");
        ActivityController<SlideMenuActivity> home = Device.signUp(Device.launch(), "9876543210", "Asha", "");
        startAndAnswerTheAd(home.get(), AlertDialog.BUTTON_POSITIVE);
        // Returning with no new app rejects the install. Closing the ad and then adding an app is
        // not valid either, so nothing counts or earns.
        home.pause().resume();
        Device.toast("Your Task Rejected");

        startAndAnswerTheAd(home.get(), AlertDialog.BUTTON_NEGATIVE);
        installAnApp(home.get());
        home.pause().resume();
        Device.toast("Not Valid Try Again");
        assertEquals("0", done(3));
        assertEquals("0", earned());
    }

    @Test
    public void allTasksDoneIsSaid() throws Exception {
        server("target.1=0", "target.2=0", "target.3=0");
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        // With every target 0 there is no current task, so Start only toasts and no task screen is
        // started.
        Device.tap(home, R.id.lblstart);
        Device.toast("Your Today Task Completed");
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }
}
