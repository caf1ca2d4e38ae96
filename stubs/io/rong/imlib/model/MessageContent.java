// Stand-in for the RongCloud IM SDK's MessageContent (no registry serves the SDK), written from the app's calls.
package io.rong.imlib.model;

/** What a message carries, e.g. io.rong.message.TextMessage. */
public abstract class MessageContent {
}
