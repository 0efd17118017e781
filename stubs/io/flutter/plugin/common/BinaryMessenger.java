// Stand-in for the Flutter embedding's BinaryMessenger (io.flutter.plugin.common): the host side of the channels. This
// stand-in carries decoded messages (a MethodCall in, a reply object out) instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        /** A one-element list for a success, [code, message, details] for an error, null for not implemented. */
        void reply(Object reply);
    }

    /**
     * Unlike Flutter's messenger, this one has no send.
     */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
