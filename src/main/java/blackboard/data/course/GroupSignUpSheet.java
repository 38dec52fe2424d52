/*
 * Maps one row of group_signup_sheet: the group it belongs to, its name, its description and
 * whether members are shown. It has plain getters and setters only, with no checks.
 */
package blackboard.data.course;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * The sign-up sheet of a group, stored as a row of the group_signup_sheet table; a group has at
 * most one.
 */
@Table("group_signup_sheet")
public class GroupSignUpSheet extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupSignUpSheet.class);

  /**
   * Group.loadSignUpSheet looks the sheet up by this group id.
   */
  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id groupId;

  @Column(value = "name", multiByte = true)
  private String name;

  /**
   * Unlike Group's description, this one has no initial value, so getDescription returns null
   * until it is set or loaded; the two columns hold the text and its format type.
   */
  @Column(value = {"description", "text_format_type"}, lob = true, multiByte = true)
  private FormattedText description;

  /**
   * Showing the group members is off until it is set.
   */
  @Column("show_members_ind")
  private boolean showGroupMembers = false;

  public Id getGroupId()
  {
    return groupId;
  }

  public void setGroupId(Id groupId)
  {
    this.groupId = groupId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public FormattedText getDescription()
  {
    return description;
  }

  public void setDescription(FormattedText description)
  {
    this.description = description;
  }

  public boolean isShowGroupMembers()
  {
    return showGroupMembers;
  }

  public void setShowGroupMembers(boolean showGroupMembers)
  {
    this.showGroupMembers = showGroupMembers;
  }
}
