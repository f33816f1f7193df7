// Stand-in for the FDSdk fraud-detection library's fraudect.sdk.global.FDSdk: calls are logged,
// nothing more.
package fraudect.sdk.global;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Each method only writes a logcat line under the FDSdk tag, and the shared instance keeps no
 * state.
 */
public class FDSdk {

    private static final String TAG = "FDSdk";
    private static final FDSdk INSTANCE = new FDSdk();

    public static FDSdk getInstance() {
        return INSTANCE;
    }

    public void setTrackerType(Context context, TrackerType trackerType) {
        Log.i(TAG, "setTrackerType " + trackerType);
    }

    public void init(Context context) {
        Log.i(TAG, "init");
    }

    public void userActive() {
        Log.i(TAG, "userActive");
    }

    public void onStart(Activity activity, ViewGroup root) {
        Log.i(TAG, "onStart " + activity.getClass().getName());
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }
}
