/*
 * Holds a member count and a refreshable flag for one list definition id, as a plain bean filled
 * through setters and read through getters.
 */
package blackboard.platform.listmanager;

import blackboard.persist.PkId;

/**
 * <p>
 * The pojo class for holding a list definition member count.
 * </p>
 *
 */
public class ListDefinitionMemberCount
{
  public ListDefinitionMemberCount()
  {
  }

  public PkId getListDefId()
  {
    return _ListDefId;
  }

  public void setListDefId(
      PkId listDefId)
  {
    _ListDefId = listDefId;
  }

  public Integer getMemberCount()
  {
    return _memberCount;
  }

  public void setMemberCount(
      Integer memberCount)
  {
    _memberCount = memberCount;
  }

  public boolean getRefreshable()
  {
    return _refreshable;
  }

  public void setRefreshable(
      boolean refreshable)
  {
    _refreshable = refreshable;
  }

  // Data
  protected PkId _ListDefId = null;

  /**
   * The count is a boxed Integer starting at zero, so getMemberCount returns null only after
   * setMemberCount is given null.
   */
  protected Integer _memberCount = 0;

  protected boolean _refreshable = false;

}
