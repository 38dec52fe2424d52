package blackboard.platform.extension.source;

import blackboard.platform.extension.impl.ModuleTemplate;

import java.util.List;

/**
 * Where extensions come from: the module templates read from a plug-in (or the platform), the
 * class loader their classes load with, and who provided them.
 */
public interface ExtensionSource
{
  ClassLoader getClassLoader();

  ExtensionSourceInfo getInfo();

  List<ModuleTemplate> getModuleTemplates();
}
