/*
 * Process-wide static message pool and a map from participant to chat thread id, shared by every
 * chat screen.
 */
package com.torriza.message.manager;

import com.torriza.message.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MChatManager {
    /**
     * 所有聊天消息
     */
    public static List<IMMessage> message_pool = new ArrayList<>();

    /**
     * 存聊天引擎，和subJid的关系
     * key:subJid
     * value:threadID
     */
    public static Map<String, String> chatThreads = new HashMap<>();

    /**
     * A linear scan into a new list: five pooled messages, two from "a@x", give two; null gives
     * empty.
     */
    public static List<IMMessage> getMessages(String subJid) {
        List<IMMessage> messages = new ArrayList<>();
        if (subJid != null) {
            for (IMMessage message : message_pool) {
                if (subJid.equals(message.getFromSubJid())) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }
}
