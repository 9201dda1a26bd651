/*
 * Hides the soft keyboard when Back is pressed while this auto-complete field has focus, and still
 * passes the key on for normal Back handling. The three constructors only forward to the
 * support-library base class.
 */
package rk.com.mangaspace.ui_utils.main_activity.auto_complete_text_view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard when the back key is pressed
 */

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the input method consumes the key, so Back is seen here even
        // while the keyboard is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null)
                mgr.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // Returning false leaves the event unconsumed, so it continues to the input method and the
        // normal Back handling.
        return false;
    }
}
