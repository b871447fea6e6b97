package com.dralevo.loancreditmaster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.PrefHelper;

public class SignUpTest extends AppTest {
    @Test
    public void signUpStoresTheUserAndOpensHome() throws Exception {
        SlideMenuActivity home = Device.signUp(Device.launch(), "9876543210", "Asha Verma", "");
        assertEquals("9876543210", PrefHelper.getString(home, PrefHelper.MOBILE, ""));
        assertEquals("Asha Verma", Device.text(home, R.id.lblname));
        assertEquals("0 \u20b9", Device.text(home, R.id.lblbalance));
    }
}
