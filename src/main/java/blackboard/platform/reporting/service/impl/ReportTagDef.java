package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Definition of attributes for {@link blackboard.platform.reporting.ReportTag} class
 */
public interface ReportTagDef extends IdentifiableDef
{
  public static final String REPORT_ID = "reportId";
  public static final String TAG_ID = "tagId";
}
