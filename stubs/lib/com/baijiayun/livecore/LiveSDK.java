// Stand-in for the Baijiayun live SDK (com.baijiayun.livecore on RxJava 2, not served here): the live
// class service and its renderer, plain. enterRoom reports its launch steps and hands over a LiveRoom
// on the main thread; each room id has one Host that keeps the people in the room, the chat, the
// announcement and the published streams. A test speaks in a room as a teacher would through
// LiveSDK.host(roomId) (say, announce, join, publish, fail).
package com.baijiayun.livecore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public final class LiveSDK {
    private static final int LAUNCH_STEPS = 3;
    private static final Map<Long, Host> hosts = new HashMap<>();

    public static LiveRoom enterRoom(Context context, long roomId, String userNumber, String userName,
                                     LPConstants.LPUserType userType, String userToken, String sign,
                                     LPLaunchListener listener) {
        // Token and sign are ignored and entry never fails, so onLaunchError is never called; the
        // SDK checks them with its server.
        return launch(host(roomId), new LPUserModel(userNumber, userName, "", userType), listener);
    }

    private static LiveRoom launch(Host host, LPUserModel user, LPLaunchListener listener) {
        LiveRoom room = new LiveRoom(host, user);
        Handler main = new Handler(Looper.getMainLooper());
        for (int step = 1; step <= LAUNCH_STEPS; step++) {
            final int current = step;
            main.post(() -> listener.onLaunchSteps(current, LAUNCH_STEPS));
        }
        main.post(() -> {
            host.join(room.getCurrentUser());
            listener.onLaunchSuccess(room);
        });
        return room;
    }

    /** The room with this id as the service keeps it. */
    public static synchronized Host host(long roomId) {
        Host host = hosts.get(roomId);
        if (host == null) {
            host = new Host();
            hosts.put(roomId, host);
        }
        return host;
    }

    public static final class Host {
        private final List<IUserModel> users = new ArrayList<>();
        private final List<IMessageModel> messages = new ArrayList<>();
        private final List<IMediaModel> media = new ArrayList<>();
        private IAnnouncementModel announcement = announcement("", "");
        private final PublishSubject<IMessageModel> messageStream = PublishSubject.create();
        private final BehaviorSubject<List<IMessageModel>> historyStream = BehaviorSubject.createDefault(new ArrayList<>());
        private final PublishSubject<IAnnouncementModel> announcementStream = PublishSubject.create();
        private final PublishSubject<Integer> userCountStream = PublishSubject.create();
        private final PublishSubject<IMediaModel> mediaStream = PublishSubject.create();
        private final PublishSubject<LPError> errorStream = PublishSubject.create();

        private Host() {
        }

        public void join(IUserModel user) {
            users.add(user);
            userCountStream.onNext(users.size());
        }

        public void leave(IUserModel user) {
            users.remove(user);
            userCountStream.onNext(users.size());
        }

        /** A chat message from this user, delivered to everyone in the room. */
        public void say(IUserModel from, String content) {
            IMessageModel message = new IMessageModel() {
                public IUserModel getFrom() {
                    return from;
                }

                public String getContent() {
                    return content;
                }
            };
            messages.add(message);
            messageStream.onNext(message);
            historyStream.onNext(new ArrayList<>(messages));
        }

        public void announce(String content, String link) {
            announcement = announcement(content, link);
            announcementStream.onNext(announcement);
        }

        /** This user starts (or changes) a stream. */
        public void publish(IUserModel user, boolean videoOn, boolean audioOn) {
            IMediaModel model = new IMediaModel() {
                public IUserModel getUser() {
                    return user;
                }

                public boolean isVideoOn() {
                    return videoOn;
                }

                public boolean isAudioOn() {
                    return audioOn;
                }
            };
            media.add(model);
            mediaStream.onNext(model);
        }

        /** The service reports an error to everyone in the room (-11: the room server lost the connection). */
        public void fail(long code, String message) {
            errorStream.onNext(new LPError(code, message));
        }

        public int userCount() {
            return users.size();
        }

        public IUserModel user(String userId) {
            for (IUserModel user : users) if (user.getUserId().equals(userId)) return user;
            return null;
        }

        public IAnnouncementModel announcement() {
            return announcement;
        }

        public List<IMediaModel> activeMedia() {
            return new ArrayList<>(media);
        }

        public Observable<IMessageModel> messages() {
            return messageStream;
        }

        /** The whole chat so far, first when subscribed and again after each message. */
        public Observable<List<IMessageModel>> history() {
            return historyStream;
        }

        public Observable<IAnnouncementModel> announcements() {
            return announcementStream;
        }

        public Observable<Integer> userCounts() {
            return userCountStream;
        }

        public Observable<IMediaModel> published() {
            return mediaStream;
        }

        public Observable<LPError> errors() {
            return errorStream;
        }

        private static IAnnouncementModel announcement(String content, String link) {
            return new IAnnouncementModel() {
                public String getContent() {
                    return content;
                }

                public String getLink() {
                    return link;
                }
            };
        }
    }
}
