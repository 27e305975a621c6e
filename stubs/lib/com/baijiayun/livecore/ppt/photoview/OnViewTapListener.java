// Stand-in for the Baijiayun live SDK's slide tap listener (com.baijiayun.livecore, not served here).
package com.baijiayun.livecore.ppt.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
