package blackboard.platform.listmanager;

import blackboard.persist.Id;

/**
 * <p/>
 * A member of a materialized list, identified by its email address.
 */
public interface MaterializedListMember
{
  /**
   * Members are identified by email address.
   */
  public String getEmail();

  public Id getMLId();
}
