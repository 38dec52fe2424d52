/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's integration ticket.
 */
package com.webct.platform.sdk.integration.common;

public interface IntegrationTicket {
    AuthProperties getAuthProperties();
}
