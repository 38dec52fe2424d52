package blackboard.persist.rubric;

import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Retrieves RubricLink objects from the database.
 *
 */
public interface RubricLinkDbLoader extends Loader
{
   /**
    * Alias used to look up the loader in the <code>DbPersistenceManager</code>.
    */
   static final public String TYPE = "RubricLinkDbLoader";

   /**
    * Retrieves a specific rubric link from the database.
    *
    * @param id The id of the rubric link to retrieve.
    * @return A object representing the requested rubric link.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   RubricLink loadById(Id id) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves a specific rubric link from the database.
    *
    * @param id The id of the rubric link to retrieve.
    * @param con Database connection to use.
    * @return A object representing the requested rubric link.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   RubricLink loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Retrieves a specific rubric link from the database by rubric id and content id.
     *
     * @param rubricId The id of the rubric linked to the rubric link.
     * @param evalEntityId The content id or forum id linked to the rubric link.
     * @param subAssocId The content id, discussion id, or forum id linked to the rubric link
     * @return A object representing the requested rubric link.
     * @throws KeyNotFoundException Requested rubric link was not found.
     * @throws PersistenceException Error occurred during database or persistence operations.
     */
	RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evalEntityId, Id subAssocId)
			throws KeyNotFoundException, PersistenceException;

	/**
     * Retrieves a specific rubric link from the database by rubric id and content id.
     *
     * @param rubricId The id of the rubric linked to the rubric link.
     * @param evalEntityId The content id or forum id linked to the rubric link.
     * @param subAssocId The content id, discussion id, or forum id linked to the rubric link
     * @param connection Database connection to use.
     * @return A object representing the requested rubric link.
     * @throws KeyNotFoundException Requested rubric link was not found.
     * @throws PersistenceException Error occurred during database or persistence operations.
     */
	RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evalEntityId, Id subAssocId, Connection connection)
			throws KeyNotFoundException, PersistenceException;

	/**
    * Retrieves specific rubric links from the database by the given rubric id.
    *
    * @param rubricId Rubric id used to lookup the rubric links.
    * @return Rubric links corresponding to the given rubric id.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricLink> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves specific rubric links from the database by the given rubric id.
    *
    * @param rubricId Rubric id used to lookup the rubric links.
    * @param con Database connection to use.
    * @return Rubric links corresponding to the given rubric id.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricLink> loadAllByRubricId(Id rubricId, Connection con) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves specific rubric links from the database by the given eval entity id.
    *
    * @param evalEntityId Id of the evaluation entity.
    * @return List of rubric links that are associated to the eval entity.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricLink> loadAllByEvaluationEntityId(Id evalEntityId) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves specific rubric links from the database by the given eval entity id.
    *
    * @param evalEntityId Id of the evaluation entity.
    * @param con Database connection to use.
    * @return List of rubric links that are associated to the eval entity.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricLink> loadAllByEvaluationEntityId(Id evalEntityId, Connection con) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves specific rubric links from the database by the given eval entity id and rubric id.
    *
    * @param rubricId Id of the rubric associated with the rubric link.
    * @param evalEntityId Id of the evaluation entity.
    * @return List of rubric links that are associated to the eval entity.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(Id rubricId, Id evalEntityId) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves specific rubric links from the database by the given eval entity id and rubric id.
    *
    * @param rubricId Id of the rubric associated with the rubric link.
    * @param evalEntityId Id of the evaluation entity.
    * @param con Database connection to use.
    * @return List of rubric links that are associated to the eval entity.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(Id rubricId, Id evalEntityId, Connection con) throws KeyNotFoundException, PersistenceException;

   /**
    * Query that returns the number of records in the internal rubric link table that
    * match the given query.
    *
    * @param query Query class to use for retrieving the rubric links that match the given criteria
    * @return An Integer representing the number of matching records.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   Integer loadByRubricLinkCount(RubricLinkCountQuery query) throws KeyNotFoundException, PersistenceException;

   /**
    * Query that returns the number of records in the internal rubric link table that
    * match the given query.
    *
    * @param query Query class to use for retrieving the rubric links that match the given criteria
    * @param con user supplied connection for use
    * @return An Integer representing the number of matching records.
    * @throws KeyNotFoundException Requested rubric link was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   Integer loadByRubricLinkCount(RubricLinkCountQuery query, Connection con) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves all rubric associations related to the entity.
    *
    * @param entityObjectId
    * @throws KeyNotFoundException
    * @throws PersistenceException
    */
   List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves all rubric associations related to the entity.
    *
    * @param entityObjectId
    * @param connection
    * @throws KeyNotFoundException
    * @throws PersistenceException
    */
   List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Retrieves a specific rubric link from the database by rubric id and entity object id and grade object id.
     *
     * @param rubricId The id of the rubric linked to the rubric link.
     * @param entityObjectId The entity id linked to the rubric link.
     * @param gradeObjectId The grade object id linked to the rubric link
     * @return A object representing the requested rubric link.
     * @throws KeyNotFoundException Requested rubric link was not found.
     * @throws PersistenceException Error occurred during database or persistence operations.
     */
	RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id gradeObjectId)
			throws KeyNotFoundException, PersistenceException;

	/**
     * Retrieves a specific rubric link from the database by rubric id and entity object id and grade object id.
     *
     * @param rubricId The id of the rubric linked to the rubric link.
     * @param entityObjectId The entity id linked to the rubric link.
     * @param gradeObjectId The grade object id linked to the rubric link
     * @param connection Database connection to use.
     * @return A object representing the requested rubric link.
     * @throws KeyNotFoundException Requested rubric link was not found.
     * @throws PersistenceException Error occurred during database or persistence operations.
     */
	RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id gradeObjectId, Connection connection)
			throws KeyNotFoundException, PersistenceException;

	/**
    * Provides static access to the default loader
    */
   public static final class Default
   {
       /**
        * Resolves the loader by its TYPE alias and casts it; the registration under that alias
        * must implement this interface.
        */
       public static RubricLinkDbLoader getInstance() throws PersistenceException
       {
           return (RubricLinkDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(TYPE);
       }
   }
}
