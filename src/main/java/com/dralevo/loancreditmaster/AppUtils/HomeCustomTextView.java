/*
 * TextView subclass with only the constructor layout inflation calls; MenuFragment casts its menu
 * labels to this type.
 */
package com.dralevo.loancreditmaster.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HomeCustomTextView extends TextView {
    public HomeCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
