package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.security.GroupRole;

/**
 * A course member's membership in a group, stored as a row of the group_users table.
 */
@Table("group_users")
public class GroupMembership extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupMembership.class);

  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id groupId;

  @Column("course_users_pk1")
  @RefersTo(CourseMembership.class)
  private Id courseMembershipId;

  @Column("group_role_pk1")
  @RefersTo(GroupRole.class)
  private Id roleId;

  public Id getGroupId()
  {
    return groupId;
  }

  public void setGroupId(Id groupId)
  {
    this.groupId = groupId;
  }

  public Id getCourseMembershipId()
  {
    return courseMembershipId;
  }

  public void setCourseMembershipId(Id courseMembershipId)
  {
    this.courseMembershipId = courseMembershipId;
  }

  public Id getRoleId()
  {
    return roleId;
  }

  /**
   * Sets the id of the membership's group role (a row of group_role), whose entitlements the user
   * holds in the group.
   */
  public void setRoleId(Id roleId)
  {
    this.roleId = roleId;
  }

  /**
   * Loads the group role of this membership.
   */
  public GroupRole getRole() throws KeyNotFoundException
  {
    return new SimpleDAO<GroupRole>(GroupRole.class).loadById(roleId);
  }
}
