/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's calendar entry.
 */
package com.webct.platform.sdk.integration.common.impl;

public interface SdkCalendarEntryVo {
    String getTimeRange();

    String getSummary();
}
