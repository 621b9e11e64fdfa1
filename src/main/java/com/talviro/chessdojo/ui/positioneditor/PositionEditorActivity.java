/*
 * Hosts a PositionEditorFragment and routes toolbar items and button clicks to it. The settings
 * item opens a dialog whose widgets are seeded from the fragment's position and write back into
 * fragment fields through listener objects: en passant, castling, side to move and move number.
 * Paste parses clipboard text with PgnParser and restores the resulting FEN. Set-position
 * normalizes the position and returns its FEN as the result intent's action. An e-board receiver
 * is registered on local broadcasts in onCreate and unregistered in onDestroy.
 */
package com.talviro.chessdojo.ui.positioneditor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talviro.chess.eboard.EBoardBroadcastReceiver;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.PgnParser;
import com.talviro.chessdojo.R;

import java.util.Arrays;
import java.util.List;

import unnamed.CastleCheckedListener;
import unnamed.ColorRadioListener;
import unnamed.PositionSettingsClickListener;
import unnamed.PositionSettingsShowListener;
import unnamed.PreferencesHolder;
import unnamed.SpinnerSelectionListener;
import unnamed.UriUtils;

public class PositionEditorActivity extends AppCompatActivity {

    /**
     * Given a back-reference to this activity. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    public EBoardBroadcastReceiver broadcastReceiver;
    /**
     * Fetched in onCreate, and the paste handler returns early if it is null.
     */
    public ClipboardManager clipboardManager;

    /**
     * Leaves the editor with RESULT_CANCELED and no data.
     */
    public void onCancelPositionEditorClick(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.position_editor_activity);

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and commitNow runs synchronously so findFragmentById works straight away.
        if (savedInstanceState == null) {
            // Executed straight away, without a back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.position_editor, new PositionEditorFragment(), null).commitNow();
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.edit_position);

        final PreferencesHolder settings = new PreferencesHolder(this);
        // Keeps the screen on when the settings report this device type.
        if (settings.isChessnutDevice()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        broadcastReceiver = new EBoardBroadcastReceiver();
        broadcastReceiver.activity = this;

        // Register the e-board receiver for its action
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.talviro.chess.eboard"));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Looked up again on each menu action. Both edit items stop with false when validateInput
        // fails.
        PositionEditorFragment fragment = (PositionEditorFragment) getSupportFragmentManager().findFragmentById(R.id.position_editor);
        if (item.getItemId() == R.id.item_position_settings) {
            if (!fragment.validateInput())
                return false;
            AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
            if (activity == null)
                return true;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return true;
            final View settingsLayout = inflater.inflate(R.layout.position_settings,
                    (ViewGroup) activity.findViewById(R.id.position_settings_layout));

            Spinner enPassantSpinner = settingsLayout.findViewById(R.id.enpassant);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                    R.array.enpassant_texts, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            enPassantSpinner.setAdapter(adapter);
            List<String> enPassantValues = Arrays.asList(fragment.getResources().getStringArray(R.array.enpassant_values));
            // The en passant square's value is looked up in the parallel values array. Only an
            // index above 0 is selected, so index 0 and a missing value (-1) leave the spinner at
            // its default.
            if (fragment.position.getEnPassantSquare() != -1) {
                int enpassantIndex = enPassantValues.indexOf("" + fragment.position.getEnPassantSquare());
                if (enpassantIndex > 0)
                    enPassantSpinner.setSelection(enpassantIndex);
            }
            // The fragment fields are seeded from the position before any listener can fire, so
            // they hold the current values until the user changes a widget.
            fragment.enPassantSquare = fragment.position.getEnPassantSquare();
            enPassantSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(fragment, enPassantValues));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(settingsLayout);
            builder.setTitle(fragment.getString(R.string.position_settings_title));
            builder.setPositiveButton(fragment.getString(android.R.string.ok), new PositionSettingsClickListener(fragment, 2, settingsLayout));
            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new PositionSettingsShowListener(dialog, activity, 5));
            // The dialog is shown before the castling boxes are filled, and each box's setChecked
            // runs before its listener is attached, so seeding never triggers
            // CastleCheckedListener. The integers 0 to 3 tell the listener which of the four
            // rights it controls.
            dialog.show();

            CheckBox whiteCastleShort = settingsLayout.findViewById(R.id.position_white_castle_short);
            fragment.whiteCanCastleKingside = fragment.position.canWhiteCastleKingside();
            whiteCastleShort.setChecked(fragment.whiteCanCastleKingside);
            whiteCastleShort.setOnCheckedChangeListener(new CastleCheckedListener(fragment, 0));
            CheckBox whiteCastleLong = settingsLayout.findViewById(R.id.position_white_castle_long);
            fragment.whiteCanCastleQueenside = fragment.position.canWhiteCastleQueenside();
            whiteCastleLong.setChecked(fragment.whiteCanCastleQueenside);
            whiteCastleLong.setOnCheckedChangeListener(new CastleCheckedListener(fragment, 1));
            CheckBox blackCastleShort = settingsLayout.findViewById(R.id.position_black_castle_short);
            fragment.blackCanCastleKingside = fragment.position.canBlackCastleKingside();
            blackCastleShort.setChecked(fragment.blackCanCastleKingside);
            blackCastleShort.setOnCheckedChangeListener(new CastleCheckedListener(fragment, 2));
            CheckBox blackCastleLong = settingsLayout.findViewById(R.id.position_black_castle_long);
            fragment.blackCanCastleQueenside = fragment.position.canBlackCastleQueenside();
            blackCastleLong.setChecked(fragment.blackCanCastleQueenside);
            blackCastleLong.setOnCheckedChangeListener(new CastleCheckedListener(fragment, 3));

            RadioButton whiteButton = settingsLayout.findViewById(R.id.position_color_white);
            RadioButton blackButton = settingsLayout.findViewById(R.id.position_color_black);
            // Side 0 is treated as white. Any other value selects black.
            if (fragment.position.getSideToMove() == 0) {
                whiteButton.setChecked(true);
                fragment.whiteToMove = true;
            } else {
                blackButton.setChecked(true);
                fragment.whiteToMove = false;
            }
            RadioGroup radioGroup = settingsLayout.findViewById(R.id.position_color_to_move);
            radioGroup.setOnCheckedChangeListener(new ColorRadioListener(fragment));

            // Converts plies to a full-move number: ply 0 and ply 1 give 1, ply 2 gives 2, and ply
            // 3 gives 2.
            fragment.fullMoveNumber = (fragment.position.getPlyNumber() + 2) / 2;
            EditText moveNumber = settingsLayout.findViewById(R.id.position_move_number);
            moveNumber.setText(String.valueOf(fragment.fullMoveNumber));
            return true;
        }
        if (item.getItemId() == R.id.item_flip_board) {
            if (!fragment.validateInput())
                return false;
            // Toggles orientation and redraws the board, then rebuilds the options menu.
            fragment.board.flipped = !fragment.board.flipped;
            fragment.board.invalidate();
            Activity activity = fragment.getActivity();
            if (activity == null)
                return true;
            activity.invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Unhandled items return false.
        return false;
    }

    /**
     * Restores a position from clipboard text, showing a message when the clipboard is empty or
     * the text does not parse.
     */
    public void onPastePositionEditorClick(View v) {
        PositionEditorFragment fragment = (PositionEditorFragment) getSupportFragmentManager().findFragmentById(R.id.position_editor);
        if (fragment == null)
            return;

        if (clipboardManager == null)
            return;

        // Whitespace-only text counts as empty and shows the no-FEN message.
        if (!clipboardManager.hasText() || clipboardManager.getText().toString().trim().isEmpty()) {
            CharSequence text = getString(R.string.no_fen);
            SpannableString spannableStringMessage = new SpannableString(text);
            UriUtils.showMessage(this, spannableStringMessage);
            return;
        }

        String fen = clipboardManager.getText().toString().trim();
        // Two passes collapse runs of up to four newlines into one. For example, four newlines
        // become two after the first pass and one after the second, while five end as two.
        fen = fen.replaceAll("\n\n", "\n").replaceAll("\n\n", "\n");
        try {
            // The text is parsed as a game with the pasted string set as its FEN tag, and the
            // current position's FEN is then handed to the fragment. Only IllegalArgumentException
            // is caught and reported with the pasted text.
            ChessGame game = new PgnParser().parse(fen);
            game.setTag(TagRoster.FEN, fen);
            String positionFen = game.getCurrentPosition().getFen();
            fragment.restorePosition(positionFen);
        } catch (IllegalArgumentException e) {
            final CharSequence text = getString(R.string.error_invalid_fen, "\n" + fen);
            final SpannableString spannableStringMessage = new SpannableString(text);
            UriUtils.showMessage(this, spannableStringMessage);
        }
    }

    public void onSetPositionClick(View v) {
        PositionEditorFragment fragment = (PositionEditorFragment) getSupportFragmentManager().findFragmentById(R.id.position_editor);
        if (fragment == null)
            return;
        // Nothing happens until the fragment reports that the position can be set.
        if (!fragment.canSetPosition)
            return;
        ChessPosition position = fragment.position;
        // The position is normalized before its FEN is produced, and the FEN travels back as the
        // result intent's action string.
        position.normalize();
        setResult(Activity.RESULT_OK, new Intent().setAction(position.getFen()));
        finish();
    }

    @Override
    public final void onDestroy() {
        // The receiver is unregistered only if onCreate created it.
        if (broadcastReceiver != null) {
            // Unregister the e-board receiver from all its actions
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu display.
        getMenuInflater().inflate(R.menu.position_editor_menu, menu);
        return true;
    }
}
