/*
 * EditText subclass that adds nothing but the two-argument constructor that layout inflation
 * calls.
 */
package com.dralevo.loancreditmaster.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HomeCustomEditText extends EditText {
    public HomeCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
