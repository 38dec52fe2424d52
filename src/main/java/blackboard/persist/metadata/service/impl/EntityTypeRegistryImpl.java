/*
 * Keeps an in-memory map from entity key to an immutable record holding that entity's
 * implementation class, table name, extension table prefix and primary key, extensible and
 * displayable flags, and map factory builder class. serviceInit fills the map from the property
 * sets contributed to the "blackboard.platform.entityTypes" extension point, so lookups give
 * results only after it has run. addEntry and removeEntry can change the map later. Lookups by key
 * go straight to the map, while lookups by class, class name or data type first find a key by
 * scanning every record for a matching class name; these lookups throw EntityTypeNotFoundException
 * when nothing matches.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EntityTypeRegistryImpl implements EntityTypeRegistry, CorePlatformService, SingletonService
{
  public static final String CONFIG_PARAM = "blackboard.service.entitytyperegistry.param.config";

  /**
   * Each property name starting with this prefix is read as prefix, key, dot, attribute; the key
   * is the text between the prefix and the last dot.
   */
  private static final String CONFIG_PREFIX = "blackboard.entity.";

  /**
   * Keyed by entity key, so a later addEntry with the same key replaces the earlier record.
   */
  private Map<String,ImmutableRecord> _registry = new HashMap<String,ImmutableRecord>();

  /**
   * Set in serviceInit and used only by getDataType's debug logging.
   */
  private LogService _log;


  /**
   * Exact key lookup; a missing key throws rather than returning null.
   */
  public String getClassName(String key)

  {
    ImmutableRecord e = _registry.get(key);
    if (null == e)
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    return e._className;
  }

  public DataType getDataType(String key)
  {
    // An unknown key throws from getClassName before any class loading is tried.
    String className = getClassName(key);
    
    Class<?> typeClass = null;
    try {
      typeClass = Class.forName(className);
    } catch (ClassNotFoundException e) {
      _log.logDebug(e.getMessage(), e);
    }
        
    return new DataType(typeClass);
  }

  /**
   * Scans every record in map order and returns the first whose class name equals the argument, so
   * the cost grows with the registry size. When two keys share a class, the key returned depends
   * on HashMap iteration order.
   */
  public String getKey(String className)

  {
    if (null == className)
      throw new NullPointerException("className is null");

    Collection<ImmutableRecord> entries = _registry.values();
    for (ImmutableRecord entry : entries)
      if (entry._className.equals(className))
        return entry._key;

    throw new EntityTypeNotFoundException("Entity type not found for class: " + className);
  }

  public String getKey(Class<?> dataObjectClass)

  {
    if (null == dataObjectClass)
      throw new NullPointerException("dataObjectClass is null");

    return getKey(dataObjectClass.getName());
  }


  /**
   * Resolves through the data type's name, which matches only if it equals a registered class
   * name.
   */
  public String getKey(DataType dataType)

  {
    if (null == dataType)
      throw new NullPointerException("dataType is null");

    return getKey(dataType.getName());
  }


  /**
   * Returns a live view rather than a copy: its iterator and size read the registry map directly,
   * so entries added or removed later show up in it.
   */
  public Set<EntityRecord> getEntrySet()
  {
    return new RegistryEntrySet();
  }

  /**
   * Key resolution by class-name scan runs first, so an unregistered type throws
   * EntityTypeNotFoundException instead of returning false.
   */
  public boolean isExtensible(DataType dataType)
  {
    return isExtensible(getKey(dataType));
  }

  public boolean isExtensible(String key)
  {
    return getEntry(key).isExtensible();
  }

  public boolean isExtensible(Class<?> dataObjectClass)
  {
    return isExtensible(getKey(dataObjectClass));
  }

  public boolean isDisplayable(DataType dataType)
  {
    return isDisplayable(getKey(dataType));
  }

  public boolean isDisplayable(String key)
  {
    EntityRecord er = getEntry(key);

    return er.isDisplayable();
  }

  public boolean isDisplayable(Class<?> dataObjectClass)
  {
    return isDisplayable(getKey(dataObjectClass));
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.EntityTypeRegistry#getTableName(java.lang.String)
   */
  public String getTableName(String key)
  {
    ImmutableRecord e = _registry.get(key);
    if (null == e)
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    return e.getTableName();
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.EntityTypeRegistry#getTableName(blackboard.persist.DataType)
   */
  public String getTableName(DataType dataType)
  {
    return getTableName(getKey(dataType));
  }

  public String getExtensionTablePrefix(DataType dataType)
  {
    return getExtensionTablePrefix(getKey(dataType));
  }
  
  public String getExtensionTablePrefix(String key)
  {
    ImmutableRecord e = _registry.get(key);
    if (null == e)
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    return e.getExtensionTablePrefix();
  }
  
  public EntityRecord getEntry(String key)
  {
    EntityRecord e = _registry.get(key);
    if (null == e)
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    return e;
  }

  public EntityRecord getEntry(DataType dataType)
  {
    EntityRecord e = _registry.get(getKey(dataType));
    if (null == e)
      throw new EntityTypeNotFoundException("Entity type not found for data type: " + dataType);
    return e;
  }

  /**
   * Backs getEntrySet. AbstractSet builds contains and the other read operations on this iterator
   * and size, and add is unsupported. Removing through the iterator removes the entry from the
   * registry map itself.
   */
  private class RegistryEntrySet extends AbstractSet<EntityRecord>
  {

    @SuppressWarnings("unchecked")
    public Iterator iterator()
    {
      return _registry.values().iterator();
    }

    public int size()
    {
      return _registry.size();
    }

  }


  /**
   * Each contributed property set is loaded in turn, so a key defined in more than one set ends up
   * with the record from the last set loaded.
   */
  public void serviceInit(ConfigurationService config)
  {
    _log = LogServiceFactory.getInstance();
    Collection<Properties> propertyList =
        ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.entityTypes");
    for (Properties p : propertyList)
    {
      loadEntityTypesFromProperties(p);
    }

  }

  /**
   * The finally block closes the stream even when loading fails, and the IOException still reaches
   * the caller.
   */
  protected void loadEntityTypesFromProperties(File propertyFile) throws IOException
  {
    Properties props = new Properties();
    FileInputStream fstream = new FileInputStream(propertyFile);
    try {
      props.load(fstream);
    } finally {
      fstream.close();
    }
    loadEntityTypesFromProperties(props);
  }


  protected void loadEntityTypesFromProperties(Properties props)
  {
    // A set, because each entity key appears in several property names (impl, table, flags) but
    // must be registered once.
    Set<String> entityKeys = new HashSet<String>();
    Enumeration<?> e = props.propertyNames();
    while (e.hasMoreElements())
    {
      String name = (String) e.nextElement();
      if (name.startsWith(CONFIG_PREFIX))
      {
        name = name.substring(CONFIG_PREFIX.length());
        // Cuts the attribute suffix after the last dot. For example,
        // "blackboard.entity.course.table" becomes "course.table" and then "course"; a key with
        // its own dots, as in "blackboard.entity.a.b.impl", becomes "a.b".
        name = name.substring(0, name.lastIndexOf('.'));
        entityKeys.add(name);
      }
    }

    for (String key : entityKeys)
    {
      String className = props.getProperty(CONFIG_PREFIX + key + ".impl");
      // The flags default to "false". Boolean.valueOf gives true only for "true" in any letter
      // case, so any other text also gives false.
      String extensible = props.getProperty(CONFIG_PREFIX + key + ".extensible", "false");
      String displayable = props.getProperty(CONFIG_PREFIX + key + ".displayable", "false");
      String tableName = props.getProperty(CONFIG_PREFIX + key + ".table");
      // The extension prefix defaults to the table name. The extension primary key defaults to the
      // table name plus "_pk1", not to the prefix; for example, table "course_main" gives
      // "course_main_pk1".
      String extensionTablePrefix = props.getProperty(CONFIG_PREFIX + key + ".extensiontable", tableName);
      String extensionTablePK = props.getProperty(CONFIG_PREFIX + key + ".extensiontablepk", getDefaultExtensionPK(tableName));
      String mapFactoryBuilderClass = props.getProperty(CONFIG_PREFIX + key + ".mapFactoryBuilder");
      addEntry(key, className, tableName, extensionTablePrefix, extensionTablePK, Boolean.valueOf(extensible).booleanValue(), Boolean.valueOf(displayable).booleanValue(), mapFactoryBuilderClass);
    }
  }
  
  private String getDefaultExtensionPK(String tableName) {
    return tableName + "_pk1";
  }

  /**
   * Builds a fresh immutable record and replaces any record already stored under the key.
   */
  private void addEntry(String key, String className, String tableName, String extensionTablePrefix, String extensionTablePK, boolean extensible,
                        boolean displayable, String mapFactoryBuilderClass)
  {
    ImmutableRecord entry = new ImmutableRecord(key, className, tableName, extensionTablePrefix, extensionTablePK, extensible, displayable, mapFactoryBuilderClass);
    _registry.put(key, entry);
  }

  /**
   * Public shortcut that derives the extension prefix and primary key from the table name, exactly
   * as property loading does when those properties are absent.
   */
  public void addEntry(String key, String className, String tableName, boolean extensible, boolean displayable, String mapFactoryBuilderClass)
  {
    addEntry(key, className, tableName, tableName, getDefaultExtensionPK(tableName), extensible, displayable, mapFactoryBuilderClass);
  }
  
  /**
   * An absent key leaves the registry unchanged.
   */
  public void removeEntry(String key)
  {
    _registry.remove(key);
  }

  /**
   * Equality and hash use only the class name, so two records with different keys but the same
   * class count as equal, for example in the set view's contains.
   */
  static class ImmutableRecord implements EntityRecord
  {
    final String _key;

    final String _className;

    final boolean _extensible;

    final boolean _displayable;

    final String _tableName;

    final String _extensionTablePrefix;

    final String _extensionTablePK;
    
    final String _mapFactoryBuilderClass;

    public ImmutableRecord(String key, String className, String tableName, 
        String extensionTablePrefix, String extensionTablePK, 
        boolean extensible, boolean displayable, String mapFactoryBuilderClass)
    {
      _key = key;
      _className = className;
      _extensible = extensible;
      _displayable = displayable;
      _tableName = tableName;
      _extensionTablePrefix = extensionTablePrefix;
      _extensionTablePK = extensionTablePK;
      _mapFactoryBuilderClass = mapFactoryBuilderClass;
    }

    public String getKey()
    {
      return _key;
    }

    public String getClassName()
    {
      return _className;
    }

    public boolean isExtensible()
    {
      return _extensible;
    }

    public boolean isDisplayable()
    {
      return _displayable;
    }

    public boolean equals(Object obj)
    {
      if ((null != obj) && (obj instanceof ImmutableRecord))
        return _className.equals(((ImmutableRecord) obj)._className);
      else
        return false;
    }

    public int hashCode()
    {
      return _className.hashCode();
    }

    public String toString()
    {
      return _className;
    }

    public String getTableName()
    {
      return _tableName;
    }

    public String getExtensionTablePrefix()
    {
      return _extensionTablePrefix;
    }

    public String getExtensionTablePK()
    {
      return _extensionTablePK;
    }
    
    public String getMapFactoryBuilderClass() {
      return _mapFactoryBuilderClass;
    }
  }

  /**
   * Registers this instance as the EntityTypeRegistry service; all setup happens in serviceInit,
   * so startup and shutdown do nothing.
   */
  public Class<?> getServiceInterface()
  {
    return EntityTypeRegistry.class;
  }

  public void serviceShutdown()
  {
    // nothing
  }

  public void serviceStartup()
  {
    // nothing

  }

}
