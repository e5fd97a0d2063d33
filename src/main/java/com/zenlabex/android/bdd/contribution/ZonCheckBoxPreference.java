/*
 * Checkbox preference whose title wraps over several lines instead of being cut to one line with
 * an ellipsis, reapplied every time the row view is bound.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ZonCheckBoxPreference extends CheckBoxPreference {

	public ZonCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Expects the bound row to contain android.R.id.title, as the default preference layout
		// does.
		TextView textView = (TextView) view.findViewById(android.R.id.title);
		textView.setSingleLine(false);
		textView.setEllipsize(null);
	}
}
