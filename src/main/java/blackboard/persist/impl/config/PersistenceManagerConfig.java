package blackboard.persist.impl.config;

import blackboard.base.AppVersion;
import blackboard.base.InitializationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Persistence manager configuration.
 * Holds the bindings of object kinds to implementation classes, read from
 * XML config files or streams.
 */

public class PersistenceManagerConfig
{
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Not instantiable.
   */

  private PersistenceManagerConfig()
  {
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Initialize the framework.
   */

  public static synchronized void init()
  {
    // This only sets a flag, and no method shown here reads it.
    if (!initialized)
    {
      initialized = true;
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Read bindings from file. The file must be a valid XML file conforming to
   * the config schema.
   */

  public static void addBindingsFromFile(String filePath)
  throws InitializationException
  {
    LogServiceFactory.getInstance().logWarning("PersistenceManagerConfig: Loading bindings from file: " + filePath);
    // The bindings are added to a shared static map. Loading the same file twice duplicates its
    // bindings, but the first copies still win.
    ConfigFileParser.addBindingsFromFile(filePath, _dataObjects);
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Read bindings from input stream. The stream contents must be a valid XML
   * file conforming to the config schema.
   */

  public static void addBindingsFromInputStream(InputStream in)
  throws InitializationException
  {
    LogServiceFactory.getInstance().logWarning("PersistenceManagerConfig: Loading bindings from input stream: " + in);
    ConfigFileParser.addBindingsFromInputStream(in, _dataObjects);
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Get the object implementation.
   */

  public static Object getBoundImplementation(String kind, AppVersion version)
  throws PersistenceException
  {
    // Throws if the kind is unknown, so d is never null below.
    DataObjectBindings d = lookupBinding(kind);

    Binding b = d.getMatchingBinding(version);

    // The kind is known, but no binding matches this application, type and version.
    if (b == null)
      throw new PersistenceException("No bindings found for given criteria");

    // Each call returns a fresh implementation instance.
    return b.getImplInstance();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Return the kinds that have bindings.
   */
  
  public static Set<String> getBindings()
  {
    // This is a live view of the map's keys, so it reflects later loads.
    return _dataObjects.keySet();
  }
  
  //////////////////////////////////////////////////////////////////////////////

  private static DataObjectBindings lookupBinding(String kind)
  throws PersistenceException
  {
    DataObjectBindings d = (DataObjectBindings)_dataObjects.get(kind);
    if (d == null)
      throw new PersistenceException("Can't find mapping for object: " + kind);
    return d;
  }

  //////////////////////////////////////////////////////////////////////////////

  // Map of kinds to bindings
  private static Map<String, DataObjectBindings> _dataObjects = new Hashtable<String, DataObjectBindings>();

  // State of initialization
  private static boolean initialized = false;

  //////////////////////////////////////////////////////////////////////////////
}
