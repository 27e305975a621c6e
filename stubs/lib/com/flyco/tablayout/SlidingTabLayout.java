// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout): a row of titled tabs over a ViewPager of
// fragments; a tap shows the tab's page, and each tab has a red dot that showDot shows and hideMsg hides.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SlidingTabLayout extends LinearLayout {
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<TextView> dots = new ArrayList<>();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager viewPager, String[] tabTitles, FragmentActivity activity,
                             final ArrayList<Fragment> fragments) {
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        removeAllViews();
        titles.clear();
        dots.clear();
        // Empty titles pass here and leave no tabs, unlike the library, which throws
        // IllegalStateException when the titles are empty.
        for (int i = 0; i < tabTitles.length; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(tabTitles[i]);
            tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView dot = new TextView(getContext());
            dot.setBackgroundColor(Color.RED);
            dot.setVisibility(GONE);
            tab.addView(dot, new FrameLayout.LayoutParams(16, 16, Gravity.TOP | Gravity.RIGHT));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            titles.add(title);
            dots.add(dot);
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < titles.size(); i++) {
            // Colours are fixed here, whereas the library reads its selected and unselected title
            // colours from layout attributes.
            titles.get(i).setTextColor(i == position ? Color.parseColor("#00B956") : Color.parseColor("#666666"));
        }
    }

    public void showDot(int position) {
        dots.get(position).setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        dots.get(position).setVisibility(GONE);
    }

    /** The tab's dot. */
    public TextView getMsgView(int position) {
        return dots.get(position);
    }
}
