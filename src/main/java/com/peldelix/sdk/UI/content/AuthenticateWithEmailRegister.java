/*
 * Builds a sign-up form with four fields, an error line and a button, and sends the entered values
 * as an AuthenticateUserWithRegistration operation when the button is tapped. The page shows
 * loading until the observer answers. On success, closeOrShowError from AuthenticationForm closes
 * the page if the session now holds a user, or else shows the server's message. On failure, the
 * message is chosen locally: a password mismatch first, otherwise a generic or offline message.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.CustomEditText;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.strings.Localisation;

/**
 * Sign-up form. A created account is logged in at once and the page closes; a refused one shows
 * the server's validation message.
 */
@SuppressLint("ViewConstructor")
public class AuthenticateWithEmailRegister extends AuthenticationForm {

    /**
     * The four fields are read only when the button is tapped, so their text at that moment is
     * what gets sent.
     */
    private CustomEditText username;
    private CustomEditText email;
    private CustomEditText password;
    private CustomEditText passwordRepeated;
    /**
     * Hidden at the start of each attempt and filled by Authenticate.showError when a message is
     * due.
     */
    private TextView error;

    public AuthenticateWithEmailRegister(Context context) {
        super(context);
        setTitle(Localisation.getStrings().SignUpTitle);

        // Views join the form in the order they are added, so the fields appear top to bottom as
        // written below.
        LinearLayout form = Authenticate.createForm(this);

        username = Authenticate.createField(context, Localisation.getStrings().SignUpUsernamePlaceholder, InputType.TYPE_CLASS_TEXT);
        form.addView(username);

        email = Authenticate.createField(context, Localisation.getStrings().SignUpEmailPlaceholder, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(email);

        password = Authenticate.createField(context, Localisation.getStrings().LogInPasswordPlaceholder, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(password);

        passwordRepeated = Authenticate.createField(context, Localisation.getStrings().SignUpRepeatPasswordPlaceholder, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(passwordRepeated);

        error = Authenticate.createErrorView(context);
        form.addView(error);

        AssetButton signUp = Authenticate.createButton(context, Localisation.getStrings().SignUpTitle);
        signUp.setContentDescription("Sign Up");
        signUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        form.addView(signUp);
    }

    private void signUp() {
        // When offline, nothing is sent and the loading state is left untouched; only the error
        // line changes.
        if (!OperationHandler.connectivity) {
            Authenticate.showError(error, Localisation.getStrings().NoInternetConnection);
            return;
        }
        // Clears the message from an earlier attempt so it does not stay visible while the new
        // request runs.
        error.setVisibility(GONE);

        AuthenticateUserWithRegistration operation = new AuthenticateUserWithRegistration();
        // Username and email are trimmed, but the passwords are not, so leading or trailing spaces
        // count as password characters.
        operation.username = username.getText().toString().trim();
        operation.email = email.getText().toString().trim();
        operation.password = password.getText().toString();
        operation.passwordRepeated = passwordRepeated.getText().toString();
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Loading ends before the outcome is decided, so the form is usable again whether
                // the page closes or shows an error.
                setLoading(false);
                // A refused login after the sign-up also ends here.
                closeOrShowError(error, ((AuthenticateUserWithRegistration) operation).communication);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                AuthenticateUserWithRegistration registration = (AuthenticateUserWithRegistration) operation;
                // The operation itself refuses differing passwords before sending anything.
                if (!registration.password.equals(registration.passwordRepeated)) {
                    Authenticate.showError(error, Localisation.getStrings().SignUpPasswordsDoNotMatch);
                } else {
                    // Connectivity is read again at failure time, so a connection lost while the
                    // request was running shows the offline message rather than the generic one.
                    Authenticate.showError(error, OperationHandler.connectivity ? Localisation.getStrings().SignUpGenericErrorMessage : Localisation.getStrings().NoInternetConnection);
                }
            }
        });
        operationHandler.sendOperation(operation);
        // Loading starts only after the operation has been handed to the handler.
        setLoading(true);
    }
}
