/*
 * Saves and deletes module-to-module-group link records, with the table and column mapping taken
 * from ModuleModuleGroupDbMap. Each overload without a Connection forwards null to its Connection
 * form. Saving goes through the base doPersist. Each delete builds a DeleteProcedureQuery on the
 * same map, adds mapping names as parameters and runs it with runQuery. A delete can target one
 * link by its id, the link between a given module and group, or every link of a module.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;

import java.sql.Connection;

/**
 *
 * @see blackboard.portal.persist.impl.ModuleModuleGroupDbMap
 * @see blackboard.portal.persist.impl.ModuleModuleGroupDbLoaderImpl
 */
public class ModuleModuleGroupDbPersisterImpl extends NewBaseDbPersister<ModuleModuleGroup>
    implements ModuleModuleGroupDbPersister
{

  public void persist(ModuleModuleGroup target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }
  public void persist(ModuleModuleGroup target, Connection con) throws ValidationException, PersistenceException
  {
    // No cache refresh follows here, unlike ModuleTypeDbPersisterImpl, because
    // ModuleModuleGroupDbLoaderImpl keeps no cache.
    super.doPersist(ModuleModuleGroupDbMap.MAP, target, con);
  }
  public void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    // The "id" parameter refers to the pk1 mapping, so exactly one link record is targeted.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleModuleGroupDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
  public void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId) throws PersistenceException
  {
    deleteByModuleIdAndModuleGroupId(modId, mgId, null);
  }
  public void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleModuleGroupDbMap.MAP);
    // Both parameters are given, so only the link between this module and this group is targeted,
    // and the module's links to other groups stay in place.
    query.addParameter("ModuleId", modId);
    query.addParameter("ModuleGroupId", mgId);
    super.runQuery(query, con);
  }
  public void deleteByModuleId(Id id) throws PersistenceException
  {
    deleteByModuleId(id, null);
  }
  public void deleteByModuleId(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleModuleGroupDbMap.MAP);
    // Only ModuleId is given, so the query targets every group link of the module. For example, a
    // module that sits in three groups loses all three links.
    query.addParameter("ModuleId", id);
    super.runQuery(query, con);
  }
}
