/*
 * Records the link between one Layout and one ModuleGroup, mapped by annotations to the
 * layout_module_group table with one column per id. The setters store ids as given, so a new
 * instance keeps Id.UNSET_ID for both until they are called.
 */
package blackboard.portal.data;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("layout_module_group")
public class LayoutModuleGroup extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(LayoutModuleGroup.class);
  
  @Column(value="layout_pk1", def="LayoutId")
  @RefersTo(Layout.class)
  private Id _layoutId = Id.UNSET_ID;
  
  @Column(value="module_group_pk1", def="ModuleGroupId")
  @RefersTo(ModuleGroup.class)
  private Id _moduleGroupId = Id.UNSET_ID;
  
  public Id getLayoutId()
  {
    return _layoutId;
  }
  
  public void setLayoutId(Id layoutId)
  {
    _layoutId = layoutId;
  }
  
  public Id getModuleGroupId()
  {
    return _moduleGroupId;
  }
  
  public void setModuleGroupId(Id moduleGroupId)
  {
    _moduleGroupId = moduleGroupId;
  }

  /**
   * Every instance returns the one shared DATA_TYPE constant.
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
