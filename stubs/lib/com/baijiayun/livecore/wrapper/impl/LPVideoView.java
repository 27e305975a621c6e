// Stand-in for the Baijiayun live SDK's video view (com.baijiayun.livecore, not served here): a dark
// frame that LPPlayer plays a stream into.
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class LPVideoView extends FrameLayout {
    public LPVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }
}
