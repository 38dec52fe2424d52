package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Class member definition for join table between tagdef and report definition
 *
 */
public interface ReportDefinitionTagDef extends IdentifiableDef
{
  /**
   * Property names used as join columns when building tag queries.
   */
  String REPORT_DEF_ID = "reportDefinitionId";
  String TAG_ID = "tagId";
}
