package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat activity that the app's screens extend.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
