package blackboard.persist.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;

/**
 * The interface <code>RubricDbLoader</code>
 * can be used to load a Rubric object from
 * the database.
 */
public interface RubricDbLoader extends IdentifiableDbLoader<Rubric>
{
  /**
   * The <code>TYPE</code> value is the logical name of
   * an implementation.
   */
  public static final String TYPE = "RubricDbLoader";

  /**
   * This is the shared factory for this loader, built once from the interface class and TYPE when
   * the interface is initialised. Because the field is public static final, every caller goes
   * through the same factory object. This loader extends IdentifiableDbLoader<Rubric>, not Loader,
   * so it also carries that interface's methods. Most lookups come in pairs, with the second form
   * taking a java.sql.Connection supplied by the caller. The assessment pair is spelled
   * loadAllByAssessmentyId and loadAllByassessmentyId. Since the names differ in case, the
   * Connection form is a separate method and not an overload. loadAllRubricsByCourseId,
   * loadAllRubricsByAssociatedItemId and loadByParentId have no Connection form and declare only
   * PersistenceException. The work-context lookups take inclTransient to choose whether transient
   * rubrics are returned. loadHierarchyByWorkContextId also returns the rubrics of the parent
   * course and its organization.
   */
  public static final DbLoaderFactory<RubricDbLoader> Default = DbLoaderFactory.newInstance(
      RubricDbLoader.class, TYPE);

  /**
   * Performs a search for the rubric having the given rubricId.  Allows any status.
   * @param id
   * @return rubric with given id
   * @throws KeyNotFoundException if rubric not found with the given id
   * @throws PersistenceException if there is an exception communicating with the database
   */
  Rubric loadAnyStatusById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Performs a search for the rubric having the given rubricId.  Allows any status.
   * @param id
   * @param connection 
   * @return rubric with given id
   * @throws KeyNotFoundException if rubric not found with the given id
   * @throws PersistenceException if there is an exception communicating with the database
   */
  Rubric loadAnyStatusById(Id id,Connection connection) throws KeyNotFoundException, PersistenceException;  

  /**
   * Load all rubrics, including those not belonging to a course.
   *
   * @return List of rubrics
   *
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllRubrics() throws PersistenceException;
  
  /**
   * Load all rubrics, including those not belonging to a course.
   *
   * @param connection
   * @return List of rubrics
   *
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllRubrics(Connection connection) throws PersistenceException;  

  /**
   * Load all rubrics that are able to be associated (must not be School Navigation items).
   *
   * @return List of rubrics
   *
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllWorkContextRubrics() throws PersistenceException;
  
  /**
   * Load all rubrics that are able to be associated (must not be School Navigation items).
   *
   * @param connection 
   * @return List of rubrics
   *
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllWorkContextRubrics(Connection connection) throws PersistenceException;  

  /**
   * Load all rubrics associated with the specified course or organization.
   *
   * @param workContextId Work context for which to get rubrics
   * @param inclTransient whether or not to include transient rubrics
   * @return List of rubrics (empty if none found)
   *
   * @throws KeyNotFoundException Thrown if invalid course
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByWorkContextId(Id workContextId, boolean inclTransient)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load all rubrics associated with the specified course or organization.
   *
   * @param workContextId Work context for which to get rubrics
   * @param inclTransient whether or not to include transient rubrics
   * @param connection 
   * @return List of rubrics (empty if none found)
   *
   * @throws KeyNotFoundException Thrown if invalid course
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByWorkContextId(Id workContextId, boolean inclTransient,Connection connection)
      throws KeyNotFoundException, PersistenceException;  

  /**
   * Load all rubrics associated with the specified course or organization
   * matching the given criteria.
   *
   * @param workContextId Work context for which to get rubrics
   * @param likeTitle criteria the rubric titles must match
   * @param inclTransient whether or not to include transient rubrics
   * @return List of rubrics (empty if none found)
   *
   * @throws KeyNotFoundException Thrown if invalid course
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String likeTitle,
      boolean inclTransient) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load all rubrics associated with the specified course or organization
   * matching the given criteria.
   *
   * @param workContextId Work context for which to get rubrics
   * @param likeTitle criteria the rubric titles must match
   * @param inclTransient whether or not to include transient rubrics
   * @param connection 
   * @return List of rubrics (empty if none found)
   *
   * @throws KeyNotFoundException Thrown if invalid course
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String likeTitle,
      boolean inclTransient,Connection connection) throws KeyNotFoundException, PersistenceException;  

  /**
   * This method returns the all the Rubric objects that belong to the specified course or
   * organization. This method will retrieve the rubrics that belong to the specified work context
   * along with all of the parent course's rubrics and the course's organization's rubrics.
   *
   * @param workContextId course or organization id
   * @param inclTransient whether or not to include transient rubrics
   * @return All rubrics that belong to the specified work context and its ancestors
   *
   * @throws KeyNotFoundException if the configuration item does not exist
   * @throws PersistenceException if a runtime exception has occured.
   */
  List<Rubric> loadHierarchyByWorkContextId(Id workContextId, boolean inclTransient)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * This method returns the all the Rubric objects that belong to the specified course or
   * organization. This method will retrieve the rubrics that belong to the specified work context
   * along with all of the parent course's rubrics and the course's organization's rubrics.
   *
   * @param workContextId course or organization id
   * @param inclTransient whether or not to include transient rubrics
   * @param connection 
   * @return All rubrics that belong to the specified work context and its ancestors
   *
   * @throws KeyNotFoundException if the configuration item does not exist
   * @throws PersistenceException if a runtime exception has occured.
   */
  List<Rubric> loadHierarchyByWorkContextId(Id workContextId, boolean inclTransient,Connection connection)
      throws KeyNotFoundException, PersistenceException;  

  /**
   * This method will load the Rubrics associated with the entity ID in the map.
   *
   * @param mapId Entity ID and map type abbreviation
   * @param dbMap object map of the entity
   * @param withRubrics if true then verify row has rubrics
   * @return List of Rubric
   */
  List<Rubric> loadAllByEntityId(Id mapId, DbObjectMap dbMap, boolean withRubrics) throws
      KeyNotFoundException, PersistenceException;
  
  /**
   * This method will load the Rubrics associated with the entity ID in the map.
   *
   * @param mapId Entity ID and map type abbreviation
   * @param dbMap object map of the entity
   * @param withRubrics if true then verify row has rubrics
   * @param connection 
   * @return List of Rubric
   */
  List<Rubric> loadAllByEntityId(Id mapId, DbObjectMap dbMap, boolean withRubrics,Connection connection) throws
      KeyNotFoundException, PersistenceException;  

  /**
   * Load all rubrics associated with the specified association entity ID, i.e.
   * the GB Column ID.
   *
   * @param associationEntityId ID to get rubrics for
   * @return List of rubrics
   *
   * @throws KeyNotFoundException Thrown if invalid course
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByAssociatedEntityId(Id associationEntityId)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load all rubrics associated with the specified association entity ID, i.e.
   * the GB Column ID.
   *
   * @param associationEntityId ID to get rubrics for
   * @param connection 
   * @return List of rubrics
   *
   * @throws KeyNotFoundException Thrown if invalid course
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByAssociatedEntityId(Id associationEntityId,Connection connection)
      throws KeyNotFoundException, PersistenceException;  

  /**
   * Load all rubrics associated with the specified assessment ID
   *
   * @param assessmentId Assessment ID to get rubrics for
   * @return List of rubrics
   *
   * @throws KeyNotFoundException Thrown if invalid assessment id
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByAssessmentyId(Id assessmentId)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load all rubrics associated with the specified assessment ID
   *
   * @param assessmentId Assessment ID to get rubrics for
   * @param connection 
   * @return List of rubrics
   *
   * @throws KeyNotFoundException Thrown if invalid assessment id
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllByassessmentyId(Id assessmentId,Connection connection)
      throws KeyNotFoundException, PersistenceException;  
  
  
  /**
   * This loads the rubrics linked to the given evaluation entity id. Like the other id lookups, it
   * declares KeyNotFoundException as well as PersistenceException.
   */
  List<Rubric> loadAllByEvaluationEntityId(Id evaluationEntityId)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * This is the same lookup as loadAllByEvaluationEntityId, run on a connection supplied by the
   * caller.
   */
  List<Rubric> loadAllByEvaluationEntityId(Id evaluationEntityId,Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubrics associated using the given search parameters. This may
   * include Rubrics from inside the system or from specific courses or Orgs.
   *
   * @param rubricSearch search parameters
   * @return List of rubrics
   *
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadBySearch(RubricSearch rubricSearch) throws PersistenceException;
  
  /**
   * Load all rubrics associated using the given search parameters. This may
   * include Rubrics from inside the system or from specific courses or Orgs.
   *
   * @param rubricSearch search parameters
   * @param connection
   * @return List of rubrics
   *
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadBySearch(RubricSearch rubricSearch,Connection connection) throws PersistenceException;  

  /**
   * Load all rubrics assiociated with a given course id. This does not
   * load the parents rubrics.
   *
   * @param courseId course id to load rubrics
   * @return List of rubrics
   *
   * @throws PersistenceException Thrown on error
   */
  List<Rubric> loadAllRubricsByCourseId(Id courseId) throws PersistenceException;

  /**
   * Loads all the rubrics associated to the <code>Id</code>.
   *
   * @param itemId ID associated to the rubric.
   * @return List of rubrics.
   * @throws PersistenceException
   */
  List<Rubric> loadAllRubricsByAssociatedItemId(Id itemId) throws PersistenceException;

  /**
   * Load all rubrics associated with the specified parent ID
   *
   * @param parentId parent ID to get rubrics for
   * @return List of rubrics
   *
   * @throws PersistenceException 
   */
  List<Rubric> loadByParentId(Id parentId) throws PersistenceException;

}
