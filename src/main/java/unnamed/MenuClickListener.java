/*
 * Click handler for home-screen buttons; action selects the behaviour. Action 0 finds the
 * nav_review item in MainActivity's navigation menu and passes it, with the nav controller, to
 * ExportFile.navigate. Any other value starts a new game: it flags and resets the e-board
 * controller if one exists, then shows the new-game dialog.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.HomeFragment;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

public final class MenuClickListener implements View.OnClickListener{
    public final int action;
    public final HomeFragment fragment;

    public MenuClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        switch (action) {
            case 0: {
                // The cast has no null check, so action 0 needs the fragment attached to a
                // MainActivity.
                MainActivity mainActivity = (MainActivity) fragment.getActivity();

                Menu menu = mainActivity.navigationView.getMenu();
                MenuItem menuItem = menu.findItem(R.id.nav_review);

                // If the menu has no review item, the click does nothing.
                if (menuItem != null) {
                    ExportFile.navigate(menuItem, mainActivity.navController);
                }
                break;
            }
            default: {
                AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();

                // When the fragment is detached, getActivity returns null and nothing happens.
                if (activity != null) {
                    EBoardController controller = fragment.eBoardController;

                    if (controller != null) {
                        // The flag is set before resetBoard, so the reset runs with a new game
                        // already requested.
                        controller.newGameRequested = true;
                        controller.resetBoard();
                    }

                    NewGameDialogFragment dialogFragment = new NewGameDialogFragment();
                    // The dialog is shown under the tag "fragment_new_game".
                    dialogFragment.show(activity.getSupportFragmentManager(), "fragment_new_game");
                }

                break;
            }
        }
    }
}
