package com.dralevo.loancreditmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Properties;

import server.AppServer;
import unnamed.PrefHelper;
import unnamed.SessionHelper;

public class SignUpTest extends AppTest {
    static final String[] INVITER = {"users=1", "u.1.mobile=9000000001", "u.1.name=Ravi", "u.1.unique=5a5a5a5a",
            "u.1.code=RAVI01", "u.1.referral=", "u.1.earned=10"};

    @Test
    public void signUpWithAReferralStoresTheUserAndOpensHome() throws Exception {
        String[] state = new String[INVITER.length + 2];
        state[0] = "timer=200";
        state[1] = "banner=home-banner";
        System.arraycopy(INVITER, 0, state, 2, INVITER.length);
        server(state);
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha Verma Kumari Devi", "RAVI01").get();
        assertEquals("2", PrefHelper.getString(home, PrefHelper.USER_ID, ""));
        assertEquals(Device.serverState().getProperty("u.2.unique"), PrefHelper.getString(home, PrefHelper.UNIQUE_ID, ""));
        assertEquals("RAVI01", PrefHelper.getString(home, PrefHelper.REFERRAL, ""));
        assertEquals("RAVI01", Device.serverState().getProperty("u.2.referral"));
        assertEquals("home-banner", PrefHelper.getString(home, PrefHelper.BANNER_AD_ID, ""));
        assertEquals("Asha Verma Kumari Devi", Device.text(home, R.id.lblname));
    }

    @Test
    public void aKnownMobileNumberGetsItsUserBack() throws Exception {
        server(INVITER);
        SlideMenuActivity home = Device.signUp(Device.launch(), "9000000001", "", "").get();
        assertEquals("Ravi", Device.text(home, R.id.lblname));
        assertEquals("Referal- RAVI01", Device.text(home, R.id.lblreferal));
        assertEquals("1", Device.serverState().getProperty("users"));
    }

    @Test
    public void signUpChecks() throws Exception {
        server(INVITER);
        MainActivity main = Device.launch();
        Device.tap(main, R.id.btnlogin);
        assertEquals("Please Enter Mobile No", ((TextView) main.findViewById(R.id.txtmobile)).getError().toString());

        Device.type(main, R.id.txtmobile, "9123456789");
        Device.type(main, R.id.txtreferral, "NOPE");
        Device.tap(main, R.id.btnlogin);
        Device.toast("Enter Valid Referral Code");

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Device.tap(main, R.id.btnlogin);
        Device.toast("Check Your Internet Connection");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutThePhoneStatePermissionNobodyIsRegistered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Device.launch();
        Device.type(main, R.id.txtmobile, "9123456789");
        Device.tap(main, R.id.btnlogin);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.READ_PHONE_STATE));
        assertEquals(null, Device.serverState().getProperty("users"));
    }

    @Test
    public void aStaleTokenLetsTheUserTryAgainAndNoImeiIsNeeded() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(null);
        SessionHelper.setRandom("not-issued");
        MainActivity main = Device.launch();
        Device.type(main, R.id.txtmobile, "9123456789");
        Device.tap(main, R.id.btnlogin);
        Device.toast("Try Again...");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Device.signUp(main, "9123456789", "Asha", "");
        assertEquals("", Device.serverState().getProperty("u.1.imei"));
    }

    @Test
    public void onlyTheTrailingZeroBytesAreCutOff() throws Exception {
        String sealed = new AppServer(new Properties()).e("a\u0000b").replace("\"", "");
        assertEquals("a\u0000b", new String(new MCrypt(RuntimeEnvironment.getApplication()).decrypt(sealed)));
    }

    @Test(expected = Exception.class)
    public void anEmptyValueIsNotDecrypted() throws Exception {
        new MCrypt(RuntimeEnvironment.getApplication()).decrypt("");
    }
}
