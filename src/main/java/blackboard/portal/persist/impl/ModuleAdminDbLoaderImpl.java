package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ModuleAdmin;
import blackboard.portal.persist.ModuleAdminDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads ModuleAdmin rows linking users to modules through ModuleAdminDbMap.
 */
public class ModuleAdminDbLoaderImpl extends NewBaseDbLoader<ModuleAdmin> implements ModuleAdminDbLoader
{
  /**
   * Loads ModuleAdmin by Id
   * @param id Id of ModuleAdmin to load
   */
  public final ModuleAdmin loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection lets the base loader supply one.
    return this.loadById(id, null);
  }

  /**
   * Loads ModuleAdmin by Id
   * @param id Id of ModuleAdmin to load
   */
  public final ModuleAdmin loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleAdminDbMap.MAP);
    // Matches on pk1 through the "id" property and returns one object.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Loads ModuleAdmin by Module
   * @param id Id of Module to load ModuleAdmin for
   */
  public List<ModuleAdmin> loadByModuleId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByModuleId(id, null);
  }

  /**
   * Loads ModuleAdmin by Module
   * @param id Id of Module to load ModuleAdmin for
   */
  public List<ModuleAdmin> loadByModuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleAdminDbMap.MAP);
    // A module may have several admins, so a list is returned.
    query.addWhere("ModuleId", id);
    return super.loadList(query, con);
  }

  /**
   * Loads ModuleAdmin by User
   * @param id User Id to load ModuleAdmin for
   */
  public List<ModuleAdmin> loadByUserId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByUserId(id, null);
  }

  /**
   * Loads ModuleAdmin by User
   * @param id User Id to load ModuleAdmin for
   */
  public List<ModuleAdmin> loadByUserId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleAdminDbMap.MAP);
    // A user may administer several modules, so a list is returned.
    query.addWhere("UserId", id);
    return super.loadList(query, con);
  }

  /**
   * Loads moduleAdmin record by ModuleId and UserId
   * @param modId Id of Module to load ModuleAdmin for
   * @param userId User Id to load ModuleAdmin for
   */
  public ModuleAdmin loadByModuleIdAndUserId(Id modId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByModuleIdAndUserId(modId, userId, null);
  }

  /**
   * Loads moduleAdmin record by ModuleId and UserId
   * @param modId Id of Module to load ModuleAdmin for
   * @param userId User Id to load ModuleAdmin for
   */
  public ModuleAdmin loadByModuleIdAndUserId(Id modId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleAdminDbMap.MAP);
    // Both conditions apply together and a single object is returned, so each module and user pair
    // is expected to have at most one row.
    query.addWhere("ModuleId", modId);
    query.addWhere("UserId", userId);
    return super.loadObject(query, con);
  }
}
