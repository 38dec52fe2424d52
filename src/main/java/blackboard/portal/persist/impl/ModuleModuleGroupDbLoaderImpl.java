/*
 * Loads the records that link a module to a module group, using the table mapping in
 * ModuleModuleGroupDbMap. A record can be found by its own id, all records by module id, or the
 * single record for a module and group pair. Each overload without a Connection passes null to its
 * Connection form. Every lookup builds a SimpleSelectQuery whose where keys are mapping names from
 * that map, then calls the base loader's loadObject for one record or loadList for many.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.ModuleModuleGroupDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 *
 * @see blackboard.portal.persist.impl.ModuleModuleGroupDbMap
 * @see blackboard.portal.persist.impl.ModuleModuleGroupDbPersisterImpl
 */
public class ModuleModuleGroupDbLoaderImpl extends NewBaseDbLoader<ModuleModuleGroup>
    implements ModuleModuleGroupDbLoader
{

  public final ModuleModuleGroup loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }
  public final ModuleModuleGroup loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The "id" key is the mapping name registered for column pk1 in ModuleModuleGroupDbMap, so the
    // filter depends on that name staying the same.
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleModuleGroupDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }
  public List<ModuleModuleGroup> loadByModuleId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByModuleId(id, null);
  }
  public List<ModuleModuleGroup> loadByModuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleModuleGroupDbMap.MAP);
    // Uses loadList, so the result holds one link for each group the module belongs to.
    query.addWhere("ModuleId", id);
    return super.loadList(query, con);
  }

  /**
   * @throws KeyNotFoundException If the module is not in the group.
   */
  public ModuleModuleGroup loadByModuleIdAndModuleGroupId(Id moduleId, Id moduleGroupId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleModuleGroupDbMap.MAP);
    query.addWhere("ModuleId", moduleId);
    query.addWhere("ModuleGroupId", moduleGroupId);
    // Filters on both ids together and passes a null Connection, since this lookup has no overload
    // that takes one.
    return super.loadObject(query, null);
  }
}
