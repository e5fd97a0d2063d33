/*
 * Accepts inserted text only if every character is an ASCII letter or digit; otherwise the whole
 * chunk is dropped.
 */
package com.zenlabex.android.bdd.contribution;

import android.text.InputFilter;
import android.text.Spanned;

class GroupJoinAlnumFilter implements InputFilter {

	final GroupJoinActivity activity;

	GroupJoinAlnumFilter(GroupJoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		// The whole source is matched and start and end are ignored; e.g. pasting "ab-1" inserts
		// nothing, and empty source returns "".
		if (source.toString().matches("^[a-zA-Z0-9]+$")) {
			return source;
		}
		return "";
	}

}
