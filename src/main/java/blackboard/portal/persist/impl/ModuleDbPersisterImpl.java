/*
 * Writes and deletes Module rows through ModuleDbMap. After each write or delete that completes
 * without throwing, it asks the persistence manager to refresh the loader registered as
 * ModuleDbLoader.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleDbPersister;

import java.sql.Connection;

public class ModuleDbPersisterImpl extends NewBaseDbPersister<Module> implements ModuleDbPersister
{
  public ModuleDbPersisterImpl()
  {
  }
  
  public void persist(Module module_Arg)
    throws ValidationException, PersistenceException
  {
    persist(module_Arg, null);
  }
  
  public void persist(Module module_Arg, Connection conn_Arg)
    throws ValidationException, PersistenceException
  {
    // notifyCache runs only after doPersist returns; if doPersist throws, the exception propagates
    // and no refresh happens.
    doPersist(ModuleDbMap.MAP, module_Arg, conn_Arg);
    notifyCache();
  }
  
  public void deleteById(Id id_Arg)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id_Arg, null);
  }
  
  public void deleteById(Id id_Arg, Connection conn_Arg)
    throws KeyNotFoundException, PersistenceException
  { 
    DeleteProcedureQuery proc = new DeleteProcedureQuery(ModuleDbMap.MAP);
    // The parameter name "id" is the property name given to the pk1 mapping in ModuleDbMap.
    proc.addParameter("id", id_Arg);
    runQuery(proc, conn_Arg);
    notifyCache();
  }
  
  private void notifyCache() throws PersistenceException
  {      
    _pm.refreshLoader("ModuleDbLoader");
  }

}
