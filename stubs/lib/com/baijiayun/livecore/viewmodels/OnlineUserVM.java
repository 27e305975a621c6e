// Stand-in for the Baijiayun live SDK's online users (com.baijiayun.livecore, not served here).
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.LiveSDK;

public class OnlineUserVM {
    private final LiveSDK.Host host;

    public OnlineUserVM(LiveSDK.Host host) {
        this.host = host;
    }

    public int getUserCount() {
        return host.userCount();
    }
}
