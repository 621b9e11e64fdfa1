package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** AppCompatActivity under the name the app's files use as a base class and type. */
public class BaseActivity extends AppCompatActivity {
}
