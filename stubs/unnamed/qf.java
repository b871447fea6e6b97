// Stand-in for a toast library's call (not served here): shows the text as a Toast of that length.
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class qf {
    public static void a(Context context, String text, int length, int type) {
        Toast.makeText(context, text, length).show();
    }
}
