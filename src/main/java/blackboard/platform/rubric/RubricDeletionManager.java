package blackboard.platform.rubric;

import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * This class provides various delete APIs for rubric sub-data types.
 */
public final class RubricDeletionManager extends BaseRubricAssociationManager {

  /**
   * The static instance of this class.
   */
  private static final RubricDeletionManager _theInstance = new RubricDeletionManager();

  /**
   * A private constructor to ensure the class cannot be instantiated by anyone but itself.
   */
  private RubricDeletionManager() {
  }

  /**
   * The only instance, created when the class loads; the private constructor keeps callers from
   * making another.
   */
  public static RubricDeletionManager getInstance() {
    return _theInstance;
  }

  /**
   * This method deletes rubric associations by list of rubric ids and entity object id.
   * 
   * @param rubricIds
   * @param entityObjectId
   * @throws PersistenceException
   */
  public void removeRubricAssociations(List<Id> rubricIds, Id entityObjectId) throws PersistenceException {
    // Passes a null connection, which leaves the choice of connection to runTransaction; every
    // no-connection overload below does the same.
    removeRubricAssociations(rubricIds, entityObjectId, null);
  }

  /**
   * This method deletes rubric associations by list of rubric ids and entity object id.
   * 
   * @param rubricIds
   * @param entityObjectId
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException
   */
  public void removeRubricAssociations(List<Id> rubricIds, Id entityObjectId, Connection con)
      throws PersistenceException {
    // A new helper is built on each call, so no state is carried between deletions.
    DatabaseTransaction tx = new RubricAssociationDeleteHelper()
        .getDeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(rubricIds, entityObjectId);
    // Runs on the caller's connection when one is given, so this delete can join the caller's
    // wider unit of work.
    runTransaction(tx, con);
  }

  /**
   * This method deletes a RubricAssociation object by rubric association id.
   * 
   * @param associationId The Id of the RubricAssociation to be deleted.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricAssociationById(Id associationId) throws PersistenceException {
    deleteRubricAssociationById(associationId, null);
  }

  /**
   * This method deletes a RubricAssociation object by rubric association id.
   * 
   * @param associationId The Id of the RubricAssociation to be deleted.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricAssociationById(Id associationId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricAssociationDeleteHelper().getDeleteRubricAssociationByIdTxn(associationId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes a rubric association by base rubric association ID.
   * 
   * @param associationId The Id of the base rubric association to be deleted.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  public void deleteBaseRubricAssociationById(Id associationId) throws PersistenceException {
    deleteBaseRubricAssociationById(associationId, null);
  }

  /**
   * This method deletes a rubric association by base rubric association ID.
   * 
   * @param associationId The Id of the base rubric association to be deleted.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  public void deleteBaseRubricAssociationById(Id associationId, Connection con) throws PersistenceException {
    // The same id is read as a RubricAssociation id or as a RubricLink id, depending on the base
    // association's entity type. Any other type deletes nothing and throws nothing.
    EntityType entityType = getEntityTypeByBaseRubricAssociationId(associationId);
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY)) {
      deleteRubricAssociationById(associationId, con);
    } else if (entityType.equals(EntityType.EVALUATION_ENTITY)) {
      // For an evaluation entity, only the link row with this id is removed.
      deleteRubricLinkById(associationId, con);
    }
  }

  /**
   * This method deletes a RubricAssociation object by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @throws PersistenceException any persistence failure or loader not found..
   */
  protected void deleteRubricAssociationByEntityObjectId(Id entityObjectId) throws PersistenceException {
    deleteRubricAssociationByEntityObjectId(entityObjectId, null);
  }

  /**
   * This method deletes a RubricAssociation object by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found..
   */
  protected void deleteRubricAssociationByEntityObjectId(Id entityObjectId, Connection con)
      throws PersistenceException {
    DatabaseTransaction tx = new RubricAssociationDeleteHelper()
        .getDeleteRubricAssociationByEntityObjectIdTxn(entityObjectId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes RubricAssociation objects by the association entity id.
   * 
   * @param assocEntityId The Id of the association entity.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricAssociationByAssocEntityId(Id assocEntityId) throws PersistenceException {

    deleteRubricAssociationByAssocEntityId(assocEntityId, null);

  }

  /**
   * This method deletes RubricAssociation objects by the association entity id.
   * 
   * @param assocEntityId The Id of the association entity.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricAssociationByAssocEntityId(Id assocEntityId, Connection con)
      throws PersistenceException {

    DatabaseTransaction tx = new RubricAssociationDeleteHelper()
        .getDeleteRubricAssociationByAssocEntityIdTxn(assocEntityId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes rubric association objects by the base association entity id.
   * 
   * @param assocEntityId
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseRubricAssociationByBaseAssocEntityId(Id assocEntityId) throws PersistenceException {

    deleteBaseRubricAssociationByBaseAssocEntityId(assocEntityId, null);
  }

  /**
   * This method deletes rubric association objects by the base association entity id.
   * 
   * @param assocEntityId
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseRubricAssociationByBaseAssocEntityId(Id assocEntityId, Connection con)
      throws PersistenceException {
    // For an evaluation entity, this path removes only the links to it and leaves the evaluation
    // entity row in place. Compare deleteBaseAssociationEntityById, which also removes the entity.
    EntityType entityType = getEntityTypeByBaseAssociationEntityId(assocEntityId);
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY)) {
      deleteRubricAssociationByAssocEntityId(assocEntityId, con);
    } else if (entityType.equals(EntityType.EVALUATION_ENTITY)) {
      deleteRubricLinkByEvalEntityId(assocEntityId, con);
    }
  }

  /**
   * This method deletes the AssociationEntity by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteAssociationEntityByEntityObjectId(Id entityObjectId) throws PersistenceException {
    deleteAssociationEntityByEntityObjectId(entityObjectId, null);
  }

  /**
   * This method deletes the AssociationEntity by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteAssociationEntityByEntityObjectId(Id entityObjectId, Connection con)
      throws PersistenceException {
    DatabaseTransaction tx = new RubricAssociationDeleteHelper()
        .getDeleteAssociationEntityByEntityObjectIdTxn(entityObjectId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes AssociationEntity object by the association entity id.
   * 
   * @param assocEntityId The Id of the association entity.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteAssociationEntityById(Id assocEntityId) throws PersistenceException {
    deleteAssociationEntityById(assocEntityId, null);
  }

  /**
   * This method deletes AssociationEntity object by the association entity id.
   * 
   * @param assocEntityId The Id of the association entity.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteAssociationEntityById(Id assocEntityId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricAssociationDeleteHelper().getDeleteAssociationEntityByIdTxn(assocEntityId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes an association entity by base rubric association entity id.
   * 
   * @param assocEntityId is the passed base association entity id.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseAssociationEntityById(Id assocEntityId) throws PersistenceException {
    deleteBaseAssociationEntityById(assocEntityId, null);
  }

  /**
   * This method deletes an association entity by base rubric association entity id.
   * 
   * @param assocEntityId is the passed base association entity id.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseAssociationEntityById(Id assocEntityId, Connection con) throws PersistenceException {
    // For an evaluation entity, the helper removes the entity's rubric links first and then the
    // entity itself, all in one transaction run.
    EntityType entityType = getEntityTypeByBaseAssociationEntityId(assocEntityId);
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY)) {
      deleteAssociationEntityById(assocEntityId, con);
    } else if (entityType.equals(EntityType.EVALUATION_ENTITY)) {
      deleteEvaluationEntityById(assocEntityId, con);
    }
  }

  /**
   * This method deletes the RubricLink by the id.
   * 
   * @param linkId The Id of the RubricLink to be deleted.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricLinkById(Id linkId) throws PersistenceException {
    deleteRubricLinkById(linkId, null);
  }

  /**
   * This method deletes the RubricLink by the id.
   * 
   * @param linkId The Id of the RubricLink to be deleted.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricLinkById(Id linkId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricLinkDeleteHelper().getDeleteRubricLinkByIdTxn(linkId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes all RubricLink objects by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricLinkByEntityObjectId(Id entityObjectId) throws PersistenceException {
    deleteRubricLinkByEntityObjectId(entityObjectId, null);
  }

  /**
   * This method deletes all RubricLink objects by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricLinkByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricLinkDeleteHelper().getDeleteRubricLinkByEntityObjectIdTxn(entityObjectId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes the RubricLink object by the evaluation entity id.
   * 
   * @param evalEntityId The Id of the evaluation entity to delete.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricLinkByEvalEntityId(Id evalEntityId) throws PersistenceException {
    deleteRubricLinkByEvalEntityId(evalEntityId, null);
  }

  /**
   * This method deletes the RubricLink object by the evaluation entity id.
   * 
   * @param evalEntityId The Id of the evaluation entity to delete.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteRubricLinkByEvalEntityId(Id evalEntityId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricLinkDeleteHelper().getDeleteRubricLinkByEvalEntityIdTxn(evalEntityId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes the EvaluationEntity object by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteEvaluationEntityByEntityObjectId(Id entityObjectId) throws PersistenceException {
    deleteEvaluationEntityByEntityObjectId(entityObjectId, null);
  }

  /**
   * This method deletes the EvaluationEntity object by the entity object id.
   * 
   * @param entityObjectId The Id of the entity object.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteEvaluationEntityByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricLinkDeleteHelper().getDeleteEvaluationEntityByEntityObjectIdTxn(entityObjectId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes the EvaluationEntity by the id.
   * 
   * @param evalEntityId The Id of the evaluation entity.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteEvaluationEntityById(Id evalEntityId) throws PersistenceException {
    deleteEvaluationEntityById(evalEntityId, null);
  }

  /**
   * This method deletes the EvaluationEntity by the id.
   * 
   * @param evalEntityId The Id of the evaluation entity.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException any persistence failure or loader not found.
   */
  protected void deleteEvaluationEntityById(Id evalEntityId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricLinkDeleteHelper().getDeleteEvaluationEntityByIdTxn(evalEntityId);
    runTransaction(tx, con);
  }

  /**
   * This method removes the rubric and all relative data from a learning system instance if rubric is removable.
   * 
   * @param rubricId
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public boolean deleteRubricDefinitionByRubricId(Id rubricId) throws PersistenceException {
    return deleteRubricDefinitionByRubricId(rubricId, null);
  }

  /**
   * See deleteRubricDefinitionByRubricId.
   * 
   * @param rubricId
   * @param connection
   * @throws PersistenceException
   */
  public boolean deleteRubricDefinitionByRubricId(Id rubricId, Connection connection) throws PersistenceException {
    // Returns true for both soft and hard deletion, so the caller cannot tell which one happened.
    // Returns false, with nothing removed, while any association still refers to the rubric.
    boolean deleted = false;

    RubricAssociationManager manager = RubricAssociationManager.getInstance();

    // Both checks use the same connection as the delete that follows, so they see that
    // connection's view of the data.
    boolean hasAssociations = manager.hasRubricAssociationsByRubricId(rubricId, connection);
    boolean hasLinks = manager.hasRubricLinksByRubricId(rubricId, connection);

    //
    // To delete the entire rubric definition, we must verify that no associations are still linked to it.
    // Then, if there are still Links, we should soft-delete the rubric.
    // Otherwise, if not even links, should hard-delete the rubric.
    //
    if (!hasAssociations) {
      if (hasLinks) {
        // Links still refer to the rubric, so its definition row must stay. Only a soft delete is
        // done here.
        softDeleteRubricDefinitionByRubricId(rubricId, connection);
      } else {
        hardDeleteRubricDefinitionByRubricId(rubricId, connection);
      }
      // Reached only when no associations exist, whichever kind of delete ran.
      deleted = true;
    }
    return deleted;
  }

  /**
   * This method soft-deletes the rubric definition by the rubric id.
   * 
   * @param rubricId
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  private void softDeleteRubricDefinitionByRubricId(Id rubricId, Connection connection) throws PersistenceException {
    // Kept private so that callers must pass the association and link checks in
    // deleteRubricDefinitionByRubricId first.
    DatabaseTransaction tx = new RubricDefinitionDeleteHelper().getSoftDeleteRubricDefinitionByRubricIdTxn(rubricId);
    runTransaction(tx, connection);
  }

  /**
   * This method physically removes the rubric definition by the rubric id.
   * 
   * @param rubricId
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  private void hardDeleteRubricDefinitionByRubricId(Id rubricId, Connection connection) throws PersistenceException {
    // Physical removal. It is reached only when neither associations nor links refer to the
    // rubric.
    DatabaseTransaction tx = new RubricDefinitionDeleteHelper().getDeleteRubricDefinitionByRubricIdTxn(rubricId);
    runTransaction(tx, connection);
  }

  /**
   * This method removes all the rubric data from a learning system course or group. This includes all the rubrics and
   * the data that are related to these rubrics in the learning system course or group.
   * 
   * @param workContextId is the work context ID.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public boolean deleteRubricDefinitionByWorkContextId(Id workContextId) throws PersistenceException {
    return deleteRubricDefinitionByWorkContextId(workContextId, null);
  }

  /**
   * See deleteRubricDefinitionByWorkContextId.
   * 
   * @param workContextId is the work context ID.
   * @param connection
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public boolean deleteRubricDefinitionByWorkContextId(Id workContextId, Connection connection)
      throws PersistenceException {
    boolean deleted = false;

    RubricAssociationManager manager = RubricAssociationManager.getInstance();

    // Unlike deletion by rubric id, there is no soft-delete fallback here. Either the whole work
    // context's rubric data is physically removed, or nothing is and false is returned.
    if (manager.canDeleteOwningWorkContext(workContextId, connection)) {
      hardDeleteRubricDefinitionByWorkContextId(workContextId, connection);
      deleted = true;
    }
    return deleted;
  }

  /**
   * This method removes the rubric and all relative data from a learning system course or group.
   * 
   * @param workContextId is the work context ID.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  private void hardDeleteRubricDefinitionByWorkContextId(Id workContextId, Connection con) throws PersistenceException {
    DatabaseTransaction tx = new RubricDefinitionDeleteHelper()
        .getDeleteRubricDefinitionByWorkContextIdTxn(workContextId);
    runTransaction(tx, con);
  }

  /**
   * This method deletes rubric association objects by the entity object id.
   * 
   * @param entityObjectId
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseRubricAssociationByEntityObjectId(Id entityObjectId) throws PersistenceException {

    deleteBaseRubricAssociationByEntityObjectId(entityObjectId, null);
  }

  /**
   * This method deletes rubric association objects by the entity object id.
   * 
   * @param entityObjectId
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseRubricAssociationByEntityObjectId(Id entityObjectId, Connection con)
      throws PersistenceException {
    // The entity type is looked up from the entity object id itself. Association entities lose
    // their RubricAssociation rows. Evaluation entities lose only their rubric links, not the
    // entity.
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY)) {
      deleteRubricAssociationByEntityObjectId(entityObjectId, con);
    } else if (entityType.equals(EntityType.EVALUATION_ENTITY)) {
      deleteRubricLinkByEntityObjectId(entityObjectId, con);
    }
  }

  /**
   * This method deletes an association entity by passed base entity object id.
   * 
   * @param entityObjectId is the passed entity object id.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseAssociationEntityByEntityObjectId(Id entityObjectId) throws PersistenceException {
    deleteBaseAssociationEntityByEntityObjectId(entityObjectId, null);
  }

  /**
   * This method deletes an association entity by passed base entity object id.
   * 
   * @param entityObjectId is the passed entity object id.
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException is thrown if there is an error with the persister that completes the work.
   */
  public void deleteBaseAssociationEntityByEntityObjectId(Id entityObjectId, Connection con)
      throws PersistenceException {
    // Here an evaluation entity's links are deleted and then the entity row as well. A type that
    // is neither association nor evaluation is ignored.
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY)) {
      deleteAssociationEntityByEntityObjectId(entityObjectId, con);
    } else if (entityType.equals(EntityType.EVALUATION_ENTITY)) {
      deleteEvaluationEntityByEntityObjectId(entityObjectId, con);
    }
  }

  /**
   * Delete the rubric evaluation and it's children: member results and grades.
   * 
   * @param rubricEvalId id of the rubric evaluation to be deleted
   * @throws PersistenceException
   */
  public void deleteRubricEvaluationById(Id rubricEvalId) throws PersistenceException {
    deleteRubricEvaluationById(rubricEvalId, null);
  }

  /**
   * Delete the rubric evaluation and it's children: member results and grades.
   * 
   * @param rubricEvalId id of the rubric evaluation to be deleted
   * @param con an optionally specified JDBC connection.
   * @throws PersistenceException
   */
  public void deleteRubricEvaluationById(Id rubricEvalId, Connection con) throws PersistenceException {
    // The helper ignores a KeyNotFoundException, so deleting an evaluation that does not exist is
    // not an error.
    DatabaseTransaction tx = new RubricLinkDeleteHelper().getDeleteRubricEvaluationByIdTxn(rubricEvalId);
    runTransaction(tx, con);
  }
}
