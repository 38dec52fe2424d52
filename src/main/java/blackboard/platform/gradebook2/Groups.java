/*
 * Maps a row of the groups table: the owning course id, a title, a description and an availability
 * flag. It also carries a membership list that no column backs. GroupDAO loads these rows by
 * course and can fill the membership list through GroupMembershipDAO.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.List;

@Table(value = "groups")
public class Groups extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(Groups.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id courseId;
  @Column(value = "group_name", multiByte = true)
  private String title;
  @Column(value = "group_desc", multiByte = true)
  private String description;
  @Column("available_ind")
  private boolean available;


  /**
   * Has no Column annotation. getGroupsByCourse leaves it unset, while
   * getGroupsByCourseWithMembers assigns one loaded list to each group.
   */
  private List<GroupMembership> membership;
  
  public boolean isAvailable()
  {
    return available;
  }

  public void setAvailable(boolean available)
  {
    this.available = available;
  }

  public Id getCourseId()
  {
    return courseId;
  }

  public void setCourseId(Id courseId)
  {
    this.courseId = courseId;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }



  public List<GroupMembership> getMembership()
  {
    return membership;
  }

  public void setMembership(List<GroupMembership> membership)
  {
    this.membership = membership;
  }
  
  /**
   * Returns the numeric primary key as a decimal string when the id is a PkId, so pk1 42 gives
   * "42". Any other Id type supplies its own external string.
   */
  public String getExternalId()
  {
    Id id = getId();
    if (id instanceof PkId)
    {
      return "" + ((PkId)id).getPk1();
    }
    else
    {
      return id.getExternalString();
    }
  }

}
