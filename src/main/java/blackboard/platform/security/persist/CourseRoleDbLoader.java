/*
 * Declares the loader for CourseRole records. Roles are looked up by id, identifier string, course
 * membership role or entitlement uid, and loadAll returns all of them. Every lookup comes in two
 * forms, one of which also takes a Connection. Default.getInstance fetches the implementation
 * registered under TYPE from the database persistence manager.
 */
package blackboard.platform.security.persist;

import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.CourseRole;

import java.sql.Connection;
import java.util.List;

public interface CourseRoleDbLoader extends CachingLoader
{
  /**
   * Key for the persistence manager lookup; getInstance casts whatever object is registered under
   * it to this interface.
   */
  public static final String TYPE = "CourseRoleDbLoader";

  public CourseRole loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public CourseRole loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public CourseRole loadByIdentifier(String strIdentifier)
    throws KeyNotFoundException, PersistenceException;

  public CourseRole loadByIdentifier(String strIdentifier, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public CourseRole loadByCourseRole(CourseMembership.Role crsRole)
    throws KeyNotFoundException, PersistenceException;

  public CourseRole loadByCourseRole(CourseMembership.Role crsRole, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list, since several roles may hold the entitlement. Unlike the single-role lookups,
   * it declares no KeyNotFoundException.
   */
  public List<CourseRole> loadWithEntitlement(String uid)
    throws PersistenceException;

  public List<CourseRole> loadWithEntitlement(String uid, Connection con)
    throws PersistenceException;

  public List<CourseRole> loadAll()
    throws PersistenceException;

  public List<CourseRole> loadAll(Connection con)
    throws PersistenceException;

  public static final class Default
  {
    public static CourseRoleDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseRoleDbLoader)pm.getLoader(TYPE);
    }
  }
}
