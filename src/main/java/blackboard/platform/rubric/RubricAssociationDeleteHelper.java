/*
 * Deletes rubric association rows and association entity rows. Before deleting, it clears the
 * sub_rubric_assoc_pk1 references in rubric_association and rubric_link that point at the rows
 * about to be removed. Each public getter returns a DatabaseTransaction whose run(Connection)
 * passes its stored ids to one protected delete method, so the statements that take a Connection
 * share the one the transaction supplies. The delete methods chain reference-clearing updates,
 * persister calls and private query classes whose SQL is chosen by the Id's data type. At most
 * steps a KeyNotFoundException, or a PersistenceException caused by one, is treated as nothing to
 * delete, while other persistence failures propagate.
 */
package blackboard.platform.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.RubricAssociation;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.persist.rubric.AssociationEntityDbPersister;
import blackboard.persist.rubric.BaseRubricModificationQuery;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.persist.rubric.impl.AssociationEntityMappingFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

/**
 * Each instance holds only the two lazily cached persisters. The transaction objects returned by
 * the getters are inner classes bound to the instance that created them.
 */
public class RubricAssociationDeleteHelper
{

  /**
   * Protected, so instances are created only within this package or through a subclass.
   */
  protected RubricAssociationDeleteHelper()
  {
  }


  /**
   * Removes an association entity by its own id. The rubric associations that use it go first,
   * with references to them nulled, and the entity row goes last. Deleting the entity first would
   * leave rubric_association rows whose association_entity_pk1 names a missing entity.
   */
  protected void deleteAssociationEntityById(Id associationEntityId,
                                             Connection conn) throws PersistenceException
  {
    try
    {
      // This call catches KeyNotFoundException itself, so the catch below matters mainly for the
      // entity delete on the next line.
      deleteRubricAssociationByAssocEntityId(associationEntityId, conn);
      deleteAssocEntityById(associationEntityId, conn);
    }
    catch (KeyNotFoundException knfe)
    {
      // Do nothing, not a big problem
    }
  }

  /**
   * In the rubric_association and rubric_link tables, there is a sub_rubric_assoc_pk1 column
   * which points to a parent or containing rubric_association.
   * When an entity which can have a parent rubric_association is removed, the sub_rubric_assoc_pk1 column
   * is set to null before the rubric_association records are deleted.
   */

  protected void deleteRubricAssociationByAssocEntityId(Id createdEntityId,
                                                        Connection conn) throws PersistenceException
  {
    try
    {
      // Runs only when checkCanBeSubAssocByEntityId accepts the id. For an association entity id
      // the queries chosen are UPDATE_SUB_ASSOC_BY_ASSOC_ENTITY_ID, which null the references to
      // this entity's associations in both tables. Swapping this line with the next would leave
      // references to removed rows.
      updateSubAssocIdByEntityId(createdEntityId, conn);
      // The persister deletes the rubric_association rows of this association entity. A
      // KeyNotFoundException from either step ends the method quietly.
      getRubricAssociationPersister().deleteByAssociationEntityId(createdEntityId, conn);
    }
    catch (KeyNotFoundException knfe)
    {
      // do nothing, not a big problem
    }
  }

  /**
   * Nulls sub_rubric_assoc_pk1 in rubric_association and then in rubric_link wherever it names an
   * association tied to parameterId, which may be an association entity id or an entity object id.
   * The query constant is chosen by matching the id's data type. Nothing runs when
   * checkCanBeSubAssocByEntityId returns false, for example for a null or unset id.
   */
  private void updateSubAssocIdByEntityId(Id parameterId,
                                          Connection conn) throws PersistenceException
  {
    /*
    *  update referencing sub_rubric_assoc_pk1 to null
    */

    if (checkCanBeSubAssocByEntityId(parameterId))
    {
      try
      {
        // Example: an id whose data type equals AssociationEntity.Type.SOG.getDataType() selects
        // UPDATE_SUB_ASSOC_BY_SOG_ID. Its SQL clears references to each association whose
        // association_entity row has clp_sog_pk1 equal to the id. A data type with no constant
        // gives null.
        RubricAssociationUpdateQuery.QueryType assocQueryType = getRubricAssocUpdateQueryType(parameterId);

        if (assocQueryType == null)
        {
          // The IllegalArgumentException is not a PersistenceException, so it escapes the catch
          // below and stops the remaining update and any delete the caller would run next.
          throw new IllegalArgumentException("Data type of the parameter id is not supported ");
        }

        RubricAssociationUpdateQuery query = new RubricAssociationUpdateQuery(assocQueryType, parameterId);
        query.run(conn);
      }
      catch (PersistenceException pe)
      {
        // if the persistence exception is NOT caused by a KeyNotFoundException, then re-throw it.

        if (pe.getCause() == null || !(pe.getCause() instanceof KeyNotFoundException))
        {
          // Only a failure whose cause is a KeyNotFoundException is swallowed. Any other failure,
          // including one with no cause, is rethrown before the rubric_link update runs.
          throw pe;
        }
      }

      // The rubric_link update sits in its own try, so a swallowed not-found failure in the
      // association update above still lets this one run.
      try
      {
        // Same lookup as above, but against RubricLinkUpdateQuery.QueryType, whose constants
        // mirror the association ones and target rubric_link.
        RubricLinkUpdateQuery.QueryType linkQueryType = getRubricLinkUpdateQueryType(parameterId);

        if (linkQueryType == null)
        {
          throw new IllegalArgumentException("Data type of the parameter id is not supported ");
        }

        RubricLinkUpdateQuery query = new RubricLinkUpdateQuery(linkQueryType, parameterId);
        query.run(conn);
      }
      catch (PersistenceException pe)
      {
        // if the persistence exception is NOT caused by a KeyNotFoundException, then re-throw it.

        if (pe.getCause() == null || !(pe.getCause() instanceof KeyNotFoundException))
        {
          throw pe;
        }
      }
    }
  }


  /**
   * Decides whether the entity behind the id can be a sub association. A null or unset id gives
   * false. An association entity id is first resolved to the entity object it wraps, and the
   * answer is the getCanBeSubAssoc flag of the AssociationEntity.Type matching that object's data
   * type.
   */
  private boolean checkCanBeSubAssocByEntityId(Id entityId) throws PersistenceException
  {
    boolean canBeSubAssoc = false;

    try
    {
      if (entityId != null && entityId.isSet())
      {
        Id entityObjectId = entityId;

        // if the id is an association entity, get its entity type
        if(entityId.getDataType().equals(AssociationEntity.DATA_TYPE))
        {
          // loadById is called without the caller's Connection. If it returns null, the
          // association entity id itself is used for the type lookup below.
          AssociationEntity entity = AssociationEntityDbLoader.Default.getInstance().loadById(entityId);

          if(entity != null)
          {
            entityObjectId = entity.getEntityId();
          }
        }

        // The check uses the wrapped object's type, while the update queries in
        // updateSubAssocIdByEntityId pick their constant from the id's own data type, which for an
        // association entity is AssociationEntity.DATA_TYPE.
        AssociationEntity.Type type = AssociationEntity.Type.fromDataType(entityObjectId.getDataType());

        if (type == null)
        {
          // An unsupported data type throws instead of returning false, so the caller's updates
          // and deletes do not run.
          throw new IllegalArgumentException("Data type of the parameter id is not supported ");
        }
        else
        {
          canBeSubAssoc = type.getCanBeSubAssoc();
        }
      }
    }
    catch (KeyNotFoundException knfe)
    {
      // A missing association entity counts as not able to be a sub association, so the caller
      // skips the reference updates.
      canBeSubAssoc = false;
    }

    return canBeSubAssoc;
  }

  /**
   * Deletes the rubric_association rows whose association entity refers to entityObjectId, using
   * SQL built for the id's data type. A failure caused by KeyNotFoundException is swallowed; other
   * failures are rethrown.
   */
  private void deleteRubricAssocByEntityObjectId(Id entityObjectId,
                                                 Connection conn) throws PersistenceException
  {
    try
    {
      RubricAssociationDeleteQuery.QueryType type = getDeleteQueryType(entityObjectId);

      if (type == null)
      {
        throw new IllegalArgumentException("Data type of the input entity object id is not supported ");
      }
      else
      {
        RubricAssociationDeleteQuery query = new RubricAssociationDeleteQuery(type, entityObjectId);
        // Runs on the caller's connection, so the delete belongs to the same transaction as the
        // reference updates before it.
        query.run(conn);
      }
    }
    catch (PersistenceException pe)
    {
      if (pe.getCause() == null || !(pe.getCause() instanceof KeyNotFoundException))
      {
        throw pe;
      }
    }
  }

  /**
   * In the rubric_association and rubric_link tables, there is a subAssociationId column
   * which points to a parent or containing rubric_association.
   * When a rubric_association row is removed, the subAssociationId column
   * referencing it is updated to the new value.
   */

  private void updateSubAssocIdBySubAssocId(Id subAssociationId,
                                            Id newValue,
                                            Connection conn) throws PersistenceException
  {
    // update the rubric associations table
    try
    {
      // Asks the persister to replace sub_rubric_assoc_pk1 values equal to subAssociationId with
      // newValue. In this class the only caller passes null, which clears the references before
      // the row itself is deleted.
      getRubricAssociationPersister().updateSubAssocId(subAssociationId, newValue, conn);
    }
    catch (KeyNotFoundException knfe)
    {
      // Do nothing - this is normal.
    }

    // update the rubric links table.
    try
    {
      // A separate try, so the rubric_link update still runs when the association update reports
      // nothing found.
      getRubricLinkPersister().updateSubAssocId(subAssociationId, newValue, conn);
    }
    catch (KeyNotFoundException knfe)
    {
      // Do nothing - this is normal.
    }
  }

  /**
   * Fetched on first use and kept in the field for later calls, so every transaction built by this
   * instance reuses one persister reference.
   */
  private RubricAssociationDbPersister getRubricAssociationPersister() throws PersistenceException
  {
    if (_rubricAssociationPersister == null)
    {
      _rubricAssociationPersister = RubricAssociationDbPersister.Default.getInstance();
    }
    return _rubricAssociationPersister;
  }

  /**
   * Same lazy caching as the association persister, held in its own field.
   */
  private RubricLinkDbPersister getRubricLinkPersister() throws PersistenceException
  {
    if (_rubricLinkPersister == null)
    {
      _rubricLinkPersister = RubricLinkDbPersister.Default.getInstance();
    }
    return _rubricLinkPersister;
  }

  /**
   * KeyNotFoundException passes to the caller, deleteAssociationEntityById, which ignores it.
   */
  private void deleteAssocEntityById(Id associationEntityId,
                                     Connection conn) throws KeyNotFoundException, PersistenceException
  {
    AssociationEntityDbPersister.Default.getInstance().deleteById(associationEntityId, conn);
  }

  /**
   * Deletes one rubric association by its own id. References to it in rubric_association and
   * rubric_link are set to null first, then the row is deleted. A null or unset id does nothing,
   * and a missing row is ignored.
   */
  protected void deleteRubricAssociationById(Id associationId,
                                                    Connection conn) throws PersistenceException
  {
    try
    {
      if (associationId != null && associationId.isSet())
      {
        // update parent assoc id
        updateSubAssocIdBySubAssocId(associationId, null, conn);

        // delete
        getRubricAssociationPersister().deleteById(associationId, conn);
      }
    }
    catch (KeyNotFoundException knfe)
    {
      // do not do anything, if the entity does not exist, it's not a big deal...
    }
  }

  /**
   * Removes what is tied to an entity object: its rubric associations first, with references
   * nulled, then its association entity row. A KeyNotFoundException from the first step skips the
   * entity delete silently.
   */
  protected void deleteAssociationEntityByEntityObjectId(Id entityObjectId,
                                                      Connection conn) throws PersistenceException
  {
    try
    {
      deleteRubricAssociationByEntityObjectId(entityObjectId, conn);
      deleteAssocEntityByEntityObjectId(entityObjectId, conn);
    }
    catch (KeyNotFoundException knfe)
    {
      // Do nothing, not a big problem
    }
  }

  /**
   * For each rubric id, loads the rubric associations between that rubric and the entity object's
   * association entity. Each one is deleted through deleteRubricAssociationById, which also nulls
   * references to it. The association entity itself is kept.
   */
  protected void deleteRubricAssociationByRubricIdListAndEntityObjectId(List<Id> rubricIdList,
                                                           Id entityObjectId,
                                                           Connection con) throws PersistenceException
  {
    try
    {
      // load the association entity
      AssociationEntityDbLoader loader = AssociationEntityDbLoader.Default.getInstance();
      // If the object has no association entity, nothing is deleted. Once an entity is found,
      // rubricIdList must be non-null, because the for-each below throws NullPointerException on
      // null. An empty list deletes nothing.
      AssociationEntity entity = loader.loadByEntityObjectId(entityObjectId, con);

      // if found the associationEntity, then associationEntityId is not null
      if(entity != null)
      {
        Id associationEntityId = entity.getId();
        // delete
        RubricAssociationDbLoader rubricAssociationDbLoader = RubricAssociationDbLoader.Default.getInstance();
        for(Id rubricId : rubricIdList)
        {
          // A KeyNotFoundException for one rubric skips only that rubric; the loop goes on with
          // the next id.
          try
          {
            List<RubricAssociation> associationList = rubricAssociationDbLoader
                .loadAllByRubricIdAndAssociationEntityId(rubricId, associationEntityId, con);
            if(associationList != null && associationList.size() > 0)
            {
              for(RubricAssociation association : associationList)
              {
                deleteRubricAssociationById(association.getId(), con);
              }
            }
          }
          catch (KeyNotFoundException knfe)
          {
            // do nothing, not a big problem
          }
        }
      }
    }
    catch (KeyNotFoundException knfe)
    {
      // do nothing, not a big problem
    }
  }

  /**
   * Like deleteAssocEntityById but keyed by the entity object. Its caller ignores a
   * KeyNotFoundException.
   */
  private void deleteAssocEntityByEntityObjectId(Id entityObjectId,
                                                      Connection conn) throws KeyNotFoundException, PersistenceException
  {
    AssociationEntityDbPersister.Default.getInstance().deleteByEntityObjectId(entityObjectId, conn);
  }


  /**
   * References to the object's associations are cleared before they are deleted. This method does
   * not catch KeyNotFoundException, so each caller decides what a missing row means.
   */
  protected void deleteRubricAssociationByEntityObjectId(Id entityObjectId,
                                                         Connection conn) throws PersistenceException
  {

    //1. update reference
    updateSubAssocIdByEntityId(entityObjectId, conn);
    //2. delete
    deleteRubricAssocByEntityObjectId(entityObjectId, conn);

  }

  /**
   * Builds a new QueryType on each call, with SQL made from the id's data type.
   */
  private RubricAssociationDeleteQuery.QueryType getDeleteQueryType(Id entityObjectId)
  {
    return new RubricAssociationDeleteQuery.QueryType(entityObjectId.getDataType());
  }

  /**
   * Returns null when no constant matches; updateSubAssocIdByEntityId turns that null into an
   * IllegalArgumentException.
   */
  private RubricAssociationUpdateQuery.QueryType getRubricAssocUpdateQueryType(Id parameterId)
  {
    return RubricAssociationUpdateQuery.QueryType.fromDataType(parameterId.getDataType());
  }

  /**
   * Same null-on-no-match contract as the association lookup above.
   */
  private RubricLinkUpdateQuery.QueryType getRubricLinkUpdateQueryType(Id parameterId)
  {
    return RubricLinkUpdateQuery.QueryType.fromDataType(parameterId.getDataType());
  }

  /**
   * Rubric Association Delete Query. Uses the QueryType below
   */

  private static class RubricAssociationDeleteQuery extends BaseRubricModificationQuery
  {
    /**
     * Holds the delete SQL for one entity data type. The SQL is built in the constructor rather
     * than picked from fixed constants as the update queries do.
     */
    private static class QueryType
    {
      String _sqlString;

      public QueryType(DataType dataType)
      {
        // The column is the first column of the association_entity mapping named by the entity
        // type. For example, if that column were clp_sog_pk1, the statement deletes
        // rubric_association rows whose association_entity_pk1 is the pk1 of an association_entity
        // row with clp_sog_pk1 equal to the bound id.
        String column =
            AssociationEntityMappingFactory.getMap().getMapping(AssociationEntity.Type.fromDataType(dataType).getMappingName()).getColumns()[0];
        _sqlString = "DELETE FROM rubric_association "
            + " WHERE association_entity_pk1 IN "
            + " (SELECT pk1 FROM association_entity WHERE " + column + " = ?)";
      }

      public String getSqlString()
      {
        return _sqlString;
      }

      public ParameterDataType getParameterDataType()
      {
        // The single placeholder is always bound as an id.
        return ParameterDataType.ID;
      }
    }

    /**
     * Passes the SQL, parameter type and value to BaseRubricModificationQuery; the caller then
     * runs it with run(Connection).
     */
    public RubricAssociationDeleteQuery(QueryType queryType, Object parameter)
    {
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }

  /**
   * @param rubricIdList
   * @param entityObjectId
   * @return transaction to delete rubric associations by rubricIdList and entityObjectId
   */
  public DatabaseTransaction getDeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(List<Id> rubricIdList,
                                                                                          Id entityObjectId)
  {
    // The list reference is stored as passed, so changes made to it before run is called change
    // which rubrics are processed.
    return new DeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(rubricIdList, entityObjectId);
  }


  /**
   * An inner, non-static class, so run reaches the outer helper's methods and its cached
   * persisters.
   */
  private class DeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn extends DatabaseTransaction
  {
    private final List<Id> _rubricIdList;
    private final Id _entityObjectId;

    public DeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(List<Id> rubricIdList, Id entityObjectId)
    {
      super("delete.associations.by.rubricIdList.and.entityObjectId");
      _rubricIdList = rubricIdList;
      _entityObjectId = entityObjectId;
    }

    /**
     * The transaction's connection is passed to every load, update and delete in this path that
     * takes a Connection.
     */
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationByRubricIdListAndEntityObjectId(_rubricIdList, _entityObjectId, con);
    }
  }

  /**
   * The returned transaction deletes a single rubric association after nulling references to it.
   */
  public DatabaseTransaction getDeleteRubricAssociationByIdTxn(Id associationId)
  {
    return new DeleteRubricAssociationByIdTxn(associationId);
  }

  private class DeleteRubricAssociationByIdTxn extends DatabaseTransaction
  {
    private final Id _rubricAssociationId;

    public DeleteRubricAssociationByIdTxn(Id associationId)
    {
      super("delete.association.by.id");
      _rubricAssociationId = associationId;
    }

    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationById(_rubricAssociationId, con);
    }
  }

  /**
   * The returned transaction clears references to and deletes the rubric associations of an entity
   * object. It leaves the association entity row in place.
   */
  public DatabaseTransaction getDeleteRubricAssociationByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteRubricAssociationByEntityObjectIdTxn(entityObjectId);
  }

  private class DeleteRubricAssociationByEntityObjectIdTxn extends DatabaseTransaction
  {
    private final Id _entityObjectId;

    public DeleteRubricAssociationByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.associations.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }

    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationByEntityObjectId(_entityObjectId, con);
    }
  }

  /**
   * The returned transaction does the same for an association entity id and also leaves that
   * association entity row in place.
   */
  public DatabaseTransaction getDeleteRubricAssociationByAssocEntityIdTxn(Id assocEntityId)
  {
    return new DeleteRubricAssociationByAssocEntityIdTxn(assocEntityId);
  }

  private class DeleteRubricAssociationByAssocEntityIdTxn extends DatabaseTransaction
  {
    private final Id _assocEntityId;

    public DeleteRubricAssociationByAssocEntityIdTxn(Id assocEntityId)
    {
      super("delete.associations.by.associatioin.entity.id");
      _assocEntityId = assocEntityId;
    }

    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationByAssocEntityId(_assocEntityId, con);
    }
  }

  /**
   * The returned transaction deletes both the rubric associations and the association entity row
   * of an entity object.
   */
  public DatabaseTransaction getDeleteAssociationEntityByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteAssociationEntityByEntityObjectIdTxn(entityObjectId);
  }

  private class DeleteAssociationEntityByEntityObjectIdTxn extends DatabaseTransaction
  {
    private final Id _entityObjectId;

    public DeleteAssociationEntityByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.association.entity.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }

    public void run(Connection con) throws PersistenceException
    {
      deleteAssociationEntityByEntityObjectId(_entityObjectId, con);
    }
  }

  /**
   * The returned transaction deletes the rubric associations and the association entity row, keyed
   * by the association entity's own id.
   */
  public DatabaseTransaction getDeleteAssociationEntityByIdTxn(Id assocEntityId)
  {
    return new DeleteAssociationEntityByIdTxn(assocEntityId);
  }

  private class DeleteAssociationEntityByIdTxn extends DatabaseTransaction
  {
    private final Id _assocEntityId;

    public DeleteAssociationEntityByIdTxn(Id assocEntityId)
    {
      super("delete.association.entity.by.id");
      _assocEntityId = assocEntityId;
    }

    public void run(Connection con) throws PersistenceException
    {
      deleteAssociationEntityById(_assocEntityId, con);
    }
  }

  /**
   * Inner class used to override update query functionality
   * Uses the QueryType below.
   */
  private static class RubricAssociationUpdateQuery extends BaseRubricModificationQuery
  {
    /**
     * Clears sub_rubric_assoc_pk1 in rubric_association where it names an association whose
     * association_entity row has clp_sog_pk1 equal to the bound id. The next three statements
     * differ only in that final column.
     */
    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ID = "UPDATE rubric_association "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.clp_sog_pk1 = ?)";

    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID =
        "UPDATE rubric_association "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.clp_sog_activity_pk1 = ?)";

    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EPT_ID = "UPDATE rubric_association "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.prtfl_tmplt_pk1 = ?)";

    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EAT_ID = "UPDATE rubric_association "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.evdnc_tmplt_pk1 = ?)";

    /**
     * The association-entity variant needs no join, because it matches associations directly by
     * association_entity_pk1.
     */
    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID =
        "UPDATE rubric_association "
            + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
            + "IN  (SELECT pk1 FROM rubric_association " +
            " WHERE association_entity_pk1 = ?)";

    /**
     * QueryType enum class. Based on the SQL_UPDATE_RUBRIC_ASSOCIATION types above.  Provides
     * a data type for passing into the constructor of RubricAssociationUpdateQuery
     * The EnumValueMapping is used to create an enum <-> database mapping.
     * The values specified should correspond to the same order as the enums in the class.
     */

    @EnumValueMapping(values = {"S", "A", "P", "E", "T"})
    private enum QueryType implements Serializable
    {
      // Each constant pairs an update statement with the entity data type it serves. fromDataType
      // scans them in declaration order and returns the first match, so a data type listed twice
      // would only ever reach the first constant. The five codes in EnumValueMapping pair with
      // these five constants by position.
      UPDATE_SUB_ASSOC_BY_SOG_ID(SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ID,
                                 ParameterDataType.ID,
                                 AssociationEntity.Type.SOG.getDataType()),
      UPDATE_SUB_ASSOC_BY_SOG_ACTIVITY_ID(SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID,
                                          ParameterDataType.ID,
                                          AssociationEntity.Type.SOG_ACTIVITY.getDataType()),
      UPDATE_SUB_ASSOC_BY_EPT_ID(SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EPT_ID,
                                 ParameterDataType.ID,
                                 AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_EAT_ID(SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EAT_ID,
                                 ParameterDataType.ID,
                                 AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_ASSOC_ENTITY_ID(SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID,
                                          ParameterDataType.ID,
                                          AssociationEntity.DATA_TYPE);

      // The three fields are set once by the constructor and only read through the getters.
      String _sqlString;
      ParameterDataType _parameterDataType;
      DataType _entityObjectDataType;

      /**
       * Constructor
       * @param sqlString sql string to run
       * @param paramDataType data type of parameter, eg, ID
       * @param dataType The entity object data type (as associated with the AssociationEntity) that
       *                 corresponds to this query type.
       */
      QueryType(String sqlString, ParameterDataType paramDataType, DataType dataType)
      {
        _sqlString = sqlString;
        _parameterDataType = paramDataType;
        _entityObjectDataType = dataType;
      }

      public String getSqlString()
      {
        return _sqlString;
      }

      public ParameterDataType getParameterDataType()
      {
        return _parameterDataType;
      }

      public DataType getEntityObjectDataType()
      {
        return _entityObjectDataType;
      }

      /**
       * Static factory method for looking up the query type associated with an entity object data type
       * @param dataType the data type of the entity object
       * @return the query type associated with the specified data type
       */
      public static QueryType fromDataType(DataType dataType)
      {
        // Linear scan over the five constants. A data type that matches none of the four entity
        // types or AssociationEntity.DATA_TYPE returns null.
        for (QueryType type : values())
        {
          if (type.getEntityObjectDataType().equals(dataType))
          {
            return type;
          }
        }

        return null;
      }
    }

    public RubricAssociationUpdateQuery(QueryType queryType, Object parameter)
    {
      // Every constant uses ParameterDataType.ID, so the parameter is bound as an id whichever
      // statement is chosen.
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }


  /**
   * Inner class used to override update query functionality
   * Uses the QueryType below.
   */
  private static class RubricLinkUpdateQuery extends BaseRubricModificationQuery
  {
    /**
     * The same five statements as the association query class, but each clears
     * sub_rubric_assoc_pk1 in rubric_link. The subquery still selects rubric_association keys,
     * because rubric_link rows point at associations.
     */
    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID = "UPDATE rubric_link "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.clp_sog_pk1 = ?)";

    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID =
        "UPDATE rubric_link "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.clp_sog_activity_pk1 = ?)";

    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EPT_ID = "UPDATE rubric_link "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.prtfl_tmplt_pk1 = ?)";

    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EAT_ID = "UPDATE rubric_link "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT r.pk1 FROM rubric_association r, association_entity a " +
        " WHERE r.association_entity_pk1 = a.pk1 " +
        " AND a.evdnc_tmplt_pk1 = ?)";

    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID = "UPDATE rubric_link "
        + " SET sub_rubric_assoc_pk1 = null  WHERE sub_rubric_assoc_pk1 "
        + "IN  (SELECT pk1 FROM rubric_association " +
        " WHERE association_entity_pk1 = ?)";

    /**
     * QueryType enum class. Based on the SQL_UPDATE_RUBRIC_LINK types above.  Provides
     * a data type for passing into the constructor of RubricLinkUpdateQuery
     * The EnumValueMapping is used to create an enum <-> database mapping.
     * The values specified should correspond to the same order as the enums in the class.
     */

    @EnumValueMapping(values = {"S", "A", "P", "E", "T"})
    private enum QueryType
    {
      // Constants, codes and lookup mirror RubricAssociationUpdateQuery.QueryType one for one, so
      // a data type supported there is supported here too. Unlike that enum, this one does not
      // implement Serializable.
      UPDATE_SUB_ASSOC_BY_SOG_ID(SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID,
                                 ParameterDataType.ID,
                                 AssociationEntity.Type.SOG.getDataType()),
      UPDATE_SUB_ASSOC_BY_SOG_ACTIVITY_ID(SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID,
                                          ParameterDataType.ID,
                                          AssociationEntity.Type.SOG_ACTIVITY.getDataType()),
      UPDATE_SUB_ASSOC_BY_EPT_ID(SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EPT_ID,
                                 ParameterDataType.ID,
                                 AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_EAT_ID(SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EAT_ID,
                                 ParameterDataType.ID,
                                 AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_ASSOC_ENTITY_ID(SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID,
                                          ParameterDataType.ID,
                                          AssociationEntity.DATA_TYPE);

      String _sqlString;
      ParameterDataType _parameterDataType;
      DataType _entityObjectDataType;

      /**
       * Constructor
       * @param sqlString sql string to run
       * @param paramDataType data type of parameter, eg, ID
       * @param dataType The entity object data type (as associated with the AssociationEntity) that
       *                 corresponds to this query type.
       */
      QueryType(String sqlString, ParameterDataType paramDataType, DataType dataType)
      {
        _sqlString = sqlString;
        _parameterDataType = paramDataType;
        _entityObjectDataType = dataType;
      }

      public String getSqlString()
      {
        return _sqlString;
      }

      public ParameterDataType getParameterDataType()
      {
        return _parameterDataType;
      }

      public DataType getEntityObjectDataType()
      {
        return _entityObjectDataType;
      }

      /**
       * Static factory method for looking up the query type associated with an entity object data type
       * @param dataType the data type of the entity object
       * @return the query type associated with the specified data type
       */
      public static QueryType fromDataType(DataType dataType)
      {
        // Returns the first constant whose data type matches, or null, which the caller turns into
        // an IllegalArgumentException.
        for (QueryType type : values())
        {
          if (type.getEntityObjectDataType().equals(dataType))
          {
            return type;
          }
        }

        return null;
      }
    }

    public RubricLinkUpdateQuery(QueryType queryType, Object parameter)
    {
      // Gives the chosen rubric_link statement and its id parameter to the base query; the caller
      // runs it on its connection.
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }


  /**
   * Null until getRubricAssociationPersister first runs; read only through that getter.
   */
  private RubricAssociationDbPersister _rubricAssociationPersister = null;

  /**
   * Null until getRubricLinkPersister first runs; read only through that getter.
   */
  private RubricLinkDbPersister _rubricLinkPersister = null;
}
