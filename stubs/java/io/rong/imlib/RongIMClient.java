// Stand-in for the RongCloud IM SDK's RongIMClient (an outside chat service).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A small in-process chat room service. Each connect() gives one connected client (user id: the
 * token up to its first ':'); a message sent to a room is delivered to the other clients in that
 * room in this process. Every answer and delivery comes on the main looper.
 */
public class RongIMClient {

    /**
     * Only these two codes exist here, while the SDK's error enum has many more, so no other
     * failure can be reported.
     */
    public enum ErrorCode {
        NOT_CONNECTED, NOT_IN_CHATROOM
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(Object userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        void onReceived(String roomId, MessageContent content);
    }

    /** 聊天室 id -> 室内客户端 */
    private static final Map<String, List<RongIMClient>> ROOMS = new HashMap<String, List<RongIMClient>>();
    private static String appKey;

    private final String userId;
    private boolean connected;
    private OnReceiveMessageListener receiveListener;

    private RongIMClient(String userId) {
        this.userId = userId;
        this.connected = userId != null;
    }

    /**
     * The key is only stored. connect never checks a token against it, whereas an SDK token only
     * works with the app key it was issued for.
     */
    public static void init(Context context, String key) {
        appKey = key;
    }

    /** 令牌为空时回调 onTokenIncorrect，返回的客户端未连接。 */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return new RongIMClient(null);
        }
        int end = token.indexOf(':');
        final RongIMClient client = new RongIMClient(end < 0 ? token : token.substring(0, end));
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(client.userId);
            }
        });
        return client;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** 本进程内的聊天室不存历史消息，故加入时 defMessageCount 无消息可取。 */
    public void joinChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        if (!connected) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<RongIMClient> members = ROOMS.get(roomId);
        if (members == null) {
            members = new ArrayList<RongIMClient>();
            ROOMS.put(roomId, members);
        }
        if (!members.contains(this)) {
            members.add(this);
        }
        succeed(callback);
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        List<RongIMClient> members = ROOMS.get(roomId);
        if (members == null || !members.remove(this)) {
            fail(callback, ErrorCode.NOT_IN_CHATROOM);
            return;
        }
        if (members.isEmpty()) {
            ROOMS.remove(roomId);
        }
        succeed(callback);
    }

    public void sendMessage(final String roomId, final MessageContent content, OperationCallback callback) {
        if (!connected) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<RongIMClient> members = ROOMS.get(roomId);
        if (members == null || !members.contains(this)) {
            fail(callback, ErrorCode.NOT_IN_CHATROOM);
            return;
        }
        for (final RongIMClient member : members) {
            if (member != this) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (member.receiveListener != null) {
                            member.receiveListener.onReceived(roomId, content);
                        }
                    }
                });
            }
        }
        succeed(callback);
    }

    /** 断开连接并退出所有聊天室。 */
    public void logout() {
        connected = false;
        for (Iterator<List<RongIMClient>> it = ROOMS.values().iterator(); it.hasNext(); ) {
            List<RongIMClient> members = it.next();
            if (members.remove(this) && members.isEmpty()) {
                it.remove();
            }
        }
    }

    private static void succeed(final OperationCallback callback) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    private static void fail(final OperationCallback callback, final ErrorCode code) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code);
                }
            });
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
