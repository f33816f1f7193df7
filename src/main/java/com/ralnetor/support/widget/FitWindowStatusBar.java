/*
 * A view that ignores the measure specs from its parent and always measures as wide as the screen
 * and as tall as the status bar. It reads both values through WindowSizeCache, so they are
 * computed once and then reused.
 */
package com.ralnetor.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FitWindowStatusBar extends View {
    public FitWindowStatusBar(Context context) {
        super(context);
    }

    public FitWindowStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWindowStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(WindowSizeCache.getWindowWidth(getContext()), WindowSizeCache.getStatusBarHeight(getContext()));
    }
}
