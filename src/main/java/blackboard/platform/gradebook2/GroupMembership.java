/*
 * Maps one row of the group_users table, linking a course-user id to a group id;
 * GroupMembershipDAO loads these rows and Groups holds them as its membership list.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table(value = "group_users")
public class GroupMembership extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(GroupMembership.class);

 
  /**
   * Both ids are foreign keys into the tables that the RefersTo annotations name, and the setters
   * store null without checks.
   */
  @Column("course_users_pk1")
  @RefersTo(CourseUserInformation.class)
  private Id courseUserId;
  @Column("groups_pk1")
  @RefersTo(Groups.class)
  private Id groupId;
  
  
  public Id getCourseUserId()
  {
    return courseUserId;
  }

  
  public void setCourseUserId(Id courseUserId)
  {
    this.courseUserId = courseUserId;
  }

  
  public Id getGroupId()
  {
    return groupId;
  }

  
  public void setGroupId(Id groupId)
  {
    this.groupId = groupId;
  }
  
}
