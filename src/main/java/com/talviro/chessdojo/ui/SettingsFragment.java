/*
 * Shows the app's preference screen and adjusts the electronic-board settings depending on whether
 * PreferencesHolder reports a Chessnut device. onCreatePreferences loads the XML and wires the
 * reset-rating entry. onViewCreated hides or disables board-related entries and attaches change
 * listeners. onResume updates the system bars on older API levels.
 */
package com.talviro.chessdojo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.talviro.chessdojo.R;

import unnamed.ClickListener;
import unnamed.PreferencesHolder;
import unnamed.UriUtils;
import unnamed.ValueListener;

public class SettingsFragment extends PreferenceFragmentCompat {

  public PreferencesHolder settingsHelper;

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // super.onCreate already ran onCreatePreferences, so the helper is unset there; onViewCreated
    // and onResume run later and depend on it.
    settingsHelper = new PreferencesHolder(getContext());
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Only below API 35; the second argument is true whenever the device is not a Chessnut device.
    if (Build.VERSION.SDK_INT <
        Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      if (activity != null) {
        UriUtils.updateSystemBars(activity,
                        settingsHelper.isChessnutDevice() ==
                            false);
      }
    }
  }

  @Override
  public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
    setPreferencesFromResource(R.xml.preferences, rootKey);

    // Click handler of the reset rating entry
    Preference resetRatingPref = findPreference("reset_rating");
    if (resetRatingPref != null) {
      resetRatingPref.setOnPreferenceClickListener(new ClickListener(5, this));
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Preference playerName = findPreference("playerName");
    if (playerName != null) {
      EditTextPreference playerNamePreference =
          (EditTextPreference) playerName;
      // Runs each time the edit dialog binds: keeps the name on one line and places the cursor
      // after the existing text.
      playerNamePreference.setOnBindEditTextListener(editText -> {
        editText.setSingleLine();
        editText.setSelection(editText.length());
      });
    }

    DropDownPreference eBoardPreference =
        (DropDownPreference) findPreference("eBoard");
    SeekBarPreference eBoardMoveDelayPreference =
        (SeekBarPreference) findPreference("eBoardMoveDelay");


    // On a Chessnut device the board picker is hidden and the category summary cleared; the delay
    // slider still gets its listener below.
    if (settingsHelper.isChessnutDevice()) {
      if (eBoardPreference != null) {
        eBoardPreference.setVisible(false);
      }

      PreferenceCategory eBoardCategory =
          (PreferenceCategory) findPreference("EBoardPreferencesScreen");
      if (eBoardCategory != null) {
        eBoardCategory.setSummary("");
      }
    } else {
      // On other devices, the Chessnut LED entry is hidden, and the clock-side entry only when no
      // matching service is installed.
      if (eBoardPreference != null) {
        SeekBarPreference chessnutEvoLedIntensityPreference =
            (SeekBarPreference) findPreference("chessnutEvoLedIntensity");
        if (chessnutEvoLedIntensityPreference != null) {
          chessnutEvoLedIntensityPreference.setVisible(false);
        }

        Preference chessnutClockSidePreference =
            findPreference("chessnutClockSide");

        if (chessnutClockSidePreference != null) {
          final Intent intent =
              new Intent("com.chessnut.chessnutnext.clock.UsbClockService");
          intent
              .setPackage("com.chessnut.newchessnut");
          PackageManager pm =
              requireContext().getPackageManager();
          // resolveService returns null when no installed service matches both the action and the
          // package set on the intent.
          if (pm.resolveService(intent, 0) == null) {
            chessnutClockSidePreference.setVisible(false);
          }
        }

        if (eBoardMoveDelayPreference != null) {
          // Sets the slider's initial state from the current board value; later board changes go
          // to the ValueListener given the slider with selector 1.
          updateEBoardMoveDelayPreferenceVisibility(
              eBoardMoveDelayPreference,
              eBoardPreference);
        }

        eBoardPreference.setOnPreferenceChangeListener(new ValueListener(eBoardMoveDelayPreference, 1));
      }
    }

    // Reached on both branches, so the slider gets this listener even when the board picker is
    // hidden.
    if (eBoardMoveDelayPreference != null) {
      eBoardMoveDelayPreference.setOnPreferenceChangeListener(
          new ValueListener(eBoardMoveDelayPreference, 0));
    }
  }

  private void updateEBoardMoveDelayPreferenceVisibility(
      SeekBarPreference eBoardMoveDelayPreference,
      DropDownPreference eBoardPreference) {
    String eboard = eBoardPreference.getValue();
    // This enables or disables the slider rather than hiding it: an empty board value such as ""
    // disables it, and any non-empty value enables it.
    boolean visible = eboard.isEmpty() == false;
    eBoardMoveDelayPreference.setEnabled(visible);
  }
}
