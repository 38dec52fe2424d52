/*
 * Declares two attribute keys, ObserverId and UsersId, on top of BbObjectDef.
 */
package blackboard.data.user;

import blackboard.data.BbObjectDef;

public interface ObserverAssociationDef extends BbObjectDef  
{
  /**
   * Constants
   */
	public static final String OBSERVER_ID = "ObserverId";
	public static final String USERS_ID    = "UsersId";
}
