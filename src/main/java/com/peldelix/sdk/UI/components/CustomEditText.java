package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText{
    public CustomEditText(Context context) {
        // Inflates with the platform Theme regardless of the caller's theme.
        super(new ContextThemeWrapper(context, android.R.style.Theme));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);    
        // Clearing this flag lets the keyboard show its action on the enter key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return ic;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is caught before the keyboard sees it. It hides the keyboard and is reported as
        // handled only if the keyboard was showing, so otherwise it leaves the screen. Any other
        // key goes straight to dispatchKeyEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            handled = imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

}
