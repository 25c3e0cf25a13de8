/*
 * Base chat screen for the participant named by the "to" extra: onCreate binds a Smack Chat,
 * reusing the thread stored in MChatManager.chatThreads or creating one, and loads that
 * participant's messages. While resumed, a receiver feeds broadcast IMMessages to the subclass
 * hooks. sendMessage sends through the same Chat and records the text.
 */
package com.torriza.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.torriza.message.base.BaseActivity;
import com.torriza.message.manager.MChatManager;
import com.torriza.message.model.IMMessage;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public abstract class AChatActivity extends BaseActivity {
    private String to;
    private Chat chat = null;
    private List<IMMessage> message_pool = null;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("lovesong.newmessage".equals(intent.getAction())) {
                IMMessage message = intent.getParcelableExtra("immessage.key");
                // Only this activity's copy grows, so the next onResume rebuild includes the
                // message only if the shared pool holds it.
                message_pool.add(message);
                receiveNewMessage(message);
                refreshMessage(message_pool);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        to = getIntent().getStringExtra("to");
        if (to != null) {
            String threadId = MChatManager.chatThreads.get(to);
            chat = ConnectionUtils.getConnection().getChatManager().getThreadChat(threadId);
            if (chat == null)
                chat = ConnectionUtils.getConnection().getChatManager().createChat(to, null);
            message_pool = MChatManager.getMessages(to);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rebuilt on each resume because getMessages returns a filtered copy; a null "to" gives an
        // empty list.
        message_pool = MChatManager.getMessages(to);
        IntentFilter filter = new IntentFilter();
        filter.addAction("lovesong.newmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        super.onResume();
    }

    protected List<IMMessage> getMessages() {
        return message_pool;
    }

    protected void sendMessage(String message) {
        try {

            String time = ConnectionUtils.getStringTime();

            Message msg = new Message();
            msg.setProperty("immessage.time", time);
            msg.setBody(message);
            chat.sendMessage(msg);

            IMMessage immessage = new IMMessage();
            // With the participant as fromSubJid, MChatManager.getMessages(participant) also
            // returns sent messages.
            immessage.setMsgType(1);
            immessage.setFromSubJid(chat.getParticipant());
            immessage.setContent(message);
            immessage.setTime(time);

            message_pool.add(immessage);
            // Added to both lists because the local one is a copy; without the shared add, the
            // next onResume would drop it.
            MChatManager.message_pool.add(immessage);

            refreshMessage(message_pool);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    protected abstract void receiveNewMessage(IMMessage message);

    protected abstract void refreshMessage(List<IMMessage> messages);

}
