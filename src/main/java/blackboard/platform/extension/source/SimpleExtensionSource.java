/*
 * Keeps the module templates, class loader and source info passed to its constructor and hands
 * them back unchanged through the ExtensionSource getters. A null class loader is replaced when
 * the source is built.
 */
package blackboard.platform.extension.source;

import com.google.common.base.MoreObjects;
import blackboard.platform.extension.impl.ModuleTemplate;

import java.util.List;

/**
 * Simple extension source.
 *
 */
public class SimpleExtensionSource implements ExtensionSource
{

  private final List<ModuleTemplate> _modules;
  private final ClassLoader _classLoader;
  private final ExtensionSourceInfo _pluginInfo;

  public SimpleExtensionSource(List<ModuleTemplate> modules, ClassLoader classLoader, ExtensionSourceInfo pluginInfo)
  {
    _modules = modules;
    // A null loader falls back to the loader of this object's runtime class, which is used from
    // then on.
    _classLoader = (classLoader == null) ? this.getClass().getClassLoader() : classLoader;
    _pluginInfo = pluginInfo;
  }

  @Override
  public ClassLoader getClassLoader()
  {
    return _classLoader;
  }

  @Override
  public ExtensionSourceInfo getInfo()
  {
    return _pluginInfo;
  }

  @Override
  public List<ModuleTemplate> getModuleTemplates()
  {
    // Returns the list given to the constructor itself, so changes to it show up here.
    return _modules;
  }

  @Override
  public String toString()
  {
    MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
    helper.add("modules", _modules);
    helper.add("classLoader", _classLoader);
    helper.add("pluginInfo", _pluginInfo);
    return helper.toString();
  }
}
