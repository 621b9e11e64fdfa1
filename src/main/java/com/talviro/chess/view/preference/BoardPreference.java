/*
 * A ListPreference that overrides how a value is matched to an entry index.
 */
package com.talviro.chess.view.preference;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.ArrayList;

public class BoardPreference extends ListPreference {

	public BoardPreference(Context context) {
		super(context, null);
		new ArrayList<String>();
	}

	public BoardPreference(final Context context,
	                       final AttributeSet attribs) {
		super(context, attribs);
		new ArrayList<String>();
		PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public final int findIndexOfValue(final String value) {
		// A null value or missing entry values give -1 instead of failing.
		if (value == null || getEntryValues() == null) {
			return -1;
		}
		// The search runs from the last entry to the first, so if a value appears twice the higher
		// index is returned; no match gives -1.
		for (int i = getEntryValues().length - 1; i >= 0; i--) {
			if (getEntryValues()[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
