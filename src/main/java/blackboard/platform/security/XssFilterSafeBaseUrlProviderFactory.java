package blackboard.platform.security;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class XssFilterSafeBaseUrlProviderFactory
{
  /**
   * @return the identifiers of the modules that register safe base URL providers
   */
  public static Collection<String> getProviderIds()
  {
    return ExtensionRegistryFactory.getInstance().getModuleIdentifiers(XssFilterSafeBaseUrlProvider.EXTENSION_POINT);
  }

  public static Collection<XssFilterSafeBaseUrlProvider> getUrlProviders()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions(XssFilterSafeBaseUrlProvider.EXTENSION_POINT);
  }
}
