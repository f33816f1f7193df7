// Stand-in for the FDSdk fraud-detection library's fraudect.sdk.global.listener.IntentListener:
// the received intent is logged (with its extras), nothing more.
package fraudect.sdk.global.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IntentListener {

    public void onReceive(Context context, Intent intent) {
        Log.i("IntentListener", "onReceive " + intent.toUri(0));
    }
}
