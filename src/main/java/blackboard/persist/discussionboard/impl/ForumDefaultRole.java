/*
 * Maps a row of the forum_default_role table to an identifiable object that pairs a course role
 * with the forum role assigned by default. The column annotations tie each field to its table
 * column, and the getters and setters only read and write those fields.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("forum_default_role")
public class ForumDefaultRole extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ForumDefaultRole.class);
  
  @Column("course_role")
  private String _courseRole;
  
  @Column("forum_role")
  private String _forumRole;

  /**
   * @return the courseRole
   */
  public String getCourseRole()
  {
    return _courseRole;
  }

  /**
   * @param courseRole the courseRole to set
   */
  public void setCourseRole(String courseRole)
  {
    _courseRole = courseRole;
  }

  /**
   * @return the forumRole
   */
  public String getForumRole()
  {
    return _forumRole;
  }

  /**
   * @param forumRole the forumRole to set
   */
  public void setForumRole(String forumRole)
  {
    _forumRole = forumRole;
  }
}
