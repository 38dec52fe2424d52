/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's feature link.
 */
package com.webct.platform.sdk.integration.common;

public interface MyFeaturesLink {
    String getLabel();

    String getIcon();

    String getUrl();
}
