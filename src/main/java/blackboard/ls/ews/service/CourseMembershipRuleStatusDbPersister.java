/*
 * Declares database writes for course-membership rule status records: persist stores one record
 * and deleteById removes one by id, each with a variant that takes a JDBC Connection so it runs on
 * the caller's connection. Default.getInstance looks up the persister registered under TYPE with
 * the platform's database persistence manager.
 */
package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface CourseMembershipRuleStatusDbPersister extends Persister
{
  public static final String TYPE = "CourseMembershipRuleStatusDbPersister";
  
  public void persist(CourseMembershipRuleStatus cmrs) throws ValidationException, PersistenceException;
 
  public void persist(CourseMembershipRuleStatus cmrs, Connection c) throws ValidationException, PersistenceException;
  
  public void deleteById(Id objId) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id objId, Connection c) throws KeyNotFoundException,PersistenceException;
  
  public final class Default
  {
    public static CourseMembershipRuleStatusDbPersister getInstance() throws PersistenceException
    {
      final BbPersistenceManager pm = (BbPersistenceManager)PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Casts the registered persister; a mismatched registration fails with ClassCastException.
      return (CourseMembershipRuleStatusDbPersister)pm.getPersister(TYPE);
    }
  }

}
