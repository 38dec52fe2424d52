/*
 * Saves and deletes availability criteria through the base persister, with
 * AvailabilityCriteriaDbMap.MAP giving all table and column details. Each overload without a
 * connection passes null to its Connection version. A delete first checks the inherited delete
 * permission and then runs a delete procedure query keyed on the criterion id.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * AvailabilityCriteria Db persister
 */
public class AvailabilityCriteriaDbPersisterImpl extends NewBaseDbPersister<AvailabilityCriteria> implements AvailabilityCriteriaDbPersister
{
  /* (non-Java doc)
   * @see blackboard.persist.impl.NewBaseDbPersister#init(BbPersistenceManager, AppVersion)
   */
  @Override
  public void init( BbPersistenceManager pm, AppVersion appVersion )
  {
    // Adds nothing to the base initialisation; the override only passes the persistence manager
    // and version upward.
    super.init(pm, appVersion);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister#persist(AvailabilityCriteria)
   */
  public void persist(AvailabilityCriteria target) throws ValidationException,
                                                          PersistenceException
  {
    persist(target, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister#persist(AvailabilityCriteria, Connection)
   */
  public void persist(AvailabilityCriteria target, Connection con) throws ValidationException,
                                                                           PersistenceException
  {
    // Every column written comes from MAP, so a new criteria column must be mapped in
    // AvailabilityCriteriaDbMap before it can be saved.
    super.doPersist(AvailabilityCriteriaDbMap.MAP, target, con);
  }


  
  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister#deleteById(Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException,
                                       PersistenceException
  {
    deleteById(id, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister#deleteById(Id, Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException,
                                                       PersistenceException
  {
    // The permission check runs before the query is built, so a caller who lacks _deletePermission
    // never reaches the database.
    SecurityUtil.checkPermission(_deletePermission);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(AvailabilityCriteriaDbMap.MAP);     
    // The parameter name "id" must match the id mapping name in AvailabilityCriteriaDbMap.
    query.addParameter("id", id);
    
    super.runQuery(query, con);
  }
}
