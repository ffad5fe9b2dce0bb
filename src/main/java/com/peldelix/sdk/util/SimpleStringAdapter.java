/*
 * List adapter that shows each string of a fixed array as a white row 48 scaled units tall, with
 * dark grey 16-unit text in the default typeface. getView reuses a recycled TextView when given
 * one and reapplies all styling each time, so recycled rows look the same as new ones.
 */
package com.peldelix.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

public class SimpleStringAdapter extends BaseAdapter {

	private Utilities.Scaler scaler;
	private String[] strings;

	public SimpleStringAdapter(Context context, String[] strings) {
		scaler = new Utilities.Scaler(context);
		this.strings = strings;
	}

	public int getCount() {
		return strings.length;
	}

	public String getItem(int position) {
		return strings[position];
	}

	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null){
			// Layout params are set only on new views; recycled views keep the ones they already
			// have.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, scaler.scale(48));
			view = new TextView(parent.getContext());
			view.setLayoutParams(layoutParams);
		}
		else {
			view = (TextView) convertView;
		}
		view.setPadding(scaler.scale(8), 0, 0, 0);
		view.setBackgroundColor(Color.WHITE);
		view.setTextColor(0xFF333333);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
		view.setText(getItem(position));
		view.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
		view.setGravity(Gravity.CENTER_VERTICAL);
		return view;
	}

}
