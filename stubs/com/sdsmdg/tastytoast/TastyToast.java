// Stand-in for the TastyToast library's call (not served here): shows the text as a Toast of that length.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_LONG = 1;
    public static final int INFO = 4;

    /**
     * The type is ignored here. TastyToast picks the toast's style by it.
     */
    public static void makeText(Context context, String text, int length, int type) {
        Toast.makeText(context, text, length).show();
    }
}
