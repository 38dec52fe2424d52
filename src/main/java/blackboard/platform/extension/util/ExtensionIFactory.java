package blackboard.platform.extension.util;

import blackboard.base.IFactory;
import blackboard.base.IMultiFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Factory that hands out the extensions registered for an extension point. The registry is asked
 * on every call, so extensions of plug-ins installed later are found too.
 *
 * @param <T> the type the extension point declares
 */
public class ExtensionIFactory<T> implements IFactory<T>, IMultiFactory<T>
{
  private final Class<T> _type;
  private final String _extensionPointId;
  private final boolean _onlyTrusted;

  private ExtensionIFactory(Class<T> type, String extensionPointId, boolean onlyTrusted)
  {
    _type = type;
    _extensionPointId = extensionPointId;
    _onlyTrusted = onlyTrusted;
  }

  /**
   * Factory for an extension point with a single implementation.
   */
  public static <T> ExtensionIFactory<T> getFactory(Class<T> type, String extensionPointId, boolean onlyTrusted)
  {
    return new ExtensionIFactory<T>(type, extensionPointId, onlyTrusted);
  }

  /**
   * Factory for an extension point with any number of implementations.
   */
  public static <T> ExtensionIFactory<T> getMultiFactory(Class<T> type, String extensionPointId, boolean onlyTrusted)
  {
    return new ExtensionIFactory<T>(type, extensionPointId, onlyTrusted);
  }

  /**
   * @return the first extension registered for the point, or null when there is none
   */
  public T getInstance()
  {
    List<T> instances = getInstances();
    return instances.isEmpty() ? null : instances.get(0);
  }

  /**
   * @return every extension registered for the point that is of the declared type
   */
  public List<T> getInstances()
  {
    Collection<Object> extensions = ExtensionRegistryFactory.getInstance().getExtensions(_extensionPointId,
                                                                                          _onlyTrusted);
    List<T> result = new ArrayList<T>();
    for (Object ext : extensions)
    {
      if (_type.isInstance(ext))
      {
        result.add(_type.cast(ext));
      }
    }
    return result;
  }
}
