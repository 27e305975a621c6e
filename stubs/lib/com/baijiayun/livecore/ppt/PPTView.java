// Stand-in for the Baijiayun live SDK's slide view (com.baijiayun.livecore, not served here): a plain
// frame for the room's slides; a tap goes to the OnViewTapListener.
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;

public class PPTView extends FrameLayout {
    public PPTView(Context context) {
        super(context);
    }

    /**
     * Ignored; the SDK would show the room's slides.
     */
    public void attachLiveRoom(LiveRoom room) {
    }

    public void hidePageView() {
    }

    public void setAnimPPTEnable(boolean enable) {
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay way) {
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        setOnClickListener(view -> listener.onViewTap(view, 0f, 0f));
    }

    public void destroy() {
    }
}
