// Stand-in for the Baijiayun live SDK's room error listener (com.baijiayun.livecore, not served here).
package com.baijiayun.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
