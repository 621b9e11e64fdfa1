/*
 * A ListAdapter shows one piece view per entry of items, inflating promotion_list_item and setting
 * the entry on its PieceSurfaceView. The observer methods are empty, so the list is never told
 * when items changes. Each position is its own view type, so a recycled view only comes back to
 * the position it was built for.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.talviro.chess.view.PieceSurfaceView;
import com.talviro.chessdojo.R;

import java.util.List;

/**
 * Adapter for pieces list.
 */
public final class PromotionListAdapter implements ListAdapter {
	public List<Integer> items;
	public Context context;
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry stored in items.
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer entry = items.get(position);
		// The piece is set only on first inflation; recycled views keep theirs, which works
		// because each position has its own view type.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.promotion_list_item, null);
			PieceSurfaceView pieceView = convertView.findViewById(R.id.pieceItem);
			pieceView.setPiece(entry);
			pieceView.setBorder(false);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per item; for example, four items give types 0 to 3.
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when items has no entries.
		return false;
	}

}
