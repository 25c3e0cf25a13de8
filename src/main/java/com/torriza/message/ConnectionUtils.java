package com.torriza.message;

import com.torriza.mobile.utils.Tools;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Holds the app's one XMPP connection. getConnection connects it whenever it is down, because
 * callers log in again right after a disconnect.
 */
public class ConnectionUtils {
    /** The XMPP server runs on the API server's host and serves that host name as its domain. */
    private static final String XMPP_HOST = "v.vidshare.example";
    private static final int XMPP_PORT = 5222;
    private static final String XMPP_SERVICE = XMPP_HOST;

    private static XMPPConnection connection;

    /**
     * Synchronized so that two threads cannot create two connections or connect the same one at
     * once. The login thread and IMChatService.onCreate both come through here.
     */
    public static synchronized XMPPConnection getConnection() {
        if (connection == null) {
            ConnectionConfiguration config = new ConnectionConfiguration(XMPP_HOST, XMPP_PORT,
                    XMPP_SERVICE);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            // Presence is sent by the callers after they have read the offline messages.
            config.setSendPresence(false);
            connection = new XMPPConnection(config);
        }
        if (!connection.isConnected()) {
            try {
                connection.connect();
            } catch (Exception e) {
                // A failed connect is only printed. The caller still gets the connection and must
                // expect it not to be connected.
                e.printStackTrace();
            }
        }
        return connection;
    }

    public static String getStringTime() {
        return Tools.getDateFormat(System.currentTimeMillis());
    }
}
