// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: a platform
// Activity whose support fragment manager wraps the platform's.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
