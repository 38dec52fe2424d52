/*
 * Deletes and saves evaluation entity rows against the same map that
 * EvaluationEntityMappingFactory gives the loader. A delete matches either the primary key or the
 * foreign key column for one entity type, which is chosen from the Id's DataType. persist passes
 * the object to the base class doPersist. Each overload without a Connection forwards null.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.EvaluationEntityDbPersister;

import java.sql.Connection;

public class EvaluationEntityDbPersisterImpl extends NewBaseDbPersister<EvaluationEntity> implements EvaluationEntityDbPersister
{
  public EvaluationEntityDbPersisterImpl()
  {
    super( false );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id ) throws KeyNotFoundException, PersistenceException
  {
    deleteById( id, null );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById( Id id, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    // The delete matches on the "id" property, which the mapping binds to pk1.
    DeleteByIdQuery query = new DeleteByIdQuery( EvaluationEntityMappingFactory.getMap(), "id", id );
    super.runQuery( query, con);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteByEntityObjectId( Id entityObjectId ) throws KeyNotFoundException, PersistenceException
  {
    deleteByEntityObjectId( entityObjectId, null );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteByEntityObjectId( Id entityObjectId, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    DataType dataType = entityObjectId.getDataType();

    DeleteByIdQuery query = null;
    // The data type picks the entity type, and that type's mapping name names the column the
    // delete matches against instead of pk1.
    blackboard.data.rubric.EvaluationEntity.Type et = EvaluationEntity.Type.fromDataType( dataType );

    if (  et != null )
    {
      query = new DeleteByIdQuery( EvaluationEntityMappingFactory.getMap(), et.getMappingName(), entityObjectId );
      super.runQuery( query, con);
    }
    else
    {
      // Unlike the loader's message, this one appends the data type, which helps show which type
      // was not supported.
      throw new IllegalArgumentException( "Data type of the input, entity object id, is not supported " + dataType );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(blackboard.data.rubric.EvaluationEntity rubricEvaluationEntity ) throws ValidationException, PersistenceException
  {
    persist( rubricEvaluationEntity, null );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist( blackboard.data.rubric.EvaluationEntity rubricEvaluationEntity, Connection con ) throws ValidationException, PersistenceException
  {
    // The same static map that the loader uses decides which columns are written.
    super.doPersist( EvaluationEntityMappingFactory.getMap(), rubricEvaluationEntity, con );
  }
}
