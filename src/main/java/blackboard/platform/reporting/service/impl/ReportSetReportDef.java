package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Definition of attributes for {@link blackboard.platform.reporting.service.impl.ReportSetReport} class
 */
public interface ReportSetReportDef extends IdentifiableDef
{
  public static final String REPORT_ID = "reportId";
  public static final String SET_ID = "setId";
}
