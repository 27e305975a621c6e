// Stand-in for the Baijiayun live SDK's room (com.baijiayun.livecore, not served here): one user's
// session in a room (LiveSDK.Host). Requests are answered on the main thread after they return, as a
// network would; quitRoom leaves the room and ends this session's streams.
package com.baijiayun.livecore.context;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.LPPlayer;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Wires one user's view models to a shared LiveSDK.Host, and every stream it hands out ends at
 * quitRoom.
 */
public class LiveRoom {
    private final LiveSDK.Host host;
    private final IUserModel currentUser;
    private final PublishSubject<Boolean> quit = PublishSubject.create();
    private final PublishSubject<IAnnouncementModel> requestedAnnouncement = PublishSubject.create();
    private final SpeakQueueVM speakQueueVM;
    private final ChatVM chatVM;
    private final OnlineUserVM onlineUserVM;
    private final LPPlayer player;

    public LiveRoom(LiveSDK.Host host, IUserModel currentUser) {
        this.host = host;
        this.currentUser = currentUser;
        speakQueueVM = new SpeakQueueVM(host, quit);
        chatVM = new ChatVM(host, currentUser, quit);
        onlineUserVM = new OnlineUserVM(host);
        player = new LPPlayer(host);
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public OnlineUserVM getOnlineUserVM() {
        return onlineUserVM;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        host.errors().takeUntil(quit).subscribe(listener::onError);
    }

    /**
     * This never emits in this stub, and neither do class end or login conflict below, unlike the
     * SDK, which reports these room events.
     */
    public Observable<Integer> getObservableOfClassStart() {
        return Observable.never();
    }

    public Observable<Integer> getObservableOfClassEnd() {
        return Observable.never();
    }

    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        return Observable.never();
    }

    public Observable<Integer> getObservableOfUserNumberChange() {
        return host.userCounts().takeUntil(quit);
    }

    public void requestAnnouncement() {
        new Handler(Looper.getMainLooper()).post(() -> requestedAnnouncement.onNext(host.announcement()));
    }

    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return Observable.merge(requestedAnnouncement, host.announcements()).takeUntil(quit);
    }

    public void quitRoom() {
        quit.onNext(true);
        host.leave(currentUser);
    }
}
