/*
 * Declares database lookups for course-membership rule status records by status id, membership,
 * rule or course, plus per-course warned counts and a rule count. Each query comes as a pair, one
 * of which takes a JDBC Connection so it can run on the caller's connection. Default.getInstance
 * fetches the implementation registered under TYPE from the platform's database persistence
 * manager.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.CourseMembershipWarnedCount;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader interface to obtain CourseMembershipRuleStatus instances.
 * 
 */
public interface CourseMembershipRuleStatusDbLoader extends Loader
{
  /**
   * Registry key used by Default.getInstance; an implementation must be registered under this
   * exact string.
   */
  public static final String TYPE = "CourseMembershipRuleStatusDbLoader";

  CourseMembershipRuleStatus loadById(Id courseMembershipRuleStatusId) throws KeyNotFoundException, PersistenceException;

  CourseMembershipRuleStatus loadById(Id courseMembershipRuleStatusId, Connection c) throws KeyNotFoundException, PersistenceException;

  List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id courseMembershipId) throws KeyNotFoundException, PersistenceException;

  List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id courseMembershipId, Connection c) throws KeyNotFoundException, PersistenceException;

  List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId) throws KeyNotFoundException, PersistenceException;

  List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId, Connection c) throws KeyNotFoundException, PersistenceException;
  
  List<CourseMembershipRuleStatus> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  List<CourseMembershipRuleStatus> loadByCourseId(Id courseId, Connection c) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Unlike the other lookups, the warned-count and rule-count queries declare no checked
   * exceptions.
   */
  List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId);
  
  List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId, Connection c);
  
  int loadRuleCountByCourseId(Id courseId);
  
  int loadRuleCountByCourseId(Id courseId, Connection c);
  
  public final class Default
  {
    public static CourseMembershipRuleStatusDbLoader getInstance() throws PersistenceException
    {
      final BbPersistenceManager pm = (BbPersistenceManager)PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if the object registered under TYPE does not
      // implement this interface.
      return (CourseMembershipRuleStatusDbLoader)pm.getLoader(TYPE);
    }
  }
}
