/*
 * Stand-in for outside code that cannot be had here: the course-system PDK's session handle.
 */
package com.webct.cms.pdk.context.gen;

public interface Session {
}
