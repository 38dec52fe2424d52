/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's announcement item.
 */
package com.webct.platform.sdk.integration.common.impl;

public interface SdkAnnouncementVo {
    String getTitle();

    String getLinkUrl();

    String getPopupUrl();
}
