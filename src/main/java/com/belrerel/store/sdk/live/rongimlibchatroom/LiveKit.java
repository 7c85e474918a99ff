/*
 * Keeps one IM connection, the current user and the joined room id in static fields, and fans
 * chat-room events out to registered Handlers. The expected order is init, connect, setCurrentUser
 * and joinChatRoom before sendMessage, and quitChatRoom and logout undo these steps. Incoming
 * messages are forwarded only when they belong to the joined room, and the user's own message is
 * forwarded only after the send succeeds. Each Handler therefore sees both kinds in the same
 * Message stream.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belrerel.store.sdk.live.rongimlibchatroom.controller.RcLog;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * 直播聊天室入口：连接 IM、加入/退出聊天室、发消息；收到的消息和自己发出成功的消息
 * 以 android.os.Message 发给注册的 Handler（what 为下面的消息类型，obj 为 MessageContent）
 */
public class LiveKit {
    private static final String TAG = "LiveKit";
    private static final int MESSAGE_ARRIVED = 0;//收到聊天室消息
    private static final int MESSAGE_SENT = 1;//自己的消息已发出

    /**
     * Holds the registered receivers. logout does not clear this list, so Handlers must be removed
     * by their owners.
     */
    private static final List<Handler> eventHandlers = new ArrayList<>();
    private static RongIMClient client;
    private static UserInfo currentUser;
    /**
     * Set only after a successful join and cleared on a successful quit or on logout. Incoming
     * messages are matched against it.
     */
    private static String currentRoomId;

    /**
     * 应用启动时初始化 IM
     */
    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
    }

    /**
     * 用令牌连接 IM，并接收当前聊天室的消息
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        client = RongIMClient.connect(token, callback);
        client.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public void onReceived(String roomId, MessageContent content) {
                // Messages for any other room, or messages that arrive before a join succeeds, are
                // dropped.
                if (roomId != null && roomId.equals(currentRoomId)) {
                    handleEvent(MESSAGE_ARRIVED, content);
                }
            }
        });
    }

    /**
     * 设置当前用户，发出的消息都带上他的信息
     */
    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    public static void addEventHandler(Handler handler) {
        // A Handler added twice is kept only once, so it receives each event once.
        if (!eventHandlers.contains(handler)) {
            eventHandlers.add(handler);
        }
    }

    public static void removeEventHandler(Handler handler) {
        eventHandlers.remove(handler);
    }

    /**
     * 加入聊天室，成功后消息都发到这个聊天室
     */
    public static void joinChatRoom(final String roomId, int defMessageCount, final RongIMClient.OperationCallback callback) {
        if (client == null) {
            // Without a connection, the callback fails immediately on the calling thread.
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        client.joinChatRoom(roomId, defMessageCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // The room id is recorded only after the join succeeds, so a failed join keeps the
                // previous room.
                currentRoomId = roomId;
                callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    /**
     * 退出当前聊天室
     */
    public static void quitChatRoom(final RongIMClient.OperationCallback callback) {
        if (client == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        client.quitChatRoom(currentRoomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                currentRoomId = null;
                callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    /**
     * 以当前用户身份向当前聊天室发消息；发出成功后自己的 Handler 也收到这条消息
     */
    public static void sendMessage(final MessageContent msgContent) {
        if (client == null) {
            RcLog.d(TAG, "sendMessage: not connected");
            return;
        }
        // Sender info is attached to the content itself, so both receivers and the local echo
        // carry the current user.
        msgContent.setUserInfo(currentUser);
        client.sendMessage(currentRoomId, msgContent, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // The same object that was sent is echoed to local Handlers as MESSAGE_SENT.
                handleEvent(MESSAGE_SENT, msgContent);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed send is only logged, and no Handler is notified.
                RcLog.d(TAG, "sendMessage onError = " + errorCode);
            }
        });
    }

    /**
     * 断开 IM
     */
    public static void logout() {
        if (client != null) {
            client.logout();
            client = null;
        }
        // Room and user are reset even when no client exists.
        currentUser = null;
        currentRoomId = null;
    }

    private static void handleEvent(int what, Object obj) {
        for (Handler handler : eventHandlers) {
            // Each Handler gets its own Message, which is delivered later on that Handler's
            // thread.
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }
}
