/*
 * Builds the login page from static helpers that create the scrolling column, the fields, the
 * error line and the buttons, and that other forms also use. A tap on log in runs logIn. It checks
 * connectivity, sends an AuthenticateUserWithUsernameOrEmail operation and turns the loading state
 * on. The operation's observer turns loading off and then either closes the page or fills the
 * error line. The Facebook path sets loading through its own callbacks, and the sign-up link moves
 * on to a new registration page.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.CustomEditText;
import com.peldelix.sdk.UI.components.FacebookButton;
import com.peldelix.sdk.UI.components.Or;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithUsernameOrEmail;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.TypefaceManager;

/**
 * Login screen: Facebook, or username or email with a password, and a link to sign up.
 */
@SuppressLint("ViewConstructor")
public class Authenticate extends AuthenticationForm {

    private CustomEditText usernameOrEmail;
    private CustomEditText password;
    private TextView error;

    public Authenticate(Context context, String title) {
        super(context);
        // The title is set before any content is built.
        setTitle(title);

        Utilities.Scaler scaler = new Utilities.Scaler(context);
        // createForm has already put its scroll view on this page. Every later view goes into the
        // returned column, top to bottom, in the order it is added.
        LinearLayout form = createForm(this);

        FacebookButton facebookButton = new FacebookButton(context);
        // The button is 40 scaled units tall, with 8 units of margin above and below.
        LinearLayout.LayoutParams facebookParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(40));
        facebookParams.setMargins(0, scaler.scale(8), 0, scaler.scale(8));
        facebookButton.setLayoutParams(facebookParams);
        // The loading state runs from the start of the Facebook login until its result.
        facebookButton.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
            @Override
            public void onFacebookLoginStarted() {
                setLoading(true);
            }

            @Override
            public void onFacebookLoginSuccess() {
                setLoading(false);
                // Loading is cleared before closeIfVerified decides whether the page closes.
                closeIfVerified();
            }

            @Override
            public void onFacebookLoginFailure() {
                // A failed Facebook login only ends the loading state. The error line is not used
                // on this path.
                setLoading(false);
            }
        });
        form.addView(facebookButton);

        Or or = new Or(context);
        or.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(32)));
        or.setText(Localisation.getStrings().LogInOr);
        form.addView(or);

        // The email variation asks the keyboard for an email layout, while the field still accepts
        // a plain username.
        usernameOrEmail = createField(context, Localisation.getStrings().LogInUsernameOrEmailPlaceholder, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(usernameOrEmail);

        // The password variation hides the typed characters.
        password = createField(context, Localisation.getStrings().LogInPasswordPlaceholder, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(password);

        // The error line is shared by the offline check and both results of the login operation.
        error = createErrorView(context);
        form.addView(error);

        AssetButton logIn = createButton(context, Localisation.getStrings().LogInTitle);
        logIn.setContentDescription("Log In");
        logIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        form.addView(logIn);

        TextView signUp = new TextView(context);
        LinearLayout.LayoutParams signUpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        signUpParams.setMargins(0, scaler.scale(16), 0, scaler.scale(16));
        signUp.setLayoutParams(signUpParams);
        signUp.setGravity(Gravity.CENTER);
        signUp.setText(Localisation.getStrings().SignUpTitle);
        signUp.setTextColor(Colors.TXT_LINK_FONT_COLOR);
        signUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_LINK_FONT_SIZE));
        signUp.setTypeface(TypefaceManager.getTypeface(Colors.TXT_LINK_FONT));
        signUp.setContentDescription("Sign Up");
        signUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new registration page.
                next(new AuthenticateWithEmailRegister(getContext()));
            }
        });
        form.addView(signUp);
    }

    private void logIn() {
        // When offline, the message is shown and nothing is sent, so the loading state is never
        // turned on.
        if (!OperationHandler.connectivity) {
            showError(error, Localisation.getStrings().NoInternetConnection);
            return;
        }
        // An error from an earlier attempt is hidden as soon as a new attempt starts.
        error.setVisibility(GONE);

        AuthenticateUserWithUsernameOrEmail operation = new AuthenticateUserWithUsernameOrEmail();
        // Only the username or email is trimmed. The password is sent exactly as typed, so leading
        // or trailing spaces in it count.
        operation.usernameOrEmail = usernameOrEmail.getText().toString().trim();
        operation.password = password.getText().toString();
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                // Success only means the server answered.
                closeOrShowError(error, ((AuthenticateUserWithUsernameOrEmail) operation).communication);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                // A refused password (401 at the session step) ends here, with the server's
                // message in the communication.
                Communication communication = ((AuthenticateUserWithUsernameOrEmail) operation).communication;
                // The server's text comes first. Without a communication, the connectivity flag
                // picks the generic or the offline message. For example, if the connection drops
                // mid-request, the communication is null and the flag is false, so the offline
                // message is shown.
                showError(error, communication != null ? getServerMessage(communication) : OperationHandler.connectivity ? Localisation.getStrings().SignUpGenericErrorMessage : Localisation.getStrings().NoInternetConnection);
            }
        });
        operationHandler.sendOperation(operation);
        setLoading(true);
    }

    /**
     * A scrolling column for the form fields, added as the page's content. Shared with
     * AuthenticateWithEmailRegister.
     */
    static LinearLayout createForm(ContentView contentView) {
        // Each helper makes its own Scaler from the context, so it does not depend on the calling
        // page's state.
        Utilities.Scaler scaler = new Utilities.Scaler(contentView.getContext());

        ScrollView scrollView = new ScrollView(contentView.getContext());
        // With height 0 and weight 1 in a LinearLayout, the scroll view takes the height its
        // siblings leave over, not the height of its content. A taller form then scrolls inside
        // it.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        scrollParams.weight = 1;
        scrollView.setLayoutParams(scrollParams);
        contentView.addStaticView(scrollView);

        LinearLayout form = new LinearLayout(contentView.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // The column has 16 units of padding at each side and none at the bottom. The last child's
        // margins supply the bottom spacing.
        form.setPadding(scaler.scale(16), scaler.scale(8), scaler.scale(16), 0);
        // The column wraps its content, so it can grow taller than the scroll view and be
        // scrolled.
        scrollView.addView(form, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return form;
    }

    /**
     * A one-line field in the input field style.
     */
    static CustomEditText createField(Context context, String hint, int inputType) {
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // The rounded, bordered background is built in code, with each size from Colors scaled to
        // pixels.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Colors.ELEMENT_INPUTFIELD_BG_COLOR);
        background.setCornerRadius(scaler.scale(Colors.ELEMENT_INPUTFIELD_RADIUS));
        background.setStroke(scaler.scale(Colors.ELEMENT_INPUTFIELD_BORDER_WIDTH), Colors.ELEMENT_INPUTFIELD_BORDER_COLOR);

        CustomEditText field = new CustomEditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(40));
        params.setMargins(0, scaler.scale(8), 0, 0);
        field.setLayoutParams(params);
        // Setting a background can replace a view's padding with the drawable's own, so the
        // padding is set after it.
        CompatibilityManager.viewSetBackground(field, background);
        field.setPadding(scaler.scale(8), 0, scaler.scale(8), 0);
        // A variation without the multi-line flag also makes the field single-line.
        field.setInputType(inputType);
        field.setHint(hint);
        field.setHintTextColor(Colors.TXT_INPUTFIELD_HINT_FONT_COLOR);
        field.setTextColor(Colors.TXT_INPUTFIELD_NORMAL_FONT_COLOR);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_INPUTFIELD_NORMAL_FONT_SIZE));
        field.setTypeface(TypefaceManager.getTypeface(Colors.TXT_INPUTFIELD_NORMAL_FONT));
        return field;
    }

    /**
     * Hidden until showError gives it a text.
     */
    static TextView createErrorView(Context context) {
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // The error line spans the full width, sits 8 units below the field above it and has a
        // tinted background.
        TextView error = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, scaler.scale(8), 0, 0);
        error.setLayoutParams(params);
        error.setPadding(scaler.scale(8), scaler.scale(4), scaler.scale(8), scaler.scale(4));
        error.setBackgroundColor(Colors.TXT_INPUTFIELD_ERROR_HINT_BG_COLOR);
        error.setTextColor(Colors.TXT_INPUTFIELD_ERROR_FONT_COLOR);
        error.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_INPUTFIELD_ERROR_FONT_SIZE));
        error.setTypeface(TypefaceManager.getTypeface(Colors.TXT_INPUTFIELD_ERROR_FONT));
        error.setContentDescription("Error");
        // GONE takes no space, so the form closes up until an error is shown.
        error.setVisibility(GONE);
        return error;
    }

    /**
     * A later call replaces the text, so only the latest message is visible.
     */
    static void showError(TextView error, String message) {
        error.setText(message);
        error.setVisibility(VISIBLE);
    }

    static AssetButton createButton(Context context, String text) {
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // The button draws its normal and pressed states from the two image assets.
        AssetButton button = new AssetButton(context, "/com/peldelix/sdk/assets/loadMoreButtonNormal.png", "/com/peldelix/sdk/assets/loadMoreButtonPressed.png");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48));
        params.setMargins(0, scaler.scale(16), 0, 0);
        button.setLayoutParams(params);
        button.setTypeface(TypefaceManager.getTypeface(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT));
        button.setText(text);
        button.setTextSize(scaler.scaleText(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_SIZE));
        button.setTextColor(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_COLOR);
        button.setTextYOffsets(-scaler.scale(1.5f), 0);
        button.setStrokeSize(scaler.scale(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_WIDTH));
        button.setStrokeColor(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_COLOR);
        return button;
    }

    /**
     * The server's error text (errorMsg) carried by a refused login or sign-up; the generic
     * message when there is none.
     */
    static String getServerMessage(Communication communication) {
        // Only a PeldelixCommunication carries errorMsg. A null communication, any other kind, or
        // a null message from it all fall back to the generic text.
        String message = null;
        if (communication instanceof PeldelixCommunication) {
            message = ((PeldelixCommunication) communication).getErrorMessage();
        }
        return message != null ? message : Localisation.getStrings().SignUpGenericErrorMessage;
    }
}
