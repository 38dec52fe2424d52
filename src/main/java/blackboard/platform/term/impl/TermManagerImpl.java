/*
 * Loads and saves terms and assigns courses to them through two private DAOs and CourseTermDAO.
 * Term rows go through TermDAO, which is backed by TermCache. course_term rows are read and
 * deleted by term through TermCourseDAO, and by course through CourseTermDAO. Persistence failures
 * from the course loader and the user lookup come out as unchecked PersistenceRuntimeException,
 * while a term missing by id is handled separately in each method.
 */
package blackboard.platform.term.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.dao.impl.SimpleCachedDAO;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.term.CourseTerm;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Terms (table term) and the assignment of courses to them (table course_term). A course is in at
 * most one term.
 */
public class TermManagerImpl implements TermManager
{
  /**
   * Built anew on each call; terms loaded by earlier calls stay reachable through the TermCache
   * instance that each TermDAO is given.
   */
  private TermDAO getTermDAO()
  {
    return new TermDAO();
  }

  public List<Course> loadCoursesInTerm( Id termId )
  {
    List<Course> courses = new ArrayList<Course>();
    try
    {
      CourseDbLoader loader = CourseDbLoader.Default.getInstance();
      // One loadById per course_term row, so a term with n courses costs n course loads, and any
      // single failure aborts the whole list as PersistenceRuntimeException.
      for ( CourseTerm ct : loadCourseTermsByTerm( termId ) )
      {
        courses.add( loader.loadById( ct.getCourseId() ) );
      }
    }
    catch ( PersistenceException e )
    {
      throw new PersistenceRuntimeException( e );
    }
    return courses;
  }

  public Id addCourseToTerm( Id crsId, Id termId )
  {
    CourseTermDAO dao = CourseTermDAO.get();
    // Removing the course's current row first keeps each course in one term: a course in term A
    // added to term B loses its A row, then gets a new B row.
    dao.deleteByCourse( crsId );
    CourseTerm ct = new CourseTerm( termId, crsId );
    dao.persist( ct );
    return ct.getId();
  }

  public void removeCourseFromTerm( Id crsId )
  {
    CourseTermDAO.get().deleteByCourse( crsId );
  }

  public Term loadTerm( Id termId ) throws KeyNotFoundException
  {
    return getTermDAO().loadById( termId );
  }

  public Term loadTermByCourseId( Id crsId )
  {
    try
    {
      // A KeyNotFoundException, which loadTerm throws for an unknown term id, makes the result
      // null instead of an error.
      return loadTerm( CourseTermDAO.get().loadByCourse( crsId ).getTermId() );
    }
    catch ( KeyNotFoundException e )
    {
      return null;
    }
  }

  public void saveTerm( Term term )
  {
    getTermDAO().persist( term );
  }

  public void removeTerm( Id termId )
  {
    // Course assignments are removed first so no course_term row is left pointing at the removed
    // term.
    new TermCourseDAO().deleteByTerm( termId );
    getTermDAO().deleteById( termId );
  }

  /**
   * Each term comes with the number of its courses.
   */
  public List<Term> loadTerms( boolean onlyAvailable )
  {
    // One pass over every course_term row builds the per-term counts: rows for T1, T1 and T2 give
    // T1=2 and T2=1, and a term with no rows gets 0 below.
    Map<Id, Integer> counts = new HashMap<Id, Integer>();
    for ( CourseTerm ct : CourseTermDAO.get().loadAll() )
    {
      Integer count = counts.get( ct.getTermId() );
      counts.put( ct.getTermId(), count == null ? 1 : count + 1 );
    }
    List<Term> terms = new ArrayList<Term>();
    for ( Term term : getTermDAO().loadAll() )
    {
      // With onlyAvailable false every term is returned; with true, terms that are not available
      // are skipped.
      if ( !onlyAvailable || term.isAvailable() )
      {
        Integer count = counts.get( term.getId() );
        term.setCoursesPerTerm( count == null ? 0 : count );
        terms.add( term );
      }
    }
    return terms;
  }

  public List<CourseTerm> getCourseTermsForUser( Id userId )
  {
    try
    {
      return CourseTermDAO.get().loadByUserId( userId );
    }
    catch ( PersistenceException e )
    {
      throw new PersistenceRuntimeException( e );
    }
  }

  public List<Term> loadTermsByName( String name )
  {
    return getTermDAO().loadByProperty( "name", name );
  }

  /**
   * @return the term with that sourced id, or null if there is none
   */
  public Term loadBySourcedidId( String sourcedId )
  {
    List<Term> terms = getTermDAO().loadByProperty( "sourcedidId", sourcedId );
    // When several terms share the sourced id, the first one the query returns wins.
    return terms.isEmpty() ? null : terms.get( 0 );
  }

  public Map<Id, Term> loadTerms( List<Id> termIds )
  {
    Map<Id, Term> terms = new HashMap<Id, Term>();
    for ( Id termId : termIds )
    {
      try
      {
        // An id repeated in the list maps to one entry, so the map can be smaller than the list.
        terms.put( termId, loadTerm( termId ) );
      }
      catch ( KeyNotFoundException e )
      {
        // an unknown id is left out of the map
      }
    }
    return terms;
  }

  private List<CourseTerm> loadCourseTermsByTerm( Id termId )
  {
    return new TermCourseDAO().loadByTerm( termId );
  }

  /**
   * Term queries, through the shared term cache.
   */
  private static class TermDAO extends SimpleCachedDAO<Term>
  {
    TermDAO()
    {
      super( Term.class, TermCache.getInstance() );
    }

    List<Term> loadByProperty( String property, Object value )
    {
      SimpleSelectQuery q = new SimpleSelectQuery( getDAOSupport().getMap() );
      // property is an attribute name, such as "name" or "sourcedidId", matched by equality
      // against value.
      q.addWhere( property, value );
      return getDAOSupport().loadList( q );
    }
  }

  /**
   * The course_term rows of a term. Deleting them empties the course term cache.
   */
  private static class TermCourseDAO extends SimpleDAO<CourseTerm>
  {
    TermCourseDAO()
    {
      super( CourseTerm.class );
    }

    List<CourseTerm> loadByTerm( Id termId )
    {
      SimpleSelectQuery q = new SimpleSelectQuery( getDAOSupport().getMap() );
      q.addWhere( "termId", termId );
      return getDAOSupport().loadList( q );
    }

    void deleteByTerm( Id termId )
    {
      SimpleDeleteQuery q = new SimpleDeleteQuery( getDAOSupport().getMap() );
      q.addWhere( "termId", termId );
      getDAOSupport().execute( q );
      // The whole cache is flushed because only the term id, not the ids of the deleted rows, is
      // known here.
      CourseTermCache.getInstance().flushAll();
    }
  }
}
