/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's enrollment item.
 */
package com.webct.platform.sdk.integration.common.impl;

public interface SdkEnrollmentVo {
    String getTitle();

    String getInstName();

    String getLinkUrl();

    SdkNewDataIconVo[] getNewDataIcons();
}
