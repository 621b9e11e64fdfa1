/*
 * Draws an interactive chessboard as a custom Android view and turns taps, swipe directions and
 * long taps into selections, moves and navigation through a game tree held by the BoardWalker
 * field. Measurement runs through onMeasure and computeBoardSize. They fix squareSize and the
 * margins that every square, touch and drawing conversion later relies on, and they reload piece
 * and marker bitmaps when the square size changes. onTap, makeMove and findLegalMove check a move
 * against the current position and hand it to the BoardChangeListener. animateMove advances the
 * walker and starts a short sliding animation that onDraw renders from animPosition and
 * animProgress. onDraw picks one position to show and layers squares, highlights, pieces, arrows
 * and legal-move dots over it, using paints that loadPreferences builds from SharedPreferences.
 */
package com.talviro.chess.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talviro.chess.GestureAction;
import com.talviro.chess.pgn.BoardColor;
import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.GameTree;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.LedColors;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;
import com.talviro.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import unnamed.AccessibilityHelper;
import unnamed.AnimatorUpdateDispatcher;
import unnamed.ArrayBuffer;
import unnamed.ArrowSpec;
import unnamed.BoardChangeListener;
import unnamed.ExportFile;
import unnamed.PositionChangeListener;
import unnamed.PromotionListAdapter;
import unnamed.PromotionPicker;
import unnamed.SoundPlayer;
import unnamed.SquareLed;
import unnamed.SwipeTouchListener;
import unnamed.UriUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

/**
 * Most state is held in public fields, and the constructor hands this board to its separate touch,
 * click and long-click listener objects.
 */
public class Board extends View {

	public final Context context;
	/**
	 * Stays null when the view is shown in the layout editor, because the constructor only loads
	 * it outside edit mode; loadPreferences checks for null, while the gesture methods read it
	 * directly.
	 */
	public SharedPreferences preferences;

	/**
	 * The ordinal of each constant is stored in moveIndicatorMode, and onDraw tests the raw
	 * numbers: 0 draws a last-move arrow, 1 corner brackets and 3 filled squares, while 2 draws no
	 * last-move mark.
	 */
	public enum MoveIndicator {
		ARROW,
		OUTLINE,
		NONE,
		COLORED_SQUARES
	}

	/**
	 * Only OFF versus any other value matters to updateMarkerSizes, which picks wider swipe
	 * thresholds for OFF.
	 */
	public enum ColorMode {
		OFF,
		RED,
		BLUE,
		GREEN,
		YELLOW
	}

	// string resources for the piece codes
	public static final Map pieceResIds = new HashMap<Integer, Integer>() {
		{
			// Keys are piece codes, white 1 to 6 and black 129 to 134, so each black code is its
			// white counterpart plus 128; values are string resource ids.
			put(1, R.string.white_pawn);
			put(2, R.string.white_rook);
			put(3, R.string.white_knight);
			put(4, R.string.white_bishop);
			put(5, R.string.white_queen);
			put(6, R.string.white_king);
			put(129, R.string.black_pawn);
			put(130, R.string.black_rook);
			put(131, R.string.black_knight);
			put(132, R.string.black_bishop);
			put(133, R.string.black_queen);
			put(134, R.string.black_king);
		}
	};

	public boolean suppressLastMove = false;
	public boolean showMoveTargets = false;
	public boolean showSideToMove = false;
	/**
	 * Defaults to true; when true, onDraw labels files a to h from left to right and ranks 8 to 1
	 * from top to bottom, and squareToPoint mirrors an index to 63 minus the index.
	 */
	public boolean flipped = true;
	public boolean soundEnabled = false;
	public boolean arrowsForVariations = true;
	public boolean showMoveMarkers = false;

	/**
	 * Created by the first animated move and reused for later ones, so it is null until then.
	 */
	public ValueAnimator animator;
	/**
	 * Copy of the position before the animated move with the moving piece removed, so onDraw can
	 * draw that piece separately at an interpolated point.
	 */
	public ChessPosition animPosition = new ChessPosition();
	/**
	 * Fraction along the path from lastFromSquare to lastToSquare at which onDraw places the
	 * moving piece; 1 puts it on the destination.
	 */
	public float animProgress = 1f;
	/**
	 * Piece code lifted off lastFromSquare when the animation starts.
	 */
	public int animPiece;
	// the square from where the animated piece comes
	public int lastFromSquare = -1;
	public boolean lastMoveWasCapture = false;
	// the square where the animated piece goes
	public int lastToSquare = -1;

	/**
	 * False before the first animated move, because animator only exists from then on.
	 */
	public final boolean isAnimating() {
		return animator != null && animator.isRunning();
	}

	/**
	 * Source of the displayed position and of all navigation; callers check hasPosition before
	 * reading from it, so a tree with no position leaves the board empty.
	 */
	public BoardWalker walker = new BoardWalker(new GameTree());

	/**
	 * Side of one square in pixels, changed only by computeBoardSize and only to a non-zero value;
	 * the touch conversions divide by it.
	 */
	public int squareSize;
	/**
	 * Left margin before the first column, also the width of the rank label strip.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Set equal to squareSize; drawPieceBitmap subtracts squareSize again, so a piece lands on the
	 * top-left corner of its square.
	 */
	public int pieceOffset;
	public final Paint selectionPaint = new Paint();
	public final Paint borderPaint = new Paint();
	public final Paint hintPaint = new Paint();
	public final Paint bitmapPaint = new Paint();
	public final int labelColor = Color.rgb(255, 255, 255);
	/**
	 * Last applied pair of dark and light square colours, separated by a space; loadPreferences
	 * only rebuilds those paints when the stored value differs from this.
	 */
	public String boardColorsSetting = "#FF80A0A0 #FFD0E0D0";
	/**
	 * 0 leaves no label margin, 1 gives equal margins on every side, and any other positive value
	 * gives a label strip on the left and at the bottom with only a small top margin; see
	 * computeBoardSize.
	 */
	public int coordinatesMode = 0;
	public int moveIndicatorMode = 0;

	// listener for game position changes
	public Optional<BoardChangeListener> boardChangeListener = Optional.EMPTY;
	/**
	 * Checked together with opMode: gestures navigate only when playMode is VIEW, and taps go
	 * straight to gestures when both are VIEW.
	 */
	public OpMode playMode = OpMode.VIEW;
	public OpMode opMode = OpMode.VIEW;
	/**
	 * Move entry in PLAY_ENGINE mode is only possible while this is true; canInteract checks it.
	 */
	public boolean acceptMoveEntry = true;
	// index of the selected square
	public int selectedSquare = -1;
	// index of the destination square (if any)
	public int dragTargetSquare = -1;

	/**
	 * Legal moves starting on the selected square, filled by updateLegalTargets and replaced by an
	 * empty list in clearSelection; onDraw draws a dot per move when showMoveTargets is on.
	 */
	public ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> legalMovesFromSelected = new ArrayList<>();

	// dimensions of the view
	public int viewWidth = 20;
	/**
	 * Both start at 20, are reset to 20 by loadSizePreferences and are set to the scaled side
	 * length by onMeasure.
	 */
	public int viewHeight = 20;
	/**
	 * Side length last passed to setMeasuredDimension; loadSizePreferences resets it to 0 so the
	 * next onMeasure lays the board out again.
	 */
	public int measuredSize;
	/**
	 * Pixel extent of squares plus margins as returned by computeBoardSize; the tap handlers split
	 * it in half to tell the left side from the right.
	 */
	public int boardSize;
	/**
	 * Percentage of the available side used in landscape; the portrait value below is used in
	 * portrait.
	 */
	public int boardSizePercent = 100;
	public int boardSizePercentPortrait = 100;

	/**
	 * Non-null only while a position is being edited; it then takes precedence in onDraw, and taps
	 * in SETUP mode place pieces on it.
	 */
	public ChessPosition setupPosition = null;
	public ChessPosition dragPosition = new ChessPosition();
	/**
	 * Piece code placed by a tap in setup mode; placeSetupPiece writes 0 to empty a square.
	 */
	public int setupPiece = 0;

	// if we are playing with an engine, what is the human's color?
	public int playerColor = 0;

	/**
	 * Elements are cast to ArrowSpec in onDraw, so only ArrowSpec objects may be stored; a
	 * non-empty list also hides the variation arrows.
	 */
	public List<Object> engineArrows = new ArrayList<Object>();
	/**
	 * Squares coloured in addition to those stored on the current move.
	 */
	public HashSet<SquareLed> extraArrows = new HashSet<>();

	/**
	 * -1 shows no hint; otherwise onDraw fills this logical square with hintPaint.
	 */
	public int hintSquare = -1;

	/**
	 * Empty when there is no square size, no preferences, or the piece style is NONE outside the
	 * editor; onDraw then draws no pieces.
	 */
	public Optional<PieceSet> pieceBitmaps = Optional.EMPTY;
	public Optional<MoveMarkers> markerBitmaps = Optional.EMPTY;

	/**
	 * May carry a tiled bitmap shader instead of a plain colour, see resolveColor.
	 */
	public Paint darkSquarePaint;
	public Paint lightSquarePaint;
	/**
	 * This paint and the others down to captureMarkPaint are only created in loadPreferences, so
	 * they stay null when no preferences were loaded.
	 */
	public Paint lastMovePaint;
	public Paint mainArrowPaint;
	public Paint mistakePaint;
	public Paint blunderPaint;
	public Paint variationArrowPaint;
	public Paint highlightPaint;
	public Paint legalMovePaint;
	public Paint captureMarkPaint;

	/**
	 * Semi-transparent stroke drawn beneath every arrow by drawSquareArrow.
	 */
	public final Paint arrowOutlinePaint;

	/**
	 * Its thresholds are rescaled with the square size by updateMarkerSizes.
	 */
	public final SwipeTouchListener swipeListener;

	public ColorMode colorMode = ColorMode.OFF;
	/**
	 * While true, onDraw shows dragPosition, highlights the drop square and draws dragPiece under
	 * the finger.
	 */
	public boolean dragging = false;
	public boolean dragPending = false;
	public int dragPiece;
	public int lastSetupSquare = -1;
	/**
	 * Current finger position while dragging; -1 in either coordinate hides the dragged piece.
	 */
	public final Point dragPoint = new Point(-1, -1);
	/**
	 * Offset of the grab point inside the dragged piece; subtracting it from dragPoint keeps the
	 * bitmap in the same place relative to the finger.
	 */
	public final Point dragOrigin = new Point(-1, -1);

	/**
	 * Exposes the squares as virtual views for accessibility; hover, key and focus events are
	 * offered to it first.
	 */
	public final AccessibilityHelper touchHelper;

	/**
	 * Expected to be a PositionEditorFragment, because placeSetupPiece casts it to that type.
	 */
	public PositionChangeListener positionChangeListener;

	@Override
	public final boolean dispatchHoverEvent(MotionEvent event) {
		// First offer the event to our virtual view helper in case it can satisfy it.
		if (touchHelper.dispatchHoverEvent(event)) {
			return true;
		}
		// Otherwise, let View attempt to handle it.
		return super.dispatchHoverEvent(event);
	}

	/**
	 * Key events follow the same order as hover events: the accessibility helper first, then the
	 * default View handling.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (touchHelper.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The default square paints are created before preferences are read, because loadPreferences
	 * only replaces them when the stored colours differ; outside the layout editor the size
	 * percentages are read before any measurement.
	 */
	public Board(Context context, AttributeSet attributes) {
		super(context, attributes);
		new Point(-1, -1);
		this.context = context;

		// initialize the accessibility helper
		touchHelper = new AccessibilityHelper(this, this, 0);
		// The same helper handles the event dispatch overrides and serves as the view's
		// accessibility delegate.
		ViewCompat.setAccessibilityDelegate(this, touchHelper);

		darkSquarePaint = createPaint("#FF80A0A0");
		lightSquarePaint = createPaint("#FFD0E0D0");

		if (!isInEditMode()) {
			// don't try to load preferences in the layout editor
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			loadSizePreferences();
			loadPreferences();
		}
		arrowOutlinePaint = new Paint();

		hintPaint.setColor(Color.rgb(0xff, 0xc0, 0x18));

		bitmapPaint.setAntiAlias(true);

		selectionPaint.setColor(Color.rgb(0xff, 0xff, 0xff));
		selectionPaint.setStrokeWidth(1);
		selectionPaint.setStyle(Style.FILL);

		borderPaint.setColor(Color.rgb(80, 80, 80));
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Style.FILL);

		arrowOutlinePaint.setColor(Color.argb(80, 50, 50, 50));
		arrowOutlinePaint.setStrokeWidth(4);
		arrowOutlinePaint.setStyle(Style.STROKE);
		arrowOutlinePaint.setAntiAlias(true);

		// These starting thresholds are replaced by updateMarkerSizes as soon as computeBoardSize
		// runs.
		SwipeTouchListener swipeListener = new SwipeTouchListener();
		swipeListener.incompleteThreshold = 50;
		swipeListener.swipeThreshold = 100;
		swipeListener.swipeAction = SwipeDetector.Action.NONE;
		this.swipeListener = swipeListener;
		// Touch, click and long-click handling live in separate listener objects, each given this
		// board.
		BoardTouchListener touchListener = new BoardTouchListener(this);
		setOnTouchListener(touchListener);
		BoardClickListener onClickListener = new BoardClickListener(this);
		setOnClickListener(onClickListener);
		BoardLongClickListener onLongClickListener = new BoardLongClickListener(this);
		setOnLongClickListener(onLongClickListener);
	}

	/**
	 * Resets measuredSize and the view size to their start values so the next onMeasure applies
	 * the stored percentages again; both percentages default to 100, the whole available side.
	 */
	public final void loadSizePreferences() {
		measuredSize = 0;
		viewWidth = 20;
		viewHeight = 20;
		boardSizePercent = preferences.getInt("boardSize", 100);
		boardSizePercentPortrait = preferences.getInt("boardSizePortrait", 100);
	}

	/**
	 * Rebuilds the display settings from SharedPreferences and can be called again later; string
	 * settings are parsed with Integer.parseInt, so a stored value that is not a number throws
	 * NumberFormatException.
	 */
	public final void loadPreferences() {
		if (preferences != null) {
			// Coordinates default to mode 1 on tablets and to mode 0 elsewhere.
			String defaultCoordinate = "" + (ExportFile.isTablet(getActivity()) ? 1 : 0);
			String coordinateValue = preferences.getString("coordinates", defaultCoordinate);
			coordinatesMode = Integer.parseInt(coordinateValue);

			String moveIndicatorString = preferences.getString("moveIndicator", "0");
			moveIndicatorMode = Integer.parseInt(moveIndicatorString);
			showSideToMove = preferences.getBoolean("sideToMoveIndicator", false);

			String boardColors = preferences.getString("boardColors", "#FF80A0A0 #FFD0E0D0");
			// The theme string holds two space-separated entries, dark first; each is either a
			// #colour or a drawable name that resolveColor turns into a tiled bitmap, and
			// comparing with the current value avoids decoding bitmaps again when nothing changed.
			if (!boardColorsSetting.equals(boardColors)) {
				boardColorsSetting = boardColors;
				String[] colorNames = boardColorsSetting.split(" ");
				String darkSquareColor = colorNames[0];
				darkSquarePaint = resolveColor(darkSquareColor, "#FF80A0A0");
				String lightSquareColor = colorNames[1];
				lightSquarePaint = resolveColor(lightSquareColor, "#FFD0E0D0");
			}

			// Formatting the stored int as #AARRGGBB makes it comparable with the default text: a
			// stored value equal to the default formats back to exactly that string and leaves the
			// theme paint in place, while any other value replaces it.
			String darkSquareColorHex = String.format("#%08X", preferences.getInt("colorDarkSquares", Color.parseColor("#FF80A0A0")));
			if (!darkSquareColorHex.equals("#FF80A0A0"))
				darkSquarePaint = createPaint(darkSquareColorHex);
			String lightSquareColorHex = String.format("#%08X", preferences.getInt("colorLightSquares", Color.parseColor("#FFD0E0D0")));
			if (!lightSquareColorHex.equals("#FFD0E0D0"))
				lightSquarePaint = createPaint(lightSquareColorHex);

			// The last-move and arrow colours are always taken from preferences with these
			// defaults, without a theme.
			String color = "#8BFFE000"; // default
			color = String.format("#%08X", preferences.getInt("colorLastMove", Color.parseColor(color)));
			lastMovePaint = createPaint(color);
			configureStrokePaint(lastMovePaint);

			color = "#90006ECB"; // default
			color = String.format("#%08X", preferences.getInt("colorMainMoveArrow", Color.parseColor(color)));
			mainArrowPaint = createPaint(color);
			configureStrokePaint(mainArrowPaint);

			// Mistake and blunder arrow colours are fixed and have no preference.
			mistakePaint = createPaint(String.format("#%08X", Color.parseColor("#C0FFE000")));
			configureStrokePaint(mistakePaint);

			blunderPaint = createPaint(String.format("#%08X", Color.parseColor("#C0FF4444")));
			configureStrokePaint(blunderPaint);

			color = "#50008A20"; // default
			color = String.format("#%08X", preferences.getInt("colorVariationMoveArrow", Color.parseColor(color)));
			variationArrowPaint = createPaint(color);
			configureStrokePaint(variationArrowPaint);

			// These three paints get fixed colours and are rebuilt on every call.
			highlightPaint = new Paint();
			highlightPaint.setColor(Color.parseColor("#20000000"));
			highlightPaint.setStyle(Style.FILL);

			legalMovePaint = new Paint();
			legalMovePaint.setColor(Color.parseColor("#90006ECB"));
			legalMovePaint.setStyle(Style.FILL);
			legalMovePaint.setAntiAlias(true);

			captureMarkPaint = new Paint();
			captureMarkPaint.setColor(Color.parseColor("#AFFF0000"));
			captureMarkPaint.setStyle(Style.FILL);
			captureMarkPaint.setAntiAlias(true);

			soundEnabled = preferences.getBoolean("soundEffects", false);
			arrowsForVariations = preferences.getBoolean("arrowsForVariations", true);
			showMoveMarkers = preferences.getBoolean("showMoveMarkers", false);
			showMoveTargets = preferences.getBoolean("displayMoveTargets", false);
		}
	}

	/**
	 * Sets FILL style with antialiasing; the stroke width of 2 only takes effect if the style is
	 * later changed to a stroking one.
	 */
	public static void configureStrokePaint(Paint paint) {
		paint.setStrokeWidth(2);
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
	}

	/**
	 * create a shader from a bitmap and link it as a fill-style paint for the view
	 */
	public final Paint resolveColor(String colorRef, String defaultValue) {
		Paint paint = null;
		// A leading # means a literal colour; anything else is treated as the name of a drawable
		// in this app's package.
		if (colorRef.startsWith("#")) {
			paint = createPaint(colorRef);
		} else {
			int resId = 0;
			Resources resources = getContext().getResources();
			String packageName = getContext().getPackageName();
			String packagePrefix = packageName + ":" + "drawable/";
			String uri = packagePrefix + colorRef;
			// getIdentifier returns 0 when no such drawable exists, and the default colour is then
			// used.
			resId = resources.getIdentifier(uri, null, null);
			if (resId != 0) {
				Context context = getContext();
				paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				// REPEAT on both axes tiles the bitmap across every rectangle drawn with this
				// paint.
				paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT));
				paint.setAntiAlias(true);
			} else {
				paint = createPaint(defaultValue);
			}
		}
		return paint;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for text it cannot parse, so callers must
	 * pass #RRGGBB or #AARRGGBB.
	 */
	public static Paint createPaint(String color) {
		Paint paint = new Paint();
		paint.setColor(Color.parseColor(color));
		paint.setStyle(Style.FILL);
		return paint;
	}

	/**
	 * calculate the board size based on dimensions
	 */
	public final int computeBoardSize(int width, int height) {
		// Worked examples with a 900 px side: mode 0 gives squares of 112 and margins of 2; mode 1
		// gives coordHeight 100, margins of 50 and squares of 100; mode 2 gives a left margin of
		// 50, squares of (900 - 50) / 8 = 106 and a top margin of 900 - 848 - 50 = 2. Each of
		// these returns 900.
		final int dimension = Math.min(width, height);
		int squarePixels = 0;
		if (coordinatesMode > 0) {
			int coordHeight = dimension / 9;
			int coordStart = dimension - coordHeight * 8;
			offsetX = coordStart / 2;
			if (coordinatesMode == 1) {
				offsetY = offsetX;
				squarePixels = (dimension - offsetX * 2) / 8;
			} else {
				squarePixels = (dimension - offsetX) / 8;
				offsetY = dimension - squarePixels * 8 - offsetX;
			}
		} else {
			squarePixels = dimension / 8;
			offsetX = offsetY = (dimension - squarePixels * 8) / 2;
		}

		// A zero result, as with an unmeasured view, is ignored, and bitmaps are only rebuilt when
		// the size changes.
		if (squarePixels != squareSize && squarePixels != 0) {
			squareSize = squarePixels;
			loadPieceBitmaps();
			updateMarkerBitmaps();
		}
		Log.d("Board", "squareSize=" + squareSize);
		// Swipe thresholds are rescaled on every call, whether or not the square size changed.
		updateMarkerSizes(colorMode);
		pieceOffset = squareSize;
		int result = squareSize * 8 + offsetX + offsetY;

		return result;
	}

	/**
	 * Builds the bitmap set for the current square size and the pieceStyle preference, defaulting
	 * to MeridaSimple; NONE turns pieces off except while a setup position is being edited.
	 */
	public final void loadPieceBitmaps() {
		if (squareSize == 0 || preferences == null) {
			pieceBitmaps = Optional.EMPTY;
			return;
		}
		String pieceStyle = preferences.getString("pieceStyle", "MeridaSimple");
		if (setupPosition != null && (pieceStyle == null || pieceStyle.equals("NONE"))) {
			// in the editor we want to show pieces by default
			pieceStyle = "MeridaSimple";
		}

		if (pieceStyle == null || pieceStyle.equals("NONE")) {
			pieceBitmaps = Optional.EMPTY;
			return;
		}

		pieceBitmaps = new Optional<PieceSet>(PieceSet.get(squareSize, context, pieceStyle));
	}

	/**
	 * The marker set lives in a static field shared by every board and is rebuilt only when its
	 * markerSize no longer equals squareSize.
	 */
	public final void updateMarkerBitmaps() {
		if (squareSize == 0)
			return;
		if (MoveMarkers.cached == null || MoveMarkers.cached.markerSize != squareSize) {
			MoveMarkers.cached = new MoveMarkers(context, squareSize);
		}
		markerBitmaps = new Optional<MoveMarkers>(MoveMarkers.cached);
	}

	/**
	 * Converts view pixels to a logical square index, or -1 outside the board. The bounds exclude
	 * the pixel at offsetX and include the last board pixel, and the minus one keeps each column
	 * squareSize wide: with squareSize 100 and no margins, x from 1 to 100 is column 0 and 101 to
	 * 200 is column 1. A touch at (50, 50) gives x = y = 0 and square 7 - 0 + 0 = 7, or 63 - 7 =
	 * 56 when flipped.
	 */
	public final int touchToSquare(int xTouch, int yTouch) {
		// square index as seen by the player, taking the flip into account
		if (xTouch > offsetX && xTouch <= offsetX + squareSize * 8 && yTouch > offsetY && yTouch <= offsetY + squareSize * 8) {
			int x = (xTouch - offsetX - 1) / squareSize;
			int y = (yTouch - offsetY - 1) / squareSize;
			int square = 7 - x + y * 8;
			if (flipped)
				square = 63 - square;
			if (square >= 0 && square <= 63)
				return square;
		}
		return -1;
	}

	/**
	 * Uses the same arithmetic as touchToSquare without the flip, so the result matches the loop
	 * index given to squareOrigin in onDraw, which the drop-target highlight relies on.
	 */
	public final int pixelToSquare(int xTouch, int yTouch) {
		// square index in screen orientation, ignoring the flip
		if (xTouch > offsetX && xTouch <= offsetX + squareSize * 8 && yTouch > offsetY && yTouch <= offsetY + squareSize * 8) {
			int x = (xTouch - offsetX - 1) / squareSize;
			int y = (yTouch - offsetY - 1) / squareSize;
			int square = 7 - x + y * 8;
			if (square >= 0 && square <= 63)
				return square;
		}
		return -1;
	}

	/**
	 * Returns the top-left pixel of a logical square, applying the flip; for indices 0 to 63,
	 * abs(index - 63) equals 63 - index. With squareSize 100 and no margins, square 0 unflipped is
	 * column 7, row 0, at (700, 0); flipped it becomes index 63, column 0, row 7, at (0, 700).
	 */
	public final Point squareToPoint(final int squareIndex) {
		int index = squareIndex;
		if (flipped) {
			index = Math.abs(index - 63);
		}
		int x = 7 - index % 8;
		int y = index / 8;
		x = x * squareSize + offsetX;
		y = y * squareSize + offsetY;
		return new Point(x, y);
	}

	/**
	 * Assumes the view's context is an Activity; any other context makes this cast throw
	 * ClassCastException.
	 */
	private Activity getActivity() {
		return (Activity) getContext();
	}

	/**
	 * Runs the GestureAction chosen in preferences for a swipe: ordinal 0 reads swipeRight, 1
	 * swipeLeft, 2 swipeDown and 3 swipeUp, and any other ordinal does nothing. The stored strings
	 * are indices into GestureAction.values(), so an index outside that array throws, and nothing
	 * happens while the walker has no position.
	 */
	public static void swipe(Board board, SwipeDetector.Action action) {
		SharedPreferences pref = board.preferences;
		if (board.walker.hasPosition()) {
			GestureAction gesture;
			switch (action.ordinal()) {
				case 0:
					gesture = GestureAction.values()[Integer.parseInt(pref.getString("swipeRight", "4"))];
					break;
				case 1:
					gesture = GestureAction.values()[Integer.parseInt(pref.getString("swipeLeft", "3"))];
					break;
				case 2:
					gesture = GestureAction.values()[Integer.parseInt(pref.getString("swipeDown", "7"))];
					break;
				case 3:
					gesture = GestureAction.values()[Integer.parseInt(pref.getString("swipeUp", "0"))];
					break;
				default:
					gesture = GestureAction.NO_ACTION;
					break;
			}
			board.performGesture(gesture);
		}
	}

	/**
	 * In SETUP mode a tap edits the setup position, and with both modes at VIEW it is a navigation
	 * gesture. Otherwise, when canInteract allows, it drives a two-tap selection: the first tap on
	 * a piece of the side to move selects it, and the second either switches to another own piece
	 * or tries the move and clears the selection.
	 */
	public static void onTap(Board board, float xCoord, float yCoord) {
		OpMode mode = board.opMode;
		if (mode == OpMode.SETUP) {
			board.placeSetupPiece(board.touchToSquare((int) xCoord, (int) yCoord));
			return;
		}
		if (board.playMode == OpMode.VIEW && mode == OpMode.VIEW) {
			board.onShortTap(xCoord);
			return;
		}
		if (board.canInteract()) {
			int square = board.touchToSquare((int) xCoord, (int) yCoord);
			if (board.selectedSquare == -1) {
				// A tap off the board, without a position or on an empty square falls back to the
				// tap gesture.
				if (square == -1 || !board.walker.hasPosition() || board.walker.getPosition().getPiece(square) == 0) {
					board.onShortTap(xCoord);
					return;
				}
				// With nothing selected, tapping a piece of the side not to move does nothing and
				// does not redraw.
				if (board.isMovablePiece(square)) {
					board.selectedSquare = square;
					board.dragTargetSquare = -1;
					board.updateLegalTargets(square);
					board.invalidate();
				}
			} else {
				board.dragTargetSquare = -1;
				// A tap off the board keeps the current selection and only redraws.
				if (square >= 0) {
					// A king followed by its own rook counts as a castling attempt instead of a
					// reselection, and tapping the selected square again also takes the else
					// branch, which ends in clearSelection.
					if (board.isMovablePiece(square) && !board.isCastlingMove(square) && board.selectedSquare != square) {
						board.selectedSquare = square;
						board.updateLegalTargets(square);
					} else {
						board.dragTargetSquare = square;
						int fromSquare = board.selectedSquare;
						if (fromSquare >= 0) {
							board.makeMove(fromSquare, square);
						}
						board.clearSelection();
					}
				}
				board.invalidate();
			}
		}
	}

	/**
	 * Splits the board at half of boardSize: a long tap left of the middle runs the longTapLeft
	 * gesture and one at or right of it runs longTapRight, so with boardSize 900 the split is at x
	 * = 450.
	 */
	public final void onLongTap(float xCoord) {
		if (walker.hasPosition()) {
			float middleX = boardSize / 2f;
			SharedPreferences pref = preferences;
			GestureAction action;
			if (xCoord < middleX) {
				action = GestureAction.values()[Integer.parseInt(pref.getString("longTapLeft", "5"))];
			} else {
				action = GestureAction.values()[Integer.parseInt(pref.getString("longTapRight", "6"))];
			}
			performGesture(action);
		}
	}

	/**
	 * Uses the same split as onLongTap with the shortTap preferences but without the hasPosition
	 * check; the navigating cases in performGesture check the walker themselves.
	 */
	public final void onShortTap(float xCoord) {
		float middleX = boardSize / 2f;
		SharedPreferences pref = preferences;
		GestureAction action;
		if (xCoord < middleX) {
			action = GestureAction.values()[Integer.parseInt(pref.getString("shortTapLeft", "2"))];
		} else {
			action = GestureAction.values()[Integer.parseInt(pref.getString("shortTapRight", "1"))];
		}
		performGesture(action);
	}

	/**
	 * Acts only while a BoardChangeListener is set and playMode is VIEW, switching on the action's
	 * ordinal. Each navigating case is skipped in GUESS_THE_MOVE, redraws and notifies the
	 * listener when it moves, and does nothing when its check on the walker fails.
	 */
	public final void performGesture(GestureAction action) {
		if (boardChangeListener.isPresent() && playMode == OpMode.VIEW) {
			// Step counter for the five-move jumps, whose loops stop early at either end of the
			// line but still redraw and notify.
			int i = 0;
			switch (action.ordinal()) {
				case 1: {
					// one move forward
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					clearSelection();
					if (walker.hasPosition() && walker.hasNext()) {
						// goForward animates the step, and animateMove notifies the listener.
						goForward();
						return;
					}
					break;
				}
				case 2: {
					// one move back
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					clearSelection();
					if (walker.hasPosition() && walker.hasPrevious()) {
						walker.back();
						invalidate();
						notifyBoardChanged();
						return;
					}
					break;
				}
				case 3:
				case 4:
				case 7:
				case 12:
				case 13: {
					// nothing to do on the board itself
					return;
				}
				case 5: {
					// back until the walker leaves the variation
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					if (walker.hasPosition() && walker.hasPrevious()) {
						walker.back();
						// Keeps stepping back while inside a variation, so the walker stops on the
						// first position outside it or at the start.
						while (walker.hasPrevious() && walker.isInVariation()) {
							walker.back();
						}
						invalidate();
						notifyBoardChanged();
						return;
					}
					break;
				}
				case 6: {
					// to the end
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					if (walker.hasPosition() && walker.hasNext()) {
						walker.goToEnd();
						invalidate();
						notifyBoardChanged();
						return;
					}
					break;
				}
				case 8: {
					// five moves forward
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					if (walker.hasPosition()) {
						while (i < 5 && walker.hasNext()) {
							walker.forward();
							i++;
						}
						invalidate();
						notifyBoardChanged();
						return;
					}
					break;
				}
				case 9: {
					// five moves back
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					if (walker.hasPosition()) {
						while (i < 5 && walker.hasPrevious()) {
							walker.back();
							i++;
						}
						invalidate();
						notifyBoardChanged();
						return;
					}
					break;
				}
				case 10: {
					// to the start
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					if (walker.hasPosition() && walker.hasPrevious()) {
						walker.goToStart();
						invalidate();
						notifyBoardChanged();
						return;
					}
					break;
				}
				case 11: {
					if (opMode == OpMode.GUESS_THE_MOVE) {
						break;
					}
					if (walker.hasPosition()) {
						walker.exitVariation();
						invalidate();
						notifyBoardChanged();
						return;
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Offers queen, rook, bishop and knight of the side to move in a list; PromotionPicker is the
	 * list's click listener and receives the from and to squares and the dialog.
	 */
	public final void showPromotionDialog(final int toPlay, final int fromSquare, final int toSquare) {

		final Context context = getContext();

		View pickerView = LayoutInflater.from(Board.this.context).inflate(R.layout.promotion_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(pickerView);
		ListView pickerContent = (ListView) pickerView.findViewById(R.id.pieceList);
		// queen, rook, bishop, knight
		ArrayList<Integer> items = new ArrayList<Integer>() {
			{
				// Type codes 5, 2, 4 and 3 are the queen, rook, bishop and knight in pieceResIds,
				// each passed to colorPiece with the side to play.
				add(LedColors.colorPiece(5, toPlay));
				add(LedColors.colorPiece(2, toPlay));
				add(LedColors.colorPiece(4, toPlay));
				add(LedColors.colorPiece(3, toPlay));
			}
		};
		PromotionListAdapter adapter = new PromotionListAdapter();
		adapter.items = items;
		adapter.context = getContext();
		pickerContent.setAdapter(adapter);

		final AlertDialog dialog = builder.create();
		OnItemClickListener clickListener = new PromotionPicker(this, fromSquare, toSquare, dialog);
		pickerContent.setOnItemClickListener(clickListener);


		// The window width is set after show(), converting 140 dp to pixels with rounding: at
		// density 2.0 that is (int) (280 + 0.5) = 280 px.
		dialog.show();

		// resize the dialog
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			if (layoutParams != null) {
				params.copyFrom(layoutParams);
				Resources resources = getContext().getResources();
				float px = 140;
				params.width = (int) (px * resources.getDisplayMetrics().density + 0.5f);
				window.setAttributes(params);
			}
		}
	}

	/**
	 * Returns the move between two squares in an Optional, or Optional.EMPTY. Apart from the king
	 * case below, a pair is accepted only if createMove builds a move and a move from
	 * getLegalMoves matches it through sameMove; the candidate carries the position before and the
	 * position after.
	 */
	public static Optional findLegalMove(ChessPosition pos, int from, int to, ChessData.Piece promotionPiece) {
		Optional move = Optional.EMPTY;
		// castling here
		if (pos.getPieceType(from) == ChessData.Piece.KING && pos.getPieceType(to) == ChessData.Piece.KING && pos.getPieceColor(from) != pos.getPieceColor(to)) {
			com.talviro.chess.pgn.ChessMove candidate = new com.talviro.chess.pgn.ChessMove(new com.talviro.chess.pgn.wrapper.ChessMove(), new char[] {}, 0,
					new ChessPosition(pos), new ChessPosition(pos));
			move = new Optional(candidate);
			return move;
		}

		// all other legal moves
		com.talviro.chess.pgn.wrapper.ChessMove pseudoLegalMove = pos.createMove(from, to, promotionPiece);
		if (pseudoLegalMove != null) {
			// newPosition, built from pos, receives the move and becomes the candidate's position
			// after.
			ChessPosition newPosition = new ChessPosition(pos);
			newPosition.doMove(pseudoLegalMove);
			com.talviro.chess.pgn.ChessMove candidate = new com.talviro.chess.pgn.ChessMove(pseudoLegalMove, new char[] {}, 0, new ChessPosition(pos),
					newPosition);
			ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> list = pos.getLegalMoves();
			for (com.talviro.chess.pgn.wrapper.ChessMove legalMove : list) {
				if (legalMove.sameMove(candidate.getMove())) {
					return new Optional(candidate);
				}
			}
		}

		return move;
	}

	/**
	 * Checks a from/to pair against the walker's current position and reports a found move to the
	 * BoardChangeListener; squares outside 0 to 63, a missing position or a position without legal
	 * moves produce no call.
	 */
	public final void makeMove(int fromSquare, int toSquare) {
		Optional move = Optional.EMPTY;

		if (walker.hasPosition() && fromSquare >= 0 && toSquare >= 0 && fromSquare < 64 && toSquare < 64) {
			ChessPosition pos = walker.getPosition();
			if (pos.getLegalMoves().size() > 0) {

				// A pawn reaching row 0 or 7 of the index divided by 8 needs a promotion choice,
				// as with toSquare 60 (60 / 8 = 7): only the queen promotion is tested for
				// legality before the dialog opens, and move stays empty so no listener call
				// happens here.
				int yTo = toSquare / 8;
				if (pos.getPieceType(fromSquare) == ChessData.Piece.PAWN && (yTo == 7 || yTo == 0)) {
					// promotion move: let the dialog decide the move
					if (findLegalMove(pos, fromSquare, toSquare, ChessData.Piece.QUEEN).isPresent()) {
						showPromotionDialog(pos.getToPlay(), fromSquare, toSquare);
					}
				} else {
					move = findLegalMove(pos, fromSquare, toSquare, ChessData.Piece.NONE);
				}
			}
		}

		// In PLAY_ENGINE mode a null move is not passed on to the listener.
		if (move.isPresent() && (playMode != OpMode.PLAY_ENGINE || !((ChessMove) move.get()).getMove().isNullMove())
				&& boardChangeListener.isPresent()) {
			boardChangeListener.get().onMoveMade((ChessMove) move.get());
		}
	}

	/**
	 * Advances the walker with playVariation and, when that was a single step from the previously
	 * current move and no drag is in progress, slides the moved piece over 250 ms;
	 * animationDuration is only passed to playVariation. The listener is notified on every path.
	 */
	public final void animateMove(ChessMove move, int animationDuration) {
		// Any running animation is ended before the walker moves on.
		if (isAnimating()) {
			animator.end();
		}

		if (move.isRoot()) {
			walker.playVariation(animationDuration);
			invalidate();
		} else {
			ChessMove current = walker.getCurrentMove();
			walker.playVariation(animationDuration);
			// Animation happens only when playVariation advanced exactly one move from the move
			// that was current before. Any other jump, and a drag, just redraws, plus a sound
			// after a drag.
			if (walker.getParentMove() != current || dragging) {
				invalidate();
				if (dragging) {
					boolean isCapture = move.isCapture();
					if (soundEnabled) {
						if (isCapture)
							SoundPlayer.play(getContext(), R.raw.capture);
						else
							SoundPlayer.play(getContext(), R.raw.move);
					}
				}
			} else {
				lastMoveWasCapture = move.isCapture();
				lastFromSquare = move.getFrom();
				lastToSquare = move.getTo();
				// The position before the move is copied and the moving piece is taken off its
				// start square, so onDraw shows the rest of the board while drawing that piece on
				// its own path.
				animPosition = new ChessPosition(move.getPositionBefore());
				animPiece = animPosition.getPiece(lastFromSquare);
				animPosition.setPiece(lastFromSquare, 0);
				if (animator != null) {
					animator.end();
					invalidate();
				}
				Point fromPoint = new Point(-1, -1);
				// The update listener is attached once, when the animator is created; on reuse,
				// resetting the float values runs it again from 0 to 1.
				if (animator == null) {
					animator = ValueAnimator.ofFloat(0f, 1f).setDuration(250);
					animator.setInterpolator(new AccelerateDecelerateInterpolator());
					animator.addUpdateListener(new AnimatorUpdateDispatcher(1, this));
				} else {
					animator.setFloatValues(0f, 1f);
				}
				suppressLastMove = false;
				animator.start();
			}
		}
		notifyBoardChanged();
	}

	/**
	 * Draws in layers, later ones on top: margins and frame, coordinate labels, side-to-move dot,
	 * square colours with the drop highlight, move indicators and coloured squares, hint,
	 * selection and pieces, then either the animated piece or the arrows, legal-move dots and
	 * dragged piece. While an animation runs, the coloured squares, arrows, dots and dragged piece
	 * are left out.
	 */
	@Override
	public final void onDraw(Canvas canvas) {

		// The margins are painted in the dark square colour and a 2 px frame in the light colour
		// around the squares.
		int size = Math.min(viewWidth, viewHeight);
		int xOffset = offsetX;
		int yOffset = offsetX;

		// draw borders
		// left
		canvas.drawRect(0, 0, xOffset, size, darkSquarePaint);
		// top
		canvas.drawRect(xOffset, 0, size, xOffset, darkSquarePaint);

		// right
		canvas.drawRect(size - xOffset, 0, size, size, darkSquarePaint);
		// bottom
		canvas.drawRect(xOffset, size - yOffset, size - xOffset, size, darkSquarePaint);

		// draw the board
		int border = 2;
		// left
		canvas.drawRect(xOffset - border, yOffset - border, xOffset, boardSize - yOffset + border, lightSquarePaint);
		// top
		canvas.drawRect(xOffset, yOffset - border, boardSize - xOffset + border, yOffset, lightSquarePaint);
		// right
		canvas.drawRect(boardSize - xOffset, yOffset - border, boardSize - xOffset + border, boardSize - yOffset + border, lightSquarePaint);
		// bottom
		canvas.drawRect(xOffset - border, boardSize - yOffset, boardSize - xOffset + border, boardSize - yOffset + border, lightSquarePaint);

		// draw the coordinates
		if (coordinatesMode > 0) {
			Typeface font = Typeface.defaultFromStyle(Typeface.BOLD);
			TextPaint textPaint = new TextPaint();
			textPaint.setTypeface(font);
			textPaint.setAntiAlias(true);
			// Label size scales with the square: squareSize 100 gives (int) 26.67 + 1 = 27.
			textPaint.setTextSize(new Double(squareSize / 3.75).intValue() + 1);
			textPaint.setColor(labelColor);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			for (int i = 0; i < 8; i++) {
				// The characters come from ASCII offsets, 97 being 'a' and 48 being '0', so with
				// flipped true and i = 0 this yields file 'a' at the left and rank '8' at the top.
				char file = (char) ((flipped ? i : 7 - i) + 97);
				char rank = (char) ((flipped ? 8 - i : i + 1) + 48);
				Rect bounds = new Rect();

				textPaint.getTextBounds(file + "", 0, 1, bounds);
				// Files are centred under each column in the bottom margin and ranks beside each
				// row in the left margin.
				canvas.drawText(file + "", offsetX + squareSize * i + squareSize / 2f - bounds.width() / 2f - 1, 8 * squareSize + offsetY + offsetX / 2f - (fm.ascent + fm.descent) / 2f + 1, textPaint);
				textPaint.getTextBounds("8" + rank, 0, 1, bounds);
				canvas.drawText(rank + "", offsetX / 2f - bounds.width() / 2f - 1, offsetY + i * squareSize + squareSize / 2f + fm.ascent / 2f + bounds.height(), textPaint);
			}
		}

		// Precedence: editor position, then the animation frame, then the drag position, then the
		// walker's current position, then an empty position.
		ChessPosition position;
		if (setupPosition != null)
			position = setupPosition;
		else if (isAnimating()) {
			position = new ChessPosition(animPosition);
		} else if (dragging) {
			position = new ChessPosition(dragPosition);
		} else if (walker.hasPosition()) {
			position = walker.getCurrentMove().getPositionAfter();
		} else {
			position = new ChessPosition();
		}

		// draw side to move marker
		if (coordinatesMode > 0 && showSideToMove) {
			int sideToMove = position.getToPlay();
			Paint outlinePaint = new Paint();
			outlinePaint.setColor(Color.argb(80, 50, 50, 50));
			outlinePaint.setStrokeWidth(2);
			outlinePaint.setStyle(Style.STROKE);
			outlinePaint.setAntiAlias(true);
			int circleColor = 0;
			int y = 0;
			// The dot sits in the left margin next to the player to move: White's is at the bottom
			// when flipped is true and at the top otherwise.
			if (sideToMove == 0) {
				circleColor = Color.WHITE;
				if (flipped) {
					y = squareSize * 8 + offsetX / 2 + offsetY - 2;
				} else {
					y = offsetX / 2 + 2;
				}
			} else {
				circleColor = Color.BLACK;
				if (flipped) {
					y = offsetX / 2 + 2;
				} else {
					y = squareSize * 8 + offsetX / 2 + offsetY - 2;
				}
			}
			Paint sideToMovePaint = new Paint();
			sideToMovePaint.setColor(circleColor);
			sideToMovePaint.setStyle(Style.FILL);
			sideToMovePaint.setAntiAlias(true);
			int x = offsetX / 2 + 2;
			// The grey outline is drawn first and the coloured dot over it, both with radius
			// squareSize / 9.
			drawDot(canvas, outlinePaint, x, y, squareSize);
			drawDot(canvas, sideToMovePaint, x, y, squareSize);
		}

		// fill the squares with color
		Point p;
		int x;
		int y;
		int square;
		// Here i is a screen index for squareOrigin, not a logical square; parity 0 is light, so
		// screen index 0 (x = 7, y = 0, parity 1), the top-right square, is dark.
		for (int i = 0; i < 64; i++) {
			p = squareOrigin(i);
			x = 7 - i % 8;
			y = i / 8;
			int parity = (x + y) % 2;
			// default color background
			if (parity == 0) {
				canvas.drawRect(p.x, p.y, p.x + squareSize, p.y + squareSize, lightSquarePaint);
			} else {
				canvas.drawRect(p.x, p.y, p.x + squareSize, p.y + squareSize, darkSquarePaint);
			}
			// highlight for drop target
			if (dragging) {
				// The highlighted square is the one under the centre of the dragged bitmap, which
				// is drawn at dragPoint minus dragOrigin.
				x = (dragPoint.x - dragOrigin.x) + squareSize / 2;
				y = (dragPoint.y - dragOrigin.y) + squareSize / 2;
				square = pixelToSquare(x, y);
				if (square == i) {
					canvas.drawRect(p.x, p.y, p.x + squareSize, p.y + squareSize, highlightPaint);
				}
			}
		}

		// last move marker for board indicator mode
		if ((animator == null || !animator.isRunning()) && moveIndicatorMode == 3) {
			// Filled last-move squares are hidden while a square is selected, as well as during an
			// animation.
			if (walker.hasPosition() && !walker.getCurrentMove().isRoot() && selectedSquare == -1) {
				fillSquare(canvas, squareToPoint(walker.getCurrentMove().getFrom()), lastMovePaint);
				fillSquare(canvas, squareToPoint(walker.getCurrentMove().getTo()), lastMovePaint);
			}
		}

		if (!isAnimating()) { // no colored squares during animations
			// add colored squares
			if (walker.hasPosition()) {
				// The current move's coloured squares are merged with extraArrows, and each is
				// filled in its colour at alpha 0x96.
				HashSet<SquareLed> arrows = walker.getCurrentMove().getColoredSquares();
				arrows.addAll(extraArrows);
				Iterator itr = arrows.iterator();
				while (itr.hasNext()) {
					SquareLed arrow = (SquareLed) itr.next();
					Point origin = squareToPoint(arrow.square);
					BoardColor color = arrow.color;
					Paint paint = new Paint();
					paint.setColor(color.toArgb());
					paint.setAlpha(0x96);
					fillSquare(canvas, origin, paint);
				}
			}

			// square corners marker for board indicator mode
			if (moveIndicatorMode == 1) {
				if (walker.hasPosition() && !walker.getCurrentMove().isRoot() && selectedSquare == -1) {
					drawCornerBrackets(canvas, squareToPoint(walker.getCurrentMove().getFrom()), selectionPaint, borderPaint);
					drawCornerBrackets(canvas, squareToPoint(walker.getCurrentMove().getTo()), selectionPaint, borderPaint);
				}
			}
		}

		// Screen index i is turned into logical square 63 - i when flipped, the numbering used by
		// hintSquare, selectedSquare, dragTargetSquare and the position.
		for (int i = 0; i < 64; i++) {
			p = squareOrigin(i);
			square = i;
			if (flipped) {
				square = 63 - i;
			}

			if (square == hintSquare) {
				fillSquare(canvas, p, hintPaint);
			}

			if (square == selectedSquare || square == dragTargetSquare) {
				drawCornerBrackets(canvas, p, selectionPaint, borderPaint);
			}

			// draw the pieces
			int piece = position.getPiece(square);
			// The pieceOffset added here and the squareSize subtracted in drawPieceBitmap cancel
			// out, so the bitmap's top-left corner is on the square's top-left corner.
			drawPieceBitmap(canvas, piece, p.x, p.y + pieceOffset);
		}

		if (isAnimating()) {
			Point from = squareToPoint(lastFromSquare);
			Point to = squareToPoint(lastToSquare);
			from.x += 0;
			from.y += +pieceOffset;
			to.x += 0;
			to.y += pieceOffset;
			// Linear interpolation: halfway through, from (0, 700) to (0, 500) the piece is at y =
			// 600, and the pieceOffset added to both ends is removed again in drawPieceBitmap.
			Point piecePoint = new Point((int) (from.x + (to.x - from.x) * animProgress), (int) (from.y + (to.y - from.y) * animProgress));
			drawPieceBitmap(canvas, animPiece, piecePoint.x, piecePoint.y);
		} else {
			// draw last move arrow for arrow indicator mode
			if (moveIndicatorMode == 0 && walker.hasPosition() && !walker.getCurrentMove().isRoot()) {
				int fromSquare = walker.getCurrentMove().getFrom();
				int toSquare = walker.getCurrentMove().getTo();
				drawSquareArrow(canvas, fromSquare, toSquare, lastMovePaint);
			}

			// draw arrows of the current move
			if (walker.hasPosition()) {
				// Arrows stored on the current move are drawn in their own colour at alpha 175.
				HashSet<ArrowSpec> arrows = walker.getCurrentMove().getArrows();
				for (ArrowSpec arrow : arrows) {
					int fromSquare = arrow.from;
					int toSquare = arrow.to;
					int basicColor = arrow.color.toArgb();
					Paint arrowPaint = new Paint();
					arrowPaint.setColor(basicColor);
					arrowPaint.setStyle(Style.FILL);
					arrowPaint.setStrokeWidth(2);
					arrowPaint.setAntiAlias(true);
					arrowPaint.setAlpha(175);
					drawSquareArrow(canvas, fromSquare, toSquare, arrowPaint);
				}
			}

			// engine arrows
			boolean drawExtra = playMode != OpMode.PLAY_ENGINE && opMode != OpMode.GUESS_THE_MOVE;
			if (drawExtra) {
				Iterator itr = engineArrows.iterator();
				while (itr.hasNext()) {
					ArrowSpec arrow = (ArrowSpec) itr.next();
					Paint arrowPaint = new Paint(variationArrowPaint);
					arrowPaint.setColor(arrow.color.toArgb());
					drawSquareArrow(canvas, arrow.from, arrow.to, arrowPaint);
				}
			}

			// draw variations
			if (walker.hasPosition() && opMode != OpMode.GUESS_THE_MOVE && playMode != OpMode.PLAY_ENGINE) {
				// Variation arrows appear only when at least two continuations exist and no engine
				// arrows are shown.
				boolean showVariations = arrowsForVariations && engineArrows.isEmpty();
				if (showVariations) {
					ArrayList<ChessMove> moves = walker.getNextMoves();
					if (moves.size() > 1) {

						ChessMove trunk = moves.get(0);
						// draw the final variation first so it will be in
						// the background
						ListIterator<ChessMove> itr = moves.listIterator(moves.size());
						while (itr.hasPrevious()) {
							ChessMove move = itr.previous();

							if (!move.isRoot()) {
								// moves.get(0) is the trunk: a move differing from it in ply or
								// variation level gets the variation colour, while the trunk gets
								// the main colour, or the mistake or blunder colour plus a marker
								// when showMoveMarkers is on.
								if (move.getPly() != trunk.getPly() || move.getVariationLevel() != trunk.getVariationLevel()) {
									drawSquareArrow(canvas, move.getFrom(), move.getTo(), variationArrowPaint);
								} else if (showMoveMarkers) {
									Point coords = squareToPoint(move.getTo());
									if (move.isMistake()) {
										int fromSquare = move.getFrom();
										int toSquare = move.getTo();
										drawSquareArrow(canvas, fromSquare, toSquare, mistakePaint);
										drawMoveMarker(canvas, MoveMarkers.Marker.MISTAKE, coords);
									} else if (move.isBlunder()) {
										int fromSquare = move.getFrom();
										int toSquare = move.getTo();
										drawSquareArrow(canvas, fromSquare, toSquare, blunderPaint);
										drawMoveMarker(canvas, MoveMarkers.Marker.BLUNDER, coords);
									} else {
										int fromSquare = move.getFrom();
										int toSquare = move.getTo();
										drawSquareArrow(canvas, fromSquare, toSquare, mainArrowPaint);
									}
								} else {
									int fromSquare = move.getFrom();
									int toSquare = move.getTo();
									drawSquareArrow(canvas, fromSquare, toSquare, mainArrowPaint);
								}
							}
						}
					}
				}
			}

			// draw legal moves
			if ((dragging || selectedSquare != -1) && showMoveTargets) {
				// Captures get captureMarkPaint and other moves legalMovePaint, each as a dot of
				// radius squareSize / 10 at the centre of the destination square.
				ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> legalMoves = new ArrayList<>(legalMovesFromSelected);
				for (com.talviro.chess.pgn.wrapper.ChessMove move : legalMoves) {
					p = squareToPoint(move.getToSquare());
					if (move.capturesPiece()) {
						canvas.drawCircle(p.x + squareSize / 2f, p.y + squareSize / 2f, squareSize / 10f, captureMarkPaint);
					} else {
						canvas.drawCircle(p.x + squareSize / 2f, p.y + squareSize / 2f, squareSize / 10f, legalMovePaint);
					}
				}
			}

			// draw the dragged piece
			if (dragging && dragPoint.x != -1 && dragPoint.y != -1) {
				x = dragPoint.x;
				y = dragPoint.y;
				// The bitmap is looked up by dragPiece; a piece code without a bitmap draws
				// nothing.
				if (pieceBitmaps.isPresent() && x >= 0 && y >= 0) {
					Bitmap bitmap = (Bitmap) pieceBitmaps.get().bitmaps.get(dragPiece);
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, x - dragOrigin.x, y - dragOrigin.y, bitmapPaint);
					}
				}
			}
		}
	}

	/**
	 * Builds the arrow lying along the x axis and centred on the origin, then rotates and moves it
	 * so it runs from one square centre to the other. Because length / xDiv * squareSize / 2
	 * equals length / 2, the tail circle sits at -length / 2 and the head tip at length / 2 -
	 * squareSize / 6. With squareSize 60 and length 120, the circle is at x = -60 with radius 6,
	 * and the head points are at x = 30, 26, 50, 26, 30 and y = 4, 12, 0, -12, -4.
	 */
	public static void drawArrow(Canvas canvas, Paint paint, Point from, Point to, final int squareSize) {
		Path path = new Path();

		double dX = to.x - from.x;
		double dY = to.y - from.y;
		// length holds the distance between the two square centres. The arrow is built lying along
		// the x axis and centred on the origin.
		double length = Math.sqrt(dX * dX + dY * dY);

		double yMult = squareSize / (float) 14;
		double xDiv = squareSize;

		// start at beginning of arrow
		int circleRadius = new Double(-squareSize / 2.0 * (length / xDiv)).intValue();
		path.addCircle(circleRadius, 0, squareSize / 10f, Path.Direction.CW);

		// top line
		path.lineTo(new Double((length / xDiv) * (squareSize / 2.0) - (squareSize / 2.0)).intValue(), new Double(yMult * 1).intValue());
		path.lineTo(new Double((length / xDiv) * (squareSize / 2.0) - (squareSize / 1.8)).intValue(), new Double(yMult * 3).intValue());

		// middle
		path.lineTo(new Double((length / xDiv) * (squareSize / 2.0) - (squareSize / 6.0)).intValue(), 0);

		// bottom line
		path.lineTo(new Double((length / xDiv) * (squareSize / 2.0) - (squareSize / 1.8)).intValue(), new Double(yMult * -3).intValue());
		path.lineTo(new Double((length / xDiv) * (squareSize / 2.0) - (squareSize / 2.0)).intValue(), new Double(yMult * -1).intValue());

		path.close();

		Point arrowMidpoint = new Point((int) ((from.x + to.x) / 2.0), (int) ((from.y + to.y) / 2.0));
		// The angle is atan2 in degrees; rotating about the midpoint and then translating to it
		// lays the path's x axis on the line between the two centres.
		float degrees = new Double(Math.atan2(to.y - from.y, to.x - from.x) * 180 / Math.PI).floatValue();
		// Each save has a matching restore, so the canvas transform is unchanged after the call.
		canvas.save();
		canvas.rotate(degrees, arrowMidpoint.x, arrowMidpoint.y);

		canvas.save();
		canvas.translate(arrowMidpoint.x, arrowMidpoint.y);
		canvas.drawPath(path, paint);
		canvas.restore();
		canvas.restore();
	}

	/**
	 * Joins the centres of two logical squares, first with arrowOutlinePaint and then with the
	 * given paint on top.
	 */
	public final void drawSquareArrow(Canvas canvas, int fromSquare, int toSquare, Paint arrowPaint) {
		Point fromOrigin = squareToPoint(fromSquare);
		Point toOrigin = squareToPoint(toSquare);
		Point fromCenter = new Point(fromOrigin.x + squareSize / 2, fromOrigin.y + squareSize / 2);
		Point toCenter = new Point(toOrigin.x + squareSize / 2, toOrigin.y + squareSize / 2);
		drawArrow(canvas, arrowOutlinePaint, fromCenter, toCenter, squareSize);
		drawArrow(canvas, arrowPaint, fromCenter, toCenter, squareSize);
	}

	/**
	 * Fills a circle of radius size / 9 centred on (x, y).
	 */
	public static void drawDot(Canvas canvas, Paint paint, int x, int y, int size) {
		Path path = new Path();
		float radius = size / 9.0f;
		path.addCircle(x, y, radius, Path.Direction.CW);
		path.close();
		canvas.save();
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	/**
	 * Draws an L-shaped bracket in each corner of a square: eight rectangles in outerPaint, then
	 * the same shapes inset by 1 px and 2 px thinner in innerPaint. With squareSize 90 the arms
	 * are 20 px long and 6 px thick, and the inner ones 18 by 4; at squareSize 40 or less
	 * strokeWidth is at most 2, so the inner strokes have no width.
	 */
	public final void drawCornerBrackets(Canvas canvas, Point p, Paint outerPaint, Paint innerPaint) {
		int border = (int) (squareSize / 4.5d);
		int strokeWidth = border / 3;
		int xOffset = p.x;
		int yOffset = p.y;
		Rect[] firstSet = new Rect[] { new Rect(xOffset, yOffset, xOffset + border, yOffset + strokeWidth), new Rect(xOffset, yOffset, xOffset + strokeWidth, yOffset + border),
				new Rect(xOffset, yOffset + squareSize - strokeWidth, xOffset + border, yOffset + squareSize),
				new Rect(xOffset, yOffset + squareSize - border, xOffset + strokeWidth, yOffset + squareSize),
				new Rect(xOffset + squareSize - border, yOffset, xOffset + squareSize, yOffset + strokeWidth),
				new Rect(xOffset + squareSize - strokeWidth, yOffset, xOffset + squareSize, yOffset + border),
				new Rect(xOffset + squareSize - border, yOffset + squareSize - strokeWidth, xOffset + squareSize, yOffset + squareSize),
				new Rect(xOffset + squareSize - strokeWidth, yOffset + squareSize - border, xOffset + squareSize, yOffset + squareSize) };

		Rect[] secondSet = new Rect[] { new Rect(xOffset + 1, yOffset + 1, xOffset + 1 + border - 2, yOffset + 1 + strokeWidth - 2),
				new Rect(xOffset + 1, yOffset + 1, xOffset + 1 + strokeWidth - 2, yOffset + 1 + border - 2),
				new Rect(xOffset + 1, yOffset - 1 + squareSize - (strokeWidth - 2), xOffset + 1 + border - 2, yOffset - 1 + squareSize),
				new Rect(xOffset + 1, yOffset - 1 + squareSize - (border - 2), xOffset + 1 + strokeWidth - 2, yOffset - 1 + squareSize),
				new Rect(xOffset - 1 + squareSize - (border - 2), yOffset + 1, xOffset - 1 + squareSize, yOffset + 1 + strokeWidth - 2),
				new Rect(xOffset - 1 + squareSize - (strokeWidth - 2), yOffset + 1, xOffset - 1 + squareSize, yOffset + 1 + border - 2),
				new Rect(xOffset - 1 + squareSize - (border - 2), yOffset - 1 + squareSize - (strokeWidth - 2), xOffset - 1 + squareSize, yOffset - 1 + squareSize),
				new Rect(xOffset - 1 + squareSize - (strokeWidth - 2), yOffset - 1 + squareSize - border, xOffset - 1 + squareSize, yOffset - 1 + squareSize) };
		for (Rect border_ : firstSet) {
			canvas.drawRect(border_, outerPaint);
		}
		for (Rect border_ : secondSet) {
			canvas.drawRect(border_, innerPaint);
		}
	}

	public final void fillSquare(Canvas canvas, Point p, Paint paint) {
		canvas.drawRect(p.x, p.y, p.x + squareSize, p.y + squareSize, paint);
	}

	/**
	 * Sizes the view as a square: the smaller measured side scaled by the percentage for the
	 * current orientation. For example 1000 px in portrait with boardSizePortrait 90 gives 900,
	 * for which computeBoardSize lays out the squares.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// measuredSize holds the scaled size, so with a percentage below 100 this test passes on
		// every pass, and the viewWidth test below keeps the layout from being recomputed for an
		// unchanged size.
		if (w != measuredSize) {
			// loaded board display width (percent)
			int dimension;
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				dimension = w * boardSizePercentPortrait / 100;
			} else {
				dimension = w * boardSizePercent / 100;
			}
			if (viewWidth != dimension) {
				viewWidth = dimension;
				viewHeight = dimension;
				boardSize = computeBoardSize(dimension, dimension);
				measuredSize = dimension;
				Log.d("Board", "setting measured dimension to: " + measuredSize + ", " + measuredSize);
			}
		}

		setMeasuredDimension(measuredSize, measuredSize);
	}

	public int getPlayerColor() {
		return playerColor;
	}

	/**
	 * Clears the keyboard focus of any virtual square whose id is not Integer.MIN_VALUE, then
	 * passes a gained focus to the helper.
	 */
	@Override
	public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		AccessibilityHelper helper = touchHelper;
		int focusedId = helper.getKeyboardFocusedVirtualViewId();
		if (focusedId != Integer.MIN_VALUE) {
			helper.clearKeyboardFocusForVirtualView(focusedId);
		}
		if (gainFocus) {
			// Notify that focus received.
			helper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		}
	}

	/**
	 * yStart is expected to include one squareSize of offset, which is removed before drawing;
	 * negative coordinates or a piece code without a bitmap draw nothing.
	 */
	public final void drawPieceBitmap(Canvas c, int piece, final int xStart, final int yStart) {
		if (!pieceBitmaps.isPresent() || xStart < 0 || yStart < 0)
			return;
		Bitmap bitmap = (Bitmap) pieceBitmaps.get().bitmaps.get(piece);
		if (bitmap == null)
			return;
		c.drawBitmap(bitmap, xStart, yStart - squareSize, bitmapPaint);
	}

	/**
	 * Centres the marker on the square, and the squareSize added to markerY is removed again when
	 * drawing; with squareSize 100 and a 40 px marker the offset is 50 - 20 = 30 on both axes.
	 */
	public final void drawMoveMarker(Canvas c, MoveMarkers.Marker marker, Point coords) {
		if (!markerBitmaps.isPresent() || squareSize <= 0) {
			return;
		}

		MoveMarkers markers = markerBitmaps.get();

		int markerX = (int) (coords.x + squareSize / 2 - markers.markerSize / 2.0f);
		int markerY = (int) (coords.y + squareSize + squareSize / 2 - markers.markerSize / 2.0f);
		if (markerX < 0 || markerY < 0)
			return;
		Bitmap markerBitmap = (Bitmap) markers.markerBitmaps.get(marker);
		if (markerBitmap == null)
			return;

		c.drawBitmap(markerBitmap, markerX, markerY - squareSize, bitmapPaint);
	}

	public final Point squareOrigin(int square) {
		// screen position of a square, ignoring the flip
		int x = 7 - square % 8;
		int y = square / 8;
		x = x * squareSize + offsetX;
		y = y * squareSize + offsetY;
		return new Point(x, y);
	}

	public void setOpMode(OpMode newValue) {
		opMode = newValue;
	}

	public void setPlayerColor(int playerColor) {
		this.playerColor = playerColor;
	}

	public void setMoveIndicator(MoveIndicator indicator) {
		moveIndicatorMode = indicator.ordinal();
	}

	public void setDisplaySideToMove(boolean isEnabled) {
		showSideToMove = isEnabled;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show on the next draw.
	 */
	public void setEngineArrows(List<Object> arrows) {
		engineArrows = arrows;
	}

	/**
	 * Stores the inverse of the argument, so setFlipped(false) leaves flipped true, the
	 * orientation with files a to h from left to right.
	 */
	public void setFlipped(boolean isFlipped) {
		flipped = !isFlipped;
	}

	/**
	 * Recomputes the layout at once from the current width and height; before layout both are 0,
	 * so squareSize stays as it was and the offsets become 0.
	 */
	public void setShowCoordinates(int coordType) {
		coordinatesMode = coordType;
		boardSize = computeBoardSize(getWidth(), getHeight());
	}

	public void setPositionChangeListener(PositionChangeListener listener) {
		positionChangeListener = listener;
	}

	public void setPlayMode(OpMode newMode) {
		playMode = newMode;
	}

	/**
	 * If building the copy throws IllegalArgumentException, the editor starts from an empty
	 * position and a message shows the rejected FEN.
	 */
	public void setSetupPosition(ChessPosition position) {
		try {
			setupPosition = new ChessPosition(position);
		} catch (IllegalArgumentException e) {
			setupPosition = new ChessPosition();
			UriUtils.showMessage(getActivity(), new SpannableString("Invalid position: ".concat(position.getFen())));
		}
	}

	public void setSetupPiece(int piece) {
		setupPiece = piece;
	}

	public void setHint(int index) {
		hintSquare = index;
	}

	/**
	 * Rescales the swipe thresholds for the new mode before storing it.
	 */
	public void setColorMode(ColorMode colorMode) {
		updateMarkerSizes(colorMode);
		this.colorMode = colorMode;
	}

	/**
	 * Sets the swipe thresholds from the square size: with squareSize 100, OFF gives 100 and 350,
	 * and any other mode 50 and 66.
	 */
	public final void updateMarkerSizes(ColorMode colorMode) {
		if (colorMode == ColorMode.OFF) {
			swipeListener.incompleteThreshold = squareSize;
			swipeListener.swipeThreshold = (int) (squareSize * 3.5);
			return;
		}
		swipeListener.incompleteThreshold = squareSize / 2;
		swipeListener.swipeThreshold = (squareSize * 2) / 3;
	}

	public final void goForward() {
		if (walker.hasPosition() && walker.hasNext())
			animateMove(walker.getNextMove(), 0);
	}

	/**
	 * Afterwards onDraw shows no selection brackets or legal-move dots.
	 */
	public final void clearSelection() {
		selectedSquare = -1;
		dragTargetSquare = -1;
		legalMovesFromSelected = new ArrayList<>();
	}

	/**
	 * Keeps the current position's legal moves that start on square; without a position the
	 * previous list stays.
	 */
	public final void updateLegalTargets(int square) {
		if (walker.hasPosition()) {
			ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> moves = walker.getPosition().getLegalMoves();
			ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> result = new ArrayList<com.talviro.chess.pgn.wrapper.ChessMove>();
			for (com.talviro.chess.pgn.wrapper.ChessMove move : moves) {
				if (move.getFromSquare() == square) {
					result.add(move);
				}
			}
			legalMovesFromSelected = result;
		}
	}

	public void setAcceptMoveEntry(boolean acceptEntry) {
		this.acceptMoveEntry = acceptEntry;
	}

	public void setBoardChangeListener(BoardChangeListener listener) {
		boardChangeListener = new Optional<>(listener);
	}

	/**
	 * True when the square's piece colour equals the side to play, 0 or 1.
	 */
	public final boolean isMovablePiece(int square) {
		if (!walker.hasPosition())
			return false;

		ChessPosition pos = walker.getPosition();
		int turn = pos.getToPlay();
		if ((turn == 0 && pos.getPieceColor(square) == 0) || (turn == 1 && pos.getPieceColor(square) == 1))
			return true;
		return false;
	}

	/**
	 * True when the selected square holds a king and square holds a rook of the same colour, which
	 * onTap treats as a move instead of a new selection.
	 */
	public final boolean isCastlingMove(int square) {
		if (!walker.hasPosition())
			return false;

		ChessPosition pos = walker.getPosition();
		if (pos.getPieceColor(selectedSquare) == pos.getPieceColor(square) && pos.getPieceType(selectedSquare) == ChessData.Piece.KING && pos.getPieceType(square) == ChessData.Piece.ROOK) {
			return true;
		}
		return false;
	}

	/**
	 * Selection is allowed in EDIT and GUESS_THE_MOVE, or in PLAY_ENGINE when it is the human's
	 * turn and move entry is accepted.
	 */
	public final boolean canInteract() {
		if ((playMode == OpMode.PLAY_ENGINE && walker.hasPosition() && (walker.getPosition().getToPlay() == playerColor) && acceptMoveEntry)
				|| opMode == OpMode.EDIT || opMode == OpMode.GUESS_THE_MOVE) {
			return true;
		}
		return false;
	}

	/**
	 * Tells the listener the move list changed; nothing is sent without a listener or a position.
	 */
	public final void notifyBoardChanged() {
		if (boardChangeListener.isPresent() && walker.hasPosition()) {
			BoardChangeListener listener = boardChangeListener.get();
			walker.getCurrentMove();
			listener.onMoveListUpdated();
		}
	}

	/**
	 * Toggles the chosen piece on a square: placing the same piece again empties it with code 0,
	 * and any other piece replaces what was there. The editor fragment then receives the updated
	 * position and legality indicator, and a listener of another type makes the cast throw
	 * ClassCastException.
	 */
	public final void placeSetupPiece(int square) {
		if (square >= 0 && setupPosition != null) {
			if (setupPosition.getPiece(square) == setupPiece) {
				setupPosition.setPiece(square, 0);
			} else {
				setupPosition.setPiece(square, setupPiece);
			}

			if (positionChangeListener != null) {
				PositionEditorFragment fragment = (PositionEditorFragment) positionChangeListener;
				fragment.updateLegalityIndicator(setupPosition);
				fragment.position = setupPosition;
			}

			invalidate();
		}
	}

}
