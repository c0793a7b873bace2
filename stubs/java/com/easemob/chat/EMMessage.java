// Stand-in for the Easemob chat SDK's message: a text message, written from this app's calls.
package com.easemob.chat;

public class EMMessage {
    private final String to;
    private final String text;

    private EMMessage(String to, String text) {
        this.to = to;
        this.text = text;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(to, text);
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }
}
