/*
 * Builds a vertical bar: a hidden top divider, a row with a weighted multi-line text field and a
 * fixed-size post button, then a hidden bottom divider. Every text change and every setEnabled
 * call recomputes the button's state from isPostEnabled, so the button is usable only while the
 * bar is enabled and the text is not blank. The button click and the keyboard's send action both
 * go through submit, which checks the same rule again, hides the keyboard unless asked not to, and
 * hands the raw text to the listener; the field is left as it is until the caller calls clear.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.TypefaceManager;

/**
 * Text field with a post button, on the post bar colour. The button and the keyboard's send
 * action submit the text, and only while there is something to post. Optional thin dividers
 * above and below.
 */
@SuppressLint("ViewConstructor")
public class Input extends LinearLayout {

    public interface OnSubmitListener {
        void onSubmit(Input input, String text);
    }

    private Utilities.Scaler scaler;
    private OnSubmitListener onSubmitListener;
    private View topDivider;
    private View bottomDivider;
    private CustomEditText editText;
    private PostButton postButton;
    /**
     * When true, submit leaves the soft keyboard up, e.g. for posting several messages in a row.
     */
    private boolean keepKeyBoardOpen;

    public Input(Context context, String placeholder, OnSubmitListener onSubmitListener) {
        super(context);

        this.onSubmitListener = onSubmitListener;
        scaler = new Utilities.Scaler(context);

        setOrientation(VERTICAL);
        setBackgroundColor(0xCCC5B08D);

        topDivider = createDivider();
        addView(topDivider);

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(scaler.scale(8), scaler.scale(6), scaler.scale(8), scaler.scale(6));
        addView(row);

        // Multi-line text whose enter key still shows the send action, see CustomEditText.
        editText = new CustomEditText(context);
        editText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editText.setHint(placeholder);
        editText.setTextColor(0xFF333333);
        editText.setHintTextColor(0xFF786950);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        editText.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setMaxLines(4);
        editText.setPadding(scaler.scale(6), scaler.scale(6), scaler.scale(6), scaler.scale(6));
        CompatibilityManager.viewSetBackground(editText, new RoundedDrawable(0xFFFFFFFF, scaler.scale(3)));
        editText.setContentDescription("Input Field");
        // The send action can fire while the button is disabled, so submit repeats the
        // isPostEnabled check rather than relying on the button.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        // The watcher reads postButton, which is only assigned further down, so no text may be set
        // on editText between here and the button's creation.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                postButton.setEnabled(isPostEnabled());
            }
        });
        row.addView(editText);

        LayoutParams postParams = new LayoutParams(scaler.scale(40), scaler.scale(32));
        postParams.leftMargin = scaler.scale(8);
        postButton = new PostButton(context);
        postButton.setLayoutParams(postParams);
        postButton.setContentDescription("Post Button");
        // Starts disabled because the field starts empty.
        postButton.setEnabled(false);
        postButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        row.addView(postButton);

        bottomDivider = createDivider();
        addView(bottomDivider);
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(1)));
        divider.setBackgroundColor(0xFFBDA987);
        // Hidden until showTopDivider or showBottomDivider, so a bar without dividers takes no
        // extra height.
        divider.setVisibility(GONE);
        return divider;
    }

    /**
     * The listener is called without a null check, so the constructor must be given one; the text
     * is passed untrimmed, including leading or trailing white space.
     */
    private void submit() {
        if (!isPostEnabled()) {
            return;
        }

        if (!keepKeyBoardOpen) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        onSubmitListener.onSubmit(this, getText());
    }

    /**
     * True while the input is enabled and holds more than white space.
     */
    public boolean isPostEnabled() {
        // Reads isEnabled, so setEnabled must update the parent's flag before asking this, e.g. "
        // " gives false and " hi " gives true.
        return isEnabled() && getText().trim().length() > 0;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void clear() {
        editText.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Runs first because isPostEnabled below reads the flag it sets.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        postButton.setEnabled(isPostEnabled());
    }

    public void showTopDivider() {
        topDivider.setVisibility(VISIBLE);
    }

    public void showBottomDivider() {
        bottomDivider.setVisibility(VISIBLE);
    }

    public void setKeepKeyBoardOpen(boolean keepKeyBoardOpen) {
        this.keepKeyBoardOpen = keepKeyBoardOpen;
    }

    public void setLimit(int maxChars) {
        // Replaces any earlier filters; text typed or pasted beyond maxChars is cut off at the
        // limit.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
    }

    /**
     * Rounded button with a white arrow, darker while pressed and faded while disabled.
     */
    private class PostButton extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path arrow = new Path();

        public PostButton(Context context) {
            super(context);

            StateListDrawable background = new StateListDrawable();
            // A StateListDrawable uses the first state that matches, so the pressed entry must
            // come before the not-pressed one, which matches every other state.
            background.addState(new int[] { android.R.attr.state_pressed }, new RoundedDrawable(0xFF86673C, scaler.scale(3)));
            background.addState(new int[] { -android.R.attr.state_pressed }, new RoundedDrawable(0xFFB08A55, scaler.scale(3)));
            CompatibilityManager.viewSetBackground(this, background);

            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // Disabled is shown only by fading; the click listener is not called while the view is
            // disabled.
            setAlpha(enabled ? 1f : .5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The arrow is a triangle half the shorter side wide: for a 40 by 32 view, size is 16
            // and the centre is (20, 16), giving points (12, 8), (28, 16) and (12, 24).
            float size = Math.min(getWidth(), getHeight()) / 2f;
            float centreX = getWidth() / 2f;
            float centreY = getHeight() / 2f;

            // The path is reused across draws, so it is reset before the new points are added.
            arrow.reset();
            arrow.moveTo(centreX - size / 2, centreY - size / 2);
            arrow.lineTo(centreX + size / 2, centreY);
            arrow.lineTo(centreX - size / 2, centreY + size / 2);
            arrow.close();
            canvas.drawPath(arrow, paint);
        }
    }
}
