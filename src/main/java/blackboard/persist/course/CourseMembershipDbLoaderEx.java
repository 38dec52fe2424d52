/*
 * Adds three lookups to CourseMembershipDbLoader: two return memberships and one returns a boolean
 * for a course and user pair. None of the three has a Connection overload.
 */
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Course membership lookups that also find memberships whose row status marks them removed or
 * disabled.
 */
public interface CourseMembershipDbLoaderEx extends CourseMembershipDbLoader
{
  /**
   * Hides CourseMembershipDbLoader.TYPE, so the Default here fetches the loader registered as
   * CourseMembershipDbLoaderEx.
   */
  public static final String TYPE = "CourseMembershipDbLoaderEx";

  public CourseMembership loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadByCourseAndUserIdIgnoreRowStatus(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
  /**
   * Answers with a boolean and declares no KeyNotFoundException, so a course and user pair can be
   * tested without catching a missing-key exception.
   */
  public boolean isCourseUserExplicitlyDisabled(Id courseId, Id userId) throws PersistenceException;

  public static final class Default
  {
    public static CourseMembershipDbLoaderEx getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseMembershipDbLoaderEx)pm.getLoader(TYPE);
    }
  }
}
