/*
 * Feeds a ListView with opening book rows. Each row shows a move's notation in a figurine font and
 * its rating rounded to a whole number. The row whose notation matches the game's next move gets a
 * blue tint. The font is loaded once in the constructor and reused for every row that getView
 * fills.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talviro.chess.pgn.ChessMove;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the opening book list: the move and its weight. The game's next move is highlighted.
 */
public final class OpeningMoveAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<OpeningMove> moves;
    public final ChessMove nextMove;
    public final Typeface typeface;

    public OpeningMoveAdapter(Context context, ArrayList<OpeningMove> moves, ChessMove nextMove) {
        this.context = context;
        this.moves = moves;
        this.nextMove = nextMove;
        // Loading the typeface here, once per adapter, keeps getView from reading the font asset
        // for each row.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "FigurineRegular.ttf");
    }

    @Override
    public int getCount() {
        return moves.size();
    }

    @Override
    public Object getItem(int position) {
        return moves.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays tied to a move only while the list is left
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, otherwise inflates the platform two-line item.
        // Its text1 takes the move and its text2 takes the rating.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        OpeningMove openingMove = moves.get(position);
        TextView move = row.findViewById(android.R.id.text1);
        move.setTypeface(typeface);
        move.setText(openingMove.move.getNotation());
        TextView rating = row.findViewById(android.R.id.text2);
        // "%.0f" rounds, so 37.6 shows as 38; Locale.US keeps the digits ASCII on every device.
        rating.setText(String.format(Locale.US, "%.0f", openingMove.rating));
        // Matching is by notation rather than by object, so a book move and the game's move count
        // as the same when their SAN agrees. A null nextMove highlights nothing.
        boolean next = nextMove != null && nextMove.getNotation().equals(openingMove.move.getNotation());
        // Every row sets its background either way, so a recycled view never keeps the tint of the
        // row it showed before.
        row.setBackgroundColor(next ? 0x602196F3 : Color.TRANSPARENT);
        return row;
    }
}
