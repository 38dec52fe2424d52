package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.GregorianCalendar;

/**
 * Writes and updates rubrics through the shared RubricMappingFactory map.
 */
public class RubricDbPersisterImpl extends NewBaseDbPersister<Rubric> implements RubricDbPersister
{
  public RubricDbPersisterImpl()
  {
    super(false);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // This is a physical delete; updateDeletedInd is the soft delete that the loaders filter on.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  public void deleteAllByWorkContextId(Id workContextId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteAllByWorkContextId(workContextId, null);
  }

  public void deleteAllByWorkContextId(Id workContextId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Physically deletes every rubric in the work context, including those already soft-deleted.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricMappingFactory.getMap(), "workContextId", workContextId);
    super.runQuery(query, con);
  }

  public void persist(Rubric rubric)
      throws ValidationException, PersistenceException
  {
    persist(rubric, null);
  }

  public void persist(Rubric rubric, Connection con)
      throws ValidationException, PersistenceException
  {
    // The modified date is stamped just before every insert or update, so any value the caller set
    // beforehand is replaced.
    rubric.setModifiedDate(GregorianCalendar.getInstance());
    super.doPersist(RubricMappingFactory.getMap(), rubric, con);
  }
  
  /**
   * Updates the RubricDef work context id 
   * 
   * @param rubricId The RubricDef id
   * @param workContextId The work context to be set
   * @throws KeyNotFoundException If a record with the input RubricDef id does not exist.
   * @throws PersistenceException Thrown if a general database error occurs
   */
  public void updateWorkContextId(Id rubricId, Id workContextId)
      throws KeyNotFoundException, PersistenceException
  {
    updateWorkContextId(rubricId, workContextId, null);
  }
  
  /**
   * Updates the RubricDef work context id 
   * 
   * @param rubricId The RubricDef id
   * @param workContextId The work context to be set
   * @param con The Connection
   * @throws KeyNotFoundException If a record with the input RubricDef id does not exist.
   * @throws PersistenceException Thrown if a general database error occurs
   */
  public void updateWorkContextId(Id rubricId, Id workContextId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Updates only the work context column for the row with the matching id; the modified date is
    // left unchanged.
    GenericUpdateQuery query = new GenericUpdateQuery(RubricMappingFactory.getMap());
    query.set("workContextId", workContextId);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricId));
    super.runQuery(query, con);
  }
  
  /**
   * Sets the RubicDef public indicator
   * 
   * @param rubricId The RubricDef id
   * @param isPublic The public indicator
   * @throws KeyNotFoundException If a record with the input RubricDef id does not exist.
   * @throws PersistenceException Thrown if a general database error occurs
   */
  public void updatePublicInd(Id rubricId, boolean isPublic)
      throws KeyNotFoundException, PersistenceException
  {
    updatePublicInd(rubricId, isPublic, null);
  }
  
  /**
   * Sets the RubicDef public indicator
   * 
   * @param rubricId The RubricDef id
   * @param isPublic The public indicator
   * @param con The connection
   * @throws KeyNotFoundException If a record with the input RubricDef id does not exist.
   * @throws PersistenceException Thrown if a general database error occurs
   */
  public void updatePublicInd(Id rubricId, boolean isPublic, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RubricMappingFactory.getMap());
    // Changes only the public flag, so the rest of the rubric is not reloaded and rewritten.
    query.set("public", isPublic);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricId));
    super.runQuery(query, con);   
  }
  
  /**
   * Sets the RubicDef deleted indicator
   * 
   * @param rubricId The RubricDef id
   * @param isDeleted The deleted indicator
   * @throws KeyNotFoundException If a record with the input RubricDef id does not exist.
   * @throws PersistenceException Thrown if a general database error occurs
   */
  public void updateDeletedInd(Id rubricId, boolean isDeleted)
      throws KeyNotFoundException, PersistenceException
  {
    updateDeletedInd(rubricId, isDeleted, null);
  }
  
  /**
   * Sets the RubicDef deleted indicator
   * 
   * @param rubricId The RubricDef id
   * @param isDeleted The deleted indicator
   * @param con The connection
   * @throws KeyNotFoundException If a record with the input RubricDef id does not exist.
   * @throws PersistenceException Thrown if a general database error occurs
   */
  public void updateDeletedInd(Id rubricId, boolean isDeleted, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RubricMappingFactory.getMap());
    // Soft delete: the rubric stays stored, but the loaders that filter on deleted = false no
    // longer return it; passing false makes it visible again.
    query.set("deleted", isDeleted);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricId));
    super.runQuery(query, con);    
  }
}
