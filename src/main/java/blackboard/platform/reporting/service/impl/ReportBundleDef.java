/*
 * Property names for report bundle queries, which ReportBundleDAO uses as criteria and ordering
 * keys, such as TYPE and NAME.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

public interface ReportBundleDef extends IdentifiableDef
{
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String TYPE = "type";
  public static final String WORK_CONTEXT_ID = "workCtxId";
  public static final String LAST_RUN_DATE = "lastRunDate";
}
