package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

/**
 * Writes rubric_link rows through RubricLinkMappingFactory. Methods that take a Connection leave
 * commit and rollback to the caller, as the deleteById comment states.
 */
public class RubricLinkDbPersisterImpl extends NewBaseDbPersister<RubricLink> implements
    RubricLinkDbPersister
{

  public RubricLinkDbPersisterImpl()
  {
    super(false);
  }

  /**
   * Deletes the rubric link identified by id.
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * This method offers the flexibility to pass in a database connection. Any insert or update
   * modifications to the transaction of this connection must be committed/rolled back outside of
   * this class.
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(RubricLinkMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  /**
   * Database delete with 2 parameters, rubric id and evalEntityId
   */
  @Override
  public void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evalEntityId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Deletes every link for this rubric and entity pair, whatever its sub rubric association, so
    // several rows can go at once.
    DeleteQuery query = new DeleteQuery(RubricLinkMappingFactory.getMap());
    query.getCriteria().add(query.getCriteria().equal("rubricId", rubricId));
    query.getCriteria().add(query.getCriteria().equal("evalEntityId", evalEntityId));
    super.runQuery(query, con);
  }

  @Override
  public void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evalEntityId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByRubricIdAndEvalEntityId(rubricId, evalEntityId, null);
  }

  /**
   * Database delete with a single parameter, evalEntityId
   */
  @Override
  public void deleteByEvaluationEntityId(Id evaluationEntityId) throws KeyNotFoundException,
      PersistenceException
  {
    deleteByEvaluationEntityId(evaluationEntityId, null);
  }

  @Override
  public void deleteByEvaluationEntityId(Id evaluationEntityId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Removes the entity's links across every rubric.
    DeleteQuery query = new DeleteQuery(RubricLinkMappingFactory.getMap());
    query.getCriteria().add(query.getCriteria().equal("evalEntityId", evaluationEntityId));
    super.runQuery(query, con);
  }

  /**
   * This method performs the persistence of a rubric link
   */
  @Override
  public void persist(RubricLink rubricLink) throws ValidationException, PersistenceException
  {
    persist(rubricLink, null);
  }

  /**
   * Persists the rubric link using the given database connection
   */
  @Override
  public void persist(RubricLink rubricLink, Connection con) throws ValidationException,
      PersistenceException
  {
    super.doPersist(RubricLinkMappingFactory.getMap(), rubricLink, con);
  }

  /**
   * Changes the sub rubric association id from the old id to the new id.
   */
  @Override
  public void updateSubAssocId(Id oldSubAssocId, Id newSubAssocId) throws KeyNotFoundException,
      PersistenceException
  {
    updateSubAssocId(oldSubAssocId, newSubAssocId, null);
  }

  @Override
  public void updateSubAssocId(Id oldSubAssocId, Id newSubAssocId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Rewrites every link that points at oldSubAssocId, across all rubrics and evaluation
    // entities, not just one link.
    GenericUpdateQuery query = new GenericUpdateQuery(RubricLinkMappingFactory.getMap());
    query.set("subRubricAssociationId", newSubAssocId);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("subRubricAssociationId", oldSubAssocId));
    super.runQuery(query, con);
  }

  /**
   * Changes the rubricVisible flag
   */
  @Override
  public void updateRubricVisible(Id linkId, boolean isVisible) throws KeyNotFoundException,
      PersistenceException
  {
    updateRubricVisible(linkId, isVisible, null);
  }

  @Override
  public void updateRubricVisible(Id linkId, boolean isVisible, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RubricLinkMappingFactory.getMap());
    query.set("rubricVisible", isVisible);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", linkId));
    super.runQuery(query, con);
  }

  /**
   * Update all rubric links for the Eval Entity that are not the input and usedForGrading is true
   * to usedForGrading = false.
   */
  @Override
  public void updateOtherUsedForGrading(RubricLink rubricLink) throws PersistenceException
  {
    // This always runs on a null connection, so unlike the other updates it cannot take part in a
    // caller's connection. The input row is excluded by id and its own flag is left as it is.
    // Afterwards, among the entity's links, only the input row may still have usedForGrading set
    // to true.
    GenericUpdateQuery query = new GenericUpdateQuery(RubricLinkMappingFactory.getMap());
    query.set("usedForGrading", false);
    Criteria crit = query.getCriteria();
    crit.add(crit.notEqual("id", rubricLink.getId()));
    crit.add(crit.equal("evalEntityId", rubricLink.getEvalEntityId()));
    crit.add(crit.equal("usedForGrading", true));
    super.runQuery(query, null);
  }

}
