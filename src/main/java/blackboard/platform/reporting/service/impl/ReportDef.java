/*
 * Attribute-name constants for Report fields, used as keys when building query criteria; the
 * identifier attributes come from IdentifiableDef.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

public interface ReportDef
    extends IdentifiableDef
{
  public static final String DESCRIPTION = "description";
  /**
   * The report loader treats a null value as a pending report and a non-null value as a completed
   * one.
   */
  public static final String DATE_EXECUTED = "dateExecuted";
  public static final String DATE_SCHEDULED = "dateScheduled";
  public static final String EXECUTION_DURATION = "executionDuration";
  public static final String FORMAT = "format";
  public static final String IS_IN_QUEUE = "isInQueue";
  public static final String IS_PUBLIC = "isPublic";
  public static final String IS_SECURE = "isSecure";
  public static final String NAME = "name";
  public static final String REPORT_BRAND_ID = "reportBrandId";
  public static final String REPORT_DEFINITION_ID = "reportDefinitionId";
  public static final String REPORT_FILE_NAME = "reportFileName";
  public static final String REPORT_OWNER = "reportOwner";
  /**
   * When no work context is given, the loader matches reports whose value here is null.
   */
  public static final String WORK_CONTEXT_ID = "workContextId";
}
