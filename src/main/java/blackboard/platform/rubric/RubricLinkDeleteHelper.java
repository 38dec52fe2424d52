package blackboard.platform.rubric;

import blackboard.data.rubric.EvaluationEntity;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.BaseRubricModificationQuery;
import blackboard.persist.rubric.EvaluationEntityDbPersister;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.persist.rubric.impl.EvaluationEntityMappingFactory;

import java.sql.Connection;

/**
 * A helper class that deletes rubric links given associated entity object id and evaluation entity Ids.
 */
public class RubricLinkDeleteHelper
{

  /**
   * Protected so that only classes in this package or subclasses create helpers, as
   * RubricDeletionManager does for each delete.
   */
  protected RubricLinkDeleteHelper()
  {
    super();
  }

  /**
   * Deletes an evaluation entity by evaluation entity Id.
   * 
   * @param evaluationEntityId
   * @param connection
   * @throws PersistenceException
   */
  protected void deleteEvaluationEntityById(Id evaluationEntityId, Connection connection)
      throws PersistenceException
  {
    // Links are removed before the evaluation entity because rubric_link rows refer to it through
    // eval_entity_pk1. A missing entity ends the method quietly.
    try {
      deleteRubricLinkByEvalEntityId(evaluationEntityId, connection);
      deleteEvalEntityById(evaluationEntityId, connection);
    }
    catch (KeyNotFoundException knfe) {}
  }

  /**
   * Deletes the RubricLink by evaluation entity Id.
   * 
   * @param evaluationEntityId
   * @param connection
   * @throws PersistenceException
   */
  protected void deleteRubricLinkByEvalEntityId(Id evaluationEntityId, Connection connection)
      throws PersistenceException
  {
    try {
      // An evaluation entity with no links is not an error, so its KeyNotFoundException is
      // swallowed.
      RubricLinkDbPersister.Default.getInstance().deleteByEvaluationEntityId(evaluationEntityId, connection);
    }
    catch (KeyNotFoundException knfe) {}
  }

  /**
   * Deletes the evaluation entity by Id.
   * 
   * @param evaluationEntityId
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private void deleteEvalEntityById(Id evaluationEntityId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    EvaluationEntityDbPersister.Default.getInstance().deleteById(evaluationEntityId, connection);
  }

  /**
   * Deletes a rubric link by the link Id.
   * 
   * @param linkId
   * @param connection
   * @throws PersistenceException
   */
  protected void deleteRubricLinkById(Id linkId, Connection connection) throws PersistenceException
  {
    try {
      // A link id that no longer exists is treated as already deleted.
      RubricLinkDbPersister.Default.getInstance().deleteById(linkId, connection);
    }
    catch (KeyNotFoundException knfe) {}
  }

  /**
   * Deletes the rubric link and evaluation entity by the entity Id.
   * 
   * @param entityObjectId
   * @param connection
   * @throws PersistenceException
   */
  protected void deleteEvaluationEntityByEntityObjectId(Id entityObjectId, Connection connection)
      throws PersistenceException
  {
    try {
      // Same order as deletion by id: links first, then the evaluation entity. A missing key in
      // the link step is already absorbed inside deleteRubricLinkByEntityObjectId.
      deleteRubricLinkByEntityObjectId(entityObjectId, connection);
      deleteEvalEntityByEntityObjectId(entityObjectId, connection);
    }
    catch (KeyNotFoundException knfe) {}
  }

  /**
   * Deletes the evaluation entity by entity Id.
   * 
   * @param entityObjectId
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private void deleteEvalEntityByEntityObjectId(Id entityObjectId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    EvaluationEntityDbPersister.Default.getInstance().deleteByEntityObjectId(entityObjectId, connection);
  }

  /**
   * Deletes all rubric links by entity object Id.
   * 
   * @param entityObjectId
   * @param connection
   * @throws PersistenceException
   */
  protected void deleteRubricLinkByEntityObjectId(Id entityObjectId, Connection connection) throws PersistenceException
  {
    // The query type, and with it the column that is compared, comes from the data type of the
    // entity object id.
    RubricLinkDeleteQuery.QueryType type = getQueryType(entityObjectId);
    try {
      if (type == null) {
        throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
      }
      RubricLinkDeleteQuery query = new RubricLinkDeleteQuery(type, entityObjectId);
      query.run(connection);
    }
    catch (PersistenceException pe) {
      // Only a failure caused by KeyNotFoundException is absorbed. Having nothing to delete counts
      // as success, and any other persistence failure still propagates.
      if (pe.getCause() == null || !(pe.getCause() instanceof KeyNotFoundException)) {
        throw pe;
      }
    }
  }

  /**
   * Deletes the rubric evaluation and it's children: the member results and grades.
   * 
   * @param rubricEvaluationId id of the rubric evaluation to be deleted
   * @param connection
   * @throws PersistenceException
   */
  protected void deleteRubricEvaluationById(Id rubricEvaluationId, Connection connection) throws PersistenceException
  {
    try {
      // Per the javadoc, the persister also removes the evaluation's member results and grades. A
      // missing evaluation is ignored.
      RubricEvaluationDbPersister.Default.getInstance().deleteById(rubricEvaluationId, connection);
    }
    catch (KeyNotFoundException knfe) {}
  }

  /**
   * Convenience method to get Query class for the data type of the given entity object id.
   * 
   * @param entityObjectId
   * @return the query type for the id's data type.
   */
  private RubricLinkDeleteQuery.QueryType getQueryType(Id entityObjectId)
  {
    return new RubricLinkDeleteQuery.QueryType(entityObjectId.getDataType());
  }

  /**
   * A Query class to delete all rubric links by entity object Id.
   */
  private static class RubricLinkDeleteQuery extends BaseRubricModificationQuery
  {
    /**
     * Query strings for the available data types to be used in the delete rubric link query.
     */
    private static class QueryType
    {
      private String _sqlString;

      public QueryType(DataType dataType)
      {
        EvaluationEntity.Type entType = EvaluationEntity.Type.fromDataType(dataType);

        // The first column of the mapping for this evaluation entity type is the one matched
        // against the id. Each supported data type therefore filters on its own column.
        String column = EvaluationEntityMappingFactory.getMap().getMapping(entType.getMappingName()).getColumns()[0];

        // Deletes every link of every evaluation entity whose mapped column equals the id. Only
        // the column name, taken from the mapping, is concatenated; the id is bound as the single
        // ? parameter.
        _sqlString = "DELETE FROM rubric_link  WHERE eval_entity_pk1 IN  (SELECT pk1 FROM evaluation_entity WHERE "
            + column + " = ?)";
      }

      public String getSqlString()
      {
        return _sqlString;
      }

      public ParameterDataType getParameterDataType()
      {
        // The single parameter is always bound as an Id.
        return ParameterDataType.ID;
      }
    }

    public RubricLinkDeleteQuery(QueryType queryType, Object parameter)
    {
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }

  /**
   * Constructs the transaction that deletes the row in rubric link table using the rubric link Id as the input.
   * 
   * @param linkId
   * @return
   */
  public DatabaseTransaction getDeleteRubricLinkByIdTxn(Id linkId)
  {
    // Building the transaction only stores the id. Nothing is deleted until run is called with a
    // connection.
    return new DeleteRubricLinkByIdTxn(linkId);
  }

  private class DeleteRubricLinkByIdTxn extends DatabaseTransaction
  {
    private final Id _rubricLinkId;

    public DeleteRubricLinkByIdTxn(Id linkId)
    {
      // The name labels this transaction; the id is kept for run.
      super("delete.link.by.id");
      _rubricLinkId = linkId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      // Each inner transaction calls back into the enclosing helper with the connection passed to
      // run, so every step of one delete shares that connection.
      deleteRubricLinkById(_rubricLinkId, con);
    }
  }

  /**
   * Constructs the transaction that deletes the row in rubric link table using the entity object id as the input.
   * 
   * @param entityObjectId
   * @return
   */
  public DatabaseTransaction getDeleteRubricLinkByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteRubricLinkByEntityObjectIdTxn(entityObjectId);
  }

  private class DeleteRubricLinkByEntityObjectIdTxn extends DatabaseTransaction
  {
    private final Id _entityObjectId;

    public DeleteRubricLinkByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.links.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricLinkByEntityObjectId(_entityObjectId, con);
    }
  }

  /**
   * Constructs the transaction that deletes the row(s) in rubric link table using the evaluation entity id as the
   * input.
   * 
   * @param evalEntityId
   * @return
   */
  public DatabaseTransaction getDeleteRubricLinkByEvalEntityIdTxn(Id evalEntityId)
  {
    return new DeleteRubricLinkByEvalEntityIdTxn(evalEntityId);
  }

  private class DeleteRubricLinkByEvalEntityIdTxn extends DatabaseTransaction
  {
    private final Id _evalEntityId;

    public DeleteRubricLinkByEvalEntityIdTxn(Id evalEntityId)
    {
      super("delete.links.by.evaluation.entity.id");
      _evalEntityId = evalEntityId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricLinkByEvalEntityId(_evalEntityId, con);
    }
  }

  /**
   * Constructs the transaction that deletes the evaluation entity and the rubric link using the entity object id as the
   * input.
   * 
   * @param entityObjectId
   * @return
   */
  public DatabaseTransaction getDeleteEvaluationEntityByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteEvaluationEntityByEntityObjectIdTxn(entityObjectId);
  }

  private class DeleteEvaluationEntityByEntityObjectIdTxn extends DatabaseTransaction
  {
    private final Id _entityObjectId;

    public DeleteEvaluationEntityByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.evaluation.entity.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      // Removes the links and then the evaluation entities for this entity object within the same
      // run.
      deleteEvaluationEntityByEntityObjectId(_entityObjectId, con);
    }
  }

  /**
   * Constructs the transaction that deletes the evaluation entity and the rubric link using the evaluation entity id as
   * the input.
   * 
   * @param evalEntityId
   * @return
   */
  public DatabaseTransaction getDeleteEvaluationEntityByIdTxn(Id evalEntityId)
  {
    return new DeleteEvaluationEntityByIdTxn(evalEntityId);
  }

  private class DeleteEvaluationEntityByIdTxn extends DatabaseTransaction
  {
    private final Id _evalEntityId;

    public DeleteEvaluationEntityByIdTxn(Id evalEntityId)
    {
      super("delete.evaluation.entity.by.id");
      _evalEntityId = evalEntityId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      // Removes the entity's links and then the entity itself within the same run.
      deleteEvaluationEntityById(_evalEntityId, con);
    }
  }

  /**
   * Constructs the transaction that deletes the evaluation and its children: the member results and grades.
   * 
   * 
   * @param evaluationId
   * @return
   */
  public DatabaseTransaction getDeleteRubricEvaluationByIdTxn(Id evaluationId)
  {
    return new DeleteRubricEvaluationByIdTxn(evaluationId);
  }

  private class DeleteRubricEvaluationByIdTxn extends DatabaseTransaction
  {
    private final Id _evaluationId;

    public DeleteRubricEvaluationByIdTxn(Id evaluationId)
    {
      super("delete.rubric.evaluation.by.id");
      _evaluationId = evaluationId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      // A missing evaluation leaves the transaction successful, because the KeyNotFoundException
      // is swallowed.
      deleteRubricEvaluationById(_evaluationId, con);
    }
  }
}
