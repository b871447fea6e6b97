/*
 * Checks the redeem screen with user 1 of SignUpTest.INVITER, who has earned 10. Signing up with
 * that mobile shows a balance of 10. Redeeming with no amount marks the field, 50 is refused as
 * more than the balance, and 4 is accepted, stored as u.1.redeemed and leaves 6.
 */
package com.dralevo.loancreditmaster;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class RedeemTest extends AppTest {
    @Test
    public void redeemLowersTheBalanceAndRefusesMoreThanItOrNothing() throws Exception {
        server(SignUpTest.INVITER);
        SlideMenuActivity home = Device.signUp(Device.launch(), "9000000001", "Ravi", "").get();
        assertEquals("10 \u20b9", Device.text(home, R.id.lblbalance));
        Device.tap(home, R.id.lblredeem);
        assertEquals("Redeem", Device.text(home, R.id.txt_title));
        assertEquals("9000000001", Device.text(home, R.id.txtmobile));

        Device.tap(home, R.id.btnredeem);
        assertEquals("Please Enter Amount", ((TextView) home.findViewById(R.id.txtamount)).getError().toString());
        Device.type(home, R.id.txtamount, "50");
        Device.tap(home, R.id.btnredeem);
        Device.toast("Insufficient Balance");

        Device.type(home, R.id.txtamount, "4");
        Device.tap(home, R.id.btnredeem);
        Device.toast("Redeem request of 4 accepted");
        assertEquals("4", Device.serverState().getProperty("u.1.redeemed"));
        // Polled with a null check because the screen returns to Home after the request, and the
        // balance label may not be there yet.
        Device.until(() -> home.findViewById(R.id.lblbalance) != null
                && Device.text(home, R.id.lblbalance).equals("6 \u20b9"));
        assertEquals("Home", Device.text(home, R.id.txt_title));
    }
}
