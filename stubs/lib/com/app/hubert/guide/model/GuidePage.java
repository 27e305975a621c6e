// Stand-in for the NewbieGuide library's GuidePage (com.app.hubert.guide.model): one page of a
// guide, a layout shown over the screen (highlight areas are not drawn).
package com.app.hubert.guide.model;

import android.graphics.RectF;

public class GuidePage {
    private int layoutRes;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * Ignored; the library highlights it.
     */
    public GuidePage addHighLight(RectF rect) {
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
