/*
 * Maps one row of the group_application table, linking a group id to an application handle string,
 * and turns both into full objects on demand. getGroup and getApplication load through GroupDAO
 * and NavigationApplicationDbLoader when no object was set, log any failure they catch and then
 * return null. setGroup and setApplication let a caller supply objects it has already loaded,
 * which skips those lookups.
 */
package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.log.LogServiceFactory;

@Table(value="group_application")
public class AvailableGroupTool extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(AvailableGroupTool.class);
  @Column(value="groups_pk1")
  @RefersTo(Group.class)
  private Id _groupId;
  @Column(value="application")
  private String _applicationHandle;
  /**
   * Not mapped to a column; it is filled only by setGroup, and while it is null getGroup fetches
   * the group by _groupId instead.
   */
  private Group _group;
  private NavigationApplication _application;
	
  public Id getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
  }

  public String getApplicationHandle()
  {
    return _applicationHandle;
  }

  public void setApplicationHandle(String application)
  {
    _applicationHandle = application;
  }

  /**
   * While _group is null, each call queries again, because the loaded group is returned without
   * being stored in _group. On KeyNotFoundException the error is logged and the still-null _group
   * is returned.
   */
  public Group getGroup() {
    try {
      if (_group == null) {
        return GroupDAO.get().loadById(_groupId);
      }
    } catch (KeyNotFoundException e) {
      LogServiceFactory.getInstance().logError("Could not load group with id: " + _groupId.toExternalString(), e);
    }
    return _group;
  }

  public void setGroup(Group group) {
    _group = group;
  }

  /**
   * Same pattern as getGroup: with no preset application, each call queries by handle and does not
   * cache the result. Any Exception is logged and null is returned.
   */
  public NavigationApplication getApplication() {
    try {
      if (_application == null) {
        return NavigationApplicationDbLoader.Default.getInstance().loadByApplication(getApplicationHandle());
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Could not load application with id: " + _applicationHandle, e);
    }
    return _application;
  }

  public void setApplication(NavigationApplication application) {
    _application = application;
  }
}
