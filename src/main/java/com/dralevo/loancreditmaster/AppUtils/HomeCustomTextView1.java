/*
 * TextView subclass with only the inflation constructor; RechargeFragment casts its redeem button
 * to this type.
 */
package com.dralevo.loancreditmaster.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HomeCustomTextView1 extends TextView {
    public HomeCustomTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
