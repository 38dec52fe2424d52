/*
 * Saves and deletes LayoutFamilyRequiredModule rows through the base persister, with
 * LayoutFamilyRequiredModuleDbMap.MAP driving every query. Each operation has a form without a
 * Connection that passes null to the form that takes one. That form hands the connection to
 * doPersist or runQuery. Deletes build a DeleteProcedureQuery whose parameter names must match
 * property names registered in the map.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;

import java.sql.Connection;

public class LayoutFamilyRequiredModuleDbPersisterImpl extends NewBaseDbPersister<LayoutFamilyRequiredModule> implements LayoutFamilyRequiredModuleDbPersister
{
 public void persist(LayoutFamilyRequiredModule target) throws ValidationException, PersistenceException
 {
   // Passes a null Connection, so connection handling is left to doPersist.
   persist(target, null);
 }


 public void persist(LayoutFamilyRequiredModule target, Connection con) throws ValidationException, PersistenceException
 {
   // Whether this inserts or updates is decided inside doPersist from the target and the map.
   super.doPersist(LayoutFamilyRequiredModuleDbMap.MAP, target, con);
 }

 public void deleteById(Id id) throws PersistenceException
  {
    this.deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    // The "id" parameter matches the map's property for the pk1 column.
    DeleteProcedureQuery query = new DeleteProcedureQuery(LayoutFamilyRequiredModuleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * Deletes LayoutFamilyRequiredModule by Module Id and LayoutFamily Id
   * @param modId
   * @param lfId
   * @throws PersistenceException
   */
  public void deleteByModuleIdAndLayoutFamilyId(Id modId, Id lfId) throws PersistenceException
  {
    this.deleteByModuleIdAndLayoutFamilyId(modId, lfId, null);
  }

  /**
   * Deletes LayoutFamilyRequiredModule by Module Id and LayoutFamily Id
   * @param modId
   * @param lfId
   * @throws PersistenceException
   */
  public void deleteByModuleIdAndLayoutFamilyId(Id modId, Id lfId, Connection con) throws PersistenceException
  {
    // Both Ids go to one delete query under the map's "ModuleId" and "LayoutFamilyId" names.
    // Passing either Id under another name would not match a mapped property.
    DeleteProcedureQuery query = new DeleteProcedureQuery(LayoutFamilyRequiredModuleDbMap.MAP);
    query.addParameter("ModuleId", modId);
    query.addParameter("LayoutFamilyId", lfId);
    super.runQuery(query, con);
  }
}
