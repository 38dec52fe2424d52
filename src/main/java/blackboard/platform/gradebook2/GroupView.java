/*
 * Maps a course group from the groups table with its course, title, description and availability
 * flag. The membership list is not a mapped column, so it stays null until setMembership fills it.
 * getExternalId gives a string form of the group's id.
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

@Table("groups")
public class GroupView extends AbstractIdentifiable
{

  public final static DataType DATA_TYPE = new DataType(GroupView.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column(value = "group_name", multiByte = true)
  private String _title;

  @Column(value = "group_desc", multiByte = true, lob = true)
  private String _description;

  @Column(value = "available_ind")
  private boolean _available;

  private List<GroupMembershipView> _membership;

  public boolean isAvailable()
  {
    return _available;
  }

  public void setAvailable(boolean available)
  {
    _available = available;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    this._courseId = courseId;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    this._title = title;
  }

  public List<GroupMembershipView> getMembership()
  {
    return _membership;
  }

  public void setMembership(List<GroupMembershipView> membership)
  {
    this._membership = membership;
  }

  /**
   * Helper method to return the group pk1 as string for convenience
   */
  public String getExternalId()
  {
    Id id = getId();

    // A PkId yields its bare pk1 number as decimal text, for example 42 becomes "42"; any other id
    // type falls back to its external string.
    if (id instanceof PkId)
    {
      PkId groupId = ((PkId) id);
      return groupId.getPk1() + "";
    }
    return id.getExternalString();
  }

}
