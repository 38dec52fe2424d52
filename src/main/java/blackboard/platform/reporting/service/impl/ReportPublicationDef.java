/*
 * Names the ReportPublication properties as string constants, which the publication mapping and
 * the loader's criteria use to refer to those fields.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 *  Holds the field names for ReportPublication fields.
 *
 */
public interface ReportPublicationDef
  extends IdentifiableDef
{
  public final static java.lang.String CREATED_DATE = "createdDate";
  public final static java.lang.String IS_INCLUDE_DESCENDANTS = "includeDescendants";
  public final static java.lang.String REPORT_ID = "reportId";
  public final static java.lang.String WORK_CONTEXT_ID = "workContextId";
}
