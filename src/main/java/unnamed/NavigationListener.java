/*
 * Handles taps on the bottom navigation bar by moving the game's board walker and then refreshing
 * the fragment.
 */
package unnamed;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.HomeFragment;

/** The play screen's bottom navigation: one move back or forward in the game. */
public final class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final HomeFragment fragment;

    public NavigationListener(int kind, HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        BoardWalker walker = fragment.gameState.getBoardWalker();
        if (item.getItemId() == R.id.go_back) {
            // The can-go checks make taps at the start or end of the game harmless; the screen is
            // refreshed either way.
            if (walker.canGoBack()) {
                walker.goBack();
            }
        } else if (item.getItemId() == R.id.go_forward) {
            if (walker.canGoForward()) {
                walker.goForward();
            }
        }
        fragment.onMoveListUpdated();
        fragment.refreshNavigation();
        // Returning false keeps the tapped item from showing as selected, so the bar acts as two
        // plain buttons.
        return false;
    }
}
