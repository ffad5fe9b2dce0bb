/*
 * A frame holding a square image from a bundled asset, which spins without end around its own
 * centre, one turn every 1024 ms, starting as soon as the view is built.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LoadingIndicator extends FrameLayout {
	public LoadingIndicator(final Context context) {
		super(context);

		final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imageParams.gravity = Gravity.CENTER;
		final ImageView image = new ImageView(context) {
			@Override
			protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
				// Square: width follows the height spec
				super.onMeasure(heightMeasureSpec, heightMeasureSpec);
			}
		};
		image.setLayoutParams(imageParams);
		image.setBackgroundDrawable(new AssetDrawable("/com/peldelix/sdk/assets/loadingIndicator.png"));
		addView(image);

		// A pivot of 0.5 relative to the view itself puts the pivot at the image centre, so the
		// image turns in place.
		final RotateAnimation rotation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// A linear interpolator keeps the speed constant, so there is no visible slow-down at each
		// turn boundary.
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setDuration(1024);
		rotation.setRepeatCount(RotateAnimation.INFINITE);
		image.startAnimation(rotation);
	}
}
