/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's module content.
 */
package com.webct.platform.sdk.integration.common;

import java.util.ArrayList;

public interface ModuleData {
    ArrayList getModuleDataItems();

    boolean isEmptyList();
}
