// Stand-in for the RongCloud IM SDK's RongIMClient types (no registry serves the SDK), written from the app's calls.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    /** The stand-in reports no connection errors, so there are no codes. */
    public enum ErrorCode {
    }

    public interface ConnectionStatusListener {
        /**
         * There are only two states here; the SDK's enum also has CONNECTING, NETWORK_UNAVAILABLE
         * and others.
         */
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
