/*
 * Shows one stored game for review: onActivityCreated reads games.pgn from the app's files
 * directory and restores the saved move path. It then binds the game to the board, evaluation
 * chart, header and clock views, move list and opening-book list. The board reports navigation
 * through onMoveListUpdated, which redraws the board, rebuilds the book and move list, and scrolls
 * to the highlighted move. Header, clock and move text pass through ReviewViewModel LiveData,
 * which the views observe for as long as the fragment's view exists. The options menu shares the
 * game as PGN, exports games.pgn to a document the user picks (request code 27), or copies the
 * current FEN.
 */
package com.talviro.chessdojo.ui.review;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.EvaluationBarChart;
import com.talviro.chess.view.OpMode;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.jni.JniOpeningBook;
import com.talviro.util.Optional;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import unnamed.UriUtils;
import unnamed.NavigationAction;
import unnamed.SelectListener;
import unnamed.ShareGameClickListener;
import unnamed.PgnExporter;
import unnamed.PreferencesHelper;
import unnamed.PreferencesHolder;
import unnamed.RepeatTouchListener;
import unnamed.OpeningMoves;
import unnamed.OpeningMove;
import unnamed.OpeningMoveAdapter;
import unnamed.MoveListBuilder;
import unnamed.MoveListOptions;
import unnamed.MoveSpan;
import unnamed.MoveParser;
import unnamed.NagRemover;
import unnamed.ExportFile;
import unnamed.BoardChangeListener;
import unnamed.ReviewViewModel;

/**
 * Registers itself with the board as its BoardChangeListener, with the evaluation chart as its
 * SelectListener, and with the default preferences between onAttach and onDestroy.
 */
public class ReviewFragment extends Fragment implements BoardChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, SelectListener {
    private static final String TAG = "ReviewFragment";
    public ReviewViewModel viewModel;
    public ListView openingBookList;
    public TextView moveList;
    public Board board;
    /**
     * Stays null when games.pgn is missing or unreadable; populateHeaders and
     * updateEvaluationChart dereference it without checking, so their callers test it first.
     */
    public ChessGame game = null;
    public EvaluationBarChart evaluationChart;
    public ImageView clockIcon;
    /**
     * Set in onAttach, so it is available in onCreate and in onDestroy for the preference
     * listener.
     */
    public Context context;
    public NestedScrollView moveListScrollView;
    public PreferencesHolder settings;

    /**
     * Start offset of the highlighted move in the move-list text, or -1 when no move is
     * highlighted. onMoveListUpdated scrolls to the top of its line.
     */
    public int selectedMoveStart = -1;

    /**
     * Left empty: the review records no moves entered on its board.
     */
    @Override
    public void onMoveMade(ChessMove move) {
    }

    @Override
    public void onMoveSelected(ChessMove move) {

    }

    /**
     * Copies the PGN header tags into LiveData; in the result, hyphens become en dashes and "1/2"
     * becomes ½, so "1/2-1/2" shows as "½–½".
     */
    public final void populateHeaders() {
        viewModel.whiteName.setValue(game.getWhite());
        viewModel.whiteElo.setValue(game.getWhiteElo());
        viewModel.blackName.setValue(game.getBlack());
        viewModel.blackElo.setValue(game.getBlackElo());
        viewModel.result.setValue(game.getResult().replace("-", "–").replaceAll("1/2", "½"));
    }

    /**
     * Rebuilds the chart from scratch on each call, so repeated calls never append evaluations
     * twice.
     */
    public final void updateEvaluationChart(ChessGame game) {
        evaluationChart.evaluations.clear();
        evaluationChart.selectedIndex = 0;
        // The argument is 0 when the WhiteType tag is "human" and 1 otherwise, including when the
        // tag is absent; it is read from the field, which every caller passes in as the parameter.
        evaluationChart.evaluations.addAll(game.getEvaluations(!"human".equals(this.game.getExtraTags().get("WhiteType")) ? 1 : 0));
        // Points the chart's selection at the current ply after the list has been refilled.
        evaluationChart.selectedIndex = game.getCurrentPly();
        evaluationChart.invalidate();
    }

    /**
     * Regenerates the whole move text on every call and hands it to the view model, which the
     * moveList view observes.
     */
    public final void updateMoveList() {
        if (game == null) return;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Night mode is read from the UI_MODE_NIGHT_MASK bits, so the highlight colours follow the
        // current configuration.
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        MoveListBuilder moveListBuilder = new MoveListBuilder(
                sb,
                new NagRemover(),
                settings.preferences.getBoolean("showFigurines", true),
                isDarkMode
        );

        MoveListOptions moveListOptions = new MoveListOptions(true, false);
        moveListBuilder.appendGame(
                Optional.ofNullable(getContext()),
                game,
                new ArrayList<>(),
                moveListOptions,
                getResources().getDisplayMetrics());
        // Spans are set on the builder's final text, so the highlight applies to the text that is
        // actually published.
        sb = moveListBuilder.getText();

        // moveSpans maps a move to its character range; with no current move, no span or a range
        // outside the text, selectedMoveStart falls back to -1 and the later scroll goes to the
        // top.
        ChessMove currentMove = game.getCurrentMove();
        if (currentMove != null) {
            MoveSpan moveSpan = (MoveSpan) moveListBuilder.moveSpans.get(currentMove);
            if (moveSpan == null) {
                selectedMoveStart = -1;
            } else {
                int end = moveSpan.end;
                int start = moveSpan.start;
                // setSpan throws IndexOutOfBoundsException for ranges past the text; with a length
                // of 40, a span from 38 to 42 is rejected here.
                if (start < sb.length() && end <= sb.length()) {
                    selectedMoveStart = start;
                    // Foreground and background are paired: white text on the night-mode
                    // background, black text on the day one.
                    int backgroundColor =
                            isDarkMode ? 0xFF0D47A1 : 0xFFBBDEFB;

                    int textColor =
                            isDarkMode ? Color.WHITE : Color.BLACK;

                    sb.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    selectedMoveStart = -1;
                }
            }
        } else {
            selectedMoveStart = -1;
        }

        // LiveData.setValue must run on the main thread; the observer set in onCreateView then
        // calls moveList.setText.
        viewModel.moveText.setValue(sb);
    }

    /**
     * Queries the native opening book with the current FEN and lists the legal book moves, ordered
     * by the reversed natural order of OpeningMove.
     */
    public final void updateOpeningBook() {
        Context context = getContext();
        // Returns early while the fragment is detached or before onCreateView has found the list.
        if (context == null) {
            return;
        }
        if (openingBookList == null) {
            return;
        }

        if (game == null) {
            openingBookList.setVisibility(View.GONE);
            return;
        }

        ChessPosition position = game.getCurrentPosition();
        OpeningMoves moves = new OpeningMoves();
        // A TreeMap keeps a single entry for keys that compare equal, so duplicate book moves
        // collapse into one row.
        moves.moves = new TreeMap<OpeningMove, Float>(Collections.reverseOrder());
        JniOpeningBook openingBook = new JniOpeningBook(context);
        String bookAnswer = openingBook.findMoves(position.getFen());
        // Each parse receives a fresh copy of this position, so a later line never sees what
        // parseMove did with an earlier argument.
        ChessPosition bookPosition = new ChessPosition(position);
        for (String bookLine : bookAnswer.split("\n")) {
            String[] fields = bookLine.split(" ");
            // A line with other than five space-separated fields is skipped; an empty answer
            // splits into [""], one field, so it yields no moves.
            if (fields.length != 5) continue;
            String move = fields[0];
            // NumberFormatException extends IllegalArgumentException, so a non-numeric fifth field
            // is logged and skipped just like an illegal move.
            try {
                ChessMove parsedMove = MoveParser.parseMove(new ChessPosition(bookPosition), move);
                if (parsedMove.isValid()) {
                    float rating = Float.parseFloat(fields[4]);
                    OpeningMove openingMove = new OpeningMove(parsedMove, rating);
                    ((TreeMap<OpeningMove, Float>) moves.moves).put(openingMove, rating);
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "illegal opening move caught for position " + bookPosition.getFen() + " move: " + move, e);
            }
        }

        // Only the keys are used; the ratings stored as values are not read again here.
        ArrayList<OpeningMove> bookMoves = new ArrayList<>(((TreeMap<OpeningMove, Float>) moves.moves).keySet());

        openingBookList.setAdapter(new OpeningMoveAdapter(context, bookMoves, game.getNextMove()));

        // Visibility is changed only when it differs, hiding the list when no legal book move was
        // found.
        if (bookMoves.size() == 0) {
            if (openingBookList.getVisibility() == View.VISIBLE) {
                openingBookList.setVisibility(View.GONE);
            }
        } else {
            if (openingBookList.getVisibility() == View.GONE) {
                openingBookList.setVisibility(View.VISIBLE);
            }
        }
        ((BaseAdapter)openingBookList.getAdapter()).notifyDataSetChanged();


        // Scrolls to the first book move whose notation matches the game's next move; with no next
        // move, or no match, the list keeps its position.
        int bookIndex = 0;
        if (bookMoves.size() > 0) {
            for (OpeningMove openingMove : bookMoves) {
                if (game.hasNextMove() && openingMove.move.getNotation().equals(game.getNextMove().getNotation())) {
                    openingBookList.smoothScrollToPosition(bookIndex);
                    break;
                }
                bookIndex += 1;
            }
        }

    }

    /**
     * Fills the clocks from entry 0 for white and entry 1 for black, then refreshes the chart and
     * move list.
     */
    public final void updateGameInfo(ChessGame game) {
        ArrayList<String> clockTimes = game.getClockTimes();
        if (clockTimes.size() > 1) {
            viewModel.whiteClock.setValue(clockTimes.get(0));
            viewModel.blackClock.setValue(clockTimes.get(1));
            // The clock icon shows only when at least one side has a clock value; with fewer than
            // two entries both clocks are cleared.
            if (clockTimes.get(0).isEmpty() && clockTimes.get(1).isEmpty()) {
                clockIcon.setVisibility(View.GONE);
            } else {
                clockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            clockIcon.setVisibility(View.GONE);
            viewModel.whiteClock.setValue("");
            viewModel.blackClock.setValue("");
        }
        updateEvaluationChart(game);
        updateMoveList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        // 27 is the request code used when the export menu item launches ACTION_CREATE_DOCUMENT.
        if (requestCode == 27) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri;
            if (resultCode == Activity.RESULT_OK && resultData != null && resultData.getData() != null) {
                uri = resultData.getData();
                Context context = getContext();
                if (context == null) return;
                try {
                    // Streams games.pgn into the chosen document in 8192-byte chunks; mode "rwt"
                    // truncates the target first, so a longer earlier file leaves no trailing
                    // bytes.
                    File chessDojoGames = new File(context.getFilesDir(), "games.pgn");
                    try (FileInputStream is = new FileInputStream(chessDojoGames)) {
                        try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(uri, "rwt")) {
                            // openFileDescriptor can return null; the export then ends without a
                            // message.
                            if (file == null) {
                                return;
                            }
                            try (FileOutputStream os = new FileOutputStream(file.getFileDescriptor())) {
                                byte[] buffer = new byte[8192];
                                int bytesRead;
                                while ((bytesRead = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, bytesRead);
                                }
                            }
                        }
                    }
                } catch (IOException | SecurityException e) {
                    // A missing games.pgn raises FileNotFoundException, an IOException, so it is
                    // reported through this toast too.
                    Toast.makeText(context, context.getString(R.string.export_error) + "\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        SharedPreferences defaultSharedPreferences = PreferencesHelper.defaultPreferences(context);
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so context is set by the time the holder is built.
        settings = new PreferencesHolder(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.review_menu, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The instance comes from this fragment's ViewModelStore and survives configuration changes.
        viewModel = new ViewModelProvider(this).get(ReviewViewModel.class);
        View root = inflater.inflate(R.layout.fragment_review, container, false);

        MaterialButton backButton = root.findViewById(R.id.go_back);
        backButton.setOnTouchListener(new RepeatTouchListener(
                50, new NavigationAction(this, 0)));

        MaterialButton forwardButton = root.findViewById(R.id.go_forward);
        forwardButton.setOnTouchListener(new RepeatTouchListener(
                500, new NavigationAction(this, 1)));


        TextView textView = root.findViewById(R.id.white_clock);
        // Observers are tied to the view lifecycle, so they detach when the view is destroyed and
        // a recreated view gets fresh bindings.
        viewModel.whiteClock.observe(getViewLifecycleOwner(), textView::setText);

        textView = root.findViewById(R.id.black_clock);
        viewModel.blackClock.observe(getViewLifecycleOwner(), textView::setText);

        textView = root.findViewById(R.id.white_name);
        viewModel.whiteName.observe(getViewLifecycleOwner(), textView::setText);

        textView = root.findViewById(R.id.white_elo);
        viewModel.whiteElo.observe(getViewLifecycleOwner(), textView::setText);

        textView = root.findViewById(R.id.black_name);
        viewModel.blackName.observe(getViewLifecycleOwner(), textView::setText);

        textView = root.findViewById(R.id.black_elo);
        viewModel.blackElo.observe(getViewLifecycleOwner(), textView::setText);

        textView = root.findViewById(R.id.result);
        viewModel.result.observe(getViewLifecycleOwner(), textView::setText);

        moveList = root.findViewById(R.id.moveList);
        Context context = inflater.getContext();
        AssetManager am = context.getAssets();
        // createFromAsset throws if FigurineRegular.ttf is missing from the assets.
        Typeface typeface = Typeface.createFromAsset(am, "FigurineRegular.ttf");
        moveList.setTypeface(typeface);
        moveList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        viewModel.moveText.observe(getViewLifecycleOwner(), moveList::setText);

        openingBookList = root.findViewById(R.id.openingBook);
        moveListScrollView = root.findViewById(R.id.moveListScrollView);

        return root;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onAttach, using the context stored there.
        SharedPreferences defaultSharedPreferences = PreferencesHelper.defaultPreferences(context);
        defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Share consumes the click even when no game is loaded; it then does nothing.
        if (item.getItemId() == R.id.action_share) {
            if (game != null) {
                PgnExporter exporter = new PgnExporter(game);
                String pgn = exporter.toPgn();
                ShareGameClickListener.share(
                        getActivity(),
                        getResources().getText(R.string.share).toString(),
                        pgn);
            }
            return true;
        } else if (item.getItemId() == R.id.action_export) {
            // Without a purchase token, export navigates to the billing destination from the
            // navigation drawer instead of opening the picker.
            if (settings.hasPurchaseToken()) {
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/x-chess-pgn");
                intent.putExtra(Intent.EXTRA_TITLE, "ChessDojoGames.pgn");
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 27);
            } else {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    Menu menu = activity.navigationView.getMenu();
                    MenuItem billingMenuItem = menu.findItem(R.id.nav_billing);
                    if (billingMenuItem != null) {
                        ExportFile.navigate(billingMenuItem, activity.navController);
                    }
                }
            }
            return true;
        } else if (item.getItemId() == R.id.action_copy_position_to_clipboard) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                if (game != null) {
                    ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setText(game.getCurrentPosition().getFen());
                        // Toasts only up to Android 12L; from Android 13 the system shows its own
                        // confirmation when the clipboard changes.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                            Toast.makeText(mainActivity, R.string.clipboard_position_copied, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // Unmatched items, and the copy item after it runs, return false.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Share is shown only with a loaded game and export only when games.pgn exists; without a
        // context the export item keeps its previous visibility.
        MenuItem item = menu.findItem(R.id.action_share);
        item.setVisible(game != null);
        Context context = getContext();
        if (context != null) {
            File chessDojoGames = new File(context.getFilesDir(), "games.pgn");
            item = menu.findItem(R.id.action_export);
            item.setVisible(chessDojoGames.exists());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null) {
            return;
        }
        // System bars are updated only below API 35.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            UriUtils.updateSystemBars(
                    activity,
                    !settings.isChessnutDevice());
        }

        // Board appearance is reloaded on every resume, so preference changes made elsewhere take
        // effect; the board is then put back into view-only mode.
        board.setShowCoordinates(settings.getCoordinatesMode());
        board.loadPieceBitmaps();
        board.updateMarkerBitmaps();
        board.loadPreferences();
        board.clearSelection();
        board.invalidate();
        board.setPlayMode(OpMode.VIEW);
        // Runs after onActivityCreated, so this refresh reflects a move path restored there.
        if (game != null) {
            populateHeaders();
            updateEvaluationChart(game);
            updateGameInfo(game);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the move path as an ArrayList (an empty one when no game is loaded);
        // onActivityCreated reads it back under the same key.
        ArrayList<ChessMove> list;
        if (game == null) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>(game.getMovePath());
        }

        outState.putSerializable("gamePosition", list);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two board-size keys trigger a relayout; other keys are ignored, as is any
        // change made while no view exists.
        if ("boardSize".equals(key) || "boardSizePortrait".equals(key)) {
            View root = getView();
            if (root == null) {
                return;
            }
            Board board = root.findViewById(R.id.board);
            board.loadSizePreferences();
            board.forceLayout();
            root.requestLayout();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // These views are looked up here because onActivityCreated and onResume, which both run
        // later, use them.
        evaluationChart = view.findViewById(R.id.evaluation_chart);
        evaluationChart.setSelectListener(this);
        board = view.findViewById(R.id.board);
        board.setPlayMode(OpMode.VIEW);
        board.setBoardChangeListener(this);
        clockIcon = view.findViewById(R.id.clock_icon);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        // Loads only when no game is held yet; if reading fails or yields nothing, game stays null
        // and everything below is skipped.
        if (game == null && context != null) {
            File chessDojoGames = new File(context.getFilesDir(), "games.pgn");
            Uri file = Uri.fromFile(chessDojoGames);

            Optional<ChessGame> loadedGame;
            try {
                loadedGame = UriUtils.readGame(context, file);
                if (loadedGame.isPresent()) {
                    game = loadedGame.get();
                }
            } catch (IOException ioException) {
                Log.e("ReviewFragment", "Error loading game");
            }
            if (game != null) {
                // This runs before the saved path is restored; the onResume refresh that follows
                // shows the restored position.
                updateGameInfo(game);
                populateHeaders();
            }
        }
        if (game != null) {
            if (savedInstanceState != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ChessMove> savedPosition = (ArrayList<ChessMove>)savedInstanceState.getSerializable("gamePosition");
                if (savedPosition != null) {
                    // Replaces the loaded game's move path with the one saved in
                    // onSaveInstanceState.
                    game.setMovePath(savedPosition);
                }
            }
            // The board keeps its existing walker when the game supplies none.
            BoardWalker walker = game.getBoardWalker();
            if (walker != null) {
                board.walker = walker;
            }

            // 0 only when WhiteType is "human"; "engine" or a missing tag gives 1, and the board
            // is then flipped.
            int color = "human".equals(game.getExtraTags().get("WhiteType")) ? 0 : 1;

            board.setPlayerColor(color);
            board.setFlipped(color == 1);

            board.invalidate();

            updateOpeningBook();
        }
    }

    @Override
    public void onMoveListUpdated() {
        board.invalidate();
        updateOpeningBook();
        updateMoveList();
        if (moveList != null) {
            moveList.post(()->moveListScrollView.smoothScrollTo(0, selectedMoveStart < 0 || moveList.getLayout() == null ? 0 : moveList.getLayout().getLineTop(moveList.getLayout().getLineForOffset(selectedMoveStart))));
        }
    }
}
