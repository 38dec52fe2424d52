package blackboard.platform.cx.component;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Exposes configured components to applications that integrate with copy,
 * export, and import functionality.
 */
public class CxComponentFactory
{

  /**
   * Returns every component registered under CxComponent.EXTENSION_POINT, whatever its usage.
   */
  public static Collection<CxComponent> getCxComponents()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions(CxComponent.EXTENSION_POINT);
  }

  /** returns all components with CONFIGURABLE usage */
  public static Collection<CxComponent> getConfigurableCxComponents()
  {
    Collection<CxComponent> allComponents = getCxComponents();
    Collection<CxComponent> components = new ArrayList<CxComponent>();
    for(CxComponent cxComponent : allComponents)
    {
      // ALWAYS and EXACT components are left out, and so is a component whose usage is null.
      if(cxComponent.getUsage() == CxComponent.Usage.CONFIGURABLE)
        components.add(cxComponent);
    }
    // A new list on each call; an empty registry gives an empty list, not null.
    return components;
  }
}
