/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's session handle.
 */
package com.webct.platform.sdk.context.gen;

public interface SessionVO {
    String getToolCode();
}
