/*
 * Starts a server on target/server-state.properties, launches the sign-up screen and prints what a
 * user would see. With no mobile system property it prints the form's hints and button. Otherwise
 * it fills the form from the mobile, name and referral properties and taps login. It then either
 * reports the refusal toast, or opens home and prints the name, referral and balance, plus a table
 * of the three task kinds from the second tab.
 */
package com.dralevo.loancreditmaster;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The start: the stand-in server and the launcher screen, as a device runs them.
// mvn test -Dtest=StartApp [-Dmobile=... -Dname=... [-Dreferral=...]]
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.setUp();
        Device.startServer("target/server-state.properties");
        try {
            MainActivity main = Device.launch();
            String mobile = System.getProperty("mobile", "");
            if (mobile.isEmpty()) {
                System.out.println("== " + main.getString(R.string.app_name) + ": sign up ==");
                for (int id : new int[]{R.id.txtmobile, R.id.txtname, R.id.txtreferral}) {
                    System.out.println("[ " + ((TextView) main.findViewById(id)).getHint() + " ]");
                }
                System.out.println("( " + Device.text(main, R.id.btnlogin) + " )");
                return;
            }
            Device.type(main, R.id.txtmobile, mobile);
            Device.type(main, R.id.txtname, System.getProperty("name", ""));
            Device.type(main, R.id.txtreferral, System.getProperty("referral", ""));
            Device.tap(main, R.id.btnlogin);
            // Either outcome ends the wait, since a refused sign-up shows a toast and starts no
            // activity.
            Device.until(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("Sign-up refused: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            SlideMenuActivity home = Device.openHome(main).get();
            System.out.println("== " + Device.text(home, R.id.txt_title) + " ==");
            System.out.println("Name:     " + Device.text(home, R.id.lblname));
            System.out.println(Device.text(home, R.id.lblreferal));
            System.out.println("Balance:  " + Device.text(home, R.id.lblbalance));
            Device.tab(home, 1);
            System.out.println("== " + Device.text(home, R.id.txt_title) + " ==");
            // Each row is the printed label followed by the resource names of its target,
            // remaining, completed and coins views. They are resolved with getIdentifier so that
            // one loop prints all three kinds.
            String[][] rows = {{"Impression", "lblimpression", "lblremainimpression", "txtImressCompleteValue", "txtImpresCoin"},
                    {"Click", "lblclcik", "lblremainclick", "txtClikCompleteValue", "txtClikCoin"},
                    {"Install", "lblinstall", "lblremaininstall", "txtDownCompleteValue", "txtDownCoin"}};
            System.out.println(String.format("%-12s%8s%11s%11s%7s", "", "target", "remaining", "completed", "coins"));
            for (String[] row : rows) {
                String[] values = new String[4];
                for (int i = 0; i < 4; i++) {
                    values[i] = Device.text(home, home.getResources().getIdentifier(row[i + 1], "id", home.getPackageName()));
                }
                System.out.println(String.format("%-12s%8s%11s%11s%7s", row[0], values[0], values[1], values[2], values[3]));
            }
        } finally {
            // In finally so the server is stopped after the early returns and after a failure too.
            Device.server.stop();
        }
    }
}
