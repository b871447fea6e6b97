/*
 * Checks the two screens opened from the menu tab, Share and Terms. Both are reached through
 * MenuFragment's labels, which set the title and tag that the asserts read.
 */
package com.dralevo.loancreditmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {
    @Test
    public void shareScreenSharesTheReferralCode() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        String code = Device.serverState().getProperty("u.1.code");
        Device.tab(home, 3);
        Device.tap(home, R.id.lblshare);
        assertEquals("Share", Device.text(home, R.id.txt_title));
        // The Share screen shows the same code the server stored for the first user.
        assertEquals(code, Device.text(home, R.id.txtReferralCode));

        Device.tap(home, R.id.linearReferral);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Here the clipboard holds the bare code, unlike the sentence copied from Home.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Device.toast("Copied to clipboard");
        Device.tap(home, R.id.txtRateUs);
        // Rate Us opens the store page for the app's own package.
        assertEquals("market://details?id=com.dralevo.loancreditmaster",
                shadowOf(home).getNextStartedActivity().getData().toString());
        Device.tap(home, R.id.linearMail);
        // The mail option starts a chooser, and the mail intent sits in the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Loan Credit Master", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Device.tap(home, R.id.linearFacebook);
        // The messenger option targets a fixed app package.
        assertEquals("com.facebook.orca", shadowOf(home).getNextStartedActivity().getPackage());

        // Starts that no activity resolves now throw, so the app falls back to its not-installed
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Device.tap(home, R.id.linearWhatsApp);
        Device.toast("Whatsapp have not been installed.");
    }

    @Test
    public void termsScreenShowsTheTerms() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha", "").get();
        Device.tab(home, 3);
        Device.tap(home, R.id.lblterms);
        assertEquals("Terms & Conditions", Device.text(home, R.id.txt_title));
        WebView terms = (WebView) home.findViewById(R.id.webView1);
        // The terms come from a page bundled in the app's assets, not from the server.
        assertEquals("file:///android_asset/terms.html", shadowOf(terms).getLastLoadedUrl());
    }
}
