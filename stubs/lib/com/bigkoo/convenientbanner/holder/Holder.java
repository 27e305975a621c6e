// Stand-in for ConvenientBanner's Holder (com.bigkoo.convenientbanner.holder): one page's views; initView runs
// from the constructor, updateUI shows an item.
package com.bigkoo.convenientbanner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
