/*
 * Sets up the app's main screen. It applies the stored night mode and probes once for an external
 * board service; if the service is found, it records a device purchase token and board type, and
 * otherwise it starts a billing controller that rechecks purchases on each resume. It then wires
 * the toolbar, drawer and navigation controller, starts engine data extraction on a background
 * thread when the version file is missing or older than 1, and fills in preference defaults.
 * Preference changes, billing results and new-game dialog events return through the implemented
 * listener interfaces, and dialog events are forwarded to the home fragment.
 */
package com.talviro.chessdojo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.talviro.chess.eboard.EBoardType;
import com.talviro.chessdojo.ui.home.HomeFragment;
import com.talviro.util.Optional;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;

import unnamed.ActionDispatcher;
import unnamed.BillingController;
import unnamed.BillingListener;
import unnamed.ExportFile;
import unnamed.MainActivityRunnable;
import unnamed.NavigationViewDestinationListener;
import unnamed.NewGameDialogListener;
import unnamed.NewGameRequest;
import unnamed.PreferencesHelper;
import unnamed.PreferencesHolder;
import unnamed.AppBarConfiguration;
import unnamed.SoundPlayer;
import unnamed.SwitchRunnable;
import unnamed.ToolbarDestinationListener;
import unnamed.UriUtils;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, BillingListener, NewGameDialogListener, ServiceConnection {
    private static final String TAG = "MainActivity";
    /**
     * Shared with the toolbar listener and onSupportNavigateUp, which uses its openable drawer and
     * top-level set to decide between opening the drawer and navigating up.
     */
    public AppBarConfiguration appBarConfig;
    public PreferencesHolder settings;
    /**
     * Holds a controller only when the service bind in onCreate failed; otherwise it stays EMPTY,
     * and onResume then skips purchase checks.
     */
    public Optional<BillingController> pendingBilling = Optional.EMPTY;
    public NavigationView navigationView;
    public NavController navController;
    /**
     * Returned by readDataVersion for an empty file; because it is below 1, onCreate treats the
     * engine data as missing and extracts it again.
     */
    public static final int NO_VERSION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        settings = new PreferencesHolder(this);

        int nightMode;
        // The stored value is a string; on Q and later the default "-1" is AppCompatDelegate's
        // follow-system mode, while older versions default to "0". A non-numeric stored value
        // makes parseInt throw NumberFormatException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            nightMode = Integer.parseInt(settings.preferences.getString("modeNight", "-1"));
        } else {
            nightMode = Integer.parseInt(settings.preferences.getString("modeNight", "0"));
        }
        AppCompatDelegate.setDefaultNightMode(nightMode);
        // The night mode is set before super.onCreate so the activity is created with the chosen
        // mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent chessnutService = new Intent();
        chessnutService.setComponent(new ComponentName("com.chessnutech.chessnutevo.launcher", "com.chessnutech.chessnutevo.chessnutservice.ChessnutService"));
        // The boolean result of bindService is the only availability test; a false result means
        // the component could not be bound.
        boolean chessnutServiceAvailable = bindService(chessnutService, this, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "Chessnut service available: " + chessnutServiceAvailable);
        // The token is written only when none exists yet, so an existing purchase token is never
        // overwritten.
        if (chessnutServiceAvailable && !settings.hasPurchaseToken()) {
            settings.saveString("purchaseToken", "chessnutDevice");
            settings.saveBoolean("purchaseMessageShown", true);
            settings.saveString("eBoard", "" + EBoardType.CHESSNUT_EVO.getValue());
        }
        // Nothing uses the binding beyond the presence check, so it is released at once.
        unbindService(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        Set<Integer> topLevelDestinations = new HashSet<>();
        int[] destinations = new int[]{
                R.id.nav_play,
                R.id.nav_review,
                R.id.nav_billing,
                R.id.nav_about,
        };
        for (int destId : destinations) {
            topLevelDestinations.add(destId);
        }
        appBarConfig = new AppBarConfiguration(topLevelDestinations, 4, drawer);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();
        navController.addOnDestinationChangedListener(new ToolbarDestinationListener(this, appBarConfig));
        navController.addOnDestinationChangedListener(new NavigationViewDestinationListener(new WeakReference<>(navigationView), navController));
        navigationView.setNavigationItemSelectedListener(new ActionDispatcher(this, 1, drawer));

        if (!chessnutServiceAvailable) {
            // no billing when running on a Chessnut board
            pendingBilling = new Optional<>(new BillingController());
            pendingBilling.get().connect(this, this);
        }

        File rodentDataVersionFile = new File(getCacheDir(), "rodentdata.version");
        try {
            // A file holding the int 1 skips extraction. A missing file, an empty one (read as
            // NO_VERSION) or one holding 0 starts a background thread instead. A read failure
            // lands in the catch block and is shown to the user, and no extraction is started.
            if (!rodentDataVersionFile.exists() || readDataVersion(rodentDataVersionFile) < 1) {
                // if version missing or old, extract data
                Thread thread = new Thread(new SwitchRunnable(this, 16, rodentDataVersionFile));
                thread.start();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error writing rodent data version " + e.getLocalizedMessage());
            String errorMessage = "Error extracting engine data " + e.getLocalizedMessage();
            UriUtils.showMessage(this, new SpannableString(errorMessage));
        }

        final String preferencesName = PreferencesHelper.defaultPreferencesName(this);

        final SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = preferences.edit();

        // Registered before apply, so the defaults written below (boardColors among them) are also
        // delivered to onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);
// enable sound effects by default.
        if (!preferences.contains("soundEffects")) {
            editor.putBoolean("soundEffects", true);
        }
        // use cburnett pieces by default
        if (!preferences.contains("pieceStyle")) {
            editor.putString("pieceStyle", "cburnett");
        }
        if (!preferences.contains("boardColors")) {
            editor.putString("boardColors", "#ff7a8db4 #ffc5cdde");
        }
        if (!preferences.contains("colorDarkSquares")) {
            editor.putInt("colorDarkSquares", Color.parseColor("#ff7a8db4"));
        }
        if (!preferences.contains("colorLightSquares")) {
            editor.putInt("colorLightSquares", Color.parseColor("#ffc5cdde"));
        }
        if (!preferences.contains("colorLastMove")) {
            editor.putInt("colorLastMove", Color.parseColor("#8bffe000"));
        }
        if (!preferences.contains("moveIndicator")) {
            editor.putString("moveIndicator", "3");
        }
        // Unlike the guarded defaults above, these three values are written on every launch and
        // replace whatever was stored.
        editor.putBoolean("displayMoveTargets", true);
        editor.putBoolean("showMoveMarkers", true);
        editor.putInt("colorVariationMoveArrow", Color.parseColor("#C0006ECB"));

        // Converts the old boolean flag into an eBoard value of "1" and clears the flag, so this
        // branch runs at most once.
        boolean enableDgtPegasusSupport = preferences.getBoolean("enableDgtPegasusSupport", false);
        if(enableDgtPegasusSupport) {
            editor.putBoolean("enableDgtPegasusSupport", false);
            editor.putString("eBoard", "1"); // DGT Pegasus
        }
        // apply writes asynchronously, so every change above reaches disk in one batch.
        editor.apply();

        SoundPlayer.prepare(this, 0.5F);
        // Needs navigationView, which is assigned earlier in this method.
        updateNavHeader();
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // Example: the name ` "Bo" [x] ` is trimmed, its double quotes become single quotes and
        // its brackets are removed, giving `'Bo' x`. Normalizing that result again gives the same
        // string, so the write-back inside this listener settles after one pass.
        if ("playerName".equals(key)) {
            final String playerName = prefs.getString(key, getString(R.string.player));
            final String normalizedPlayerName = playerName
                    .trim()
                    .replace("\"", "'")
                    .replace("[", "")
                    .replace("]", "");

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, normalizedPlayerName);
            // commit writes synchronously, so the cleaned name is stored before this callback
            // returns.
            editor.commit();
            return;
        }
        else if ("modeNight".equals(key)) {
        // Same mapping as in onCreate; it reads through settings.preferences rather than the prefs
        // argument.
        int nightMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            nightMode = Integer.parseInt(settings.preferences.getString("modeNight", "-1"));
        } else {
            nightMode = Integer.parseInt(settings.preferences.getString("modeNight", "0"));
        }
        AppCompatDelegate.setDefaultNightMode(nightMode);
        }
        else if ("boardColors".equals(key)) {
            // The stored value is two space-separated colors, e.g. "#ff7a8db4 #ffc5cdde" splits
            // into a dark and a light entry, which are saved again as parsed ints.
            String boardColor = prefs.getString(key, "#FF80A0A0 #FFD0E0D0");
            final String[] boardColors = boardColor.split(" ");
            final SharedPreferences.Editor editor = prefs.edit();

            // Both choices test only the first token; if it lacks '#', both squares fall back to
            // the built-in pair. Color.parseColor throws IllegalArgumentException on a malformed
            // color.
            String colorDarkSquares = boardColors[0].startsWith("#") ? boardColors[0] : "#FF80A0A0";
            String colorLightSquares = boardColors[0].startsWith("#") ? boardColors[1] : "#FFD0E0D0";
            int colorDark = Color.parseColor(colorDarkSquares);
            int colorLight = Color.parseColor(colorLightSquares);
            editor.putInt("colorDarkSquares", colorDark);
            editor.putInt("colorLightSquares", colorLight);
            editor.commit();
        }
    }

    /**
     * Reads a big-endian int from the first four bytes. An empty file yields NO_VERSION, and a
     * file of one to three bytes fails in readInt. Every IOException is rethrown wrapped with a
     * fixed message.
     */
    public static int readDataVersion(File file) throws IOException {
        try( DataInputStream inputStream =
                     new DataInputStream(new BufferedInputStream(new FileInputStream(file))) ) {
            if(inputStream.available() > 0) {
                return inputStream.readInt();
            }
            else {
                return NO_VERSION;
            }
        }
        catch (IOException e) {
            throw new IOException("Error reading data version file", e);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied result, so at most one toast is shown; an empty result array
        // shows nothing.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                Log.w(TAG, "permission denied");
                Toast.makeText(this, R.string.need_location_permission, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    // Opens the drawer at a top level destination; otherwise navigates up.
    @Override
    public final boolean onSupportNavigateUp() {
        NavDestination current = navController.getCurrentDestination();
        // Without an openable drawer, or when the current destination is unknown, control falls
        // through to a normal up navigation.
        if (appBarConfig.openable != null && current != null && appBarConfig.isTopLevel(current)) {
            appBarConfig.openable.open();
            return true;
        }
        return navController.navigateUp() || super.onSupportNavigateUp();
    }

    @Override
    public final void onConnected() {}

    @Override
    public final void onAlreadyPurchased() {
        // Billing results are posted with runOnUiThread so any view work they trigger happens on
        // the UI thread; both purchase outcomes post the same code.
        runOnUiThread(new MainActivityRunnable(this, 0));
    }

    @Override
    public final void onPurchase() {
        runOnUiThread(new MainActivityRunnable(this, 0));
    }

    @Override
    public final void onNotPurchased() {
        runOnUiThread(new MainActivityRunnable(this, 1));
    }

    @Override
    public final void onPrice(final String message) {}

    @Override
    public final void onBillingError(String message) {
        // The error message travels with the runnable so it can be shown on the UI thread.
        runOnUiThread(new SwitchRunnable(this, 15, message));
    }

    @Override
    public final void onPurchasePending() {}

    @Override
    public final void onNewGameDialogDismissed() {
        // forward to the home fragment if it is shown
        Fragment navHost = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (navHost != null) {
            // Only the nav host's first child fragment is checked; the event is dropped when that
            // fragment is not a HomeFragment.
            Fragment fragment = navHost.getChildFragmentManager().getFragments().get(0);
            if (fragment instanceof HomeFragment)
                ((HomeFragment) fragment).onNewGameDialogDismissed();
        }
    }

    @Override
    public final void onNewGame(NewGameRequest newGameRequest) {
        // forward to the home fragment if it is shown
        Fragment navHost = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (navHost != null) {
            // Same lookup as onNewGameDialogDismissed; the request is forwarded unchanged.
            Fragment fragment = navHost.getChildFragmentManager().getFragments().get(0);
            if (fragment instanceof HomeFragment)
                ((HomeFragment) fragment).onNewGame(newGameRequest);
        }
    }

    @Override
    public final void onDisconnected() { /* no-op */ }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected, name=" + name.getPackageName());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected, name=" + name.getPackageName());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Purchases are rechecked on every resume, but only when billing was started in onCreate.
        if (pendingBilling.isPresent()) {
            pendingBilling.get().checkPurchases();
        }
    }

    public final void updateNavHeader() {
        Menu menu = navigationView.getMenu();
        TextView navHeaderText = navigationView.getHeaderView(0).findViewById(R.id.nav_header_text);
        MenuItem billingMenuItem = menu.findItem(R.id.nav_billing);
        // A stored purchase token hides the billing menu entry and switches the header text to the
        // premium title; without a token both are restored.
        if (settings.hasPurchaseToken()) {
            billingMenuItem.setVisible(false);
            navHeaderText.setText(R.string.nav_header_title_premium);
        } else {
            billingMenuItem.setVisible(true);
            navHeaderText.setText(R.string.nav_header_title);
        }
    }

    public MenuItem playMenuItem;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 17 the play entry is marked checked again; the menu item is looked up
        // on first use and cached in playMenuItem.
        if (requestCode == 17) {
            if (playMenuItem == null)
                playMenuItem = navigationView.getMenu().findItem(R.id.nav_play);
            playMenuItem.setChecked(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
