package blackboard.persist.metadata.service.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Element;

/**
 * Caches attribute definitions in one named cache under three key families: a single definition by
 * Id, a name-keyed map per data type filled one definition at a time, and a separate name-keyed
 * map per data type holding the full list.
 */
public class AttributeDefinitionCache
{
  public static final String CACHE_NAME = "attributeCache";

  final static String ATTRIBUTE_DEFINITION = "attributedefinition";
  final static String ID_PREFIX = ATTRIBUTE_DEFINITION + ":id:";  // Id External Representation
  final static String DATATYPE_PREFIX = ATTRIBUTE_DEFINITION + ":datatype:"; // Map, key on Name
  /**
   * This prefix starts with DATATYPE_PREFIX, so the partial map for a data type named "all:X"
   * would share the key of the full map for "X".
   */
  final static String DATATYPE_ALL_PREFIX = ATTRIBUTE_DEFINITION + ":datatype:all:"; // Map of all definitions, key on Name

  /**
   * Guarded only by the synchronized getInstance, so at most one instance is built.
   */
  private static  AttributeDefinitionCache _definitionCache = null;

  /**
   * Singleton constructor
   */
  private AttributeDefinitionCache()
  {

    CacheEh cache = CacheEh.getInstance();

    try
    {
      // A failure here is only logged; the instance is still returned, and later calls reach a
      // cache that may never have been registered.
      CacheProperties cp = new CacheProperties(CACHE_NAME);

      cache.addCache(CACHE_NAME, cp.getCacheProperties());

    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Problem instantiating Attribute Definition Cache", e);
    }
  }

  /**
   * Singleton accessor
   * @return instance of AttributeDefinitionCache
   */
  public static synchronized AttributeDefinitionCache getInstance()
  {
    if (_definitionCache == null)
    {
      _definitionCache = new AttributeDefinitionCache();
    }

    return _definitionCache;
  }

  /**
   * Get the name of the AttributeDefinitionCache CacheListener
   *
   * @return String class name
   * @see  blackboard.persist.CacheListener#getName()
   */
  public final static String getCacheListenerName()
  {
    return AttributeDefinitionCache.class.getName();
  }

  /**
   * Generates the cache token for looking up Strings
   *
   * @param className name of the table
   * @return The cache token e.g., attributedefinition:entityClass
   */
  public final static String generateCacheToken(String className)
  {
    // A null className gives the bare prefix, which refreshDefinitionsByToken treats as "flush
    // everything"; "Course" gives "attributedefinition:Course".
    return ATTRIBUTE_DEFINITION + (null == className ? "" : ":" + className);
  }

  /**
   * Returns a single AttributeDefinition object for a given Id.
   *
   * @param id the Id of the definition
   * @return a single AttributeDefinition object for a given Id.
   * @throws Exception on error retrieving from cache
   */

  public PropertyAttributeDefinition getDefinitionById(Id id) throws Exception
  {
    Element el = null;

    try
    {
      // Throws NullPointerException on a null id; a miss returns null, not an exception.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, ID_PREFIX + id.toExternalString());
    }
    catch (Exception e)
    {
      throw e;
    }

    if (el != null)
    {
      return (PropertyAttributeDefinition) el.getObjectValue();
    }

    return null;
  }

  /**
   * Return a single AttributeDefinition for a given name and DataType
   *
   * @param name the attribute name
   * @param dataType the External Object Type
   * @return the cached AttributeDefinition, or null if none is cached
   * @throws Exception on error retrieving from cache
   */

  @SuppressWarnings("unchecked")
  public PropertyAttributeDefinition getDefinitionByNameDataType(String name,
                                                               DataType dataType) throws Exception
  {
    Element el = null;

    try
    {
      // This reads the per-type map that putAttributeDefinitionInCache fills one entry at a time,
      // not the full map, so a cached list does not answer name lookups.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME,
                                               DATATYPE_PREFIX + dataType.getName());
    }
    catch (Exception e)
    {
      throw e;
    }

    if (el != null)
    {
       Map<String, PropertyAttributeDefinition> map = (Map<String, PropertyAttributeDefinition>) el.getObjectValue();
       // A null result means either no map yet or no entry for this name; callers cannot tell the
       // two apart.
       return map.get(name);


    }

    return null;
  }

  /**
   * Return a list of all AttributeDefinitions for a given DataType
   *
   * @param dataType the External Object Type
   * @return a list of all AttributeDefinitions for a datatype
   * @throws Exception on error retrieving from cache
   */

  @SuppressWarnings("unchecked")
  public List<PropertyAttributeDefinition> getDefinitionsByDataType(String dataType) throws Exception
  {
    Element el = null;

    try
    {
      // The key is built from the raw string here but from DataType.getName() when storing, so
      // callers must pass getName() for the keys to match.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME,
                                               DATATYPE_ALL_PREFIX + dataType);
    }
    catch (Exception e)
    {
      throw e;
    }

    if (el != null)
    {
       // Returns a fresh list, so callers cannot change the cached map through it; HashMap order
       // does not keep the order of the list that was stored.
       return mapToList((Map<String, PropertyAttributeDefinition>) el.getObjectValue());
    }

    return null;
  }

  /**
   *
   * Put a single attribute defintion in the cache.
   *
   * The attribute definition is put in the cache twice:
   * once indexed by id and then indexed in a map by datatype.  This map can be quickly searched for
   * a single definition.
   *
   * @param definition to cache
   */

  @SuppressWarnings("unchecked")
  public void putAttributeDefinitionInCache(PropertyAttributeDefinition definition) {
    CacheEh cache = CacheEh.getInstance();

    // Read before the try, so a null data type throws out of this method instead of being logged.
    String cacheDataTypeKey = DATATYPE_PREFIX + definition.getEntityDataType().getName();

    try
    {

      // Assumes every definition is a BasePropertyDefinition; any other type throws
      // ClassCastException, which the catch below logs and the caller never sees.
      cache.putEntryInCache(CACHE_NAME,
                            AttributeDefinitionCache.ID_PREFIX +
                            ((BasePropertyDefinition) definition).getId().getExternalString(),
                            definition);

      Element dataTypeSetElement = null;

      Map<String, PropertyAttributeDefinition> dataTypeMap = null;

      synchronized (this)
      {
        dataTypeSetElement = cache.getCacheEntry(CACHE_NAME,
                                                 cacheDataTypeKey);

        if (dataTypeSetElement != null)
        {
          // This is copied, changed and written back under a lock, so readers never see the cached
          // map change and concurrent puts for the same type keep every entry.
          dataTypeMap = new HashMap<String, PropertyAttributeDefinition>(
              (Map<String, PropertyAttributeDefinition>) dataTypeSetElement.getObjectValue());
        }
        else
        {
          dataTypeMap = new HashMap<String,PropertyAttributeDefinition>();
        }

        // A second definition with the same name replaces the first in the map.
        dataTypeMap.put(definition.getName(), definition);

        cache.putEntryInCache(CACHE_NAME,
                              cacheDataTypeKey,
                              dataTypeMap);
      }
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Error putting attribute definition in cache", e);
    }
  }

  /**
   *
   * Put a list of attribute definitions in the cache
   *
   * @param definitions list of AttributeDefinitions
   * @param dataType datatype (like a table name) of the attributes
   * in the list
   * @throws Exception error occurred putting in cache
   */

  public void putDefinitionsInCache(List<PropertyAttributeDefinition> definitions,
                                          DataType dataType)
      throws Exception
  {

      // Duplicate names in the list collapse to the last one, so the cached list can be shorter
      // than the one loaded.
      Map<String, PropertyAttributeDefinition> map = listToMap(definitions);

      CacheEh.getInstance().putEntryInCache(CACHE_NAME,
                                            DATATYPE_ALL_PREFIX + dataType.getName(),
                                            map);

  }

  /**
   * Flush the entries in the cache given a classname
   *
   * @param className (table name)
   * @throws Exception error occurred flushing
   */
  public void flushAttributeDefinitionsByDataType(String className)
      throws Exception
  {
      // Only the two per-type maps are flushed; entries keyed by Id stay cached until a full
      // flush.
      CacheEh.getInstance().flushEntry(CACHE_NAME, DATATYPE_PREFIX + className);
      CacheEh.getInstance().flushEntry(CACHE_NAME, DATATYPE_ALL_PREFIX + className);
  }

  /**
   * Flush everything in the CacheEh associated with Attribute Definition
   *
   * @throws Exception error occurred flushing
   */
  public void flushAllAttributeDefinitions()
      throws Exception
  {
    CacheEh.getInstance().flushAll(CACHE_NAME);
  }

  /**
   * Get a Cache Token for a class of Attribute Definitions
   *
   * @param className name of a table
   * @return token to the data
   */
  public String getToken(String className)
  {
    return ATTRIBUTE_DEFINITION + (null == className ? "" : ":" + className);
  }

  /**
   * Refresh data in the cache for a class of Attribute Definitions
   *
   * @param className the cache token; the bare prefix flushes the entire cache
   */
  public void refreshDefinitionsByToken(String className)
      throws PersistenceException
  {
    try
    {
      // Throws NullPointerException on a null token, outside the try; any other failure, including
      // the unknown-token case, is rethrown wrapped a second time.
      if(className.equals(ATTRIBUTE_DEFINITION))
      {
        flushAllAttributeDefinitions();
      }
      else if(className.startsWith(ATTRIBUTE_DEFINITION + ":"))
      {
        // Strips the prefix and colon; for example, "attributedefinition:Course" becomes "Course".
        String dstName = className.substring(ATTRIBUTE_DEFINITION.length() + 1);
        flushAttributeDefinitionsByDataType(dstName);
      }
      else
      {
        throw new PersistenceException("Refresh called for unhandled token type: " + className);
      }
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error refreshing definitions by token: " + className, e);
    }
  }

  /**
   * A support routine intended to return a meaningful key (Name text) for a definition when it's put into
   * a Map.
   *
   * Use this method to preserve the list data in a hashed object.
   *
   * @param defList a List of {@link PropertyAttributeDefinition} 's
   * @return a Map keyed by name
   */
  private Map<String, PropertyAttributeDefinition> listToMap(List<PropertyAttributeDefinition> defList)
  {
    // Presized to the list length to avoid rehashing while filling.
    Map<String, PropertyAttributeDefinition> defMap =
        new HashMap<String, PropertyAttributeDefinition>(defList.size());

    for(PropertyAttributeDefinition def : defList)
    {
      defMap.put(def.getName(), def);
    }
    return defMap;
  }

  /**
   * Support routine to get the list of AttributeDefintions from the Map
   *
   * @param map the map to convert back to a list
   * @return a list of {@link PropertyAttributeDefinition}
   */
  private List<PropertyAttributeDefinition> mapToList(Map<String, PropertyAttributeDefinition> map)
  {
    List<PropertyAttributeDefinition> attrDefList =
        new ArrayList<PropertyAttributeDefinition>(map.size());

    for(Map.Entry<String, PropertyAttributeDefinition> entry : map.entrySet())
    {
      attrDefList.add(entry.getValue());
    }

    return attrDefList;
  }
}
