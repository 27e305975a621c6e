// Stand-in for GraceViewPager (com.lancewu.graceviewpager): a ViewPager whose pages keep a margin on
// both sides, so that the neighbouring pages show at the edges.
package com.lancewu.graceviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GraceViewPager extends ViewPager {

    public GraceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    public void setGraceAdapter(GracePagerAdapter<?> adapter) {
        setAdapter(adapter);
    }

    /** The space left free on each side of the current page, in pixels. */
    public void setPageHorizontalMinMargin(int margin) {
        setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
    }
}
