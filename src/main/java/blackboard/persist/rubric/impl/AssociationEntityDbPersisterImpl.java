/*
 * Deletes and saves AssociationEntity records through the association entity mapping. A delete
 * matches either the primary id or the column chosen by the data type of an entity object id.
 * Persist passes the object and the mapping to the base persister's doPersist. The overloads
 * without a Connection pass null to their Connection forms.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.AssociationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.AssociationEntityDbPersister;

import java.sql.Connection;

public class AssociationEntityDbPersisterImpl extends NewBaseDbPersister<AssociationEntity> implements AssociationEntityDbPersister
{
  public AssociationEntityDbPersisterImpl()
  {
    super(false);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes by the "id" property, which the mapping binds to pk1.
    DeleteByIdQuery query = new DeleteByIdQuery(AssociationEntityMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException
  {
    deleteByEntityObjectId(entityObjectId, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteByEntityObjectId(Id entityObjectId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DataType dataType = entityObjectId.getDataType();
    DeleteByIdQuery query = null;
    // The id's data type selects the Type whose mapping column is matched. For example, a QTI id
    // is compared against the QTI column, not against pk1.
    AssociationEntity.Type aeType = AssociationEntity.Type.fromDataType(dataType);
    // An unsupported data type throws IllegalArgumentException naming that type, before any query
    // is built.
    if(aeType == null){
      // apparently unknown dataType; unable to determine AssociationEntity.Type related to it
      throw new IllegalArgumentException("Data type of the input, entity object id, is not supported " + dataType);
    } else {
        query = new DeleteByIdQuery(AssociationEntityMappingFactory.getMap(), aeType.getMappingName(), entityObjectId);
        super.runQuery(query, con);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(AssociationEntity associationEntity) throws ValidationException, PersistenceException
  {
    persist(associationEntity, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(AssociationEntity associationEntity, Connection con) throws ValidationException, PersistenceException
  {
    // All saving goes through doPersist with the shared mapping, so which properties are written
    // is governed by the Use flags declared in AssociationEntityMappingFactory.
    super.doPersist(AssociationEntityMappingFactory.getMap(), associationEntity, con);
  }
}
