/*
 * Holds integer constants for a websocket's connection state, along with the reason strings and
 * close codes used when closing it.
 */
package app.net.http;

/**
 * websocket 的状态
 */
public class SocketState {

    /**
     * 断开状态
     */
    public static final int STATE_DISCONNECTED = 0;

    /**
     * 已连接
     */
    public static final int STATE_CONNECTED = 1;

    /**
     * 正在关闭
     */
    public static final int STATE_CLOSING = 2;
    /**
     * 本地出错
     */
    public static final int STATE_ERROR = -1;

    public class CloseReason {
        public static final String normalCloseMessage = "normal close";
        public static final String abnormalCloseMessage = "abnormal close";
    }

    /**
     * 1000 and 1001 match the standard WebSocket close codes for a normal closure and an endpoint
     * going away.
     */
    public class CloseCode {
        /**
         * 正常关闭
         */
        public static final int CLOSE_NORMAL_CODE = 1000;

        /**
         * 客户端离开
         */
        public static final int CLOSE_GOING_AWAY_CODE = 1001;
    }
}
