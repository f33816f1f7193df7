package com.evvitor.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralnetor.support.eventbus.GlobalBus;
import com.ralnetor.test.R;
import com.evvitor.vpn.model.event.BuyOneMonthEvent;
import com.evvitor.vpn.model.event.ShareOnFacebookEvent;

/**
 * The drawer menu: VIP and share go to MainActivity through GlobalBus, feedback and rate us open
 * their screens.
 */
public class MainDrawerFragment extends Fragment {

    /**
     * The rows' click handlers are bound by MainDrawerFragment_ViewBinding.
     */
    private Unbinder mUnbinder;

    public static MainDrawerFragment newInstance() {
        return new MainDrawerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_drawer, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    void onMenuVipClick(View view) {
        GlobalBus.BUS.post(BuyOneMonthEvent.create());
    }

    void onMenuShareClick(View view) {
        GlobalBus.BUS.post(ShareOnFacebookEvent.create());
    }

    void onMenuFeedbackClick(View view) {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    /**
     * The app's store page; the store app or a browser opens it.
     */
    void onMenuRateUsClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
    }
}
