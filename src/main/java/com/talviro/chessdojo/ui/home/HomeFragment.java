/*
 * Runs a game between the user and a UCI chess engine on the on-screen board, optionally mirrored
 * to an electronic board through EBoardController and timed by an external clock service reached
 * over Binder. The game is rebuilt from SharedPreferences in onActivityCreated, or built fresh in
 * onNewGame, and written back in onPause; onResume starts the engines and the clock, and on the
 * engine's turn it asks for a search. A human move arrives through onMoveMade and an engine move
 * through handleEngineMove. Both paths stop the clock, annotate with the analysis engine's lines,
 * apply or replay the move, restart analysis, update the e-board and check for game end, then
 * restart the clock or ask the engine to move. gameState, the clockStart/clockBase pair and the
 * two pending clock-press flags are shared by all these paths, and isReady gates view updates
 * until gameState exists.
 */
package com.talviro.chessdojo.ui.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.talviro.chess.eboard.Battery;
import com.talviro.chess.gameplay.GameState;
import com.talviro.chess.gameplay.Personality;
import com.talviro.chess.gameplay.Player;
import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.gameplay.Result;
import com.talviro.chess.gameplay.TimeControl;
import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.GameOverState;
import com.talviro.chess.pgn.wrapper.PgnParser;
import com.talviro.chess.pgn.wrapper.PieceCodes;
import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.EngineEvaluationView;
import com.talviro.chess.view.OpMode;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.jni.JniOpeningBook;
import com.talviro.util.Optional;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BitUtils;
import unnamed.BoardChangeListener;
import unnamed.BoardConnection;
import unnamed.ChessBoardCallbackStub;
import unnamed.ClockConnection;
import unnamed.ClockCountdown;
import unnamed.ClockProxy;
import unnamed.ControllerTask;
import unnamed.DialogAcceptListener;
import unnamed.DialogButtonListener;
import unnamed.DialogShowListener;
import unnamed.EngineController;
import unnamed.GameEventHandler;
import unnamed.EngineEnvironment;
import unnamed.EngineOwner;
import unnamed.EngineSession;
import unnamed.EngineTimeoutTask;
import unnamed.EBoardController;
import unnamed.GameEndRunnable;
import unnamed.GameSession;
import unnamed.GoInfiniteCommand;
import unnamed.GoTimeCommand;
import unnamed.HomeViewModel;
import unnamed.IClockService;
import unnamed.MenuClickListener;
import unnamed.VariationColors;
import unnamed.MoveListBuilder;
import unnamed.MoveListOptions;
import unnamed.NavigationListener;
import unnamed.NewGameDialogListener;
import unnamed.NewGameRequest;
import unnamed.PgnExporter;
import unnamed.PgnWriter;
import unnamed.PreferencesHelper;
import unnamed.PreferencesHolder;
import unnamed.ProgressPanel;
import unnamed.RatingModel;
import unnamed.SpeechHolder;
import unnamed.SimpleCommand;
import unnamed.Strings;
import unnamed.TextViewObserver;
import unnamed.UriUtils;

/**
 * The fragment is itself the dialog, board, preference-change and process-lifecycle listener, so
 * each registration below passes this, and each removal happens in the paired lifecycle method.
 */
public class HomeFragment extends Fragment implements NewGameDialogListener, BoardChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener, LifecycleEventObserver, GameSession {

	private static final String TAG = "HomeFragment";

	/**
	 * LiveData holders for the clock texts, player labels and move list. The TextViewObserver
	 * instances attached in onCreateView copy each new value onto its view, so the code here only
	 * sets values.
	 */
	public HomeViewModel viewModel;

	public BottomNavigationView bottomNavigation;

	/**
	 * Re-created by every analyzePosition call to run an 8-second follow-up task; cancelled in
	 * releaseResources and onNewGame.
	 */
	public Timer analysisTimer;
	public Timer engineTimer;
	/**
	 * The running countdown for whichever side startClock picked; cancelling it is how every path
	 * pauses the clock. When it is null, the cancel paths reset clockStart and clockBase instead.
	 */
	public CountDownTimer clockTimer;

	// view
	public FloatingActionButton newGameButton;
	public View reviewButton;
	public TextView bottomClockView;
	public TextView playerNameView;
	public TextView lastMoveView;
	public Board board;
	public NestedScrollView moveListScrollView;
	public EngineEvaluationView evaluationView;

	// engine
	public Optional<EngineController> engine = Optional.EMPTY;
	/**
	 * engine plays the opponent's moves and is shut down and rebuilt on every startEngines call;
	 * analysisEngine is created only when empty and then reused. releaseResources sets both to
	 * Optional.EMPTY, which is what makes the next startEngines start new processes.
	 */
	public Optional<EngineController> analysisEngine = Optional.EMPTY;

	/**
	 * Read by checkEngineDrawOffer for its evaluation; while it is null every draw offer is
	 * refused.
	 */
	public UciEngineResult lastEngineResult;
	/**
	 * Null until onActivityCreated restores a game or onNewGame builds one; most methods assume it
	 * is set once isReady is true.
	 */
	public GameState gameState = null;
	/**
	 * Created on first use in annotateMoves and kept for later annotations.
	 */
	public JniOpeningBook openingBook;

	public PreferencesHolder appPreferences;
	public Context appContext;
	public SpeechHolder textToSpeech;
	public EBoardController eBoardController;
	/**
	 * startClock sets both fields to the running side's remaining milliseconds. Their difference
	 * is the time charged in onPause and passed on in stopClockAndGetControl, so both go back to 0
	 * whenever no countdown exists.
	 */
	public long clockStart = 0L;
	public long clockBase = 0L;
	public String annotator = "";
	/**
	 * Set at the end of onActivityCreated; updateViews and updateTakebackEntry do nothing before
	 * then, because gameState may still be missing.
	 */
	public boolean isReady = false;
	/**
	 * Set when startClock declined to run the player's clock because the e-board did not match the
	 * game; onBoardSynchronized calls startClock again while it is set.
	 */
	public boolean retryClock = false;
	/**
	 * Set after a human move while the external clock is in use, meaning the player still has to
	 * press the clock. It is saved and restored across pauses so the owed press survives a
	 * restart.
	 */
	public boolean pendingClockPress = false;
	/**
	 * Engine-side counterpart of pendingClockPress, set after an engine move while the external
	 * clock is in use and cleared once the board is synchronized and the clock reports pressed.
	 */
	public boolean pendingEngineClockPress = false;

	/**
	 * Called when the new-game dialog closes; clears the waitingForDialog flag that the new-game
	 * menu action set and lets the e-board redraw.
	 */
	@Override
	public final void onNewGameDialogDismissed() {
		final EBoardController controller = eBoardController;
		if (controller != null) {
			controller.waitingForDialog = false;
			controller.refreshDisplay();
		}
	}

	// --- ChessnutNext Clock Service ---

	public IClockService clockService;

	/**
	 * Binder callback handed to the clock service; onStop sends it back in the unregister
	 * transaction, so the same instance has to live as long as the fragment.
	 */
	public final ChessBoardCallbackStub clockServiceCallback = new ChessBoardCallbackStub(this);

	/**
	 * Bound in onStart and unbound in onStop; clockService is filled in through this connection.
	 */
	public final ClockConnection clockServiceConnection = new ClockConnection(0, this);

	/**
	 * Maps a color to the clock service's side number using the clock-side preference, which
	 * defaults to right. With right, the player's color gives 1 and the engine's gives 0; with any
	 * other value the mapping is swapped, so a White player on the left gets 0. gameState has to
	 * be set.
	 */
	public final int clockSideFor(PlayerColor color) {
		final boolean rightSide = "right".equals(
				appPreferences.prefs.getString("chessnutClockSide", "right"));
		if (rightSide) {
			return color == gameState.getPlayerColor() ? 1 : 0;
		} else {
			return color == gameState.getPlayerColor() ? 0 : 1;
		}
	}

	/**
	 * True only when the external clock service reports the pressed state and the e-board is
	 * connected. In that case the physical clock, not the in-app countdown, drives turn changes,
	 * which is why the move handlers skip stopClockAndGetControl and startClock.
	 */
	public final boolean isEBoardSynced() {
		return isUsbClockPressed() && eBoardController != null && eBoardController.connected;
	}

	/**
	 * Tells the external clock which side should run, based on the turn and any pending press.
	 * Nothing is sent while an engine press is pending, when board and clock are not synced, or
	 * when there is no running game.
	 */
	public final void syncClockSide() {
		if (pendingEngineClockPress) return;
		if (!isEBoardSynced()) return;
		if (gameState == null || gameState.hasResult()) return;
		final PlayerColor humanColor = gameState.getPlayerColor();
		final PlayerColor engineColor = humanColor == PlayerColor.WHITE ? PlayerColor.BLACK : PlayerColor.WHITE;
		final PlayerColor activeColor;
		// A pending player press and the player's own turn both select the engine's color; only
		// the engine's turn selects the human color. clockSideFor then maps the chosen color to a
		// side number.
		if (pendingClockPress) {
			activeColor = engineColor;
		} else if (gameState.isPlayersTurn()) {
			activeColor = engineColor;
		} else {
			activeColor = humanColor;
		}
		final int side = clockSideFor(activeColor);
		// The service is used through the ClockProxy cast; a RemoteException is only logged, and
		// the clock keeps its previous side.
		try {
			((ClockProxy) clockService).setSide(side);
		} catch (RemoteException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	// --- End ChessnutNext Clock Service ---

	@Override
	public final void onAttach(Context context) {
		// The attach context is kept in appContext so onDetach unregisters the listener from the
		// same default preferences it was registered on.
		super.onAttach(context);
		appContext = context;
		PreferencesHelper.defaultPreferences(context).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Observes the whole process's start and stop events, handled in onStateChanged; onDestroy
		// removes the observer again.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		appPreferences = new PreferencesHolder(getContext());
		// Text-to-speech is created here. If construction throws, speech stays unset, so onDestroy
		// checks speech for null and handleEngineMove checks the holder's ready flag before
		// speaking.
		final SpeechHolder speechHolder = new SpeechHolder(3);
		textToSpeech = speechHolder;
		final Context context = getContext();
		try {
			speechHolder.speech = new TextToSpeech(context, speechHolder.initListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		{
			// The ViewModel is scoped to this fragment, so its LiveData outlives the view; the
			// observers below are tied to the view lifecycle and go away with the view.
			viewModel = new ViewModelProvider(this).get(HomeViewModel.class);

			View root = inflater.inflate(R.layout.fragment_home, container, false);

			bottomNavigation = root.findViewById(R.id.bottom_navigation);
			reviewButton = root.findViewById(R.id.review_button);
			reviewButton.setOnClickListener(new MenuClickListener(this, 0));
			newGameButton = root.findViewById(R.id.fab_new_game);
			newGameButton.setOnClickListener(new MenuClickListener(this, 1));

			bottomClockView = root.findViewById(R.id.bottom_clock);
			viewModel.bottomClock.observe(getViewLifecycleOwner(), new TextViewObserver(bottomClockView, 1));
			final TextView topClockView = root.findViewById(R.id.top_clock);
			viewModel.topClock.observe(getViewLifecycleOwner(), new TextViewObserver(topClockView, 0));
			playerNameView = root.findViewById(R.id.player_name);
			viewModel.playerName.observe(getViewLifecycleOwner(), new TextViewObserver(playerNameView, 1));
			final TextView opponentNameView = root.findViewById(R.id.opponent_name);
			viewModel.opponentName.observe(getViewLifecycleOwner(), new TextViewObserver(opponentNameView, 0));
			final TextView moveList = root.findViewById(R.id.moveList);
			// The move list uses a figurine font from the assets and a fixed 16sp size.
			moveList.setTypeface(Typeface.createFromAsset(inflater.getContext().getAssets(),
					"FigurineRegular.ttf"));
			moveList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			viewModel.moveList.observe(getViewLifecycleOwner(), new TextViewObserver(moveList, 2));
			moveListScrollView = root.findViewById(R.id.moveListScrollView);

			return root;
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// The opponent's last move gets a rounded, tinted background built from a shape model;
		// speakMove fills in its text later.
		lastMoveView = view.findViewById(R.id.opponent_last_move);
		{
			float radius = getResources().getDimension(R.dimen.textview_corner_radius);
			MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(ShapeAppearanceModel.builder()
					.setAllCorners(CornerFamily.ROUNDED, radius).build());
			int color = getResources().getColor(R.color.moveBackgroundColor);
			shapeDrawable.setTintList(ColorStateList.valueOf(color));

			lastMoveView.setBackground(shapeDrawable);
		}

		final Context context = getContext();
		if (context != null) {
			final Typeface fontFigurine =
					Typeface.createFromAsset(context.getAssets(), "FigurineRegular.ttf");
			lastMoveView.setTypeface(fontFigurine);
			// Fake bold is set as the whole paint-flag value, replacing any other flags on the
			// view.
			lastMoveView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		}

		evaluationView = view.findViewById(R.id.graphical_evaluation);

		board = view.findViewById(R.id.board);

		// The board starts in view-only mode; onResume and onNewGame switch it to engine play when
		// the game has no result.
		board.setPlayMode(OpMode.VIEW);
		board.setBoardChangeListener(this);

		// The e-board controller is built on this fragment and board. Many methods below check it
		// for null because it only exists from this point on.
		eBoardController = new EBoardController(this, board);

		BottomNavigationView nav = view.findViewById(R.id.bottom_navigation);
		nav.setOnNavigationItemSelectedListener(new NavigationListener(3, this));
	}

	@Override
	public final void onDestroy() {
		// Teardown order: stop observing the process, shut down speech and mark it not ready,
		// unregister the e-board's two broadcast receivers from the application, disconnect the
		// board, then stop clock and engines.
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		final SpeechHolder speechHolder = textToSpeech;
		if (speechHolder.speech != null) speechHolder.speech.shutdown();
		speechHolder.ready = false;
		speechHolder.speech = null;

		if (eBoardController != null) {
			final Activity activity = eBoardController.host.getActivity();
			if (activity != null) {
				activity.getApplication().unregisterReceiver(eBoardController.disconnectReceiver);
				activity.getApplication().unregisterReceiver(eBoardController.bluetoothReceiver);
			}
			// Disconnect with a 1500 ms argument and a true flag, both interpreted by
			// EBoardController.
			eBoardController.disconnect(1500L, true);
		}

		releaseResources();
		super.onDestroy();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The game is restored only when none exists yet. When the fragment kept its gameState
		// across view recreation, this block is skipped and only the board and views are
		// refreshed.
		if (gameState == null) {
			final PreferencesHolder prefs = appPreferences;
			final SharedPreferences preferences = prefs.prefs;

			final String playerName =
					preferences.getString("playerName", prefs.context.getString(R.string.player));
			// The color is stored as an ordinal. 0 restores White and any other value restores
			// Black, and the default of 1 means Black.
			final PlayerColor playerColor = preferences.getInt("playerColor", 1) == 0 ?
					PlayerColor.WHITE : PlayerColor.BLACK;
			final Player player = new Player(playerName, playerColor);

			final String emptyPGN = "[Result \"1/2-1/2\"]";
			// Without a saved game, a PGN holding only a Result tag is parsed.
			final String pgn = preferences.getString("pgn", emptyPGN);
			final ChessGame chessGame = new PgnParser().parse(pgn);

			// The default of -1 means no saved position, so the game is shown at its last move;
			// otherwise the half-move index written in onPause is restored.
			final int moveIndex = preferences.getInt("currentHalfMoveNumber", -1);
			if (moveIndex == -1) {
				chessGame.goToEnd();
			} else {
				chessGame.goToHalfMove(moveIndex);
			}

			final float rating = preferences.getFloat("playerRating", 1200.0F);
			preferences.getFloat("playerRatingDeviation", 350.0F);

			// The general time control defaults to 600 seconds with a 5-second increment. It is
			// the fallback for each side's own saved seconds, increment and remaining
			// milliseconds.
			final TimeControl defaultTimeControl = new TimeControl(preferences.getInt("timecontrolSeconds", 600),
					preferences.getInt("timecontrolIncrement", 5));
			final TimeControl playerTimeControl =
					new TimeControl(preferences.getInt("playerTimecontrolSeconds", defaultTimeControl.getSeconds()),
							preferences.getInt("playerTimecontrolIncrement", defaultTimeControl.getIncrementSeconds()),
							preferences.getLong("playerTimeControlMilliSecondsLeft", defaultTimeControl.getMilliSecondsLeft()));
			final TimeControl engineTimeControl =
					new TimeControl(preferences.getInt("engineTimecontrolSeconds", defaultTimeControl.getSeconds()),
							preferences.getInt("engineTimecontrolIncrement", defaultTimeControl.getIncrementSeconds()),
							preferences.getLong("engineTimeControlMilliSecondsLeft", defaultTimeControl.getMilliSecondsLeft()));

			final String annotator = preferences.getString("annotator", "");

			// The current date and time, formatted with a four-digit year and two-digit month,
			// day, hour, minute and second, are used only when no date or time was saved.
			final Calendar cal = Calendar.getInstance();
			final String strDate = String.format(Locale.US, "%d.%02d.%02d", cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
			final String strTime = String.format(Locale.US, "%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

			final Pair<String, String> date = new Pair<>(preferences.getString("date", strDate),
					preferences.getString("time", strTime));

			final Personality opponent = NewGameRequest.lastPersonality(prefs.context);
			final int initialEngineRating = preferences.getInt("engineRating", 1200);
			final GameState state = new GameState(player, opponent, (int) rating, initialEngineRating,
					chessGame, playerTimeControl, engineTimeControl, annotator, date.first, date.second);
			// A saved decline means the resignation offer is not shown again in this game.
			if (preferences.getBoolean("resignationOfferDeclined", false)) {
				state.markResignationOfferShown();
			}
			state.setEvalToResignCounter(preferences.getInt("evalToResignCounter", 0));
			state.setReversed(preferences.getBoolean("eBoardReversed", false));
			gameState = state;

			// The pending clock-press flags are restored so that a press owed before the app
			// stopped is still expected.
			pendingClockPress = appPreferences.prefs.getBoolean("pendingClockPress", false);
			pendingEngineClockPress = appPreferences.prefs
					.getBoolean("pendingEngineClockPress", false);
			updateBottomClock(gameState.getPlayerTimeControl());
			updateTopClock(gameState.getEngineTimeControl());
			viewModel.opponentName.setValue(formatPlayerLabel(gameState.getPersonality().getName(),
					gameState.getEngineRating()));
		}
		// The board is attached to the game on every call, even when the game was kept. isReady is
		// set before updateViews so that this call takes effect.
		updateBoardState();
		isReady = true;
		updateViews();
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Board-size keys trigger a relayout; every other handled key is dispatched by name, and
		// unknown keys are ignored.
		if (!"boardSize".equals(key) && !"boardSizePortrait".equals(key)) {
			if ("showGraphicalEngineEvaluation".equals(key)) {
				updateViews();
				return;
			}
			if ("allowTakebacks".equals(key)) {
				updateTakebackEntry();
				return;
			}
			// Changing the e-board setting drops the current board. LEDs are turned off if
			// connected, the stored device address is cleared synchronously with commit, and the
			// device is disconnected and its settings reset. A device search starts when Bluetooth
			// is ready and no device is selected. Progress and battery state go back to unknown,
			// and the menu is rebuilt.
			if ("eBoard".equals(key)) {
				final EBoardController controller = eBoardController;
				if (controller != null) {
					if (controller.boardConnection.isPresent()) {
						if (controller.connected) {
							final BoardConnection connection = (BoardConnection) controller.boardConnection.get();
							new ChessPosition();
							connection.turnOffLeds();
						}
						final SharedPreferences.Editor editor = controller.prefs.edit();
						editor.putString("bluetoothDeviceAddress", "");
						editor.commit();
						controller.disconnectDevice();
						controller.resetSettings();
					}
					if (controller.isBluetoothReady() && !controller.selectedDevice().isPresent()) {
						controller.searchDevices();
					}
					controller.progressPanel = new ProgressPanel();
					controller.batteryState.level = -1;
					controller.batteryState.status = Battery.EXHAUSTED;
				}
				final Activity activity = getActivity();
				if (activity != null) {
					activity.invalidateOptionsMenu();
				}
			} else if ("eBoardMoveDelay".equals(key)) {
				if (eBoardController != null) {
					eBoardController.applyDelay();
				}
			} else if ("chessnutClockSide".equals(key)) {
				syncClockSide();
			}
		} else {
			// Board-size changes reload the size preferences and force a new layout pass for the
			// board and the whole fragment view; without a view nothing happens.
			final View fragmentRoot = getView();
			if (fragmentRoot != null) {
				final Board boardView = fragmentRoot.findViewById(R.id.board);
				boardView.loadSizePreferences();
				boardView.forceLayout();
				fragmentRoot.requestLayout();
			}
		}
	}

	/**
	 * Move entry on the board is allowed at the game's last move, and anywhere in the game when
	 * takebacks are enabled. Before isReady this does nothing.
	 */
	public final void updateTakebackEntry() {
		if (isReady) {
			boolean canTakeBack = gameState.isAtLastMove()
					|| appPreferences.prefs.getBoolean("allowTakebacks", false);
			board.setAcceptMoveEntry(canTakeBack);
		}
	}

	/**
	 * An unlimited clock shows empty text instead of a time.
	 */
	public final void updateBottomClock(final TimeControl clock) {
		if (clock.isUnlimited()) {
			viewModel.bottomClock.setValue("");
		} else {
			viewModel.bottomClock.setValue(clock.getTimeLeftFormatted());
		}
	}

	public final void updateTopClock(final TimeControl clock) {
		if (clock.isUnlimited()) {
			viewModel.topClock.setValue("");
		} else {
			viewModel.topClock.setValue(clock.getTimeLeftFormatted());
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Everything here runs only while attached to an activity. The engines start before the
		// play mode and clock are set, so the search requested at the end has a running engine.
		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			if (eBoardController != null) {
				eBoardController.refresh();
			}
			// System bar colors are set here only on platform versions before VANILLA_ICE_CREAM,
			// with light bars when the dark theme is off.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				UriUtils.updateSystemBars(activity, !appPreferences.useDarkTheme());
			}
			// Keeps the screen on for this window while the game is shown.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			startEngines();
			board.setShowCoordinates(appPreferences.getCoordinatesMode());
			board.loadPreferences();
			board.loadPieceBitmaps();
			board.updateMarkerBitmaps();
			board.invalidate();

			board.setPlayMode(gameState.hasResult() ? OpMode.VIEW : OpMode.PLAY_ENGINE);
			// The player name is re-read from preferences on each resume, so a name changed in
			// settings appears on return.
			gameState.setPlayerName(appPreferences.prefs
					.getString("playerName", appPreferences.context
							.getString(R.string.player)));
			viewModel.playerName.setValue(formatPlayerLabel(gameState.getPlayer().getPlayerName(),
					gameState.getPlayerRating()));
			updateWindowTitle(gameState);
			updateMoveList();
			// The in-app countdown restarts first, then the external clock is told which side
			// runs.
			startClock();
			syncClockSide();
			// On the engine's turn a search is requested and the last-move bubble is hidden. On
			// the player's turn the last move is shown again through speakMove, whose returned
			// spoken text is not used here.
			if (!gameState.isPlayersTurn()) {
				requestEngineMove();
				lastMoveView.setVisibility(View.GONE);
				return;
			}
			speakMove(gameState.getLastMove().getSan());
		}
	}

	@Override
	public final void onPause() {

		final PreferencesHolder prefs = appPreferences;
		final GameState state = this.gameState;
		// The difference of the two clock fields is the time to charge to the side whose clock was
		// running.
		final long delta = clockStart - clockBase;
		// Remember if the user pressed the clock before stopping the app
		final boolean needsClockPress = pendingClockPress;
		final boolean needsEngineClockPress = pendingEngineClockPress;

		if (!state.hasResult()) {
			// The player is charged when no engine press is pending and either a player press is
			// pending or it is the player's turn; otherwise the engine is charged. A finished game
			// is not charged at all.
			if (!needsEngineClockPress && (needsClockPress || state.isPlayersTurn())) {
				state.deductPlayerTime(delta);
			} else {
				state.deductEngineTime(delta);
			}
		}

		final SharedPreferences preferences = prefs.prefs;
		final SharedPreferences.Editor editor = preferences.edit();

		// Everything onActivityCreated reads back is written here: color ordinal, opponent, both
		// time controls, position, date, PGN, resignation and reversal state, and the pending
		// presses. apply writes asynchronously.
		editor.putInt("playerColor", state.getPlayerColor().ordinal());
		final Personality personality = state.getPersonality();
		editor.putString("personalityName", personality.getName());
		editor.putString("personalityUci", personality.getUciName());
		editor.putLong("playerTimeControlMilliSecondsLeft",
				state.getPlayerTimeControl().getMilliSecondsLeft());
		editor.putInt("playerTimecontrolSeconds",
				state.getPlayerTimeControl().getSeconds());
		editor.putInt("playerTimecontrolIncrement",
				state.getPlayerTimeControl().getIncrementSeconds());

		editor.putLong("engineTimeControlMilliSecondsLeft",
				state.getEngineTimeControl().getMilliSecondsLeft());
		editor.putInt("engineTimecontrolSeconds",
				state.getEngineTimeControl().getSeconds());
		editor.putInt("engineTimecontrolIncrement",
				state.getEngineTimeControl().getIncrementSeconds());

		editor.putInt("currentHalfMoveNumber", state.getMoveIndex());
		editor.putString("date", state.getDate());
		editor.putString("time", state.getTimeTag());
		editor.putString("pgn", state.getPgnText());
		editor.putBoolean("resignationOfferDeclined", state.isResignationOfferShown());
		editor.putInt("evalToResignCounter", state.getEvalToResignCounter());
		editor.putBoolean("eBoardReversed", state.isReversed());
		editor.putBoolean("pendingClockPress", needsClockPress);
		editor.putBoolean("pendingEngineClockPress", needsEngineClockPress);
		editor.apply();

		// Without an active e-board session, clock and engines are released and the clock fields
		// reset; with a session they keep running while paused. The e-board state is saved in both
		// cases.
		if (eBoardController.sessionDevice == null) {
			releaseResources();
			clockStart = 0L;
			clockBase = 0L;
		}
		eBoardController.saveState();

		super.onPause();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Bind to ChessnutNext clock service
		final Intent clockIntent = new Intent("com.chessnut.chessnutnext.clock.UsbClockService");
		// The clock service is bound through an explicit action and package. BIND_AUTO_CREATE
		// creates the service if needed, and a SecurityException while binding is only logged,
		// which leaves clockService null.
		clockIntent.setPackage("com.chessnut.newchessnut");
		final Context context = getContext();
		if (context != null) {
			try {
				context.bindService(clockIntent, clockServiceConnection, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				Log.e(TAG, "Error binding to UsbClockService: " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public final void onStop() {
		// Unregister from ChessnutNext clock service
		final IClockService service = clockService;
		if (service != null) {
			try {
				final ChessBoardCallbackStub callback = clockServiceCallback;
				final ClockProxy proxy = (ClockProxy) service;
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.chessnut.chessnutnext.clock.IUsbClockService");
					data.writeStrongInterface(callback);
					proxy.remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			} catch (RemoteException e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
			final Context context = getContext();
			if (context != null) context.unbindService(clockServiceConnection);
			clockService = null;
		} else if (getContext() != null) getContext().unbindService(clockServiceConnection);
		super.onStop();
	}

	@Override
	public final void onDetach() {
		PreferencesHelper.defaultPreferences(appContext).unregisterOnSharedPreferenceChangeListener(this);
		super.onDetach();
	}

	// --- Release resources ---

	public final void releaseResources() {
		// Stops the countdown, both timers and both engines. The engines are shut down and
		// emptied, so a later startEngines creates new ones.
		Log.i(TAG, "Cleaning up resources");
		// A null clockTimer means no countdown ran, so only the clock fields are reset; a running
		// countdown is cancelled and the fields keep their values.
		if (clockTimer != null) {
			clockTimer.cancel();
		} else {
			clockStart = 0L;
			clockBase = 0L;
		}

		cancelAnalysisTimer();
		if (analysisTimer != null) {
			analysisTimer.cancel();
		}
		analysisTimer = null;

		Log.i(TAG, "quit engines");
		if (engine.isPresent()) {
			engine.get().shutdown();
			engine = Optional.EMPTY;
		}

		if (analysisEngine.isPresent()) {
			analysisEngine.get().shutdown();
			analysisEngine = Optional.EMPTY;
		}
	}

	/**
	 * Cancels engineTimer if present and always clears the field.
	 */
	public final void cancelAnalysisTimer() {
		if (engineTimer != null) {
			engineTimer.cancel();
		}
		engineTimer = null;
	}

	/**
	 * Handles a move entered on the board; moves after a result are ignored. In order it stops the
	 * clock and takes its control (unless the external clock is synced), annotates, replays the
	 * move if it is the game's next move or else applies it, and restarts analysis. It then stores
	 * the clock comment, mirrors the move to the e-board, rebuilds the menu, and checks for game
	 * end before restarting the clock or requesting an engine move.
	 */
	@Override
	public final void onMoveMade(final ChessMove move) {
		if (gameState != null && !gameState.hasResult()) {
			boolean playerMove;
			Log.d(TAG, "makeMove called with move (from=" + move.getFrom()
					+ ", to=" + move.getTo() + ")");
			final boolean clockSynced = isEBoardSynced();
			Optional<TimeControl> clock = Optional.EMPTY;
			if (!clockSynced) {
				clock = stopClockAndGetControl(gameState.isPlayersTurn());
			}
			try {
				// Annotation runs before the move is added, so the recorded analysis belongs to
				// the position the move was played from. An IllegalStateException here is logged
				// and the move still goes through.
				annotateMoves();
			} catch (IllegalStateException exception) {
				Log.e(TAG, "Exception " + exception.getLocalizedMessage());
			}
			if (!replayMoveIfAvailable(move.toWrapperMove())) {
				// allowOverwrite is true only when the side to move is not the player's.
				playerMove = gameState.isPlayerToMove();
				applyMove(move.toWrapperMove(), !playerMove);
			} else {
				// A replayed move counts as the player's move, so the engine is asked to reply
				// below.
				playerMove = true;
			}

			lastMoveView.setVisibility(View.GONE);

			analyzePosition(gameState.getLastPosition());
			// When the moving side's time is limited, its clock comment is attached to the move.
			if (clock.isPresent() && !clock.get().isUnlimited()) {
				gameState.setCurrentComment(clock.get().getClockComment());
			}

			final EBoardController controller = eBoardController;
			if (controller != null) {
				final com.talviro.chess.pgn.wrapper.ChessMove boardMove = move.toWrapperMove();
				if (controller.isBoardActive()) {
					// The color of the side that moved, read from the previous position, selects
					// the promoted piece's code.
					final int color = controller.game.getPreviousPosition().getSideToMove();
					final PgnWriter boardState = controller.boardState;
					// a promoted piece replaces the pawn in the board state
					if (boardMove.isPromotion() && boardState.getSquare(boardMove.getTo()) != 0) {
						final int[] squares = controller.game.getEndPosition().getSquares();
						boardState.updateSquare(boardMove.getTo(),
								PieceCodes.codeFor(boardMove.getPromotionPiece().ordinal(), color), squares);
						controller.changeListener.refreshNavigation();
					}
					// A check square is sent only when the displayed position is the game's last
					// one and is in check; otherwise the value is -1.
					final int checkSquare = controller.game.getCurrentPosition().equals(controller.game.getEndPosition())
							&& controller.game.getCurrentPosition().isCheck()
							? controller.game.getCurrentPosition().getCheckSquare() : -1;
					if (controller.boardConnection.isPresent()) {
						((BoardConnection) controller.boardConnection.get()).sendMove(boardMove, checkSquare);
					}
					controller.refreshDisplay();
				}
			}

			Activity activity = getActivity();
			if (activity != null) {
				activity.invalidateOptionsMenu();
			}

			if (!checkGameOver()) {
				// With the synced external clock, the app only records that the player owes a
				// clock press, and onBoardSynchronized continues once it happens. Without it, the
				// in-app clock restarts and, after a player move, the engine is asked to move.
				if (clockSynced) {
					// the clock is pressed on the e-board
					if (playerMove) {
						pendingClockPress = true;
					}
				} else {
					startClock();
					if (playerMove) {
						requestEngineMove();
					}
				}
			}
		}
	}

	/**
	 * Adds a move and refreshes navigation and the e-board. When overwriting is off and the shown
	 * position is not the game's last, the move is added without overwrite, then the game is
	 * truncated and rewound; otherwise it is added with overwrite. Navigation refreshes even for a
	 * finished game, where no move is added.
	 */
	public final void applyMove(com.talviro.chess.pgn.wrapper.ChessMove move, boolean allowOverwrite) {
		final GameState state = gameState;
		if (state != null && !state.hasResult()) {
			if (!allowOverwrite && !gameState.getCurrentPosition().equals(gameState.getLastPosition())) {
				addMoveToGame(move, false);
				gameState.getGame().truncate();
				gameState.rewindGame();
			} else {
				addMoveToGame(move, true);
			}
		}
		refreshNavigation();
		if (eBoardController != null) {
			eBoardController.refreshDisplay();
		}
	}

	/**
	 * Ask the move list to refresh GUI after moves have been processed
	 */
	@Override
	public final void onMoveListUpdated() {
		// Scrolling to the end keeps the newest move visible after the move list text is rebuilt.
		board.invalidate();

		updateMoveList();
		moveListScrollView.fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * Checks fixed king placements after each position change in a running game. For a White
	 * player, kings on 27 and 36 in either order, with 28 and 35 empty, end the game as a loss.
	 * For a Black player the same holds for kings on 28 and 35 with 27 and 36 empty.
	 */
	@Override
	public final void onPositionChanged() {
		if (!gameState.hasResult()) {
			final ChessPosition position = gameState.getCurrentPosition();
			final PlayerColor playerColor = gameState.getPlayerColor();
			boolean kingsInCenter = false;
			if (playerColor == PlayerColor.WHITE
					&& position.getPieceType(28) == ChessData.Piece.NONE
					&& position.getPieceType(35) == ChessData.Piece.NONE
					&& ((position.getKingSquare(0) == 27 && position.getKingSquare(1) == 36)
					|| (position.getKingSquare(1) == 27 && position.getKingSquare(0) == 36))) {
				kingsInCenter = true;
			} else if (playerColor == PlayerColor.BLACK) {
				if (position.getPieceType(27) == ChessData.Piece.NONE
						&& position.getPieceType(36) == ChessData.Piece.NONE
						&& ((position.getKingSquare(0) == 28 && position.getKingSquare(1) == 35)
						|| (position.getKingSquare(1) == 28 && position.getKingSquare(0) == 35)))
					kingsInCenter = true;
			}

			if (kingsInCenter) {
				endGame(Result.LOSS);
				return;
			}

			// A draw offer is seen when the kings stand on 27 and 28 with 35 and 36 empty, or on
			// 35 and 36 with 27 and 28 empty, in either color order.
			boolean drawOffer = false;
			if ((position.getKingSquare(1) == 27 && position.getKingSquare(0) == 28
					&& position.getPieceType(35) == ChessData.Piece.NONE && position.getPieceType(36) == ChessData.Piece.NONE)
					|| (position.getKingSquare(0) == 27 && position.getKingSquare(1) == 28
					&& position.getPieceType(35) == ChessData.Piece.NONE && position.getPieceType(36) == ChessData.Piece.NONE)
					|| (position.getKingSquare(1) == 35 && position.getKingSquare(0) == 36
					&& position.getPieceType(27) == ChessData.Piece.NONE && position.getPieceType(28) == ChessData.Piece.NONE)
					|| (position.getKingSquare(0) == 35 && position.getKingSquare(1) == 36
					&& position.getPieceType(27) == ChessData.Piece.NONE && position.getPieceType(28) == ChessData.Piece.NONE))
				drawOffer = true;

			// handle a draw offer at most every 3 seconds
			if (drawOffer && lastDrawOfferCheckMillis + 3000L < System.currentTimeMillis()) {
				// If the last handled offer was at 10000 ms, the next one is handled only after
				// 13000 ms; offers seen in between are ignored.
				lastDrawOfferCheckMillis = System.currentTimeMillis();
				checkEngineDrawOffer();
			}
		}
	}

	/**
	 * Time of the last handled draw offer in epoch milliseconds; the initial 0 lets the first
	 * offer through.
	 */
	public long lastDrawOfferCheckMillis = 0L;

	/**
	 * Decides a draw offer from the last engine evaluation, only in a running game with more than
	 * 40 plies. An evaluation of at least 1.0 either way is accepted only if it favours the
	 * player. Below 1.0 it is accepted when the player's rating is at least the engine's, or when
	 * it favours the player. Every other case, including a missing result, ends in the plays-on
	 * toast.
	 */
	public final void checkEngineDrawOffer() {
		final UciEngineResult result = lastEngineResult;
		if (result != null && result.getEvaluation() != null && gameState != null
				&& !gameState.hasResult() && gameState.getPlyCount() > 40) {
			if (Math.abs(result.getEvaluation()) >= 1.0) {
				if (isPlayerWinning(result)) {
					endGame(Result.DRAW);
					showMessage(R.string.draw_agreed);
					return;
				}
			} else {
				if (gameState.getPlayerRating() >= gameState.getEngineRating()) {
					// draw accepted if evaluation close to zero and playerRating >= engineRating
					endGame(Result.DRAW);
					showMessage(R.string.draw_agreed);
					return;
				}

				if (isPlayerWinning(result)) {
					endGame(Result.DRAW);
					showMessage(R.string.draw_agreed);
					return;
				}
			}
		}

		Toast.makeText(getContext(), getString(R.string.computer_plays_on), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * The evaluation is from White's side: positive favours White and negative favours Black. A
	 * Black player at -0.5 is winning, and exactly 0.0 never counts as winning.
	 */
	public final boolean isPlayerWinning(UciEngineResult result) {
		return (gameState.getPlayerColor() == PlayerColor.WHITE
				&& result.getEvaluation() > 0.0) || ((gameState.getPlayerColor() == PlayerColor.BLACK
				&& result.getEvaluation() < 0.0));
	}

	// --- Start Chess960 Options (Fischer Board) ---

	public final void setChess960Options(boolean makeNew) {
		// Switches both engines between Chess960 and standard play, turning the playing engine's
		// book off for Chess960. Nothing is sent unless the analysis engine exists.
		if (analysisEngine.isPresent())
		{
			analysisEngine.get().sendOption("UCI_Chess960", String.valueOf(makeNew));
			engine.get().sendOption("UCI_Chess960", String.valueOf(makeNew));
			engine.get().sendOption("UseBook", makeNew ? "false" : "true");
		}
	}

	// --- End Chess960 Options (Fischer Board) ---

	public final void endGame(Result result) {
		// Finishes the game: stops the clock, annotates the final move, pauses both engines,
		// records the result, updates the rating, appends the PGN to games.pgn and schedules the
		// e-board's end-of-game tasks.
		if (clockTimer != null) {
			clockTimer.cancel();
		} else {
			clockStart = 0L;
			clockBase = 0L;
		}

		try {
			annotateMoves();
		} catch (IllegalStateException exception) {
			Log.e(TAG, "Exception " + exception.getLocalizedMessage());
		}

		pauseEngines();

		if (gameState != null) {
			gameState.setGameResult(result);
			updateViews();
		}

		board.setPlayMode(gameState.hasResult() ? OpMode.VIEW : OpMode.PLAY_ENGINE);

		// adjust rating
		final SharedPreferences prefs = appPreferences.prefs;
		final float currentRating = prefs.getFloat("playerRating", 1200.0F);
		final float deviation = prefs.getFloat("playerRatingDeviation", 350.0F);
		final double rating = currentRating;

		// Expected score against the engine rating, scaled by RatingModel.deviationFactor(0.0).
		// With a factor of 1, a 1200 player against a 1400 engine gets 1/(10^0.5+1), about 0.24.
		final double winProb = 1.0 / (Math.pow(10.0,
				(rating - appPreferences.prefs.getInt("engineRating", 1200))
						* -RatingModel.deviationFactor(0.0) / 400.0) + 1.0);
		final double g = RatingModel.deviationFactor(0.0);
		final double scale = RatingModel.scale;
		// d2 works out to g² · scale² · p · (1 − p) plus the inverse square of the stored
		// deviation, where p is the expected score.
		final double d2 = 1.0 / Math.pow(Math.pow(g, 2.0) * Math.pow(scale, 2.0) * winProb * (1.0 - winProb), -1.0)
				+ Math.pow(deviation, -2.0);
		// The rating moves by (score − expected) · scale · g / d2. The new deviation is the
		// inverse square root of d2, so it shrinks as d2 grows.
		final double newRating = (result.getValue() - winProb) * (scale / d2 * g) + rating;
		final double newDeviation = Math.sqrt(1.0 / d2);

		// Persist the values
		SharedPreferences.Editor editor = appPreferences.prefs.edit();
		// The new rating is written under nextPlayerRating and playerRating is left unchanged; the
		// deviation replaces the stored one.
		editor.putFloat("nextPlayerRating", (float) newRating);
		editor.putFloat("playerRatingDeviation", (float) newDeviation);
		editor.apply();

		updateWindowTitle(gameState);
		updateMoveList();

		// save to games.pgn
		final GameState stateForSave = gameState;
		// The finished game is appended to games.pgn in the app's files directory; a write failure
		// is only logged.
		final Context context = getContext();
		if (context != null) {
			final File filesDir = context.getFilesDir();
			final File gamesFile = new File(filesDir, "games.pgn");
			final String pgn = stateForSave.getPgnText();
			// A newline follows the game only when the file already has content.
			try (FileWriter out = new FileWriter(gamesFile, true)) {
				out.write(gamesFile.length() > 0L ? pgn.concat("\n") : pgn);
			} catch (IOException e) {
				Log.e(TAG, "Error saving game to <games.pgn>");
			}
		}

		if (eBoardController != null) {
			// For a win or loss the e-board gets a game-end signal at once and controller task 2
			// two seconds later; task 0 runs after five seconds for every result.
			if (result == Result.WIN || result == Result.LOSS) {
				final PlayerColor color = gameState.getPlayerColor();
				final Handler handler = eBoardController.handler;
				handler.postDelayed(new GameEndRunnable(eBoardController, result, color, 3), 0L);
				handler.postDelayed(new ControllerTask(eBoardController, 2), 2000L);
			}
			final EBoardController controller = eBoardController;
			controller.handler.postDelayed(new ControllerTask(controller, 0), 5000L);
		}

		// Extra arrows are cleared so no hints remain on the final position.
		board.extraArrows = new HashSet<>();
		board.invalidate();
		if (eBoardController != null) {
			eBoardController.finishGame();
		}
	}

	/**
	 * Sets the action bar title. An unfinished game (result "*") shows White vs Black, e.g. Player
	 * vs Engine for a White player. A finished one shows White, result and Black, e.g. Engine 0-1
	 * Player for a Black player. Without an activity or action bar nothing changes.
	 */
	public final void updateWindowTitle(final GameState gameState) {
		final String result = gameState.getResultString();
		final boolean inProgress = result.equals("*");
		String title;
		if (inProgress) {
			if (gameState.getPlayerColor() == PlayerColor.WHITE) {
				title = gameState.getPlayer().getPlayerName() + " vs "
						+ gameState.getPersonality().getName();
			} else {
				title = gameState.getPersonality().getName() + " vs "
						+ gameState.getPlayer().getPlayerName();
			}
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			if (activity != null) {
				final ActionBar titleBar = activity.getSupportActionBar();
				if (titleBar != null) {
					titleBar.setTitle(title);
				}
			}
		} else {
			String white = gameState.getPlayer().getPlayerName();
			String black = gameState.getPersonality().getName();
			if (gameState.getPlayerColor() != PlayerColor.WHITE) {
				String tmp = white;
				white = black;
				black = tmp;
			}
			title = white + " " + result + " " + black;
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			if (activity != null) {
				final ActionBar titleBar = activity.getSupportActionBar();
				if (titleBar != null) {
					titleBar.setTitle(title);
				}
			}
		}
	}

	// --- Start Engine Pause Option ---

	public final void pauseEngines() {
		// Stops any search and resets both engines without shutting them down, so they are used
		// again for the next game.
		Log.i(TAG, "pause engines");

		if (engine.isPresent()) {
			engine.get().stopAndReset();
		}

		if (analysisEngine.isPresent()) {
			analysisEngine.get().stopAndReset();
		}
	}

	// --- End Engine Pause Option ---

	public final void startEngines() {
		// Makes sure both engines run and are configured for the current game. The analysis engine
		// is created only once and then just re-sent its options. The playing engine is always
		// shut down and recreated from a native library chosen by the personality's UCI name.
		// gameState has to be set; without a context the playing engine is left unchanged.
		Log.i(TAG, "start engines");

		final EngineController analysis;
		if (analysisEngine.isPresent()) {
			analysis = analysisEngine.get();
		} else {
			analysis = new EngineController(new EngineEnvironment(getContext()),
					EngineEnvironment.defaultEngineFileName(), PreferencesHelper.defaultPreferences(appContext));
			analysisEngine = new Optional<>(analysis);
			analysis.setListener(new EngineOwner(this, 0));
			analysis.startEngine();
		}
		// Sent on every call: a 256 MB hash, analysis mode, zero contempt and a Chess960 setting
		// matching the game.
		analysis.sendOption("Hash", "256");
		analysis.sendOption("UCI_AnalyseMode", "true");
		analysis.sendOption("Contempt", "0");
		analysis.sendOption("UCI_Chess960", String.valueOf(this.gameState.isChess960()));
		if (this.gameState.getPersonality().getUciName().equals("Patricia")) {
			final Context context = this.getContext();
			if (context == null) {
				Log.e(TAG, "Context is null");
			} else {
				if (engine.isPresent()) {
					engine.get().shutdown();
				}
				// The engine binary is loaded from the app's native library directory.
				final String engineFname = new File(context.getApplicationInfo().nativeLibraryDir,
						"libpatricia.so").getAbsolutePath();
				final EngineController patricia = new EngineController(new EngineEnvironment(context),
						engineFname, PreferencesHelper.defaultPreferences(appContext));
				engine = new Optional<>(patricia);
				patricia.setListener(new EngineOwner(this, 2));
				patricia.startEngine();
				engine.get().sendOption("UCI_LimitStrength", "true");
				int eloStrength = this.gameState.getEngineRating();
				// Ratings below 2000 are lowered by 200 before being set, so 1500 becomes 1300
				// while 2100 stays 2100.
				eloStrength = eloStrength < 2000 ? eloStrength - 200 : eloStrength;
				engine.get().setElo(eloStrength);
				engine.get().sendOption("Hash", "64");
			}
		} else {
			// Rodent IV
			final Context context = this.getContext();
			if (context == null) {
				Log.e(TAG, "Context is null");
			} else {
				if (engine.isPresent()) {
					engine.get().shutdown();
				}
				final String engineFname = new File(context.getApplicationInfo().nativeLibraryDir,
						"librodent-iv.so").getAbsolutePath();
				// This engine gets an environment variable pointing at the cache directory, with a
				// trailing slash.
				final EngineController rodent = new EngineController(
						new EngineEnvironment(context),
						engineFname, new Pair<>("RODENT4HOME", context.getCacheDir().getAbsolutePath() + "/"),
						PreferencesHelper.defaultPreferences(appContext));
				engine = new Optional<>(rodent);
				rodent.setListener(new EngineOwner(this, 1));
				rodent.startEngine();
				rodent.sendOption("Verbose", "true");
				rodent.sendOption("VerboseBook", "true");
				int eloStrength = this.gameState.getEngineRating();
				if (engine.isPresent()) {
					// hash size depends on the engine strength
					int hashMb;
					// Below 1200 the hash size comes from the first table rating that is at least
					// the engine rating: 420 picks 450 and gives 2 MB, and 300 or less gives 1 MB.
					// Ratings from 1151 to 1199 match no entry and keep 16 MB, and 1200 and up use
					// 64 MB.
					if (eloStrength < 1200) {
						List<Integer> eloAmounts = Arrays
								.asList(300, 350, 400, 450, 500, 550, 600, 650,
										700, 750, 800, 850, 900, 950, 1000, 1050, 1100, 1150);
						List<Integer> hashAmounts = Arrays.asList(1, 1, 1, 2, 3, 4, 5, 6, 7, 8,
								9, 10, 11, 12, 13, 14, 15, 16);
						hashMb = 16;
						for (int i = 0; i < eloAmounts.size(); i++) {
							if (eloStrength <= eloAmounts.get(i)) {
								hashMb = hashAmounts.get(i);
								break;
							}
						}
					} else {
						hashMb = 64;
					}
					engine.get().sendOption("Hash", "" + hashMb);

					// Rodent IV Strength
					if (eloStrength < 1200) {
						// Below 1200 the rating is replaced by the value at the same table
						// position, so 420 becomes 175 and 1150 becomes 1000. Ratings from 1151 up
						// match no entry and are passed on unchanged.
						List<Integer> eloAmounts = Arrays
								.asList(300, 350, 400, 450, 500, 550, 600, 650,
										700, 750, 800, 850, 900, 950, 1000, 1050, 1100, 1150);
						List<Integer> strengthValues = Arrays
								.asList(100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 400,
										500, 600, 700, 800, 900, 1000);
						for (int i = 0; i < eloAmounts.size(); i++) {
							if (eloStrength <= eloAmounts.get(i)) {
								eloStrength = strengthValues.get(i);
								break;
							}
						}
					}
					engine.get().setElo(eloStrength);
				}
				// The personality's UCI name is sent as the Personality option.
				rodent.sendOption("Personality", this.gameState.getPersonality().getUciName());
				boolean chess960 = this.gameState.isChess960();

				rodent.sendOption("UCI_Chess960", String.valueOf(chess960));
				// The opening book is off in Chess960 games and on otherwise.
				rodent.sendOption("UseBook", chess960 ? "false" : "true");
			}
		}

		// Analyze current position, until first move is made
		if (gameState != null) {
			// A finished game leaves both engines paused instead of analysing.
			if (gameState.hasResult()) {
				pauseEngines();
				return;
			}
			analyzePosition(gameState.getLastPosition());
		}
	}

	/**
	 * Starts an infinite analysis of the position on the analysis engine and arms an 8-second
	 * follow-up task. Illegal positions are logged and not sent, and an IllegalArgumentException
	 * from the legality check is handled the same way. The timer is armed in every case where the
	 * analysis engine exists.
	 */
	public final void analyzePosition(ChessPosition position) {
		if (analysisEngine.isPresent()) {
			final EngineController controller = analysisEngine.get();
			Log.d(EngineController.TAG, "<" + controller.engineName + "> analyze " + position.getFen());
			// analyzing marks the search as analysis; requestEngineMove sets it to false for a
			// playing search.
			controller.analyzing = true;
			controller.prepareSearch();
			try {
				if (position.isLegal() && controller.engine.isPresent()) {
					final ChessPosition positionCopy = new ChessPosition(position);
					final EngineSession interpreter = (EngineSession) controller.engine.get();
					Log.d(EngineController.TAG, Strings.builder("<", controller.engineName, "> Request to analyze position ")
							.append(positionCopy.getFen()).toString());
					interpreter.queueCommand(new GoInfiniteCommand(positionCopy));
					// The round counter starts from 0 for each new analysis request.
					controller.analysisRounds = 0;
				} else {
					Log.d(EngineController.TAG, "<" + controller.engineName
							+ "> Illegal position, no analysis will be performed. Position = " + position.getFen());
				}
			} catch (IllegalArgumentException e) {
				Log.e(EngineController.TAG, "<" + controller.engineName
						+ "> Illegal position, no analysis will be performed. Position = " + position.getFen());
			}

			// Any earlier follow-up task is cancelled so that only the newest analysis is timed.
			if (analysisTimer != null) {
				analysisTimer.cancel();
			}
			analysisTimer = null;
			// follow-up task for the analysis after 8 seconds
			analysisTimer = new Timer();
			analysisTimer.schedule(new EngineTimeoutTask(this, 3, controller), 8 * 1000L);
		}
	}

	public final void startClock() {
		// Nothing happens without a game or after a result. Otherwise the old countdown is
		// cancelled first, and an unlimited player time control stops here even on the engine's
		// turn.
		if (gameState == null) return;
		if (gameState.hasResult()) return;

		if (clockTimer != null) {
			clockTimer.cancel();
		}

		if (gameState.getPlayerTimeControl().isUnlimited()) {
			return;
		}

		// With an e-board the player's clock waits until the board matches the game
		if (gameState.isPlayersTurn()) {
			final EBoardController controller = eBoardController;
			if (controller != null && controller.isBoardActive()
					&& !controller.boardState.matchesBoard(controller.game.getCurrentPosition())) {
				// The start is deferred; onBoardSynchronized calls startClock again while
				// retryClock is set.
				retryClock = true;
				return;
			}
		}
		retryClock = false;

		// ClockCountdown receives this flag and may set it, in which case the new countdown is not
		// started.
		AtomicBoolean clockDisabled = new AtomicBoolean(false);
		// && binds tighter than ||. The player's clock runs on the player's turn with no engine
		// press pending, or whenever a player press is pending, so engine to move with
		// pendingClockPress true still runs the player's clock.
		if (gameState.isPlayersTurn() && !pendingEngineClockPress || pendingClockPress) {
			// Both clock fields start at the running side's remaining time, so the charged
			// difference starts at 0.
			clockBase = clockStart = gameState.getPlayerTimeControl().getMilliSecondsLeft();
			clockTimer = new ClockCountdown(this, gameState.getPlayerTimeControl().getMilliSecondsLeft(),
					clockDisabled, 1);
		} else {
			clockBase = clockStart = gameState.getEngineTimeControl().getMilliSecondsLeft();
			clockTimer = new ClockCountdown(this,
					gameState.getEngineTimeControl().getMilliSecondsLeft(), clockDisabled, 0);
		}
		if (!clockDisabled.get()) {
			clockTimer.start();
		}
	}

	/**
	 * Plays the move in gameState and animates it. A rejected move is logged with both positions
	 * and still reaches the animation step; an accepted move clears the game's move clock.
	 */
	public final void addMoveToGame(com.talviro.chess.pgn.wrapper.ChessMove move,
							   boolean allowOverwrite) {
		if (!gameState.playMove(move, allowOverwrite)) {
			Log.e(TAG, "error adding move " + move + "; current position=<" +
					gameState.getCurrentPosition().getFen() + ">, end position=<" +
					gameState.getGame().getEndPosition() + ">");
		} else {
			gameState.getGame().clearMoveClock();
		}

		// The animation uses the move's index in the game's move list; a move not found there is
		// not animated.
		Pair<ChessMove, Integer> pair = findMoveIndex(move);
		final ChessMove moveToAnimate = pair.first;
		if (moveToAnimate != null) {
			final int moveIndex = pair.second;
			board.animateMove(moveToAnimate, moveIndex);
		}
	}

	/**
	 * Linear search of the game's moves for the first one equal to move. It returns that move with
	 * its index, so a match on the third move gives index 2, or (null, -1) when nothing matches.
	 */
	public final Pair<ChessMove, Integer> findMoveIndex(com.talviro.chess.pgn.wrapper.ChessMove move) {
		// position of this move in the game's moves list
		int index = 0;
		for (final Object o : gameState.getGame().getMoves()) {
			final ChessMove m = (ChessMove) o;
			if (move.sameAs(m.toWrapperMove())) {
				return new Pair<>(m, index);
			}
			index++;
		}
		return new Pair<>(null, -1);
	}

	public final void setTermination(final String termination) {
		// Sets the PGN Termination tag of the current game.
		gameState.getGame().setTag("Termination", termination);
	}

	/**
	 * Ends the game when the game reports a finished state and shows why. Ordinal 1 shows
	 * checkmate and is a loss when the player is to move, a win otherwise. Ordinals 2 to 6 are
	 * draws with their own message, and all but stalemate also set a Termination tag. The method
	 * returns true for every state other than NOT_GAME_OVER.
	 */
	public final boolean checkGameOver() {
		final GameOverState gameOverState = gameState.getGame().getGameOverState();
		final Result draw = Result.DRAW;
		switch (gameOverState.ordinal()) {
			case 1:
				if (gameState.isPlayersTurn()) {
					endGame(Result.LOSS);
				} else {
					endGame(Result.WIN);
				}
				showMessage(R.string.checkmate);
				break;
			case 2:
				endGame(draw);
				showMessage(R.string.stalemate);
				break;
			case 3:
				endGame(draw);
				showMessage(R.string.fifty_move_rule);
				setTermination("fifty-move rule");
				break;
			case 4:
				endGame(draw);
				showMessage(R.string.insufficient_material);
				setTermination("insufficient mating material");
				break;
			case 5:
				endGame(draw);
				showMessage(R.string.threefold_repetition);
				setTermination("threefold repetition");
				break;
			case 6:
				endGame(draw);
				showMessage(R.string.dead_position);
				setTermination("dead position");
				break;
			default:
				break;
		}
		return gameOverState != GameOverState.NOT_GAME_OVER;
	}

	/**
	 * Records the analysis engine's best line against the current move, using the opening book and
	 * the localized inaccuracy and blunder texts. The line buffer is cut to the multi-PV count and
	 * only its first entry is used. Without the analysis engine, a context or any line, nothing is
	 * recorded.
	 */
	public final void annotateMoves() {
		if (analysisEngine.isPresent()) {
			final EngineController analysis = analysisEngine.get();
			List<UciEngineResult> results = new ArrayList<>(analysis.pvBuffer);
			if (results.size() > analysis.multiPvCount.get()) {
				results = results.subList(0, analysis.multiPvCount.get());
			}
			final Context context = getContext();
			if (context != null && !results.isEmpty()) {
				if (openingBook == null) {
					openingBook = new JniOpeningBook(context);
				}
				gameState.recordEngineResult(openingBook, results.get(0),
						getString(R.string.inaccuracy_comment),
						getString(R.string.blunder_comment));
			}
		}
	}

	/**
	 * Asks the clock service for its state with transaction 3 and reads one int; only a state of 2
	 * counts as pressed. No service, or a RemoteException, gives false.
	 */
	public final boolean isUsbClockPressed() {
		try {
			final IClockService service = clockService;
			if (service != null) {
				final ClockProxy proxy = (ClockProxy) service;
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int clockState;
				try {
					data.writeInterfaceToken("com.chessnut.chessnutnext.clock.IUsbClockService");
					proxy.remote.transact(3, data, reply, 0);
					reply.readException();
					clockState = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				if (clockState == 2) {
					return true;
				}
			}
		} catch (RemoteException ignored) {}
		return false;
	}

	/**
	 * Asks the playing engine for a move in the game's last position. Nothing happens without an
	 * engine or game, after a result, or when checkGameOver ends the game here. The method then
	 * chooses between a clock-based and a fixed-time search.
	 */
	public final void requestEngineMove() {
		if (engine.isPresent() && gameState != null && !gameState.hasResult()) {
			if (checkGameOver()) {
				return;
			}

			final ChessPosition position = gameState.getLastPosition();
			// Maximum engine move time in milliseconds; the default of 5 seconds gives 5000.
			final int engineMoveTimeMs =
					appPreferences.prefs.getInt("maxEngineMoveTimeSeconds", 5) * 1000;

			// The clock-based search is used when the engine's time is limited and either the
			// move-time limit is off or the fixed time is at least the remaining time of the side
			// to move. With the limit on at 5000 ms and White to move with 300000 ms left, the
			// fixed search is used; with 3000 ms left the clock-based one is used.
			if (!gameState.getEngineTimeControl().isUnlimited() &&
					(!appPreferences.prefs.getBoolean("engineMoveTimeLimited", false) ||
							(position.getSideToMove() != 0 || engineMoveTimeMs >= (int) gameState.getWhiteTimeMillis()) &&
							(position.getSideToMove() != 1 || engineMoveTimeMs >= (int) gameState.getBlackTimeMillis()))) {
				final EngineController controller = engine.get();
				final ChessPosition startPosition = gameState.getPosition();
				final String moves = gameState.getGame().getUciMoves();
				// Both sides' remaining times and increments go to the engine along with the start
				// position and the UCI move list. An illegal position or a missing interpreter
				// sends nothing.
				final int whiteTime = (int) gameState.getWhiteTimeMillis();
				final int blackTime = (int) gameState.getBlackTimeMillis();
				final int whiteIncrement = gameState.getPlayerTimeControl().getIncrementSeconds();
				final int blackIncrement = gameState.getPlayerTimeControl().getIncrementSeconds();
				Log.d(EngineController.TAG, "<" + controller.engineName + "> goWithTime " + position.getFen());
				controller.analyzing = false;
				controller.prepareSearch();
				if (position.isLegal() && controller.engine.isPresent()) {
					final EngineSession interpreter = (EngineSession) controller.engine.get();
					interpreter.queueCommand(new GoTimeCommand(position, startPosition, moves, whiteTime, blackTime,
							whiteIncrement, blackIncrement));
					return;
				}
				Log.d(EngineController.TAG, "<" + controller.engineName + "> Illegal position, cannot proceed. Position = "
						+ position.getFen());
				return;
			}
			// Fixed-time search: reached with unlimited engine time, or when the move-time limit
			// is below the remaining time of the side to move.
			final EngineController controller = engine.get();
			final ChessPosition startPosition = gameState.getPosition();
			final String moves = gameState.getGame().getUciMoves();
			Log.d(EngineController.TAG, "<" + controller.engineName + "> goMoveTime " + engineMoveTimeMs + "ms:" + position.getFen());
			controller.analyzing = false;
			controller.prepareSearch();
			if (position.isLegal() && controller.engine.isPresent()) {
				final EngineSession interpreter = (EngineSession) controller.engine.get();
				interpreter.queueCommand(new GoTimeCommand(position, startPosition, moves, engineMoveTimeMs));
				return;
			}
			Log.d(EngineController.TAG, "<" + controller.engineName + "> Illegal position, cannot proceed. Position = "
					+ position.getFen());
		}
	}

	/**
	 * Starts a new game from the dialog's request. It resets the last-move view, pending presses,
	 * e-board and timers, then saves the request's settings. It builds a standard or Chess960 game
	 * and a fresh GameState with both sides on time controls built from the request's. Finally it
	 * restarts the engines and either requests the engine's first move or starts analysis.
	 */
	@Override
	public final void onNewGame(NewGameRequest request) {
		final Personality personality = (Personality) request.personality;
		final PlayerColor playerColor = (PlayerColor) request.playerColor;

		lastMoveView.setVisibility(View.GONE);
		pendingClockPress = false;
		pendingEngineClockPress = false;

		final Activity activity = getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
		// The physical board is reset whenever a connection object exists.
		if (eBoardController != null && eBoardController.boardConnection.isPresent()) {
			((BoardConnection) eBoardController.boardConnection.get()).resetGame();
		}

		if (analysisTimer != null) {
			analysisTimer.cancel();
		}
		analysisTimer = null;
		cancelAnalysisTimer();
		if (clockTimer != null) {
			clockTimer.cancel();
		} else {
			clockStart = 0L;
			clockBase = 0L;
		}

		final RatingModel playerRating = (RatingModel) request.rating;
		final double rating = playerRating.rating;
		final ChessPosition startPosition = (ChessPosition) request.startPosition;
		final TimeControl timeControl = (TimeControl) request.timeControl;

		// Color, opponent and rating are persisted now so that a later onActivityCreated restores
		// the same setup.
		appPreferences.saveInt("playerColor", playerColor.ordinal());

		SharedPreferences.Editor editor = appPreferences.prefs.edit();
		editor.putString("personalityName", personality.getName());
		editor.putString("personalityUci", personality.getUciName());
		editor.apply();

		SharedPreferences.Editor ratingEditor = appPreferences.prefs.edit();
		ratingEditor.putFloat("playerRating", (float) rating);
		ratingEditor.putFloat("playerRatingDeviation", (float) playerRating.deviation);
		ratingEditor.apply();

		String playerName = appPreferences.prefs.getString("playerName",
				appPreferences.context.getString(R.string.player));
		Player player = new Player(playerName, playerColor);
		annotator = appPreferences.prefs.getString("annotator", "");

		ChessGame chessGame;
		ChessPosition newPosition = new ChessPosition();
		// Any start position other than the standard one is treated as Chess960, and its FEN is
		// parsed. If that throws IllegalArgumentException, the game falls back to the standard
		// start with Chess960 off. A Chess960 game gets FEN and Variant tags.
		if (startPosition.equals(newPosition)) {
			setChess960Options(false);
			chessGame = new ChessGame();
		} else {
			// Chess960 Game
			String fen = startPosition.getFen();
			try {
				newPosition = new ChessPosition(fen);
				newPosition = new ChessPosition(newPosition);
				// initial chess960 position seems legal
				setChess960Options(true);
				chessGame = new ChessGame(fen);
				chessGame.setRosterTag(TagRoster.FEN, fen);
				chessGame.setTag("Variant", "Chess960");
			} catch (IllegalArgumentException illegal) {
				setChess960Options(false);
				chessGame = new ChessGame();
			}
		}

		// Both clock fields start at the full time, and both clock texts show it before the new
		// game state exists.
		clockStart = timeControl.getMilliSecondsLeft();
		clockBase = timeControl.getMilliSecondsLeft();
		updateBottomClock(timeControl);
		updateTopClock(timeControl);

		viewModel.playerName.setValue(formatPlayerLabel(player.getPlayerName(), (int) rating));
		viewModel.opponentName.setValue(formatPlayerLabel(personality.getName(), request.engineRating));

		// Each side gets its own TimeControl instance built from the request's, and only the
		// general seconds and increment are saved as restore defaults.
		TimeControl playerTimeControl = new TimeControl(timeControl);
		PreferencesHolder prefs = appPreferences;
		prefs.saveInt("timecontrolSeconds", playerTimeControl.getSeconds());
		prefs.saveInt("timecontrolIncrement", playerTimeControl.getIncrementSeconds());
		final TimeControl engineTimeControl = new TimeControl(timeControl);
		final Calendar cal = Calendar.getInstance();
		final String strDate = String.format(Locale.US, "%d.%02d.%02d", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		final String strTime = String.format(Locale.US, "%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		final Pair<String, String> date = new Pair<>(strDate, strTime);

		// The e-board reversal setting carries over from the previous game.
		final boolean reverseBoard = gameState != null && gameState.isReversed();

		gameState = new GameState(player, personality,
				(int) rating, request.engineRating, chessGame, playerTimeControl,
				engineTimeControl, annotator, date.first, date.second);
		gameState.setReversed(reverseBoard);
		updateWindowTitle(gameState);
		updateMoveList();

		updateBoardState();

		board.setPlayMode(gameState.hasResult() ? OpMode.VIEW : OpMode.PLAY_ENGINE);

		if (eBoardController != null) {
			eBoardController.applyNewGame(startPosition);
		}

		// With the Chessnut clock active, set the side whose turn it is
		if (isEBoardSynced()) {
			// A side-to-move of 0 hands BLACK to clockSideFor and any other value hands WHITE.
			try {
				final PlayerColor activeColor = startPosition.getSideToMove() == 0
						? PlayerColor.BLACK
						: PlayerColor.WHITE;
				((ClockProxy) clockService).setSide(clockSideFor(activeColor));
			} catch (RemoteException e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}

		updateViews();

		// The evaluation bar is reset to 0, with the flag set when the player has Black.
		evaluationView.animateTo(0.0F, gameState.getPlayer().getPlayerColor() == PlayerColor.BLACK);

		// After the engines restart, two commands are queued to the playing engine's interpreter;
		// without an interpreter this is only logged.
		startEngines();
		if (engine.isPresent()) {
			final EngineController engineController = engine.get();
			if (engineController.engine.isPresent()) {
				((EngineSession) engineController.engine.get()).queueCommand(new SimpleCommand(1));
				((EngineSession) engineController.engine.get()).queueCommand(new SimpleCommand(0));
			} else {
				Log.e(EngineController.TAG, "interpreter not available");
			}
		}

		// the engine moves first if it has the side to move
		if (player.getPlayerColor().ordinal() != startPosition.getSideToMove()) {
			// The player color's ordinal is compared with the side to move. On a mismatch the
			// clock starts and the engine searches; otherwise only analysis starts.
			startClock();
			requestEngineMove();
		} else {
			analyzePosition(chessGame.getCurrentPosition());
		}

		EBoardController controller = eBoardController;
		// A connected e-board receives the start position last, after the game and engines are set
		// up.
		if (controller != null && controller.connected) {
			controller.sendStartPosition();
		}

		Log.d(TAG, "newGame finished");
	}

	/**
	 * Points the board at the game's walker when one exists, sets the player color, flips the
	 * board for Black and hands the game to the e-board controller.
	 */
	public final void updateBoardState() {
		final BoardWalker walker = gameState.getBoardWalker();
		if (walker != null) {
			board.walker = walker;
		}
		this.board.setPlayerColor(gameState.getPlayerColor().ordinal());
		this.board.setFlipped(gameState.getPlayerColor() == PlayerColor.BLACK);
		this.board.invalidate();
		if (eBoardController != null) {
			eBoardController.game = gameState.getGame();
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.play_menu, menu);
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		final EBoardController controller = eBoardController;
		final Fragment host = controller.host;
		final MenuItem eBoardItem = menu.findItem(R.id.action_eboard);
		if (eBoardItem != null) {
			final MenuItem syncItem = menu.findItem(R.id.action_sync_board);
			final MenuItem logItem = menu.findItem(R.id.action_share_eboard_protocol);
			if (controller.isBluetoothReady() && !controller.isBusy()) {
				if (controller.connected) {
					if (controller.boardState.matchesBoard(controller.game.getCurrentPosition())) {
						eBoardItem.setIcon(R.drawable.ic_board_in_sync_24);
						eBoardItem.setTitle(host.getString(R.string.board_in_sync));
					} else {
						eBoardItem.setIcon(R.drawable.ic_board_out_of_sync_24);
						eBoardItem.setTitle(host.getString(R.string.board_out_of_sync));
					}
					if (syncItem != null) {
						syncItem.setVisible(controller.boardConnection.isPresent()
								&& !((BoardConnection) controller.boardConnection.get()).isInSync());
					}
				} else {
					if (EBoardController.isUsbDevice(controller.selectedDevice())) {
						eBoardItem.setIcon(R.drawable.outline_usb_24);
					} else {
						eBoardItem.setIcon(R.drawable.baseline_bluetooth_24);
					}
					eBoardItem.setTitle(host.getString(R.string.action_bluetooth));
					if (syncItem != null) {
						syncItem.setVisible(false);
					}
				}
				if (logItem != null) {
					logItem.setVisible(true);
				}
				eBoardItem.setVisible(true);
				return;
			}
			eBoardItem.setVisible(false);
			if (syncItem != null) {
				syncItem.setVisible(false);
			}
			if (logItem != null) {
				logItem.setVisible(false);
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_share) {
			if (gameState != null) {
				String shareBody = gameState.getPgnText();
				BitUtils.shareText(getActivity(), getResources().getText(
								R.string.share).toString(),
						shareBody);
			}

			return true;
		} else if (itemId == R.id.action_share_eboard_protocol) {
			final AppCompatActivity activity = (AppCompatActivity) getActivity();
			if (activity != null && gameState != null) {
				final ChessGame game = gameState.getGame();
				final File eboardLogFile = new File(new File(activity.getCacheDir(), "logs"),
						"eboard.log");
				if (game != null) {
					// Check if there's an eboard.log
					if (!eboardLogFile.exists()) {
						Toast.makeText(activity,
								activity.getString(R.string.no_eboard_log), Toast.LENGTH_SHORT).show();
					} else {
						// Append the current game to the log
						final ChessGame logGame = new PgnParser()
								.parse(new PgnExporter(game).toPgn());
						// The current game is appended to the log as exported PGN, re-parsed with
						// comments and variations removed; a write failure is ignored.
						logGame.stripComments();
						logGame.stripVariations();

						try (BufferedWriter bw = new BufferedWriter(new FileWriter(eboardLogFile, true));
								PrintWriter out = new PrintWriter(bw)) {
							out.println(logGame.toPgnString());
						} catch (IOException e) {
							// the log is shared even if the game could not be appended
						}

						// The log is shared through the app's FileProvider with read and write
						// grants. The selector limits the chooser to apps that handle mailto, and
						// if none exists a toast is shown.
						final Uri shareUri = FileProvider.getUriForFile(activity, "com.talviro.chessdojo.fileprovider",
								eboardLogFile);
						if (shareUri != null) {
							Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
							emailIntent.setData(Uri.parse("mailto:"));

							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_EMAIL,
									new String[]{ "support@mail.example" });

							shareIntent.putExtra(Intent.EXTRA_SUBJECT,
									"Chess Dojo (1.1.6) e-Board log");
							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							shareIntent.setSelector(emailIntent);
							shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
							try {
								activity.startActivity(Intent.createChooser(shareIntent,
										"Send email..."));
							} catch (ActivityNotFoundException e) {
								Toast.makeText(activity, R.string.no_email_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
			return true;
		} else if (itemId == R.id.action_newGame) {
			final AppCompatActivity activity = (AppCompatActivity) getActivity();
			if (activity != null) {
				EBoardController controller = eBoardController;
				if (controller != null) {
					// waitingForDialog stays set, and pending e-board work is cancelled, until
					// onNewGameDialogDismissed clears it.
					controller.waitingForDialog = true;
					controller.cancelPending();
				}
				final NewGameDialogFragment newGameDialogFragment = new NewGameDialogFragment();
				newGameDialogFragment.show(activity.getSupportFragmentManager(),
						"fragment_new_game");
			}
			return true;
		} else if (itemId == R.id.action_eboard) {
			// Connects to the preferred board only when the controller says a connection is
			// possible.
			if (eBoardController.canConnect()) {
				eBoardController.connectPreferred();
			}

			return true;
		} else if (itemId == R.id.action_sync_board) {
			eBoardController.syncBoard(true);
			return true;
		}

		return false;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 113 is handled here. On RESULT_OK the controller is notified, and with no
		// stored address an existing but unconnected connection is connected. On any other result
		// the stored address is cleared with commit. enablingBluetooth is cleared either way.
		if (requestCode == 113) {
			final EBoardController controller = eBoardController;
			final SharedPreferences prefs = controller.prefs;
			if (resultCode == Activity.RESULT_OK) {
				controller.onBluetoothEnabled();
				if (prefs.getString("bluetoothDeviceAddress", "").isEmpty()
						&& controller.boardConnection.isPresent() && !controller.connected) {
					controller.connectPreferred();
				}
			} else {
				Log.d(GameEventHandler.TAG, "BT not enabled");
				if (controller.host.getActivity() != null) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("bluetoothDeviceAddress", "");
					editor.commit();
				}
			}
			controller.enablingBluetooth = false;
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onReversedChanged(boolean reversed) {
		if (gameState != null) {
			gameState.setReversed(reversed);
		}
	}

	@Override
	public final void onPieceMoved(ChessMove move, Integer pieceId) {
		board.animateMove(move, pieceId);

		refreshNavigation();
	}

	@Override
	public final void refreshNavigation() {
		bottomNavigation.findViewById(R.id.go_back).setEnabled(gameState.getBoardWalker().canGoBack());
		bottomNavigation.findViewById(R.id.go_forward).setEnabled(gameState.getBoardWalker().canGoForward());
		updateTakebackEntry();

		final Activity activity = getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	@Override
	public final void onBoardSynchronized() {
		final EBoardController controller = eBoardController;
		if (controller != null && controller.connected) {
			if (retryClock) {
				startClock();
			}
			if (pendingEngineClockPress && isUsbClockPressed()) {
				if (gameState != null && !gameState.hasResult()) {
					pendingEngineClockPress = false;
					if (clockService != null) {
						try {
							final PlayerColor humanColor = gameState.getPlayerColor();
							final PlayerColor engineColor = humanColor == PlayerColor.WHITE
									? PlayerColor.BLACK : PlayerColor.WHITE;
							((ClockProxy) clockService).setSide(clockSideFor(engineColor));
						} catch (RemoteException e) {
							Log.e(TAG, e.getLocalizedMessage(), e);
						}
					}
					stopClockAndGetControl(false);
					startClock();
				}
			}
		} else {
			if (gameState != null && !gameState.hasResult()) {
				if (pendingClockPress) {
					pendingClockPress = false;
					startClock();
					requestEngineMove();
					return;
				}
				if (pendingEngineClockPress) {
					pendingEngineClockPress = false;
					startClock();
				}
			}
		}
	}

	/**
	 * Shows the new-game and review buttons only after a result, the evaluation bar only while
	 * playing with its preference on, and the bottom navigation only while playing. In landscape,
	 * the player name and bottom clock align to the parent's bottom only after a result.
	 */
	public final void updateViews() {
		if (isReady) {
			newGameButton.setVisibility(
					gameState.hasResult() ? View.VISIBLE : View.INVISIBLE);
			reviewButton.setVisibility(
					gameState.hasResult() ? View.VISIBLE : View.INVISIBLE);
			evaluationView.setVisibility(appPreferences.prefs
					.getBoolean("showGraphicalEngineEvaluation", false)
					&& !gameState.hasResult() ? View.VISIBLE : View.GONE);
			bottomNavigation.setVisibility(
					!gameState.hasResult() ? View.VISIBLE : View.INVISIBLE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				final int alignBottom = gameState.hasResult() ? 1 : 0;
				RelativeLayout.LayoutParams param =
						(RelativeLayout.LayoutParams) playerNameView.getLayoutParams();
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, alignBottom);
				playerNameView.setLayoutParams(param);
				param = (RelativeLayout.LayoutParams) bottomClockView.getLayoutParams();
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, alignBottom);
				bottomClockView.setLayoutParams(param);
			}
			refreshNavigation();
		}
	}

	/**
	 * Rebuilds the move-list text from the game, with figurines per preference and dark-mode
	 * colors from the current configuration, and publishes it through the ViewModel.
	 */
	public final void updateMoveList() {
		if (gameState != null) {
			final SpannableStringBuilder ssb = new SpannableStringBuilder();

			final boolean darkMode = (getResources().getConfiguration().uiMode &
					Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
			final MoveListBuilder moveListBuilder =
					new MoveListBuilder(ssb, new VariationColors(),
							appPreferences.prefs.getBoolean("showFigurines", true), darkMode);
			final MoveListOptions moveListOptions = new MoveListOptions(false, true);
			moveListBuilder.build(
					Optional.of(getContext()),
					gameState.getGame(), new ArrayList<>(), moveListOptions, getResources().getDisplayMetrics());
			viewModel.moveList.setValue(moveListBuilder.getText());
		}
	}

	/**
	 * Shows an OK-only dialog with the given message, but only while the fragment is added and has
	 * a context.
	 */
	public final void showMessage(final int resId) {
		final Context context = getContext();
		if (isAdded() && context != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setTitle("");
			builder.setMessage(resId);
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogShowListener(dialog, context, 0));
			dialog.show();
		}
	}

	// Stop clock and add Time/Increment
	public final Optional<TimeControl> stopClockAndGetControl(boolean playerSide) {
		// Stops the countdown, passes clockStart − clockBase to the player's or engine's time
		// control, and returns that control. The time update is skipped at move index 0, and the
		// clock text is refreshed only for limited time. Without a game it returns EMPTY.
		if (gameState != null) {
			if (clockTimer != null) {
				clockTimer.cancel();
			}

			if (gameState.getMoveIndex() > 0) {
				final GameState state = gameState;
				final long delta = clockStart - clockBase;
				if (playerSide) {
					state.addPlayerTime(delta);
					if (!gameState.getPlayerTimeControl().isUnlimited()) {
						viewModel.bottomClock.setValue(formatClock(gameState.getPlayerTimeControl().getSecondsLeft()));
					}
				} else {
					state.addEngineTime(delta);
					if (!gameState.getEngineTimeControl().isUnlimited()) {
						viewModel.topClock.setValue(formatClock(gameState.getEngineTimeControl().getSecondsLeft()));
					}
				}
			}
			GameState state = gameState;
			if (playerSide) {
				return Optional.of(state.getPlayerTimeControl());
			} else {
				return Optional.of(state.getEngineTimeControl());
			}
		}
		return Optional.EMPTY;
	}

	/**
	 * Shows the SAN in the last-move view and returns a spoken form, also set as its content
	 * description. Nxe5+ becomes the knight word, the takes word, e 5 and the check word,
	 * separated by single spaces. Without a context it returns an empty string and does not make
	 * the view visible.
	 */
	public final String speakMove(String move) {
		lastMoveView.setText(UriUtils.formatSan(" " + move + " ", true));
		String moveSpoken = "";
		final Context context = getContext();
		if (context != null) {
			if (!move.isEmpty()) {
				// Only the first of K, R, B and N found, checked in that order, is replaced; Q is
				// replaced independently.
				if (move.contains("K")) {
					move = move.replaceAll("K", " " + context.getString(R.string.king) + " ");
				} else if (move.contains("R")) {
					move = move.replaceAll("R", " " + context.getString(R.string.rook) + " ");
				} else if (move.contains("B")) {
					move = move.replaceAll("B", " " + context.getString(R.string.bishop) + " ");
				} else if (move.contains("N")) {
					move = move.replaceAll("N", " " + context.getString(R.string.knight) + " ");
				}
				move = move.replaceAll("Q", " " + context.getString(R.string.queen) + " ");
				move = move.replace("x", " " + context.getString(R.string.takes) + " ");
				move = move.replace("+", " " + context.getString(R.string.check));
				move = move.replace("#", " " + context.getString(R.string.checkmate));
				// O-O-O is replaced before O-O; otherwise its first part would turn into the
				// kingside text.
				move = move.replace("O-O-O", context.getString(R.string.castle_queenside));
				move = move.replace("O-O", context.getString(R.string.castle_kingside));
				move = move.replace("=", " ");
			}
			// Tokens ending in a digit get spaces between their characters, so e5 is read as e 5.
			for (String moveToken : move.split("\\s+")) {
				if (moveToken.length() >= 2 && Character.isDigit(moveToken.charAt(moveToken.length() - 1))) {
					move = move.replace(moveToken, moveToken.replaceAll("\\B", " "));
				}
			}
			// a lone "a" (the a-file) is replaced by its spoken form
			moveSpoken = move.replaceAll("\\ba\\b", context.getString(R.string.speech_a_file)).trim().replaceAll(" +", " ");
			lastMoveView.setContentDescription(moveSpoken);
		}

		if (!moveSpoken.isEmpty()) {
			lastMoveView.setVisibility(View.VISIBLE);
		}
		return moveSpoken;
	}

	/**
	 * Handles the best line reported by the engine and plays its first move.
	 */
	public static void handleEngineMove(HomeFragment fragment, UciEngineResult result) {
		// Plays the first move of the engine's best line. When the game is over, or the line
		// starts from a position other than the game's last one, the move is logged and dropped.
		final GameState state = fragment.gameState;
		if (state != null && !state.hasResult()) {
			final ChessMove preparedMove = (ChessMove) result.getBestLine().get(0);
			if (!preparedMove.getPositionBefore().equals(fragment.gameState.getLastPosition())) {
				Log.d(TAG, "ignoring move " + preparedMove.getSan()
						+ ", different position then expected");
			} else {
				Log.d(TAG, "making engine move " + preparedMove.getSan());
				final boolean clockSynced = fragment.isEBoardSynced();
				Optional<TimeControl> clock = Optional.EMPTY;
				if (!clockSynced) {
					clock = fragment.stopClockAndGetControl(fragment.gameState.isPlayersTurn());
				}
				try {
					fragment.annotateMoves();
				} catch (IllegalStateException exception) {
					Log.e(TAG, "Exception " + exception.getLocalizedMessage());
				}
				// The move is shown and spoken before it is applied. Speech is used only when
				// enabled for engine moves and the speech engine is ready, and it is queued after
				// any earlier speech.
				final boolean replayed = fragment.replayMoveIfAvailable(preparedMove.toWrapperMove());
				final String moveSpoken = fragment.speakMove(preparedMove.getSan());
				if (!moveSpoken.isEmpty() && fragment.appPreferences.prefs
						.getBoolean("useTtsForEngineMoves", false)) {
					final SpeechHolder speechHolder = fragment.textToSpeech;
					if (speechHolder.ready) {
						speechHolder.speech.speak(moveSpoken, TextToSpeech.QUEUE_ADD, null);
					} else {
						Log.e(TAG, "TTS Not Initialized");
					}
				}
				if (!replayed) {
					fragment.applyMove(preparedMove.toWrapperMove(), true);
				}
				fragment.analyzePosition(fragment.gameState.getLastPosition());
				if (clockSynced) {
					// With the synced external clock, the engine's press is recorded as pending
					// instead of restarting the in-app clock.
					fragment.pendingEngineClockPress = true;
				}
				if (clock.isPresent() && !clock.get().isUnlimited()) {
					fragment.gameState.setCurrentComment(clock.get().getClockComment());
				}
				final EBoardController controller = fragment.eBoardController;
				// An active e-board is redrawn, shows the move and its ponder move through the
				// connection, and has its pending-LED flag cleared.
				if (controller != null && controller.isBoardActive()) {
					controller.refreshDisplay();
					if (controller.boardConnection.isPresent()) {
						Log.i(GameEventHandler.TAG, "sendLedsOn");
						((BoardConnection) controller.boardConnection.get()).showMove(preparedMove.toWrapperMove());
						((BoardConnection) controller.boardConnection.get()).logPonder(preparedMove.getPonderMove());
					}
					controller.ledsPending = false;
				}
				final Activity activity = fragment.getActivity();
				if (activity != null) {
					activity.invalidateOptionsMenu();
				}
				if (!fragment.checkGameOver()) {
					if (!clockSynced) {
						fragment.startClock();
					}

					// The resignation offer is shown at most once per game, because the flag is
					// set before the dialog; the dialog cannot be dismissed by touching outside
					// it.
					if (fragment.gameState.shouldOfferResignation()) {
						fragment.gameState.markResignationOfferShown();
						// Offer resignation to player
						final Context dialogContext = fragment.getContext();
						if (dialogContext != null) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
							builder.setNegativeButton(R.string.continue_playing,
									new DialogButtonListener(2));
							builder.setPositiveButton(R.string.accept,
									new DialogAcceptListener(fragment, 0));
							builder.setTitle("");
							builder.setMessage(R.string.question_resign_offer);
							final AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(false);

							dialog.setOnShowListener(new DialogShowListener(dialog, dialogContext, 1));
							dialog.show();
						}
					}
				}
			}
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds, showing hours only when positive: 3725 gives
	 * 1:02:05 and 125 gives 02:05.
	 */
	public static String formatClock(int secondsLeft) {
		final int h = secondsLeft / 3600;
		final int m = (secondsLeft - h * 3600) / 60;
		final int s = secondsLeft % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		} else {
			return String.format(Locale.US, "%02d:%02d", m, s);
		}
	}

	/**
	 * Formats a name and rating as Player (1200).
	 */
	public static String formatPlayerLabel(String name, int rating) {
		return name + " (" + rating + ")";
	}

	/**
	 * When the game has moves after the current position and the move appears anywhere in its move
	 * list, this animates it, prepares a replay, truncates and rewinds the game, and returns true.
	 * Otherwise it returns false and changes nothing.
	 */
	public final boolean replayMoveIfAvailable(com.talviro.chess.pgn.wrapper.ChessMove move) {
		// replay the move if it is the next move of the game
		final GameState state = gameState;
		if (state.getGame().hasNextMove()) {
			final Pair<ChessMove, Integer> pair = findMoveIndex(move);
			final ChessMove moveToAnimate = pair.first;
			if (moveToAnimate != null) {
				final int moveIndex = pair.second;
				board.animateMove(moveToAnimate, moveIndex);
				state.prepareReplay();
				state.getGame().truncate();
				state.rewindGame();
				return true;
			}
		}
		return false;
	}

	/**
	 * Tracks whether the whole app is in the foreground for the e-board controller; any other
	 * event is ignored.
	 */
	@Override
	public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		switch (event) {
			case ON_STOP: {
				final EBoardController controller = eBoardController;
				if (controller != null) {
					Log.i(GameEventHandler.TAG, "App is in background");
					controller.inForeground = false;
				}
				break;
			}
			case ON_START: {
				final EBoardController controller = eBoardController;
				if (controller != null) {
					Log.i(GameEventHandler.TAG, "App is in foreground");
					controller.inForeground = true;
					return;
				}
				break;
			}
			default:
				break;
		}
	}
}
