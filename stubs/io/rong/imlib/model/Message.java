// Stand-in for the RongCloud IM SDK's Message (no registry serves the SDK), written from the app's calls.
package io.rong.imlib.model;

public class Message {
    private MessageContent content;

    public MessageContent getContent() {
        // This is always null here, unlike SDK messages.
        return content;
    }
}
