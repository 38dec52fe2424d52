package blackboard.platform.listmanager;

import blackboard.persist.Id;

/**
 * <p>
 * The pojo class for holding a materialized list member count.
 * </p>
 *
 */
public class MaterializedListMemberCount
{
  public MaterializedListMemberCount()
  {
  }

  public Id getMaterializedListId()
  {
    return _materializedListId;
  }

  public void setMaterializedListId(
      Id materializedListId)
  {
    _materializedListId = materializedListId;
  }

  public int getMemberCount()
  {
    return _memberCount;
  }

  public void setMemberCount(
      int memberCount)
  {
    _memberCount = memberCount;
  }

  // Data
  protected Id _materializedListId = null;
  protected int _memberCount = 0;
}
