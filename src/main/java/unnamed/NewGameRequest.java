/*
 * An immutable record of the new game settings, plus a helper that restores the last opponent from
 * the default preferences.
 */
package unnamed;

import android.content.Context;

import com.talviro.chess.gameplay.Personality;
import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.gameplay.TimeControl;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chessdojo.R;

/** What the new game dialog asks for: start position, colour, clock, opponent and ratings. */
public final class NewGameRequest {
    /**
     * All fields are set only in the constructor and never change.
     */
    public final ChessPosition startPosition;
    public final PlayerColor playerColor;
    public final TimeControl timeControl;
    public final Personality personality;
    public final RatingModel rating;
    public final int engineRating;

    /** The opponent of the last game started ("personalityName", "personalityUci"), else the first one. */
    public static Personality lastPersonality(Context context) {
        // Each key falls back to the first entry of its own array on its own, so a saved name with
        // no saved UCI value gets the first UCI value.
        android.content.SharedPreferences preferences = PreferencesHelper.defaultPreferences(context);
        return new Personality(
                preferences.getString("personalityName", context.getResources().getStringArray(R.array.personality_names)[0]),
                preferences.getString("personalityUci", context.getResources().getStringArray(R.array.personality_uci)[0]));
    }

    public NewGameRequest(ChessPosition startPosition, PlayerColor playerColor, TimeControl timeControl,
            Personality personality, RatingModel rating, int engineRating) {
        this.startPosition = startPosition;
        this.playerColor = playerColor;
        this.timeControl = timeControl;
        this.personality = personality;
        this.rating = rating;
        this.engineRating = engineRating;
    }
}
