package unnamed;

import android.content.DialogInterface;

import com.talviro.chess.gameplay.Result;
import com.talviro.chessdojo.ui.home.HomeFragment;

/** The player accepts the engine's resignation offer: the game ends as a loss. */
public final class DialogAcceptListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    public DialogAcceptListener(HomeFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.endGame(Result.LOSS);
    }
}
