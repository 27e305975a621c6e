// Stand-in for the NewbieGuide library's Builder (com.app.hubert.guide.core): shows the guide pages
// once per label, one at a time, in a dimmed overlay over the activity; a tap goes to the next page.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates each added page's layout over a fixed dim overlay, one page per tap, and shows a
 * label's guide only once, as recorded in the NewbieGuide preferences. Unlike the library,
 * highlighted areas are not cut out of the dim layer.
 */
public class Builder {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label = "";

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (pages.isEmpty() || prefs.getBoolean(label, false)) return;
        prefs.edit().putBoolean(label, true).apply();

        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            private int current = 0;

            @Override
            public void onClick(View v) {
                current++;
                if (current < pages.size()) {
                    showPage(overlay, current);
                } else {
                    content.removeView(overlay);
                }
            }
        });
        showPage(overlay, 0);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showPage(FrameLayout overlay, int index) {
        overlay.removeAllViews();
        int layoutRes = pages.get(index).getLayoutRes();
        if (layoutRes != 0) LayoutInflater.from(activity).inflate(layoutRes, overlay, true);
    }
}
