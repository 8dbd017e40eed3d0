/*
 * Shows or hides the soft keyboard of an EditText through the InputMethodManager of the field's
 * context.
 */
package util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens and closes the soft keyboard of a text field.
 */
public class KeyboardUtil {
    public static void showKeyboard(EditText input) {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        input.requestFocus();
        InputMethodManager manager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText input) {
        // A null field is ignored. Hiding uses the field's window token, so it closes the keyboard
        // of that window.
        if (input == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
