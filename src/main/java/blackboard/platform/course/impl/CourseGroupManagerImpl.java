package blackboard.platform.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.platform.course.CourseGroupHandlerManager;
import blackboard.platform.course.CourseGroupLifecycleHandler;
import blackboard.platform.course.CourseGroupManager;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the platform {@link CourseGroupManager} on the group manager of blackboard.data.course,
 * adding the calls to the registered group lifecycle handlers.
 */
public class CourseGroupManagerImpl extends blackboard.data.course.impl.CourseGroupManagerImpl
    implements CourseGroupManager
{
  /**
   * Group sets and set updates delete their groups through here too, so the handlers run for them.
   */
  @Override
  public void deleteGroup(Id groupId)
  {
    deleteGroup(groupId, null);
  }

  @Override
  public void deleteGroup(Id groupId, List<String> messages)
  {
    Id courseId;
    try
    {
      courseId = GroupDAO.get().loadById(groupId).getCourseId();
    }
    catch (KeyNotFoundException kx)
    {
      // The group doesn't exist; nothing to delete.
      return;
    }

    // The handlers run while the group and its blogs still exist (the blog handler finds the grade
    // column through the group's blog). They take the course id and whether to delete grade
    // columns, as the blog and forum handlers implement them. A failing handler is logged and its
    // message gathered; the group is deleted all the same.
    for (CourseGroupLifecycleHandler handler : CourseGroupHandlerManager.get().getLifecycleHandlers())
    {
      try
      {
        handler.handleGroupDeleted(groupId, courseId, true);
      }
      catch (RuntimeException e)
      {
        LogServiceFactory.getInstance().logError("Group tool " + handler.getToolHandle()
                                                 + " could not delete its data of group "
                                                 + groupId.toExternalString(), e);
        if (messages != null)
        {
          messages.add(handler.getToolHandle() + ": " + e.getMessage());
        }
      }
    }

    super.deleteGroup(groupId);
  }

  /**
   * The application handles of the tools that groups of the course have, each named once.
   */
  @Override
  public List<String> getGroupToolsAvailable(Id courseId)
  {
    List<String> tools = new ArrayList<String>();
    for (AvailableGroupTool tool : AvailableGroupToolDAO.get().loadByCourseId(courseId))
    {
      if (!tools.contains(tool.getApplicationHandle()))
      {
        tools.add(tool.getApplicationHandle());
      }
    }
    return tools;
  }

  /**
   * Tells the registered group lifecycle handlers of the new group; each acts only for a tool the
   * group has. Callers call this only for groups added by hand or through a web service.
   */
  @Override
  public void sendGroupCreatedByCXNotifications(Group group)
  {
    for (CourseGroupLifecycleHandler handler : CourseGroupHandlerManager.get().getLifecycleHandlers())
    {
      handler.handleGroupCreatedByCX(group);
    }
  }
}
