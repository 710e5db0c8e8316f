// Stand-in for androidx.appcompat's AppCompatActivity: a framework Activity whose support action
// bar is the framework one.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Makes the toolbar the window's action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Wraps the framework action bar, or gives null when the window has none.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // Wraps anew on each call; AppCompat returns the same action bar object each time.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
