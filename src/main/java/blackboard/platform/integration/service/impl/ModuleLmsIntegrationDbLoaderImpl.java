/*
 * Reads module-to-integration mapping rows through ModuleLmsIntegrationDbMap.MAP, each method
 * building a select query with a single condition on either moduleId or lmsIntegrationId. Rows are
 * loaded through the base loader's loadObject or loadList, always with null as the second
 * argument.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbLoader;

import java.util.List;

public class ModuleLmsIntegrationDbLoaderImpl extends NewBaseDbLoader<ModuleLmsIntegration> implements
                ModuleLmsIntegrationDbLoader
{
  public ModuleLmsIntegration getModuleLmsIntegrationByModuleId(Id moduleId) throws KeyNotFoundException,
                  PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleLmsIntegrationDbMap.MAP);
    query.addWhere("moduleId", moduleId);

    return super.loadObject(query, null);
  }
  
  public Id getLmsIntegrationIdByModuleId(Id moduleId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleLmsIntegrationDbMap.MAP);
    query.addWhere("moduleId", moduleId);
    
    // Runs the same moduleId query as getModuleLmsIntegrationByModuleId, then keeps only the
    // integration id of the loaded row.
    ModuleLmsIntegration moduleLmsIntegration = super.loadObject(query, null);

    Id moduleLmsIntegrationId = moduleLmsIntegration.getLmsIntegrationId();
    
  	return moduleLmsIntegrationId;
  }
  
  public List<ModuleLmsIntegration> getModuleLmsIntegrationsByIntegrationId(Id integrationId)
                  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleLmsIntegrationDbMap.MAP);

    // Unlike the moduleId lookups, this condition can match many modules, so the rows come back as
    // a list.
    query.addWhere("lmsIntegrationId", integrationId);
    
    List<ModuleLmsIntegration> moduleIntegrationList= super.loadList(query, null);
  
  	return moduleIntegrationList;
  }
	
}
