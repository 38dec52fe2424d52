package blackboard.persist.category.impl;

import blackboard.data.category.CourseCategoryMembership;
import blackboard.data.category.CourseCategoryUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleJoinQuery.JoinType;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for course category memberships, read through CourseCategoryMembershipDbMap; every query
 * here filters on one mapped property.
 */
public class CourseCategoryMembershipDbLoaderImpl extends NewBaseDbLoader<CourseCategoryMembership> implements CourseCategoryMembershipDbLoader
{
  /**
   * Loads a CourseCategoryMembership object by id.
   * @param id The id of the CourseCategoryMembership to load
   * @return CourseCategoryMembership - loaded CourseCategoryMembership object.
   * @throws KeyNotFoundException - key not located in the Database.
   * @throws PersistenceException - general error
   */
  public CourseCategoryMembership loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    // A null connection is passed on, so the base loader supplies its own connection.
    return loadById(id, null);
  }

  /**
   * Loads a CourseCategoryMembership object by id.
   * @param id  The id of the CourseCategoryMembership to load
   * @param con The connection to perform the load on. If null, a new connection
   *            will be retrieved.
   * @return CourseCategoryMembership - loaded CourseCategoryMembership object.
   * @throws KeyNotFoundException - key not located in the Database.
   * @throws PersistenceException - general error
   */
  public CourseCategoryMembership loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
      SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryMembershipDbMap.MAP);
      // "id" is the mapped property name, which the map ties to the pk1 column, not a raw column
      // name.
      query.addWhere("id", id);

    // loadObject expects exactly one row; an unknown id is reported as KeyNotFoundException.
    return(CourseCategoryMembership) super.loadObject(query, con);
  }

  /**
   * Loads all CourseCategoryMembership for a given Course. 
   * 
   * @param crsId the Course ID
   * @return List
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<CourseCategoryMembership> loadByCourseId(Id crsId) throws KeyNotFoundException, PersistenceException
  {
      return loadByCourseId(crsId, null);
  }
  
  
  /**
   * Loads all CourseCategoryMembership for a given Course. 
   * 
   * @param crsId the Course ID
   * @param con
   * @return List
   * @throws PersistenceException
   */
  public List<CourseCategoryMembership> loadByCourseId(Id crsId , Connection con) throws KeyNotFoundException, PersistenceException
  {
      SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryMembershipDbMap.MAP);
      // "CourseId" maps to crsmain_pk1, so every membership of the course comes back, one per
      // category.
      query.addWhere("CourseId", crsId);

    // A course with no memberships gives a list, possibly empty, rather than an exception.
    return(List<CourseCategoryMembership>) super.loadList(query, con);
  }

  /**
   * Loads the membership of a Course in a category.
   *
   * @param crsId the Course ID
   * @param catId the category ID
   * @return CourseCategoryMembership
   * @throws KeyNotFoundException if the course is not in the category
   * @throws PersistenceException
   */
  public CourseCategoryMembership loadByCourseAndCategory(Id crsId, Id catId) throws KeyNotFoundException, PersistenceException
  {
      SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryMembershipDbMap.MAP);
      query.addWhere("CourseId", crsId);
      query.addWhere("CategoryId", catId);

    return(CourseCategoryMembership) super.loadObject(query, null);
  }

  /**
   * Loads the membership whose uid row holds the given batch uid.
   *
   * @throws KeyNotFoundException if no membership has that batch uid
   */
  public CourseCategoryMembership loadByBatchUID(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(CourseCategoryMembershipDbMap.MAP, "m");
    query.addJoin(JoinType.Inner, AnnotationMappingFactory.getMap(CourseCategoryUID.class), "ccuid", "courseCatMembershipId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.createBuilder("ccuid").equal("batchUID", batchUid));

    CourseCategoryMembership membership = super.loadObject(query, null);
    membership.setBatchUID(batchUid);
    return membership;
  }
}
