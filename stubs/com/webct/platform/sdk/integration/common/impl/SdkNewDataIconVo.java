/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's new-data icon.
 */
package com.webct.platform.sdk.integration.common.impl;

public interface SdkNewDataIconVo {
    String getSrc();

    String getAlt();
}
