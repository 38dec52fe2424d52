/*
 * Declares lookups for CourseCourse links on top of the generic lookups inherited from
 * IdentifiableDbLoader. Each link is found by a parent course Id and a child course Id together,
 * by the child to get its parents, or by the parent to get its children. Most lookups have an
 * overload that takes a caller-supplied Connection. Default.getInstance fetches the implementation
 * registered under TYPE from the database persistence manager.
 */
package blackboard.persist.course;

import blackboard.data.course.CourseCourse;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface CourseCourseDbLoader extends IdentifiableDbLoader<CourseCourse>
{
  public static final String TYPE = "CourseCourseDbLoader";

  public CourseCourse loadByParentChildIds(Id parentCourseId, Id childCourseId) throws KeyNotFoundException, PersistenceException;
  public CourseCourse loadByParentChildIds(Id parentCourseId, Id childCourseId, Connection conn) throws KeyNotFoundException, PersistenceException;
  /**
   * loadParents returns a list and declares only PersistenceException, while loadParent returns a
   * single link and also declares KeyNotFoundException.
   */
  public List<CourseCourse> loadParents(Id childCourseId, Connection conn) throws PersistenceException;
  public CourseCourse loadParent(Id childCourseId, Connection conn) throws KeyNotFoundException, PersistenceException;
  public List<CourseCourse> loadParents(Id childCourseId) throws PersistenceException;
  public CourseCourse loadParent(Id childCourseId) throws KeyNotFoundException, PersistenceException;
  /**
   * Finds the links whose parent is the given course. Like loadParents, it declares no
   * KeyNotFoundException.
   */
  public List<CourseCourse> loadByParentId(Id parentCourseId) throws PersistenceException;
  public List<CourseCourse> loadByParentId(Id parentCourseId, Connection conn) throws PersistenceException;

  public static final class Default
  {
    public static CourseCourseDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseCourseDbLoader)pm.getLoader(TYPE);
    }
  }
}
