package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.view.View;

/**
 * Styles of the dialogs' buttons.
 */
public class ButtonStyles {
    /** The focused button is shown at full strength, the others faded. */
    public static final View.OnFocusChangeListener ButtonHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            v.setAlpha(hasFocus ? 1f : 0.6f);
        }
    };
}
