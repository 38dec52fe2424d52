/*
 * Writes and removes RubricAssociation records through the mapping from
 * RubricAssociationMappingFactory, handing execution to the runQuery and doPersist methods
 * inherited from NewBaseDbPersister. Each operation comes in a pair: the shorter overload passes a
 * null Connection to the longer one, which builds the query, so the real work sits in the
 * Connection-taking versions. Deletes are built either by primary key or by criteria on rubricId
 * and associationEntityId. Two targeted updates change a single column without loading or
 * persisting the full object.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

public class RubricAssociationDbPersisterImpl
    extends NewBaseDbPersister<RubricAssociation> implements
    RubricAssociationDbPersister
{
  public RubricAssociationDbPersisterImpl()
  {
    // The false flag is handed unchanged to the NewBaseDbPersister constructor, the same value the
    // other rubric persisters pass.
    super(false);
  }

  @Override
  public void deleteById(Id objectId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(objectId, null);
  }

  @Override
  public void deleteById(Id objectId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Deletes the association whose "id" column matches objectId, using the shared association
    // mapping.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricAssociationMappingFactory
        .getMap(), "id", objectId);
    super.runQuery(query, connection);
  }

  @Override
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId,
                                                     Id associationEntityId,
                                                     Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    DeleteQuery query = new DeleteQuery(RubricAssociationMappingFactory
        .getMap());
    // Both criteria go into the same Criteria, so only an association matching the rubric and the
    // associated entity together is removed; an association of the same rubric to a different
    // entity stays.
    query.getCriteria().add(query.getCriteria().equal("rubricId", rubricId));
    query.getCriteria().add(
        query.getCriteria().equal("associationEntityId", associationEntityId));
    super.runQuery(query, connection);
  }

  @Override
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId,
                                                     Id associationEntityId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByRubricIdAndAssociationEntityId(rubricId, associationEntityId,
        null);
  }

  @Override
  public void deleteByAssociationEntityId(Id associationEntityId)
      throws KeyNotFoundException, PersistenceException
  {
    this.deleteByAssociationEntityId(associationEntityId, null);
  }

  @Override
  public void deleteByAssociationEntityId(Id associationEntityId,
                                          Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Unlike the two-key delete, only associationEntityId is matched, so every association of that
    // entity is removed whatever rubric it points at.
    DeleteQuery query = new DeleteQuery(RubricAssociationMappingFactory.getMap());
    query.getCriteria().add(query.getCriteria().equal("associationEntityId", associationEntityId));
    super.runQuery(query, connection);
  }

  @Override
  public void persist(RubricAssociation obj)
      throws ValidationException, PersistenceException
  {
    persist(obj, null);
  }

  @Override
  public void persist(RubricAssociation obj, Connection connection)
      throws ValidationException, PersistenceException
  {
    // doPersist is given the mapping explicitly, so saves go through the same column mapping that
    // the deletes and updates in this class use.
    super.doPersist(RubricAssociationMappingFactory.getMap(), obj, connection);
  }

  @Override
  public void updateSubAssocId(Id oldSubAssocId, Id newSubAssocId)
      throws KeyNotFoundException, PersistenceException
  {
    updateSubAssocId(oldSubAssocId, newSubAssocId, null);
  }

  @Override
  public void updateSubAssocId(Id oldSubAssocId, Id newSubAssocId,
                               Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // A bulk update: every association whose subRubricAssociationId equals oldSubAssocId is
    // repointed to newSubAssocId, and no other column is touched.
    GenericUpdateQuery query = new GenericUpdateQuery(RubricAssociationMappingFactory.getMap());
    query.set("subRubricAssociationId", newSubAssocId);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("subRubricAssociationId", oldSubAssocId));
    super.runQuery(query, connection);
  }

  @Override
  public void updateRubricVisible(Id associationId, boolean isVisible)
      throws KeyNotFoundException, PersistenceException
  {
    updateRubricVisible(associationId, isVisible, null);
  }

  @Override
  public void updateRubricVisible(Id associationId, boolean isVisible,
                                  Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Writes only the rubricVisible column for the association whose id matches, leaving its other
    // columns as stored.
    GenericUpdateQuery query = new GenericUpdateQuery(RubricAssociationMappingFactory.getMap());
    query.set("rubricVisible", isVisible);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", associationId));
    super.runQuery(query, connection);
  }
}
