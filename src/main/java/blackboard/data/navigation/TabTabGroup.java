/*
 * Maps one row of tab_tab_group, which is a tab id, a tab group id and the tab's position within
 * that group. Mapping annotations bind each field to its column, and @RefersTo names the record
 * class behind each id.
 */
package blackboard.data.navigation;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.IdentifiableUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.io.Serializable;

/**
 * The placement of a tab in a tab group, at a position among the group's tabs.
 */
@Table("tab_tab_group")
public class TabTabGroup
    extends AbstractIdentifiable
    implements Serializable
    {
  public static final DataType DATA_TYPE = new DataType(TabTabGroup.class);

  public Id getTabId()
      {
    return tabId;
      }

  public void setTabId(Id tabId)
      {
    this.tabId = tabId;
      }

  public Id getTabGroupId()
      {
    return tabGroupId;
      }

  public void setTabGroupId(Id tabGroupId)
      {
    this.tabGroupId = tabGroupId;
      }

  public int getPosition()
      {
    // The field is a nullable Integer, but this getter returns int. Unboxing a null field directly
    // would throw NullPointerException, so the value goes through IdentifiableUtil.getSafeValue
    // before intValue.
    return IdentifiableUtil.getSafeValue(position, Integer.class).intValue();
      }

  /**
   * The parameter is a boxed Integer, so null can be stored as well as a number.
   */
  public void setPosition(Integer position)
      {
    this.position = position;
      }

  @Column("tab_pk1")
  @RefersTo(Tab.class)
  private Id tabId;

  @Column("tab_group_pk1")
  @RefersTo(TabGroup.class)
  private Id tabGroupId;

  /**
   * Boxed rather than int so that the field can hold null when no position has been set.
   */
  @Column("position")
  private Integer position;
    }
