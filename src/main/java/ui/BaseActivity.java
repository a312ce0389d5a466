package ui;

import android.app.Activity;

// The app's base screen.
public class BaseActivity extends Activity {
}
