// Stand-in for the Baijiayun live SDK's slide view (com.baijiayun.livecore, not served here): a plain
// frame for the room's slides; a tap goes to the OnViewTapListener.
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;

public class PPTView extends FrameLayout {
    private LiveRoom room;
    private boolean pageViewShown = true;
    private boolean animPPTEnable = true;
    private LPConstants.LPPPTShowWay showWay = LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN;

    public PPTView(Context context) {
        super(context);
    }

    public void attachLiveRoom(LiveRoom room) {
        this.room = room;
    }

    public void hidePageView() {
        pageViewShown = false;
    }

    public void setAnimPPTEnable(boolean enable) {
        animPPTEnable = enable;
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay way) {
        showWay = way;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        setOnClickListener(view -> listener.onViewTap(view, 0f, 0f));
    }

    public void destroy() {
        room = null;
    }
}
