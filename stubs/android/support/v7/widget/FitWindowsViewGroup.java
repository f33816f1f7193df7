// Stand-in for the Android support library's android.support.v7.widget.FitWindowsViewGroup: a view
// group that reports the system window insets it is given.
package android.support.v7.widget;

import android.graphics.Rect;

public interface FitWindowsViewGroup {

    interface OnFitSystemWindowsListener {
        void onFitSystemWindows(Rect insets);
    }

    void setOnFitSystemWindowsListener(OnFitSystemWindowsListener listener);
}
