package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.institutionalhierarchy.NodeAffiliateModule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides exemplar instances of {@link NodeAffiliateModule}.
 *
 */
public class NodeAffiliateModuleFactory
{
  /**
   * Gets a list of all currently available NodeAffiliateModules.
   *
   * @return All registered NodeAffiliateModules
   */
  public static Collection<NodeAffiliateModule<?>> getAffiliateModules()
  {
    // Both fields are filled together by initialize(), so a null list means neither has been built
    // yet.
    if (_modulesList == null)
    {
      initialize();
    }
    
    return _modulesList;
  }
  
  
  /**
   * Gets a NodeAffiliateModules based on its identifier.
   * @param moduleIdentifier
   *          The identifier of the object type to retrieve.
   *
   * @return The {@link NodeAffiliateModule} for the identifier
   */
  public static NodeAffiliateModule<?> getAffiliateModule(String moduleIdentifier)
  {
    if(_modulesMap == null)
    {
      initialize();
    }
    
    // Returns null for an identifier that no registered module uses.
    return _modulesMap.get(moduleIdentifier);
  }

  
  private static void initialize()
  {
    _modulesList = ExtensionRegistryFactory.getInstance().getExtensions(
        "blackboard.platform.nodeAffiliateModule");

    Map<String, NodeAffiliateModule<?>> modulesMap = new HashMap<String, NodeAffiliateModule<?>>();
    for(NodeAffiliateModule<?> module : _modulesList)
    {
      // If two modules share an identifier, the later one replaces the earlier here, while both
      // stay in _modulesList.
      modulesMap.put(module.getAffiliateTypeIdentifier(), module);
    }
    _modulesMap = modulesMap;
  }
  
  private static volatile Collection<NodeAffiliateModule<?>> _modulesList = null;
  private static volatile Map<String, NodeAffiliateModule<?>> _modulesMap = null;
}
