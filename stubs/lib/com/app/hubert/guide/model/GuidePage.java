// Stand-in for the NewbieGuide library's GuidePage (com.app.hubert.guide.model): one page of a
// guide, a layout shown over the screen (the highlight areas are kept but not drawn).
package com.app.hubert.guide.model;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<RectF> highLights = new ArrayList<>();
    private int layoutRes;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(RectF rect) {
        highLights.add(rect);
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public List<RectF> getHighLights() {
        return highLights;
    }
}
