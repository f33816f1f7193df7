/*
 * Hosts the main content fragment and a drawer fragment inside a DrawerLayout. An inner subscriber
 * on the global Otto bus opens the drawer, starts a Facebook link share, and passes monthly
 * purchases on to the content fragment. Share results come back through onActivityResult into the
 * CallbackManager, which fires the ShareDialog callback, and a successful share calls
 * onFacebookShared on the same content fragment. Back first closes an open drawer; otherwise it
 * takes two presses within one second to leave. The bus subscription lasts from onCreate to
 * onDestroy, and FDSdk runs from onResume to onPause.
 */
package com.evvitor.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralnetor.support.DisplayUtils;
import com.ralnetor.support.eventbus.GlobalBus;
import com.ralnetor.test.R;
import com.evvitor.vpn.model.event.BuyOneMonthEvent;
import com.evvitor.vpn.model.event.OpenDrawerEvent;
import com.evvitor.vpn.model.event.ShareOnFacebookEvent;

import fraudect.sdk.global.FDSdk;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * Created in onCreate, before any activity result can arrive.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private MainContentFragment contentFragment;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the share dialog's callback would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private EventSubscriber busSubscriber = new EventSubscriber();
    /**
     * Starts at 0, so the first press is always far more than one second after it and only shows
     * the warning.
     */
    private long lastBackPressedTime = 0;


    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // A second back press within one second exits the app
            long currentTime = System.currentTimeMillis();
            // Example: a press at 5000 ms stores 5000, and a second at 5600 gives 600 < 1000 and
            // exits; a second at 6200 gives 1200, so it warns again and stores 6200.
            if (currentTime - lastBackPressedTime < 1000) {
                super.onBackPressed();
            } else {
                lastBackPressedTime = currentTime;
                DisplayUtils.showToast(this, R.string.toast_exit_app);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        FDSdk.getInstance().userActive();

        // Kept in a field because share success and purchase events call into this same instance
        // later; after a recreate it is the one the fragment manager restored.
        contentFragment = savedInstanceState == null ? MainContentFragment.newInstance()
                : (MainContentFragment) getSupportFragmentManager().findFragmentById(R.id.content);

        // The share callback is registered on this manager, which is also the one onActivityResult
        // forwards to.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                contentFragment.onFacebookShared();
            }

            // A cancelled share is ignored, with no toast.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                DisplayUtils.showToast(MainActivity.this, R.string.share_facebook_error);
            }
        });

        // Registered after contentFragment and shareDialog are set, because the handlers use both.
        GlobalBus.BUS.register(busSubscriber);

        // Fragments are added only on first creation; after a recreate the fragment manager has
        // already restored them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, contentFragment)
                    .add(R.id.drawer, MainDrawerFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.BUS.unregister(busSubscriber);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FDSdk is stopped here and started in onResume with the drawer layout, so it runs only
        // while this screen is in the foreground.
        FDSdk.getInstance().onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FDSdk.getInstance().onStart(this, findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class EventSubscriber {
        @Subscribe
        public void openDrawer(OpenDrawerEvent event) {
            mDrawerLayout.openDrawer(Gravity.START);
        }

        @Subscribe
        public void shareOnFacebook(ShareOnFacebookEvent event) {
            // If the dialog can't show link content, the event is dropped without a message.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.ralnetor.test"))
                        .build();
                shareDialog.show(linkContent);
            }
        }

        @Subscribe
        public void buyOneMonth(BuyOneMonthEvent event) {
            contentFragment.onMonthlyPurchase();
        }
    }
}
