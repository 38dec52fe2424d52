/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's calendar day.
 */
package com.webct.platform.sdk.integration.common.impl;

import java.util.List;

public interface SdkCalendarDayVo {
    String getDate();

    List getEntryVoList();
}
