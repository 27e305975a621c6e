// Stand-in for the Baijiayun live SDK's player (com.baijiayun.livecore, not served here): a played
// stream shows as its user's name in the video view.
package com.baijiayun.livecore.wrapper;

import android.graphics.Color;
import android.widget.TextView;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import java.util.HashMap;
import java.util.Map;

public class LPPlayer {
    private final LiveSDK.Host host;
    private final Map<String, LPVideoView> playing = new HashMap<>();

    public LPPlayer(LiveSDK.Host host) {
        this.host = host;
    }

    public void playVideo(String userId, LPVideoView view) {
        IUserModel user = host.user(userId);
        // Shows the name as text; the SDK renders the user's video.
        TextView frame = new TextView(view.getContext());
        frame.setTextColor(Color.WHITE);
        frame.setText(user == null ? userId : user.getName());
        view.removeAllViews();
        view.addView(frame);
        playing.put(userId, view);
    }

    public void playAVClose(String userId) {
        LPVideoView view = playing.remove(userId);
        if (view != null) view.removeAllViews();
    }
}
