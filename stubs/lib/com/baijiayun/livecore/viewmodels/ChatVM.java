// Stand-in for the Baijiayun live SDK's chat (com.baijiayun.livecore, not served here): a sent
// message goes to everyone in the room, the sender included.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;

public class ChatVM {
    private final LiveSDK.Host host;
    private final IUserModel user;
    private final Observable<Boolean> quit;

    public ChatVM(LiveSDK.Host host, IUserModel user, Observable<Boolean> quit) {
        this.host = host;
        this.user = user;
        this.quit = quit;
    }

    public void sendMessage(String content) {
        host.say(user, content);
    }

    public Flowable<IMessageModel> getObservableOfReceiveMessage() {
        return host.messages().takeUntil(quit).toFlowable(BackpressureStrategy.BUFFER);
    }

    /** The room's whole chat, first when subscribed and again after each message. */
    public Flowable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return host.history().takeUntil(quit).toFlowable(BackpressureStrategy.LATEST);
    }
}
