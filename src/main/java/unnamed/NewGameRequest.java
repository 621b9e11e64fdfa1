package unnamed;

import com.talviro.chess.gameplay.Personality;
import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.gameplay.TimeControl;
import com.talviro.chess.pgn.wrapper.ChessPosition;

/** What the new game dialog asks for: start position, colour, clock, opponent and ratings. */
public final class NewGameRequest {
    public final ChessPosition startPosition;
    public final PlayerColor playerColor;
    public final TimeControl timeControl;
    public final Personality personality;
    public final RatingModel rating;
    public final int engineRating;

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
