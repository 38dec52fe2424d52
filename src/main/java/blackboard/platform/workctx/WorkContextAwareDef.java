package blackboard.platform.workctx;

import blackboard.data.BbObjectDef;

/**
 * <p>Base implementation for any entity that is to be identified by a workContext.
 *
 */
public interface WorkContextAwareDef extends BbObjectDef
{
  /**
   * Attribute name a WorkContextAware entity uses for its work context id column.
   */
  public static final String WORK_CONTEXT_ID = "workContextId";
}
