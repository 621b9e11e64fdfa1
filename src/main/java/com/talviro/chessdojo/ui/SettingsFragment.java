package com.talviro.chessdojo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import com.talviro.chessdojo.R;

import unnamed.AppLogger;
import unnamed.BaseActivity;
import unnamed.ClickListener;
import unnamed.PreferenceInflater;
import unnamed.PreferenceRefresher;
import unnamed.PreferencesHelper;
import unnamed.PreferencesHolder;
import unnamed.RefreshTask;
import unnamed.UriUtils;
import unnamed.ValueListener;
import unnamed.BillingLogger;

/**
 * Settings screen inflated from R.xml.preferences. Which e-board options are shown depends on
 * whether this is a Chessnut device.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

  public PreferencesHolder settingsHelper;

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    settingsHelper = new PreferencesHolder(getContext());
  }

  @Override
  public final void onResume() {
    super.onResume();
    // System bars are updated here only below API 35.
    if (Build.VERSION.SDK_INT <
        Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      BaseActivity activity = getActivity();
      if (activity != null) {
        UriUtils.updateSystemBars(activity,
                        settingsHelper.isChessnutDevice() ==
                            false);
      }
    }
  }

  @Override
  public final void C0(final String rootKey) {
    PreferencesHelper pm = b0;
    if (pm == null) {
      throw new RuntimeException("This should be called after super.onCreate.");
    }

    Context context = requireContext();

    // noCommit stays true only while the hierarchy is inflated and attached. Pending editor
    // changes are applied once, before it is cleared.
    pm.noCommit = true;

    PreferenceInflater inflater = new PreferenceInflater(context, pm);
    PreferenceGroup root;

    XmlResourceParser parser = context.getResources().getXml(R.xml.preferences);
    try {
      root = inflater.inflate(parser);
    } finally {
      // The parser is closed even if inflation throws.
      parser.close();
    }
    // Assumes the XML root is a PreferenceScreen. Any other root type throws ClassCastException.
    PreferenceScreen xmlRoot = (PreferenceScreen) root;

    // Set the PreferenceManager for the hierarchy
    xmlRoot.l(pm);

    SharedPreferences.Editor editor = pm.editor;
    if (editor != null) {
      editor.apply();
    }
    pm.noCommit = false;

    Preference preferenceScreen = xmlRoot;

    // A non-null rootKey shows only the nested screen with that key. If that key is not a
    // PreferenceScreen, a failure is logged and the method returns before anything is shown and
    // before the reset-rating handler is set.
    if (rootKey != null) {
      preferenceScreen = xmlRoot.C(rootKey);
      if (!(preferenceScreen instanceof PreferenceScreen)) {
        BillingLogger.fail(
            "Preference object with key " + rootKey + " is not a PreferenceScreen");
        return;
      }
    }

    D0((PreferenceScreen) preferenceScreen);

    // Click handler of the reset rating entry
    Preference resetRatingPref = B0("reset_rating");
    if (resetRatingPref != null) {
      resetRatingPref.g = new ClickListener(5, this);
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Preference playerName = B0("playerName");
    if (playerName != null) {
      EditTextPreference playerNamePreference =
          (EditTextPreference) playerName;
      playerNamePreference.W = new AppLogger(23);
    }

    DropDownPreference eBoardPreference =
        (DropDownPreference) B0("eBoard");
    SeekBarPreference eBoardMoveDelayPreference =
        (SeekBarPreference) B0("eBoardMoveDelay");


    if (settingsHelper.isChessnutDevice()) {
      if (eBoardPreference != null) {
        if (eBoardPreference.y) {
          // Hide the preference and refresh the displayed list
          eBoardPreference.y = false;
          PreferenceRefresher refresher = eBoardPreference.I;
          if (refresher != null) {
            Handler handler = refresher.handler;
            RefreshTask task = refresher.syncTask;
            // Removing the task before posting it keeps at most one refresh queued, so repeated
            // changes lead to a single refresh.
            handler.removeCallbacks(task);
            handler.post(task);
          }
        }
      }

      PreferenceCategory ledPrefScreen =
          (PreferenceCategory) B0("EBoardPreferencesScreen");
      if (ledPrefScreen != null) {
        ledPrefScreen.x("");
      }
    } else {
      // Without the e-board entry, the Chessnut options, the move-delay visibility update and the
      // e-board listener are all skipped.
      if (eBoardPreference != null) {
        SeekBarPreference chessnutEvoLedIntensityPreference =
            (SeekBarPreference) B0("chessnutEvoLedIntensity");
        if (chessnutEvoLedIntensityPreference != null) {
          if (chessnutEvoLedIntensityPreference.y) {
            chessnutEvoLedIntensityPreference.y = false;
            PreferenceRefresher refresher = chessnutEvoLedIntensityPreference.I;
            if (refresher != null) {
              Handler handler = refresher.handler;
              RefreshTask task = refresher.syncTask;
              handler.removeCallbacks(task);
              handler.post(task);
            }
          }
        }

        Preference chessnutClockSidePreference =
            B0("chessnutClockSide");

        if (chessnutClockSidePreference != null) {
          final Intent intent =
              new Intent("com.chessnut.chessnutnext.clock.UsbClockService");
          intent
              .setPackage("com.chessnut.newchessnut");
          PackageManager pm =
              requireContext().getPackageManager();
          // The clock-side option is hidden when no service in the Chessnut package matches this
          // intent.
          if (pm.resolveService(intent, 0) == null &&
              chessnutClockSidePreference.y) {
            chessnutClockSidePreference.y =
                false;
            PreferenceRefresher refresher = chessnutClockSidePreference.I;
            if (refresher != null) {
              Handler handler = refresher.handler;
              RefreshTask task = refresher.syncTask;
              handler.removeCallbacks(task);
              handler.post(task);
            }
          }
        }

        if (eBoardMoveDelayPreference != null) {
          updateEBoardMoveDelayPreferenceVisibility(
              eBoardMoveDelayPreference,
              eBoardPreference);
        }

        eBoardPreference.f = new ValueListener(eBoardMoveDelayPreference, 1);
      }
    }

    // This listener is attached on both branches, including on Chessnut devices.
    if (eBoardMoveDelayPreference != null) {
      eBoardMoveDelayPreference.f =
          new ValueListener(eBoardMoveDelayPreference, 0);
    }
  }

  private void updateEBoardMoveDelayPreferenceVisibility(
      SeekBarPreference eBoardMoveDelayPreference,
      DropDownPreference eBoardPreference) {
    // eboard must be non-null. An empty value hides the move-delay slider. The calls below run
    // only when visibility actually changes.
    String eboard = eBoardPreference.X;
    boolean visible = eboard.isEmpty() == false;
    if (eBoardMoveDelayPreference.q != visible) {
      eBoardMoveDelayPreference.q = visible;
      eBoardMoveDelayPreference.j(
          eBoardMoveDelayPreference
              .z());
      eBoardMoveDelayPreference.i();
    }
  }
}
