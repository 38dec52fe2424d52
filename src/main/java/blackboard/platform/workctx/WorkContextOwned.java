package blackboard.platform.workctx;

import blackboard.persist.Id;

/**
 * <p>Interface WorkContextOwned functionality.
 *
 */
public interface WorkContextOwned
{
  /**
   * @return Returns the workContextId.
   */
  public Id getWorkContextId();

  /**
   * @param workContextId The workContextId to set.
   */
  public void setWorkContextId(Id workContextId);
}
