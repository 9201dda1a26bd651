/*
 * Stand-in for Toasty: not served by any registry here; hands on to android.widget.Toast.
 * Only the calls the app makes. The icon flag is accepted; the plain toast shows no icon.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    /**
     * None of Toasty's colours or styling apply, so all three give the same plain Toast.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
