/*
 * Checks the home screen after sign-up against the test server: the user's name, referral code and
 * balance, the banner, the update prompt, token renewal, the task tab's figures, sharing, and tab
 * navigation. Each test starts from the fresh server that the base class starts. server(...)
 * restarts it when a test needs other settings.
 */
package com.dralevo.loancreditmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SessionHelper;

public class HomeTest extends AppTest {
    // Volley's live network threads
    static long dispatchers() {
        // Each new Volley request queue starts its own NetworkDispatcher threads, so this count
        // shows how many queues are still running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void homeShowsTheUserTheBalanceAndABanner() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        // u.1.code is the referral code the server stored for the first user, read back from its
        // state file.
        String code = Device.serverState().getProperty("u.1.code");
        assertEquals("Asha", Device.text(home, R.id.lblname));
        assertEquals("Referal- " + code, Device.text(home, R.id.lblreferal));
        // A new user's balance is 0, followed by the rupee sign.
        assertEquals("0 \u20b9", Device.text(home, R.id.lblbalance));
        assertTrue(((ViewGroup) home.findViewById(R.id.rlads)).getChildAt(0) instanceof AdView);
        // The latest dialog must not be an AlertDialog, which means no update prompt has appeared.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
        // The restart gets only this setting, so the short timers from the base class's start are
        // not passed to this server.
        server("version=1.2");
        Device.signUp(Device.launch(), "9876543210", "Asha", "");
        Device.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStaleTokenIsAnsweredWithNineAndTheRequestRepeated() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        Device.tab(home, 1);
        // The test expects that coming back to Home asks for the balance with this token, which
        // the server never issued. The server should answer with status 9, and the label should
        // fill once the repeated request, carrying the token from that answer, succeeds.
        SessionHelper.setRandom("not-issued");
        Device.tab(home, 0);
        Device.until(() -> Device.text(home, R.id.lblbalance).equals("0 \u20b9"));
    }

    @Test
    public void todaysTaskTabShowsTargetsRemainingCompletedAndCoins() throws Exception {
        // price.1 appears as the impression coins (1.5) and target.3 as the remaining installs
        // (4). The other asserted figures are what the server gives a new user with nothing
        // completed.
        server("price.1=1.5", "target.3=4");
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        Device.tab(home, 1);
        assertEquals("Today's Task", Device.text(home, R.id.txt_title));
        assertEquals("2", Device.text(home, R.id.lblclcik));
        assertEquals("2", Device.text(home, R.id.lblremainimpression));
        assertEquals("4", Device.text(home, R.id.lblremaininstall));
        assertEquals("0", Device.text(home, R.id.txtDownCompleteValue));
        assertEquals("1.5", Device.text(home, R.id.txtImpresCoin));
        assertEquals("2", Device.text(home, R.id.txtClikCoin));
        assertEquals("5", Device.text(home, R.id.txtDownCoin));
    }

    @Test
    public void theReferralCodeIsCopiedAndShared() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        String code = Device.serverState().getProperty("u.1.code");
        Device.tap(home, R.id.lblcopy);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a sentence that contains the code, not the bare code.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("my referral code is " + code));
        Device.toast("Referal Link Copy");

        Device.tap(home, R.id.imgmore);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Device.tap(home, R.id.imgwhats);
        // The messaging share is aimed at a fixed app package rather than a chooser.
        assertEquals("com.whatsapp", shadowOf(home).getNextStartedActivity().getPackage());

        // From here on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, as on a device without the app, so the app's not-installed
        // toasts show.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Device.tap(home, R.id.imgwhats);
        Device.toast("Whatsapp have not been installed.");
        Device.tap(home, R.id.imgfb);
        Device.toast("FACEBOOK have not been installed.");
    }

    @Test
    public void eachTabShowsItsScreenAndBackLeavesForHomeThenTheApp() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        long dispatchersBefore = dispatchers();
        // For two tabs the title and the fragment tag differ ("Today Task", "menu"), so both lists
        // are needed.
        String[] titles = {"Home", "Today's Task", "Notification", "Menu"};
        String[] tags = {"Home", "Today Task", "Notification", "menu"};
        // Walks from the last tab down so the loop ends on Home.
        for (int i = 3; i >= 0; i--) {
            Device.tab(home, i);
            assertEquals(titles[i], Device.text(home, R.id.txt_title));
            assertTrue(home.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
        }
        // Waits until no more Volley dispatcher threads are alive than before the tab switches.
        Device.until(() -> dispatchers() <= dispatchersBefore);
        Device.tab(home, 3);
        // Back from the Menu tab returns to Home rather than leaving the app.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", Device.text(home, R.id.txt_title));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Home").isVisible());
        // A second Back, now on Home, finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
