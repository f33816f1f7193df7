/*
 * Runs the launch screen. On create it caches the system window insets in the background and
 * checks the phone state, storage, location and camera permissions, asking for any that are
 * missing. Once the outcome allows it, it sets the FDSdk tracker type, initializes FDSdk and
 * starts VpnService. After a fixed 1500 ms delay it opens MainActivity and finishes itself. A
 * refusal of phone state or storage shows a blocking dialog, while other refusals are ignored.
 */
package com.evvitor.vpn;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.FitWindowsFrameLayout;
import android.support.v7.widget.FitWindowsViewGroup;

import butterknife.ButterKnife;

import com.ralnetor.support.widget.WindowSizeCache;
import com.ralnetor.test.R;

import fraudect.sdk.global.FDSdk;
import fraudect.sdk.global.TrackerType;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * onRequestPermissionsResult handles only this request code and passes any other code to
     * super.
     */
    static final int PERMISSIONS_REQUEST_CODE = 100;

    /**
     * Created along with the activity on the main thread, so the delayed task runs there. The
     * runnable is kept as a field so that onDestroy can remove the same instance.
     */
    private Handler handler = new Handler();
    private Runnable delayedStartTask = new Runnable() {
        @Override
        public void run() {
            openMainActivity();
        }
    };

    private void checkAndRequestPermissions() {
        List<String> requiredPermissions = new ArrayList<>();
        // Only permissions not yet granted are requested, so a repeat call from a dialog asks just
        // for what is still missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // Storage is tested by the write permission alone, but both read and write are requested;
        // for example, write missing with read granted still adds both.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.CAMERA);
        }

        // When nothing is missing, startup continues at once with no prompt, taking the same path
        // as an all-granted result.
        if (requiredPermissions.isEmpty()) {
            FDSdk.getInstance().setTrackerType(getApplicationContext(), TrackerType.AppsFlyer);
            FDSdk.getInstance().init(getApplicationContext());
            startVpnServiceAndWait();
        } else {
            String[] permissions = new String[requiredPermissions.size()];
            requiredPermissions.toArray(permissions);

            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it. OK re-runs the check. Cancel
     * calls finishAffinity, which finishes this activity and those below it in the task.
     */
    private void showPhoneStateDeniedDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permission_error)
                .setMessage(R.string.dialog_message_read_phone_state_permission_error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkAndRequestPermissions();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.finishAffinity(SplashActivity.this);
                    }
                })
                .show();
    }

    /**
     * Not cancelable either, so the user must pick OK, which asks again, or Cancel.
     */
    private void showStorageDeniedDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permission_error)
                .setMessage(R.string.dialog_message_storage_permission_error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkAndRequestPermissions();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.finishAffinity(SplashActivity.this);
                    }
                })
                .show();
    }

    private void startVpnServiceAndWait() {
        startService(new Intent(this, VpnService.class));
        // The 1500 ms wait is fixed and does not depend on the service having started; when it
        // ends, delayedStartTask calls openMainActivity.
        handler.postDelayed(delayedStartTask, 1500);
    }

    private void openMainActivity() {
        ActivityCompat.startActivity(this, new Intent(this, MainActivity.class),
                null);
        // Finishing the splash keeps it off the back stack, so back from MainActivity does not
        // return here.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        ((FitWindowsFrameLayout) ButterKnife.findById(this, R.id.fit_windows)).setOnFitSystemWindowsListener(new FitWindowsViewGroup.OnFitSystemWindowsListener() {
            @Override
            public void onFitSystemWindows(Rect insets) {
                // Top and bottom are passed in that order, and InsetsTask reads params[0] as the
                // status bar height and params[1] as the virtual bar height. executeParallel runs
                // the task on the thread pool, so the caching happens off the main thread.
                AsyncTaskCompat.executeParallel(new InsetsTask(), new Integer[]{insets.top, insets.bottom});
            }
        });

        // Runs on every create, including recreation after a configuration change, so the check
        // and the delayed start can repeat.
        checkAndRequestPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal, the pending task could still open MainActivity after the splash
        // was destroyed.
        handler.removeCallbacks(delayedStartTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                List<String> deniedPermissions = new ArrayList<>();
                // grantResults lines up index by index with permissions, so each non-granted entry
                // records the permission at the same index.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                if (deniedPermissions.isEmpty()) {
                    FDSdk.getInstance().setTrackerType(getApplicationContext(), TrackerType.AppsFlyer);
                    FDSdk.getInstance().init(getApplicationContext());
                    startVpnServiceAndWait();
                } else if (deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    showPhoneStateDeniedDialog();
                } else if (deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showStorageDeniedDialog();
                } else {
                    FDSdk.getInstance().setTrackerType(getApplicationContext(), TrackerType.AppsFlyer);
                    FDSdk.getInstance().init(getApplicationContext());
                    startVpnServiceAndWait();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Stores the top and bottom system window insets.
    private class InsetsTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            // params[0] is the top inset and params[1] the bottom, matching the array built in
            // onFitSystemWindows.
            WindowSizeCache.setStatusBarHeight(SplashActivity.this, params[0]);
            WindowSizeCache.setVirtualBarHeight(SplashActivity.this, params[1]);
            return null;
        }
    }
}
