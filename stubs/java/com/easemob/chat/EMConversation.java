// Stand-in for the Easemob chat SDK's conversation: the messages with one peer, written from this app's calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation() {
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
