/*
 * Loads groups through checked-exception methods by handing each call to GroupDAO, which throws
 * the unchecked PersistenceRuntimeException; each catch passes that exception to
 * convertToCheckedPE. The single-argument overloads pass a null Connection, and the Connection
 * overloads never use it, so the DAO's own database access supplies the connection.
 */
package blackboard.persist.course.impl;

import blackboard.base.BbList;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.sql.Connection;
import java.util.List;

public class GroupDbLoaderImpl extends NewBaseDbLoader<Group> implements GroupDbLoader
{
  public final Group loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }
  
  public final Group loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    Group group = null;
    
    try
    {
      group = GroupDAO.get().loadById(id);
    }
    catch (PersistenceRuntimeException pre)
    {
      pre.convertToCheckedPE();
    }

    return group;
  }
  
  public final BbList<Group> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }
  
  public final BbList<Group> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    BbList<Group> result = null;

    try
    {
      // The one-argument DAO call passes withGroupSets as false, so group sets are left out and
      // the groups come back ordered by title.
      List<Group> groups = GroupDAO.get().loadByCourseId(courseId);
      // result stays null when the DAO returns null; otherwise the list is wrapped in a BbList.
      if (null != groups)
        result = new BbList<Group>(groups);
    }
    catch (PersistenceRuntimeException pre)
    {
      pre.convertToCheckedPE();
    }
    return result;
  }
  
  public final List<Group> loadAvailableByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByCourseId(courseId, null);
  }
  
  public final List<Group> loadAvailableByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    List<Group> groups = null;

    try
    {
      // Only groups marked available and not group sets are returned, ordered by title.
      groups = GroupDAO.get().loadAvailableByCourseId(courseId);
    }
    catch (PersistenceRuntimeException pre)
    {
      pre.convertToCheckedPE();
    }
    return groups;
  }

}
