// Stand-in for the RongCloud IM SDK's TextMessage (no registry serves the SDK), written from the app's calls.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
}
