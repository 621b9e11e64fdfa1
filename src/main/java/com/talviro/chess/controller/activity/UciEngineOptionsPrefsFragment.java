/*
 * Builds a preference screen from the options a UCI engine reports about itself. Creating the
 * screen resolves the engine executable, makes sure the bundled NNUE network is in the cache
 * directory, and starts an EngineController with this fragment as its listener. When the engine
 * sends its option list, the controller is shut down and each option becomes a preference in
 * optionsCategory, keyed by the option key. Summaries read the stored value through
 * PreferencesHelper and add the engine default when the two differ. The reported engine name is
 * appended to the category title.
 */
package com.talviro.chess.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chessdojo.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.EngineController;
import unnamed.EngineListener;
import unnamed.EngineEnvironment;
import unnamed.PreferencesHelper;
import unnamed.UciOption;
import unnamed.UriUtils;

public class UciEngineOptionsPrefsFragment extends PreferenceFragmentCompat implements EngineListener
{
    private static final String TAG = "UciEngineOptions";
    /**
     * Taken from the preference manager in onCreatePreferences and used to build every option
     * preference, so onOptionsReceived depends on onCreatePreferences having run first.
     */
    public Context context;
    /**
     * Created and started in onCreatePreferences, then shut down as soon as the option list
     * arrives.
     */
    public EngineController uci;
    /**
     * Holds every generated option preference; its title also gets the engine name.
     */
    public PreferenceCategory optionsCategory;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        context = getPreferenceManager().getContext();
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(context);
        optionsCategory = new PreferenceCategory(context, null);
        optionsCategory.setTitle(optionsCategory.getContext().getString(R.string.title_uci_options));
        root.addPreference(optionsCategory);

        String engineFile = PreferencesHelper.defaultPreferences(context).getString("uciEngineFile", "");
        // An empty stored path means no engine was chosen, so the engine falls back to the default
        // file name inside the app's native library directory.
        if (engineFile.length() <= 0)
            engineFile = getActivity().getApplicationInfo().nativeLibraryDir+ File.separator+EngineEnvironment.defaultEngineFileName(); //use native engine

        Activity activity = getActivity();
        EngineEnvironment engineSetup = new EngineEnvironment(activity);
        Context setupContext = engineSetup.context;
        File cacheDir = setupContext.getCacheDir();
        // The same name is used as the asset name when copying, so the cached file and the bundled
        // asset always match.
        File nnueFile = new File(cacheDir, "nn-3475407dc199.nnue");
        // copy the bundled network to the cache directory once, replacing older ones
        if (!nnueFile.exists())
        {
            Log.d(TAG, "Removing any old nnue files from internal storage...");
            // listFiles returns null on an I/O error or when the path is not a directory, so the
            // loop is skipped then.
            File[] files = cacheDir.listFiles();
            if (files != null)
            {
                for (File oldFile : files)
                {
                    // Only plain files ending in ".nnue" are deleted; directories and other cache
                    // files stay.
                    if (!oldFile.isDirectory() && oldFile.getName().endsWith(".nnue"))
                        oldFile.delete();
                }
            }
            Log.d(TAG, "Copying nnue to internal storage...");
            try
            {
                UriUtils.copyAsset(setupContext, nnueFile.getName(), cacheDir.getPath());
                Log.d(TAG, nnueFile.getName() + " copied to " + cacheDir.getPath());
                // commit writes synchronously, so "internalNnueFile" is stored before the
                // controller is built below.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(setupContext).edit();
                editor.putString("internalNnueFile", nnueFile.getPath());
                editor.commit();
            }
            catch (IOException e)
            {
                // A failed copy is only logged: no path is stored and the engine is still started.
                Log.e(TAG, "" + e.getMessage());
            }
        }

        SharedPreferences preferences = PreferencesHelper.defaultPreferences(getActivity());
        uci = new EngineController(engineSetup, engineFile, preferences);
        // The listener is attached before startEngine so the option, name and error callbacks
        // reach this fragment.
        uci.setListener(this);
        uci.startEngine();

        // The screen starts with only the empty category; options are added when onOptionsReceived
        // runs.
        setPreferenceScreen(root);
    }

    @Override
    public void onPvLines(List pvLines) {

    }

    @Override
    public void onResult(UciEngineResult nextResult) {

    }

    @Override
    public void onOptionsReceived(List<UciOption> options) {
        // The engine is only needed to learn its options, so it is stopped before the preferences
        // are built.
        uci.shutdown();
        for (UciOption option : options)
        {
            switch (option.type)
            {
                // BUTTON options get no preference.
                case BUTTON:
                    //ignore
                    break;
                case CHECK:
                {
                    CheckBoxPreference preference = new CheckBoxPreference(context, null);
                    preference.setKey(option.key);
                    preference.setTitle(option.title);
                    // Only a default of "true", in any letter case, starts checked; for example
                    // "True" is checked and "1" is not.
                    boolean enabled = option.defaultValue.toLowerCase(Locale.getDefault()).equals("true");
                    preference.setChecked(enabled);
                    optionsCategory.addPreference(preference);
                    break;
                }
                case SPIN:
                {
                    // MultiPV gets no preference on this screen.
                    if (option.title.equals("MultiPV"))
                        break;
                    int max = option.max;
                    // Threads is capped at the core count minus one, ignoring the engine's own
                    // maximum: 8 cores give a maximum of 7, and 1 core stays at 1.
                    if (option.title.equals("Threads"))
                    {
                        max = Runtime.getRuntime().availableProcessors();
                        if (max > 1)
                            max --;
                    }
                    // Both branches make a seek bar from option.min to max; Integer.parseInt
                    // throws NumberFormatException if the default is not an integer.
                    if (max - option.min > 51)
                        addSeekBarPreference(optionsCategory, option.key, option.title, Integer.parseInt(option.defaultValue), option.min, max);
                    else
                        addSeekBarPreference(optionsCategory, option.key, option.title, Integer.parseInt(option.defaultValue), option.min, max);
                    break;
                }
                case COMBO:
                {
                    ListPreference preference = new ListPreference(context, null);
                    preference.setKey(option.key);
                    preference.setTitle(option.title);
                    // The choices serve as both labels and stored values, so the stored string is
                    // exactly the engine's choice text.
                    CharSequence[] choices = option.choices;
                    preference.setEntries(choices);
                    preference.setEntryValues(choices);
                    preference.setDefaultValue(option.defaultValue);
                    // The summary shows the stored value, or the engine default if nothing is
                    // stored yet.
                    setDefaultSummary(preference, PreferencesHelper.defaultPreferences(context).getString(option.key, option.defaultValue), option.defaultValue);
                    // Refreshes the summary with the new value; returning true lets the change be
                    // saved.
                    preference.setOnPreferenceChangeListener((pref, v) -> { setDefaultSummary(pref, (String) v, option.defaultValue); return true; });
                    optionsCategory.addPreference(preference);
                    break;
                }
                case STRING:
                {
                    // STRING and FILE options both become free-text fields.
                    addEditTextPreference(optionsCategory, option.key, option.title, option.defaultValue);
                    break;
                }
                case FILE:
                {
                    addEditTextPreference(optionsCategory, option.key, option.title, option.defaultValue);
                    break;
                }
            }
        }
    }

    /**
     * Adds a text field whose text starts at the engine value, with a summary from the stored
     * value and a listener that updates the summary on each change.
     */
    public void addEditTextPreference(PreferenceCategory category, String key, String title, String value)
    {
        EditTextPreference preference = new EditTextPreference(context, null);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setText(value);
        setDefaultSummary(preference, PreferencesHelper.defaultPreferences(context).getString(key, value), value);
        preference.setOnPreferenceChangeListener((pref, v) -> { setDefaultSummary(pref, (String) v, value); return true; });
        category.addPreference(preference);
    }

    /**
     * Adds a seek bar for an integer range. The new min is clamped to the bar's current max before
     * it is set, and the new max is then kept at least the new min, so setMin and setMax never see
     * min above max; for example, asking for 1..1024 on a 0..100 bar sets min 1, then max 1024.
     */
    public void addSeekBarPreference(PreferenceCategory category, String key, String title, int value, int min, int max)
    {
        SeekBarPreference preference = new SeekBarPreference(context, null);
        preference.setKey(key);
        preference.setTitle(title);
        int currentMax = preference.getMax();
        if (min > currentMax)
            min = currentMax;
        if (min != preference.getMin())
        {
            preference.setMin(min);
        }
        int currentMin = preference.getMin();
        if (max < currentMin)
            max = currentMin;
        if (max != preference.getMax())
        {
            preference.setMax(max);
        }
        // Used when nothing is stored under the key yet.
        preference.setDefaultValue(value);
        // The summary compares the stored int, or the default, as text with the default.
        setSeekBarDefaultSummary(preference, String.valueOf(PreferencesHelper.defaultPreferences(context).getInt(key, value)), value+"");
        preference.setOnPreferenceChangeListener((pref, v) -> { setSeekBarDefaultSummary(preference, "" + v, "" + value); return true; });
        category.addPreference(preference);
    }

    /**
     * Shows the value alone when it matches the default, otherwise as "value (default=d)", for
     * example "8 (default=1)".
     */
    public static void setDefaultSummary(Preference preference, String value, CharSequence defaultValue)
    {
        if (value.equals(defaultValue))
            preference.setSummary(value);
        else
            preference.setSummary(value+" (default="+defaultValue+")");
    }

    /**
     * Same summary rule for seek bars, with both values given as strings.
     */
    public static void setSeekBarDefaultSummary(SeekBarPreference preference, String value, String defaultValue)
    {
        if (value.equals(defaultValue))
            preference.setSummary(value);
        else
            preference.setSummary(value+" (default="+defaultValue+")");
    }

    @Override
    public void onEngineStartError(String msg) {
        // Logs the message and shows a localized error to the user.
        Log.e("UciEngineOptionsPrefsFragment", "Engine start error: "+msg);
        UriUtils.showMessage(getActivity(), new SpannableString(getString(R.string.engine_start_error)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A result for request code 251 that is not RESULT_OK shows the license-check error; other
        // request codes go to the superclass.
        if (requestCode == 251)
        {
            if (resultCode != Activity.RESULT_OK)
            {
                UriUtils.showMessage(getActivity(), new SpannableString(getResources().getText(R.string.error_license_check)));
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onEngineName(String engineName) {
        // Each call appends again, turning a title T into "T (name)".
        optionsCategory.setTitle(optionsCategory.getTitle()+" ("+engineName+")");
    }
}
