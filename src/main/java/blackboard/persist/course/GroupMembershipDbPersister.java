/*
 * Declares the database writes for group memberships, each with and without a caller's JDBC
 * Connection. persist saves a membership and deleteById removes one by its Id. Default.getInstance
 * asks the database persistence manager for the persister named by TYPE and casts it.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.GroupMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface GroupMembershipDbPersister extends Persister
{
  /**
   * Key passed to getPersister, so it must match the name the persister is known by.
   */
  public static final String TYPE = "GroupMembershipDbPersister";

  /**
   * Can throw ValidationException for a membership that fails validation, besides
   * PersistenceException.
   */
  public void persist(GroupMembership target) throws ValidationException, PersistenceException;
  public void persist(GroupMembership target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static GroupMembershipDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (GroupMembershipDbPersister)pm.getPersister(TYPE);
    }
  }
}
