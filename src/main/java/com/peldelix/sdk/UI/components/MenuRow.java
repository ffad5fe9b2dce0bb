/*
 * A menu row with a 48-unit icon on the left and a title filling the rest, with a grey background
 * while pressed. setIcon stores a pair of bitmaps and shows the inactive one. setActive then
 * switches both the title colour and the icon between the two looks. Rows that never receive a
 * bitmap set keep their initial look, with the title colour still following the selected state.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

public class MenuRow extends LinearLayout {
	/**
	 * Fixed child ids, so code holding the row can find the title and icon with findViewById.
	 */
	public final static int TITLE_ID = 101;
	public final static int ICON_ID = 102;

	private Utilities.Scaler scaler;
	private TextView title;
	private ImageView icon;
	private BitmapSet bitmapSet;

	public MenuRow(Context context) {
		super(context);
		scaler = new Utilities.Scaler(context);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);

		LayoutParams iconParams = new LayoutParams(scaler.scale(48), scaler.scale(48));
		iconParams.setMargins(scaler.scale(16), scaler.scale(12), scaler.scale(16), scaler.scale(12));
		icon = new ImageView(context);
		icon.setLayoutParams(iconParams);
		icon.setId(ICON_ID);
		addView(icon);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {
				 android.R.attr.state_pressed
		}, new ColorDrawable(0xFF2B2B2B));
		// A null drawable for the unpressed state, so nothing is drawn behind the row unless it is
		// pressed.
		states.addState(new int[] {
				-android.R.attr.state_pressed
		}, null);
		setBackgroundDrawable(states);

		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		title = new TextView(context);
		title.setLayoutParams(titleParams);
		title.setContentDescription("Title Label Static");
		// White when selected and grey otherwise. Calling setActive on a row with icons replaces
		// this state list with a single fixed colour.
		title.setTextColor(new ColorStateList(new int[][] {
				{
						android.R.attr.state_selected
				},
				{
						- android.R.attr.state_selected
				}}, new int[] {
				0xFFFFFFFF,
				0xFFCFD3D9
		}));
		title.setTextSize(16);
		title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		title.setId(TITLE_ID);
		addView(title);
	}

	public void setTitle(final String title) {
		this.title.setText(title);
	}

	public void setIcon(final BitmapSet bitmapSet) {
		this.bitmapSet = bitmapSet;
		// A new icon always starts in its inactive form, whatever the row showed before.
		icon.setImageBitmap(bitmapSet.deactivated);
	}

	public void setActive(final boolean active) {
		updateAppearance(active);
	}

	private void updateAppearance(final boolean active) {
		if (!isSettings()) {
			// Uses the same two colours as the selected-state list, but picked by the active flag
			// instead of the view state.
			title.setTextColor(active ? 0xFFFFFFFF : 0xFFCFD3D9);
			icon.setImageBitmap(active ? bitmapSet.activated : bitmapSet.deactivated);
		}
	}

	public static BitmapSet generateBitmapSet(final String URL) {
		return new BitmapSet();
	}

	/**
	 * The fields are private, but MenuRow can still read them because the class is nested inside
	 * it.
	 */
	public static class BitmapSet {
		private Bitmap activated;
		private Bitmap deactivated;
	}

	// Rows without a bitmap set (settings) keep a fixed appearance
	private boolean isSettings() {
		return bitmapSet == null;
	}
}
