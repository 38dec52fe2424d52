package blackboard.platform.term.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleCachedDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.term.CourseTerm;

import java.util.List;

/**
 * Standard data access operations for {@link CourseTerm}s
 */
public class CourseTermDAO extends SimpleCachedDAO<CourseTerm>
{
  /**
   * Private, so instances come only from get(). Each DAO is new, but all of them share the
   * singleton CourseTermCache.
   */
  private CourseTermDAO()
  {
    super(CourseTerm.class, CourseTermCache.getInstance());
    this.getDAOSupport().setPermissionTarget("CourseTerm");
  }

  /**
   * Creates a new instance of this DAO.
   *
   * @return The CourseTermDAO.
   */
  public static CourseTermDAO get()
  {
    return new CourseTermDAO();
  }

  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(CourseTerm.class);
  }
  
  /**
   * Loads an association between the given course and term
   * @param courseId course ID
   * @param termId term ID
   * @return the associated {@link CourseTerm}
   * @throws KeyNotFoundException if either course or term cannot be found
   * @throws PersistenceRuntimeException 
   */
  public CourseTerm loadByCourseAndTerm(Id courseId, Id termId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    // Both conditions must match, so this finds one specific pairing of course and term.
    c.add(cb.equal("courseId", courseId));
    c.add(cb.equal("termId", termId));
    return getDAOSupport().load(q);
  }
  
  /**
   * Loads the {@link CourseTerm} for the given course, checking the cache first
   * @param courseId course ID
   * @return the associated {@link CourseTerm}
   * @throws KeyNotFoundException if no association for the course can be found
   * @throws PersistenceRuntimeException 
   */
  public CourseTerm loadByCourse(Id courseId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // Checks the cache first. Only an association found in the database is put into the cache, so
    // a course with no term goes to the database on every call.
    CourseTerm ct = ((CourseTermCache)_cache).getByCourseId(courseId);
    if (null == ct) {
      SimpleSelectQuery q = new SimpleSelectQuery(getMap());
      Criteria c = q.getCriteria();
      CriterionBuilder cb = c.createBuilder();
      c.add(cb.equal("courseId", courseId));
      ct = getDAOSupport().load(q);
      if (null != ct) {
        ((CourseTermCache)_cache).put(ct);
      }
    }
    return ct;
  }
  
  /**
   * Loads the course_term association for a specific user.
   *
   * @param studentIds Users to load the associations for.
   * @return Course Term association for the user.
   * @throws blackboard.persist.PersistenceException
   *          Error with persistence of data
   */
  public List<CourseTerm> loadByUserId(Id studentIds) throws PersistenceException
  {
    ExternalQueryFactory extFac = ExternalQueryFactory.getInstance();
    // Uses a named external query. The user ID is bound to users_pk1, which must match the
    // parameter name in that query.
    ExternalSelectQuery query = extFac.loadSelect("core/term/term.load_course_terms_for_user");
    query.setValue("users_pk1", studentIds);
    query.addMap(getMap());
    query.run();
    return query.getResults();
  }
  
  public List<CourseTerm> loadByCourseIds(List<Id> courseIds) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    // All IDs go into one IN criterion in a single query. The caller's list is copied to an array.
    c.add(cb.in("courseId", courseIds.toArray()));
    
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Removes every association for the course, whatever its term, and its cached association.
   */
  public void deleteByCourse(Id courseId) {
    CourseTerm ct = ((CourseTermCache)_cache).getByCourseId(courseId);
    if (null != ct) {
      _cache.flush(ct);
    }
    SimpleDeleteQuery q = new SimpleDeleteQuery(getMap());
    q.addWhere("courseId", courseId);
    getDAOSupport().execute(q);
  }
  
}
