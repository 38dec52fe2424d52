/*
 * Maps a course_content_group row, through the column annotations on its fields, to a record that
 * pairs a group id with a content id, plus an assigned flag and the group's name. Beyond plain
 * accessors, it treats a missing group id as deletion, asks GroupAttemptDAO for an attempt count,
 * and loads the referenced Content on demand, keeping it for later calls.
 */
package blackboard.platform.coursecontent;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;

/**
 * Models a group assignment. A group assignment indicates that a particular course group is assigned to a particular
 * content item in their course.
 * 
 *
 */
@Table("course_content_group")
public class GroupAssignment extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupAssignment.class);
  
  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id _groupId;
  
  @Column("course_contents_pk1")
  @RefersTo(blackboard.data.content.Content.class)
  private Id _contentId;
  
  @Column("assigned_ind")
  private boolean _assigned;
  
  @Column("group_name")
  private String  groupName;
  
  public Id getGroupId()
  {
    return _groupId;
  }
  
  public void setGroupId(Id courseGroupId)
  {
    _groupId = courseGroupId;
  }
  
  public Id getContentId()
  {
    return _contentId;
  }
  
  public void setContentId(Id courseContentId)
  {
    _contentId = courseContentId;
  }
  
  public boolean isAssigned()
  {
    return _assigned;
  }
  
  public void setAssigned(boolean assigned)
  {
    _assigned = assigned;
  }

  public String getGroupName()
  {
    return groupName;
  }

  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  /**
   * A null group id counts as deleted, so a new record with no group set also reports true.
   */
  public boolean isGroupDeleted()
  {
    return _groupId == null;
  }
  
  /**
   * Passes this record's own id from getId(), and any count above zero means true; each call
   * queries again.
   */
  public boolean hasAttempts()
  {
    return GroupAttemptDAO.get().getNumberOfAttemptsByGroup(getId()) > 0;
  }
  
  private Content _loadedContent;
  
  /**
   * Returns the cached Content when present. A missing key returns null without caching, so the
   * next call loads again, and other persistence errors surface as a RuntimeException.
   */
  public Content getContent()
  {
    if (_loadedContent != null)
    {
      return _loadedContent;
    }
    try
    {
      ContentDbLoader loader = ContentDbLoader.Default.getInstance();
      _loadedContent = loader.loadById(getContentId());
      return _loadedContent;
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
}
