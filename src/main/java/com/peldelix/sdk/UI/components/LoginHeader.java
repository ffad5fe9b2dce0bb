/*
 * Builds a dark list header with a Facebook sign-in button above a centred row of two text links,
 * email log-in and sign-up, split by a thin white bar. All content sits in an inner frame. hide,
 * show and the LinearLayout overload of setLayoutParams act on that frame, while the outer layout
 * stays a list header. When built with a ContentView, Facebook sign-in events turn its loading
 * state on at the start and off on success or failure.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.AuthenticateWithEmailRegister;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Authenticator;

public class LoginHeader extends LinearLayout {

	/**
	 * Null when the one-argument constructor is used. Every observer callback checks for that.
	 */
	private ContentView contentView;

	Utilities.Scaler scaler;
	/**
	 * Reassigned to a new instance for each child, so children configured earlier keep their own
	 * params.
	 */
	LinearLayout.LayoutParams linearLayoutParams;
	LinearLayout frame;

	public LoginHeader(Context context, ContentView contentView) {
		// Chaining builds every view before contentView is assigned. The observer still works
		// because it reads the field when a callback fires, not when it is created.
		this(context);
		this.contentView = contentView;
	}

	public LoginHeader(Context context) {
		super(context);

		scaler = new Utilities.Scaler(context);

		// List params, because this view is placed as a row or header of an AbsListView.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(0xFF252525);
		setOrientation(VERTICAL);

		frame = new LinearLayout(context);
		// Setting a click listener, even a null one, makes the frame clickable, so it takes taps
		// that land between its children.
		frame.setOnClickListener(null);
		frame.setOrientation(VERTICAL);
		frame.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		FacebookButton facebookButton = new FacebookButton(getContext());

		// A full-width button 40 scaled units tall, with 8 on the sides and 16 above and below.
		linearLayoutParams = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scaler.scale(40));
		linearLayoutParams.setMargins(scaler.scale(8), scaler.scale(16), scaler.scale(8), scaler.scale(16));
		facebookButton.setLayoutParams(linearLayoutParams);

		facebookButton.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
			@Override
			public void onFacebookLoginSuccess() {
				if (contentView != null) {
					contentView.setLoading(false);
				}
			}

			@Override
			public void onFacebookLoginStarted() {
				if (contentView != null) {
					contentView.setLoading(true);
				}
			}

			@Override
			public void onFacebookLoginFailure() {
				if (contentView != null) {
					contentView.setLoading(false);
				}
			}
		});
		frame.addView(facebookButton);

		LinearLayout signInWithPeldelixFields = new LinearLayout(getContext());
		signInWithPeldelixFields.setOrientation(HORIZONTAL);
		signInWithPeldelixFields.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayoutParams = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// There is no top margin because the Facebook button's 16 bottom margin already separates
		// the two.
		linearLayoutParams.setMargins(scaler.scale(16), 0, scaler.scale(16), scaler.scale(16));
		signInWithPeldelixFields.setLayoutParams(linearLayoutParams);


		TextView textViewEmailButton = new TextView(getContext());
		textViewEmailButton.setText(Localisation.getStrings().LogInWithEmail);
		textViewEmailButton.setTextColor(0xFFFFFFFF);
		textViewEmailButton.setTextSize(16);
		textViewEmailButton.setContentDescription("Login With Email");

		textViewEmailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Email log-in goes to the shared Authenticator, called with a null argument.
				Authenticator.getInstance().ensureAuthenticatedUser(null);
			}
		});

		signInWithPeldelixFields.addView(textViewEmailButton);

		View vertical = new View(getContext());

		// A 1 by 16 white bar, centred vertically, used as the divider between the two links.
		linearLayoutParams = new LinearLayout.LayoutParams(scaler.scale(1), scaler.scale(16));
		linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayoutParams.setMargins(scaler.scale(8), 0, scaler.scale(8), 0);
		vertical.setLayoutParams(linearLayoutParams);
		vertical.setBackgroundColor(0xFFFFFFFF);
		signInWithPeldelixFields.addView(vertical);

		TextView textViewSignUpButton = new TextView(getContext());
		textViewSignUpButton.setText(Localisation.getStrings().SignUpTitle);
		textViewSignUpButton.setTextColor(0xFFFFFFFF);
		textViewSignUpButton.setTextSize(16);
		textViewSignUpButton.setContentDescription("Sign Up");

		textViewSignUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sign-up shows the email registration screen through the shared controller.
				Peldelix.getController().showContentView(new AuthenticateWithEmailRegister(getContext()));
			}
		});

		signInWithPeldelixFields.addView(textViewSignUpButton);

		frame.addView(signInWithPeldelixFields);

		addView(frame);
	}

	/**
	 * Only the inner frame is hidden. The outer layout wraps its content, so it collapses but
	 * stays in the list.
	 */
	public void hide() {
		frame.setVisibility(GONE);
	}

	public void show() {
		frame.setVisibility(VISIBLE);
	}

	/**
	 * This overload only catches arguments typed as LinearLayout.LayoutParams. The constructor
	 * passes AbsListView.LayoutParams, which resolves to the inherited method at compile time.
	 * That matters because frame is still null at that point.
	 */
	public void setLayoutParams(LinearLayout.LayoutParams linearLayoutParams) {
		frame.setLayoutParams(linearLayoutParams);
	}
}
