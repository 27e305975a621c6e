// Stand-in for the Baijiayun live SDK's speaker queue (com.baijiayun.livecore, not served here): the
// streams published in the room.
package com.baijiayun.livecore.viewmodels;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Active users arrive one main-thread turn after each request, listing every stream ever published
 * in the room.
 */
public class SpeakQueueVM {
    private final LiveSDK.Host host;
    private final Observable<Boolean> quit;
    private final PublishSubject<List<IMediaModel>> activeUsers = PublishSubject.create();

    public SpeakQueueVM(LiveSDK.Host host, Observable<Boolean> quit) {
        this.host = host;
        this.quit = quit;
    }

    public Observable<IMediaModel> getObservableOfMediaPublish() {
        return host.published().takeUntil(quit);
    }

    public void requestActiveUsers() {
        new Handler(Looper.getMainLooper()).post(() -> activeUsers.onNext(host.activeMedia()));
    }

    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return activeUsers.takeUntil(quit);
    }
}
