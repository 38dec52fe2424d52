package blackboard.persist.metadata.service.impl;

import blackboard.persist.CachingLoader;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.AttributeDefinitionDbBbObjectMap;
import blackboard.persist.metadata.service.AttributeDefinitionDbLoader;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Reads through AttributeDefinitionCache and falls back to the database on a miss, filling the
 * cache with what it loads.
 */
public class AttributeDefinitionDbLoaderImpl extends NewBaseDbLoader<PropertyAttributeDefinition>
    implements AttributeDefinitionDbLoader, CachingLoader
{
  public AttributeDefinitionDbLoaderImpl()
  {
  }

  public PropertyAttributeDefinition loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id,null);
  }

  /**
   * Returns a single AttributeDefinition object for a given Id.
   *
   * @param id the Id of the definition
   * @return a single AttributeDefinition object for a given Id.
   * @throws KeyNotFoundException  on not found
   * @throws PersistenceException on error
   */
  public PropertyAttributeDefinition loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    PropertyAttributeDefinition definition = null;

    try
    {
      definition = AttributeDefinitionCache.getInstance().getDefinitionById(id);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving definition from cache with key " +
                                     id.toExternalString(),
                                     e);
    }

    // If loadObject throws KeyNotFoundException, that exception reaches the caller and nothing is
    // cached.
    if(null == definition)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(AttributeDefinitionDbBbObjectMap.MAP);
      query.addWhere("id", id);
      definition = super.loadObject(query, con);

      // This put logs its own errors, so a failed cache write still returns the loaded definition.
      AttributeDefinitionCache.getInstance().putAttributeDefinitionInCache(definition);
    }

    return definition;
  }

  public List<PropertyAttributeDefinition> loadByDataType(DataType entityDataType)
      throws PersistenceException
  {
    return loadByDataType(entityDataType, null);
  }

  /**
   * Returns all AttributeDefinition objects for a given DataType
   *
   * @param entityDataType the External Object Type
   * @return all AttributeDefinition objects for a given DataType
   * @throws PersistenceException on error
   */
  public List<PropertyAttributeDefinition> loadByDataType(DataType entityDataType, Connection con)
      throws PersistenceException
  {
    List<PropertyAttributeDefinition> definitions = null;
    try
    {
      definitions = AttributeDefinitionCache.getInstance().getDefinitionsByDataType(entityDataType.getName());
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving definitions from cache with key " + entityDataType ,
                                     e);
    }

    // An empty list from the database is still cached as an empty map, so later calls skip the
    // query until the entry is flushed.
    if(definitions == null)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(AttributeDefinitionDbBbObjectMap.MAP);
      String dataTypeKey = EntityTypeRegistryFactory.getInstance().getKey(entityDataType);

      query.addWhere("entityDataTypeKey", dataTypeKey);
      // Ordered by label, but the cache stores a HashMap, so later cache hits lose this order.
      query.addOrderBy("label");
      definitions = super.loadList(query, con);

      try
      {
        AttributeDefinitionCache.getInstance().putDefinitionsInCache(definitions, entityDataType);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Unable to put definition list into cache.", e);
      }
    }

    return definitions;

  }

  public PropertyAttributeDefinition loadByAttributeNameDataType(String attributeName, DataType entityClass)
      throws PersistenceException
  {
    return loadByAttributeNameDataType(attributeName, entityClass, null);
  }

  /**
   * Returns the AttributeDefinition object for a given attribute name and DataType
   *
   * @param attributeName the attribute name
   * @param entityDataType of the Definition
   * @return the AttributeDefinition object for a given attribute name and data type
   * @throws PersistenceException on error
   */
  public PropertyAttributeDefinition loadByAttributeNameDataType(String attributeName, DataType entityDataType, Connection con)
      throws PersistenceException
  {
    PropertyAttributeDefinition definition = null;
    try
    {
      definition = AttributeDefinitionCache.getInstance().getDefinitionByNameDataType(
          attributeName, entityDataType);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving definition from cache with key name " +
                                     attributeName + " and type " + entityDataType,
                                     e);
    }

    if(null == definition)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(AttributeDefinitionDbBbObjectMap.MAP);
      String dataTypeKey = EntityTypeRegistryFactory.getInstance().getKey(entityDataType);
      query.addWhere("entityDataTypeKey", dataTypeKey);
      query.addWhere("name", attributeName);

      // The result goes into the per-type map used by name lookups, so the next lookup for this
      // name hits the cache.
      definition = super.loadObject(query, con);
      AttributeDefinitionCache.getInstance().putAttributeDefinitionInCache(definition);
    }
    return definition;
  }

  /**
   * Clear the system cache by calling {@link AttributeDefinitionCache#flushAllAttributeDefinitions}
   */
  public void refreshCache() {
    try
    {
      AttributeDefinitionCache.getInstance().flushAllAttributeDefinitions();
    }
    catch (Exception e)
    {
      System.out.println("Flush all failed");
    }
  }

  /**
   * Returns the cache file name.
   *
   * @return file name
   */
  public String getCacheFileName() {
    // Fixed name returned for the CachingLoader contract.
    return "attribute_definition.db";
  }
}
