/*
 * A ListPreference that overrides how a stored value is matched to an entry index.
 */
package com.talviro.chess.view.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.ArrayList;
import java.util.HashMap;

public class PiecesPreference extends ListPreference {

	public PiecesPreference(Context context) {
		super(context, null);
		new ArrayList<String>();
		new HashMap<String, String>();
	}

	public PiecesPreference(final Context context,
	                        final AttributeSet attrs) {
		super(context, attrs);
		new ArrayList<String>();
		new HashMap<String, String>();
	}

	@Override
	public final int findIndexOfValue(final String value) {
		// A null value or missing entry values give -1 instead of failing.
		if (value == null || getEntryValues() == null) {
			return -1;
		}
		// The scan runs backwards, so with duplicate values the last matching index wins; no match
		// returns -1.
		for (int i = getEntryValues().length - 1; i >= 0; i--) {
			if (getEntryValues()[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
