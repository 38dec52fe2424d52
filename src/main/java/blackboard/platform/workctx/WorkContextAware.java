package blackboard.platform.workctx;

import blackboard.data.Identifiable;
import blackboard.persist.Id;

/**
 * <p>Interface Work Context Aware functionality.
 *
 */
public interface WorkContextAware
  extends Identifiable
{
  /**
   * Sets the <code>idWork Context</code> associated to this Object.
   * 
   * @param idWorkContext
   */
  public void setWorkContextId(Id idWorkContext);

  /**
   * Returns the <code>idWork Context</code> associated to this Object.
   * 
   * @return the idWorkContext
   */
  public Id getWorkContextId();
}
