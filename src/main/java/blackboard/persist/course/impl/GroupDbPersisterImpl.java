/*
 * Saves and deletes groups behind a checked-exception interface. The single-argument overloads
 * pass a null Connection, and the two-argument ones never use it. Saving goes through GroupDAO,
 * while deletion goes through the course group manager rather than GroupDAO.deleteById.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseGroupManagerFactory;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class GroupDbPersisterImpl
    extends NewBaseDbPersister<Group>
    implements GroupDbPersister
{
  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupDbPersister#persist(blackboard.data.course.Group)
   */
  public void persist(Group target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupDbPersister#persist(blackboard.data.course.Group, java.sql.Connection)
   */
  public void persist(Group target, Connection con) throws ValidationException, PersistenceException
  {
    try
    {
      // This becomes persist(target, false): a new group that is not a group set is inserted by
      // the insert procedure without a forum; otherwise the row is updated and its title is copied
      // to the group assignments.
      GroupDAO.get().persist(target);
    }
    catch (PersistenceRuntimeException pre)
    {
      // Failures are converted with convertToCheckedPEorVE rather than convertToCheckedPE, in line
      // with this method's throws clause naming ValidationException.
      pre.convertToCheckedPEorVE();
    }
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      CourseGroupManagerFactory.getInstanceNoTransaction().deleteGroup(id);
    }
    catch (PersistenceRuntimeException pre)
    {
      pre.convertToCheckedPE();
    }
  }

}
