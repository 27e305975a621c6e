// Stand-in for EasyRefreshLayout (com.ajguan.library): a layout around one scrolling view; pulling the view down
// from its top past the trigger distance and letting go tells each EasyEvent onRefreshing, until refreshComplete().
// Loading more is never offered (the app sets LoadModel.NONE, the only model here).
package com.ajguan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls only its first child down by half the finger's travel, and calls each EasyEvent's
 * onRefreshing when the finger lifts 64 dp or more below where it pressed. Unlike the library, no
 * refresh header is drawn and onLoadMore is never called.
 */
public class EasyRefreshLayout extends FrameLayout {
    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }

    private final List<EasyEvent> events = new ArrayList<>();
    private final int touchSlop;
    private final float triggerDistance;
    private boolean refreshing;
    private float downY;

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setLoadMoreModel(LoadModel model) {
    }

    public void addEasyEvent(EasyEvent event) {
        events.add(event);
    }

    public void refreshComplete() {
        refreshing = false;
    }

    private boolean contentCanScrollUp() {
        View content = getChildAt(0);
        return content != null && content.canScrollVertically(-1);
    }

    private void pull(float distance) {
        View content = getChildAt(0);
        if (content != null) content.setTranslationY(Math.max(0, distance) / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - downY > touchSlop && !contentCanScrollUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pull(event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pull(0);
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - downY >= triggerDistance;
                if (released && !refreshing) {
                    refreshing = true;
                    for (EasyEvent e : new ArrayList<>(events)) e.onRefreshing();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
