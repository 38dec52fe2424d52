/*
 * Saves and deletes group memberships through the checked persister interface by delegating to
 * GroupMembershipDAO. Each short overload passes a null connection. The longer form catches the
 * DAO's PersistenceRuntimeException and hands it to a converter.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupMembershipDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class GroupMembershipDbPersisterImpl extends NewBaseDbPersister<GroupMembership> implements GroupMembershipDbPersister
{
  public void persist(GroupMembership target) throws ValidationException,
      PersistenceException
  {
    persist(target, null);
  }//persist

  public void persist(GroupMembership target, Connection con)
      throws ValidationException, PersistenceException
  {
    try
    {
      GroupMembershipDAO.get().persist(target);
    }
    catch (PersistenceRuntimeException pre)
    {
      // Uses convertToCheckedPEorVE to match this method's throws clause, which lists
      // ValidationException as well as PersistenceException.
      pre.convertToCheckedPEorVE();
    }
  }//persist

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }//deleteById

  public void deleteById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    try
    {
      // Goes through the DAO's overridden deleteById, which runs the map's delete procedure.
      GroupMembershipDAO.get().deleteById(id);
    }
    catch (PersistenceRuntimeException pre)
    {
      pre.convertToCheckedPE();
    }

  }//deleteById
}//GroupMembershipDbPersisterImpl
