/*
 * Property names that the criterion value mapping binds to columns and that queries filter on.
 */
package blackboard.platform.listmanager.service.impl;

public interface CriterionValueDef
{
  public static final String ID         = "id";
  public static final String LIST_CRITERION_ID = "listCriterionId";
  public static final String VALUE  = "value";
}
