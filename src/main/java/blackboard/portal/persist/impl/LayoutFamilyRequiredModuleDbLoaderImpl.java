package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads required-module links of a layout family through LayoutFamilyRequiredModuleDbMap.
 */
public class LayoutFamilyRequiredModuleDbLoaderImpl extends NewBaseDbLoader<LayoutFamilyRequiredModule> implements LayoutFamilyRequiredModuleDbLoader
{
 /**
  * Loads a LayoutFamilyRequiredModule by Id
  * @param id Id of required module to load
  * @return LayoutFamilyRequiredModule
  */
 public final LayoutFamilyRequiredModule loadById(Id id) throws KeyNotFoundException, PersistenceException
 {
   return this.loadById(id, null);
 }

  /**
  * Loads a LayoutFamilyRequiredModule by Id
  * @param id Id of required module to load
  * @return LayoutFamilyRequiredModule
  */
 public final LayoutFamilyRequiredModule loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
 {
   SimpleSelectQuery query = new SimpleSelectQuery(LayoutFamilyRequiredModuleDbMap.MAP);
   query.addWhere("id", id);
   // loadObject returns a single match for the id.
   return super.loadObject(query, con);
 }

  /**
   * This overload passes no connection, so it always runs on one supplied by the base loader.
   */
  public List<LayoutFamilyRequiredModule> loadByLayoutFamilyId(Id layoutFamilyId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutFamilyRequiredModuleDbMap.MAP);
    // Returns every link for the family as a list, possibly empty.
    query.addWhere("LayoutFamilyId", layoutFamilyId);
    return super.loadList(query, null);
  }
}
