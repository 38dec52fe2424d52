/*
 * Maps one group_users row, linking a course membership to a group; GroupView keeps a list of
 * these as its membership.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("group_users")
public class GroupMembershipView extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupMembershipView.class);

  /**
   * Refers to the course user record for the membership, not directly to the user.
   */
  @Column("course_users_pk1")
  @RefersTo(CourseUserInformation.class)
  private Id _courseUserId;

  @Column("groups_pk1")
  @RefersTo(GroupView.class)
  private Id _groupId;

  public GroupMembershipView()
  {

  }

  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public void setCourseUserId(Id courseUserId)
  {
    this._courseUserId = courseUserId;
  }

  public Id getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(Id groupId)
  {
    this._groupId = groupId;
  }
}
