/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's failure, with its
 * message id.
 */
package com.webct.platform.sdk.integration.exceptions;

public class IntegrationException extends Exception {
    private final String _messageID;

    public IntegrationException(String messageID, String message) {
        super(message);
        _messageID = messageID;
    }

    public String getMessageID() {
        return _messageID;
    }
}
