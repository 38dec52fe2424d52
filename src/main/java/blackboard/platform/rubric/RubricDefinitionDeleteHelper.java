package blackboard.platform.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.rubric.BaseRubricModificationQuery;
import blackboard.persist.rubric.RubricColumnDbPersister;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.persist.rubric.RubricEvaluationEditableUpdateQuery;
import blackboard.persist.rubric.RubricRowDbPersister;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;
import java.util.List;

/**
 * This class provides common rubric deletion methods.
 */
public class RubricDefinitionDeleteHelper
{
  /**
   * Constructor.
   * <p>Should not be used outside this package.</p>
   */
  protected RubricDefinitionDeleteHelper()
  {
  }

  /**
   * Deletes the specified rubric definition.
   * @param rubricId the primary key of a rubric
   * @param connection a database connection
   * @exception PersistenceException on an error deleting the rubric definition
   */
  protected void deleteRubricDefinitionByRubricId(Id rubricId, Connection connection) throws PersistenceException
  {
    // Any KeyNotFoundException thrown directly by a step skips every later step, so the rubric row
    // itself is only deleted if the earlier steps either found data or swallowed the missing-key
    // case.
    try
    {
      //enforce depending table's delete restriction
      deleteRubricCellsByRubricId(rubricId, connection);
      // Cells must go first because the cell delete finds its targets through rubric_row. Deleting
      // rows first would leave the cells unmatched and undeleted.
      deleteRubricRowsByRubricId(rubricId, connection);
      // Rows and columns both hang off rubric_pk1, so they are cleared before the rubric they
      // reference.
      deleteRubricColumnsByRubricId(rubricId, connection);

      //delete the rubric
      deleteRubricByRubricId(rubricId, connection);
    }
    catch (KeyNotFoundException knfe)
    {
      // the rubric is not found; nothing to delete
    }
  }

  /**
   * Soft deletes a rubric definition.
   * Also marks any rubric evaluation that uses the rubric as not editable.
   * 
   * @param rubricId the primary key of a rubric
   * @param con a database connection
   * @exception PersistenceException on an error changing the rubric definition's status to deleted
   */
  protected void softDeleteRubricDefinitionByRubricId(Id rubricId, Connection con) throws PersistenceException
  {
    try
    {      
      // The rubric is flagged rather than removed, so its rows, columns and cells stay. If the
      // rubric is not found, the evaluation update below is skipped.
      RubricDbPersister.Default.getInstance().updateDeletedInd(rubricId, true, con);
      
      //Make any rubric evaluations that use this rubric not editable.
      updateRubricEvaluationEditable(rubricId, false, con);      
    }
    catch (KeyNotFoundException knfe)
    {
      // the rubric is not found; nothing to soft delete
    }      
  }
  
  /**
   * Updates the editable property on rubric evaluations for the rubric with the specified ID.
   * 
   * @param rubricId The rubric ID.
   * @param editable the editable flag used.
   * @param connection database connection
   * @exception PersistenceException on an error updating the editable property
   */
  private void updateRubricEvaluationEditable(Id rubricId, boolean editable, Connection connection) throws PersistenceException
  {    
    try
    {
      // The editable flag and rubric id are packed into the parameter list the update query
      // expects.
      List<BaseRubricModificationQuery.ParameterObject> parameterObjectList = RubricEvaluationEditableUpdateQuery.prepareParamObjectList(editable, rubricId);

      RubricEvaluationEditableUpdateQuery query = new RubricEvaluationEditableUpdateQuery(parameterObjectList);
      query.run(connection);
    }
    catch (PersistenceException pe)
    {
      /**
       * The call above throws a persistence exception which contains KeyNotFoundException cause.  If
       * the cause is KNFE then we should not throw the persistence exception
       */
      if (pe.getCause() != null && pe.getCause() instanceof KeyNotFoundException)
      {        
        // A missing key, reported as the cause of a PersistenceException, means there are no
        // evaluations to update. Any other persistence failure propagates.
        return;
      }
      throw pe;
    }
  }


  /**
   * Deletes the specified rubric definition for a given work context.
   * @param workContextId the primary key of a work context
   * @param connection a database connection
   * @exception PersistenceException on an error deleting the rubric definition
   */
  protected void deleteRubricDefinitionByWorkContextId(Id workContextId, Connection connection) throws PersistenceException
  {
    // This follows the same order as the rubric-id path. Every step here finds its rows through
    // rubric.work_ctx_pk1, so the rubric rows must survive until the last step.
    try
    {
      //enforce depending table's delete restriction
      deleteRubricCellsByWorkContextId(workContextId, connection);
      deleteRubricRowsByWorkContextId(workContextId, connection);
      // Unlike the rubric-id path, a missing key here is swallowed inside each step, so later
      // steps still run.
      deleteRubricColumnsByWorkContextId(workContextId, connection);

      //delete the rubric
      deleteRubricByWorkContextId(workContextId, connection);
    }
    catch (KeyNotFoundException knfe)
    {
      // the rubric is not found; nothing to delete
    }
  }

  /**
   * The id keeps its own data type, which is expected to be Rubric.DATA_TYPE so the rubric-id
   * query is chosen.
   */
  private void deleteRubricCellsByRubricId(Id rubricId, Connection connection) throws PersistenceException
  {
    runRubricCellDeleteQuery(rubricId, connection);
  }

  private void deleteRubricCellsByWorkContextId(Id workContextId, Connection connection) throws PersistenceException
  {
    // the cell query type is chosen by the id's data type, so switch it temporarily
    DataType originalDataType = workContextId.getDataType();
    // This mutates the caller's Id for the duration of the call. Anything else holding the same Id
    // sees the work-context type until the finally block runs.
    workContextId.setDataType(WorkContext.DATA_TYPE);

    try
    {
      runRubricCellDeleteQuery(workContextId, connection);
    }
    finally
    {
      // The original type is restored even if the delete throws, so the caller's Id is left as it
      // was passed in.
      workContextId.setDataType(originalDataType);
    }
  }

  private void runRubricCellDeleteQuery(Id parameterId, Connection connection) throws PersistenceException
  {
    try
    {
      // The SQL variant is picked from the id's data type, not from the caller. For example, an id
      // typed Rubric.DATA_TYPE selects DELETE_BY_RUBRIC_ID.
      RubricCellDeleteQuery.QueryType queryType = getRubricCellDeleteQueryType(parameterId);
      if (queryType == null)
      {
        // This is unchecked and is not caught by the PersistenceException handler below, so an
        // unsupported id type aborts the whole delete.
        throw new IllegalArgumentException("Data type of the input parameter id is not supported ");
      }

      RubricCellDeleteQuery query = new RubricCellDeleteQuery(queryType, parameterId);
      query.run(connection);
    }
    catch (PersistenceException pe)
    {
      /**
       * The call above throws a persistence exception which contains KeyNotFoundException cause.  If
       * the cause is KNFE then we should not throw the persistence exception
       */
      if (pe.getCause() != null && pe.getCause() instanceof KeyNotFoundException)
      {
        //ignore. Continue
        return;
      }
      else
      {
        //not ignore, throw the error
        throw pe;
      }
    }
  }

  private RubricCellDeleteQuery.QueryType getRubricCellDeleteQueryType(Id parameterId)
  {
    // A null data type never matches, because equals is called on the enum's type. It yields null
    // and therefore the exception above.
    return RubricCellDeleteQuery.QueryType.fromDataType(parameterId.getDataType());
  }

  /**
   * Deletes the rubric rows for the given rubric ID.
   * @param rubricId the rubric ID
   * @param connection a database connection
   * @exception PersistenceException on an error deleting the rubric rows for the given rubric ID.
   */
  private void deleteRubricRowsByRubricId(Id rubricId, Connection connection)  throws KeyNotFoundException, PersistenceException
  {
    // A KeyNotFoundException from the persister is not caught here. It reaches the caller and
    // stops the remaining steps.
    RubricRowDbPersister.Default.getInstance().deleteAllByRubricId(rubricId, connection);
  }

  private void deleteRubricRowsByWorkContextId(Id workContextId, Connection connection) throws PersistenceException
  {
    try
    {
      // A missing key, wrapped as the cause, is treated as nothing to delete. Other failures
      // propagate.
      RubricRowDeleteQuery query = new RubricRowDeleteQuery(RubricRowDeleteQuery.QueryType.DELETE_BY_WORK_CONTEXT_ID, workContextId);
      query.run(connection);
    }
    catch (PersistenceException pe)
    {
      /**
       * The call above throws a persistence exception which contains KeyNotFoundException cause.  If
       * the cause is KNFE then we should not throw the persistence exception
       */
      if (pe.getCause() != null && pe.getCause() instanceof KeyNotFoundException)
      {
        return;
      }
      throw pe;
    }
  }


  /**
   * Deletes the rubric columns for the given rubric ID.
   * @param rubricId the rubric ID
   * @param connection a database connection
   * @exception PersistenceException on an error deleting the rubric column for the given rubric ID
   */
  private void deleteRubricColumnsByRubricId(Id rubricId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    RubricColumnDbPersister.Default.getInstance().deleteAllByRubricId(rubricId, connection);
  }

  private void deleteRubricColumnsByWorkContextId(Id workContextId, Connection connection) throws PersistenceException
  {
    try
    {
      RubricColumnDeleteQuery query = new RubricColumnDeleteQuery(RubricColumnDeleteQuery.QueryType.DELETE_BY_WORK_CONTEXT_ID, workContextId);
      query.run(connection);
    }
    catch (PersistenceException pe)
    {
      /**
       * The call above throws a persistence exception which contains KeyNotFoundException cause.  If
       * the cause is KNFE then we should not throw the persistence exception
       */
      if (pe.getCause() != null && pe.getCause() instanceof KeyNotFoundException)
      {
        return;
      }
      throw pe;
    }    
  }

  /**
   * Deletes the rubric with the given rubric ID.
   * @param rubricId the rubric ID
   * @param connection a database connection
   * @exception KeyNotFoundException on an error deleting the rubric by rubric Id
   * @exception PersistenceException on an error deleting the rubric by rubric Id
   */
  private void deleteRubricByRubricId(Id rubricId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    RubricDbPersister.Default.getInstance().deleteById(rubricId, connection);
  }

  /**
   * Deletes all rubrics belonging to the given work context.
   * @param workContextId the work context ID
   * @param connection a database connection
   * @exception KeyNotFoundException on an error deleting the rubric by work context id
   * @exception PersistenceException on an error deleting the rubric by work context id
   */
  private void deleteRubricByWorkContextId(Id workContextId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    RubricDbPersister.Default.getInstance().deleteAllByWorkContextId(workContextId, connection);
  }



  /**
   * This query has two variants of the cell delete. The one used is chosen by the data type of the
   * bound id.
   */
  private static class RubricCellDeleteQuery extends BaseRubricModificationQuery
  {
    /**
     * This variant binds a single rubric pk1 and reaches cells through their rows.
     */
    private static final String SQL_DELETE_CELLS_BY_RUBRIC_ID = "DELETE FROM rubric_cell "
      + " WHERE rubric_row_pk1 IN "
      + " (SELECT pk1 FROM rubric_row WHERE rubric_pk1 = ?)";

    /**
     * This variant binds a work context pk1 and reaches cells through rubric, then rubric_row. The
     * rubric and rubric_row rows must still exist when it runs.
     */
    private static final String SQL_DELETE_CELLS_BY_WORK_CONTEXT_ID = "DELETE FROM rubric_cell "
      + " WHERE rubric_row_pk1 IN "
      + " (SELECT pk1 FROM rubric_row WHERE rubric_pk1 IN "
      + " (SELECT pk1 FROM rubric WHERE work_ctx_pk1 = ?))";

    /**
     * Creates a rubric cell delete query for a given rubric ID or work context ID.
     * 
     * @param queryType the query type
     * @param parameter parameter value
     */
    public RubricCellDeleteQuery(QueryType queryType, Object parameter)
    {
      // The enum's parameter type describes how the value is bound. The enum's DataType is only
      // used to choose the variant.
      super(queryType.getSqlString(), queryType.getParamType(), parameter);
    }

    @EnumValueMapping(values =
      {
        "R","W"
      })
    private static enum QueryType
    {
      
      // Each constant's DataType must be distinct, because fromDataType returns the first match.
      DELETE_BY_RUBRIC_ID(SQL_DELETE_CELLS_BY_RUBRIC_ID, ParameterDataType.ID, Rubric.DATA_TYPE),
      DELETE_BY_WORK_CONTEXT_ID(SQL_DELETE_CELLS_BY_WORK_CONTEXT_ID, ParameterDataType.ID, WorkContext.DATA_TYPE);

      String _sqlString;
      ParameterDataType _paramType;
      DataType _dataType;

      /**
       * Creates a query type
       * @param sqlString the SQL string of the query
       * @param paramType parameter type
       * @param dataType parameter data type
       */
      QueryType(String sqlString, ParameterDataType paramType, DataType dataType)
      {
        _sqlString = sqlString;
        _paramType = paramType;
        _dataType = dataType;
      }
      
      /**
       * Get the SQL string for the query.
       * @return the query string of the query type
       */
      public String getSqlString()
      {
        return _sqlString;
      }

      /**
       * Get the parameter type for the query.
       * @return the parameter type for the query
       */
      public ParameterDataType getParamType()
      {
        return _paramType;
      }

      /**
       * Get the data type for the query parameter.
       * @return the data type for the query parameter
       */
      public DataType getDataType()
      {
        return _dataType;
      }

      /**
       * Get the query type for the input data type.
       * @param dataType
       * @return the query type for the input data type; null if there is no matching query type
       */
      public static QueryType fromDataType(DataType dataType)
      {
        // This is a linear scan in declaration order, so with duplicate data types the earlier
        // constant wins.
        for (QueryType type : values())
        {
          if (type.getDataType().equals(dataType))
          {
            return type;
          }
        }

        // Null signals an unsupported type to the caller, which turns it into an
        // IllegalArgumentException.
        return null;
      }
    }
  }

  /**
   * This query deletes all rows of every rubric in one work context. Cells must already be gone,
   * since their delete reaches them through these rows.
   */
  private static class RubricRowDeleteQuery extends BaseRubricModificationQuery
  {
    private static final String SQL_DELETE_ROWS_BY_WORK_CONTEXT_ID = "DELETE FROM rubric_row "
      + " WHERE rubric_pk1 IN "
      + " (SELECT pk1 FROM rubric WHERE work_ctx_pk1 = ?)";

    /**
     * Creates a rubric row delete query for a given work context ID.
     * 
     * @param queryType the query type
     * @param parameter parameter value
     */
    public RubricRowDeleteQuery(QueryType queryType, Object parameter)
    {
      // getDataType here returns the bind parameter type, not a DataType as in the cell query's
      // enum.
      super(queryType.getSqlString(), queryType.getDataType(), parameter);
    }

    @EnumValueMapping(values =
      {
        "W"
      })
    private static enum QueryType
    {
      // This is the only variant, so rows can only be deleted by work context through this class.
      DELETE_BY_WORK_CONTEXT_ID(SQL_DELETE_ROWS_BY_WORK_CONTEXT_ID, ParameterDataType.ID);

      String _sqlString;
      ParameterDataType _dataType;

      /**
       * Creates a query type
       * @param sqlString the SQL string of the query
       * @param dataType parameter data type
       */
      QueryType(String sqlString, ParameterDataType dataType)
      {
        _sqlString = sqlString;
        _dataType = dataType;
      }

      /**
       * Get the SQL string for the query.
       * @return the query string of the query type
       */
      public String getSqlString()
      {
        return _sqlString;
      }

      /**
       * Get the parameter data type for the query.
       * @return the parameter data type for the query
       */
      public ParameterDataType getDataType()
      {
        return _dataType;
      }
    }
  }

  private static class RubricColumnDeleteQuery extends BaseRubricModificationQuery
  {
    private static final String SQL_DELETE_COLUMNS_BY_WORK_CONTEXT_ID = "DELETE FROM rubric_column "
      + " WHERE rubric_pk1 IN "
      + " (SELECT pk1 FROM rubric WHERE work_ctx_pk1 = ?)";

    /**
     * Creates a rubric column delete query for a given work context ID.
     * 
     * @param queryType the query type
     * @param parameter parameter value
     */
    public RubricColumnDeleteQuery(QueryType queryType, Object parameter)
    {
      super(queryType.getSqlString(), queryType.getDataType(), parameter);
    }

    @EnumValueMapping(values =
      {
        "W"
      })
    private static enum QueryType
    {
      DELETE_BY_WORK_CONTEXT_ID(SQL_DELETE_COLUMNS_BY_WORK_CONTEXT_ID, ParameterDataType.ID);

      String _sqlString;
      ParameterDataType _dataType;

      /**
       * Creates a query type
       * @param sqlString the SQL string of the query
       * @param dataType parameter data type
       */
      QueryType(String sqlString, ParameterDataType dataType)
      {
        _sqlString = sqlString;
        _dataType = dataType;
      }

      /**
       * Get the SQL string for the query.
       * @return the query string of the query type
       */
      public String getSqlString()
      {
        return _sqlString;
      }

      /**
       * Get the parameter data type for the query.
       * @return the parameter data type for the query
       */
      public ParameterDataType getDataType()
      {
        return _dataType;
      }
    }
  }

  /**
   * Deletes the rubric for the given rubric id.
   * @param rubricId   The rubric ID.
   * @return an transaction that deletes the rubric definition and all the cells, rows, columns
   *        that belong to the rubric.
   */
  public DatabaseTransaction getDeleteRubricDefinitionByRubricIdTxn(Id rubricId)
  {
    return new DeleteRubricDefinitionByRubricIdTxn(rubricId);
  }

  /**
   * This is an inner class, so run delegates to the enclosing helper's methods. All steps use the
   * one connection passed to run.
   */
  private class DeleteRubricDefinitionByRubricIdTxn extends DatabaseTransaction
  {
    private final Id _rubricId;

    /**
     * Rubric definition deletion transaction for rubric ID.
     * @param rubricId  the rubric ID whose definition must be deleted.
     */
    public DeleteRubricDefinitionByRubricIdTxn(Id rubricId)
    {
      super("delete.rubric.by.id");
      _rubricId = rubricId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricDefinitionByRubricId(_rubricId, con);
    }
  }

  /**
   * Soft deletes the rubric for the given rubric id.
   * @param rubricId   The rubric ID.
   * @return an transaction that soft deletes the rubric definition and marks
   *   the rubric evaluations that use the rubric definition as not editable.
   */
  public DatabaseTransaction getSoftDeleteRubricDefinitionByRubricIdTxn(Id rubricId)
  {
    return new SoftDeleteRubricDefinitionByRubricIdTxn(rubricId);
  }

  private class SoftDeleteRubricDefinitionByRubricIdTxn extends DatabaseTransaction
  {
    private final Id _rubricId;

    /**
     * SoftDeleteRubricDefinitionByRubricIdTxn for rubric ID.
     * @param rubricId  the rubric ID whose definition must be soft deleted.
     */
    public SoftDeleteRubricDefinitionByRubricIdTxn(Id rubricId)
    {
      // It shares the transaction name used by the hard-delete transaction.
      super("delete.rubric.by.id");
      _rubricId = rubricId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {      
      softDeleteRubricDefinitionByRubricId(_rubricId, con);      
    }
  }

  /**
   * Deletes the rubrics belonging to the given work context id.
   * @param workContextId The work context ID.
   * @return an transaction that deletes the rubric definition and all the cells, rows, columns
   *        that belong to the rubric.
   */
  public DatabaseTransaction getDeleteRubricDefinitionByWorkContextIdTxn(Id workContextId)
  {
    return new DeleteRubricDefinitionByWorkContextIdTxn(workContextId);
  }

  /**
   * The Id is held by reference. While the cell step runs, its data type is temporarily switched
   * to the work-context type.
   */
  private class DeleteRubricDefinitionByWorkContextIdTxn extends DatabaseTransaction
  {
    private final Id _workContextId;

    /**
     * Rubric definition deletion transaction for work context ID.
     * @param workContextId  the work context ID.
     */
    public DeleteRubricDefinitionByWorkContextIdTxn(Id workContextId)
    {
      super("delete.rubric.by.work.context.id");
      _workContextId = workContextId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricDefinitionByWorkContextId(_workContextId, con);
    }
  }

}
