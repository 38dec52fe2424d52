package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Definition of attributes for {@link blackboard.platform.reporting.ReportSet} class
 */
public interface ReportSetDef extends IdentifiableDef
{
  public static final String NAME = "name";
  public static final String OWNER = "owner";
}
