package com.torriza.message.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.torriza.message.ConnectionUtils;
import com.torriza.message.manager.MChatManager;
import com.torriza.message.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Started after the XMPP login. Keeps the incoming chat messages in MChatManager and announces each
 * one with the "lovesong.newmessage" broadcast the chat screen listens for.
 * Only messages carrying the "immessage.time" property, which AChatActivity puts on every message
 * it sends, are chat messages; the server's JSON notifications have none and are left to
 * HomeActivity's listener.
 */
public class IMChatService extends Service {
    /**
     * Message listeners are called on a connection thread. Posting here keeps every write to
     * message_pool and every broadcast on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatManager chatManager;
    /**
     * Chats are added on the connection thread and cleared in onDestroy on the main thread, so
     * both go through the list's lock.
     */
    private final List<Chat> chats = new ArrayList<Chat>();

    private final MessageListener messageListener = new MessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            Object time = message.getProperty("immessage.time");
            if (time == null)
                return;
            final IMMessage immessage = new IMMessage();
            immessage.setMsgType(0);
            // The chat's participant, as AChatActivity uses for the messages it sends in this chat.
            immessage.setFromSubJid(chat.getParticipant());
            immessage.setContent(message.getBody());
            // The property may be of any type; only its string form is kept as the time.
            immessage.setTime(time.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MChatManager.message_pool.add(immessage);
                    Intent intent = new Intent("lovesong.newmessage");
                    intent.putExtra("immessage.key", immessage);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            });
        }
    };

    private final ChatManagerListener chatListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            // A later chat with the same participant replaces the stored thread ID.
            MChatManager.chatThreads.put(chat.getParticipant(), chat.getThreadID());
            chat.addMessageListener(messageListener);
            synchronized (chats) {
                chats.add(chat);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // getConnection connects if needed. Only chats created after this listener is added are
        // picked up.
        chatManager = ConnectionUtils.getConnection().getChatManager();
        chatManager.addChatListener(chatListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a login starts this service; it is not restarted without one.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The connection and its chats outlive the service, so the listener is removed from every
        // chat. A stopped service then no longer adds to message_pool or broadcasts.
        chatManager.removeChatListener(chatListener);
        synchronized (chats) {
            for (Chat chat : chats) {
                chat.removeMessageListener(messageListener);
            }
            chats.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
