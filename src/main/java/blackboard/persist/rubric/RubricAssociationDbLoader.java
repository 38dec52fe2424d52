package blackboard.persist.rubric;

import blackboard.data.rubric.LightweightRubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * The interface <code>RubricAssociationDbLoader</code> can be used to load
 * RubricAssociation data from the database.
 */
public interface RubricAssociationDbLoader extends Loader
{
  /**
   * The <code>TYPE</code> value is the logical name for this implementation.
   */
  public final static String TYPE = "RubricAssociationDbLoader";

  /**
   * This is the shared factory for this loader, built once from the interface class and TYPE when
   * the interface is initialised. Because the field is public static final, every caller goes
   * through the same factory object. Most lookups below come in pairs: one form takes no
   * connection, and the other takes a java.sql.Connection supplied by the caller. The list lookups
   * declare KeyNotFoundException for the case where nothing matches, so callers must handle that
   * exception rather than expect an empty list. The count lookup declares KeyNotFoundException in
   * the same way. The single-object lookups match on all three ids, rubric, association or entity
   * object, and sub association, and declare KeyNotFoundException when there is no match.
   * hasEvaluations and loadAssociatedRubricsWithEvaluations declare no checked exceptions and have
   * no Connection form. Callers of those two methods receive no PersistenceException to handle.
   */
  public static final DbLoaderFactory<RubricAssociationDbLoader> Default = DbLoaderFactory.newInstance(
      RubricAssociationDbLoader.class, TYPE);

  /**
   * This method returns the RubricAssociation object
   * corresponding to the parameter id.
   *
   * @param id
   * @return The RubricAssociation object.
   *
   * @throws KeyNotFoundException if the RubricAssociation doesn't exist.
   * @throws PersistenceException if there was a system error.
   */
  public RubricAssociation loadById(Id id)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * This method returns the RubricAssociation object
   * corresponding to the parameter id.
   *
   * @param id
   * @param connection DB Connection
   * @return The RubricAssociation object.
   *
   * @throws KeyNotFoundException if the RubricAssociation doesn't exist.
   * @throws PersistenceException if there was a system error.
   */
  public RubricAssociation loadById(Id id,Connection connection)
      throws KeyNotFoundException, PersistenceException; 

  /**
   * Loads the RubricAssociation object where the RubricAssociation <code>rubricId</code>, 
   * <code>assoiationEntityId</code> and <code>subAssociationEntityId</code> match.
   * 
   * @param rubricId 
   * @param assoiationEntityId
   * @param subAssociationEntityId
   * @return RubricAssociation the RubricAssociation object
   * @throws KeyNotFoundException Thrown if Id does not match.
   * @throws PersistenceException Thrown if any error occurred while loading data.
   */
  public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(
      Id rubricId,
      Id assoiationEntityId,
      Id subAssociationEntityId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads the RubricAssociation object where the RubricAssociation <code>rubricId</code>, 
   * <code>assoiationEntityId</code> and <code>subAssociationEntityId</code> match.
   * 
   * @param rubricId 
   * @param assoiationEntityId
   * @param subAssociationEntityId
   * @param connection 
   * @return RubricAssociation the RubricAssociation object
   * @throws KeyNotFoundException Thrown if Id does not match.
   * @throws PersistenceException Thrown if any error occurred while loading data.
   */
  public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(
      Id rubricId,
      Id assoiationEntityId,
      Id subAssociationEntityId,Connection connection) throws KeyNotFoundException, PersistenceException;  

  /**
   * Loads the RubricAssociation object where the RubricAssociation <code>associationEntityId</code>
   * matches the object.
   *
   * @param rubricId
   * @param assoiationEntityId
   * @return List<RubricAssociation> matching RubricAssociation object list
   *
   * @throws KeyNotFoundException Thrown if there were no RubricAssociation
   *           objects found
   * @throws PersistenceException Thrown if any other error occurred
   */
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(
      Id rubricId,
      Id assoiationEntityId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads the RubricAssociation object where the RubricAssociation <code>associationEntityId</code>
   * matches the object.
   *
   * @param rubricId
   * @param assoiationEntityId
   * @param connection 
   * @return List<RubricAssociation> matching RubricAssociation object list
   *
   * @throws KeyNotFoundException Thrown if there were no RubricAssociation
   *           objects found
   * @throws PersistenceException Thrown if any other error occurred
   */
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(
      Id rubricId,
      Id assoiationEntityId,Connection connection) throws KeyNotFoundException, PersistenceException;  

  /**
   * Loads all RubricAssociation objects where the RubricAssociation <code>rubricId</code>
   *
   * @param rubricId
   * @return List<RubricAssociation> matching RubricAssociation object list
   *
   * @throws KeyNotFoundException Thrown if there were no RubricAssociation
   *           objects found
   * @throws PersistenceException Thrown if any other error occurred
   */
  public List<RubricAssociation> loadAllByRubricId(Id rubricId)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads all RubricAssociation objects where the RubricAssociation <code>rubricId</code>
   *
   * @param rubricId
   * @param connection 
   * @return List<RubricAssociation> matching RubricAssociation object list
   *
   * @throws KeyNotFoundException Thrown if there were no RubricAssociation
   *           objects found
   * @throws PersistenceException Thrown if any other error occurred
   */
  public List<RubricAssociation> loadAllByRubricId(Id rubricId,Connection connection)
      throws KeyNotFoundException, PersistenceException;  

  /**
   * Used by Portfolios in external courses.
   * 
   * @param rubricId
   * @param singleAssessmentId
   * @return List<RubricAssociation>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByRubricIdAndSingleAssessmentId(Id rubricId,
      Id singleAssessmentId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Used by Portfolios in external courses.
   * 
   * @param rubricId
   * @param singleAssessmentId
   * @param connection 
   * @return List<RubricAssociation>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByRubricIdAndSingleAssessmentId(Id rubricId,
      Id singleAssessmentId,Connection connection) throws KeyNotFoundException, PersistenceException;  

  /**
   * This method returns a list of RubricAssociations by association entity
   * (i.e. gradebook column).
   * 
   * @param associationEntityId Id of the ASSOCIATION ENTITY
   * @return List of RubricAssociations
   * @throws KeyNotFoundException Thrown if no assocs were found
   * @throws PersistenceException Thrown on error
   */
  public List<RubricAssociation> loadAllByAssociationEntityId(
      Id associationEntityId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * This method returns a list of RubricAssociations by association entity
   * (i.e. gradebook column).
   * 
   * @param associationEntityId Id of the ASSOCIATION ENTITY
   * @param connection
   * @return List of RubricAssociations
   * @throws KeyNotFoundException Thrown if no assocs were found
   * @throws PersistenceException Thrown on error
   */
  public List<RubricAssociation> loadAllByAssociationEntityId(
      Id associationEntityId,Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * This method returns a list of RubricAssociations by entity object ID
   * (i.e. column).
   *
   * @param entityObjectId Id of the ENTITY OBJECT
   * @return List of RubricAssociations
   * @throws KeyNotFoundException Thrown if no assocs were found
   * @throws PersistenceException Thrown on error
   */
  public List<RubricAssociation> loadAllByEntityObjectId(Id entityObjectId) throws KeyNotFoundException,
      PersistenceException;
  
  /**
   * This method returns a list of RubricAssociations by entity object ID
   * (i.e. column).
   *
   * @param entityObjectId Id of the ENTITY OBJECT
   * @param connection DB Connection
   * @return List of RubricAssociations
   * @throws KeyNotFoundException Thrown if no assocs were found
   * @throws PersistenceException Thrown on error
   */
  public List<RubricAssociation> loadAllByEntityObjectId(Id entityObjectId,Connection connection) throws KeyNotFoundException,
      PersistenceException;  

  /**
   * This method returns a count of RubricAssociations by query.
   * 
   * @param query RubricAssociationCountQuery to construct the search SQL
   * @return Integer count
   * @throws KeyNotFoundException Thrown if no RubricAssociations were found
   * @throws PersistenceException Thrown on error
   */
  public Integer loadByRubricAssociationCount(RubricAssociationCountQuery query) throws KeyNotFoundException,
      PersistenceException;
  
  /**
   * This method returns a count of RubricAssociations by query.
   * 
   * @param query RubricAssociationCountQuery to construct the search SQL
   * @param connection 
   * @return Integer count
   * @throws KeyNotFoundException Thrown if no RubricAssociations were found
   * @throws PersistenceException Thrown on error
   */
  public Integer loadByRubricAssociationCount(RubricAssociationCountQuery query,Connection connection) throws KeyNotFoundException,
      PersistenceException;

  /**
   * This method will load a RubricAssociation by rubric id, entity object id and sub id.
   *
   * @param rubricId rubric id
   * @param entityObjectId entity object id
   * @param subAssocId sub entity id
   * @return RubricAssociation
   * @throws KeyNotFoundException Thrown if no RubricAssociation were found
   * @throws PersistenceException Thrown on error
   */
  public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId,
      Id entityObjectId, Id subAssocId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * This method will load a RubricAssociation by rubric id, entity object id and sub id.
   *
   * @param rubricId rubric id
   * @param entityObjectId entity object id
   * @param subAssocId sub entity id
   * @param connection 
   * @return RubricAssociation
   * @throws KeyNotFoundException Thrown if no RubricAssociation were found
   * @throws PersistenceException Thrown on error
   */
  public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId,
      Id entityObjectId, Id subAssocId,Connection connection) throws KeyNotFoundException, PersistenceException;
  

  /**
   * Return true if there are evaluations linked to the rubric
   * and association, else false.
   * 
   * @param associd
   *          RubricAssociationID
   * @return true if evaluations linked, else false
   */
  public boolean hasEvaluations(Id associd);

  /**
   * This method returns a list of LightweightRubrics containing evaluations that are associated
   * with the the current rubric association and rubric ID.
   * @param associationId
   * @return List<LightweightRubric>
   */
  public List<LightweightRubric> loadAssociatedRubricsWithEvaluations(Id associationId);

}
