/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's grades item.
 */
package com.webct.platform.sdk.integration.common.impl;

import java.util.List;

public interface SdkMyGradesVo {
    String getSectionName();

    String getCourseSectionUrl();

    String getSectionDesc();

    List getGradeNames();
}
