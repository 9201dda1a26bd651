/*
 * Stand-in for SmoothCheckBox: not served by any registry here; a plain android.widget.CheckBox.
 * The app's calls (setOnCheckedChangeListener with a (view, isChecked) lambda, isChecked,
 * setChecked, setBackgroundColor) are the CheckBox's own.
 */
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Draws the platform checkbox, without the library's animated check mark.
 */
public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
