package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseDbMarshaller;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A DbObjectMap that merely delegates to columns based on the column name.
 *
 *
 */
public class SimpleDbObjectMap extends AbstractDbObjectMap
{
  protected String _tableName = null;
  protected String _tableAlias = null;
  protected Class<?> _objectClass = null;
  private ValueHandler _valueHandler = null;

  protected LinkedHashMap<String, DbMapping> _mapping = null;

  /**
   * Kept per instance and copied by clone so clones can add post processing independently.
   */
  private ArrayList<UnmarshallingPostProcessing> _unmarshallingPostProcessingList = new ArrayList<UnmarshallingPostProcessing>();

  // keep a flag to indicate that the object map has lob mappings; much faster to check than looping through the
  // entire objectmap every time
  private boolean _hasLobs = false;

  /**
   * Constructs the object without a table alias
   *
   * @param objectClass The type of object to instantiate
   * @param tableName   The name of the table to reference
   */
  public SimpleDbObjectMap(Class<?> objectClass, String tableName, ValueHandler handler)
  {
    this(objectClass, tableName, "", handler);
  }

  /**
   * Constructs the object
   *
   * @param objectClass The type of object to instantiate
   * @param tableName   The name of the table to reference
   * @param tableAlias  The table alias to use
   */
  public SimpleDbObjectMap(Class<?> objectClass, String tableName, String tableAlias, ValueHandler handler)
  {
    _objectClass = objectClass;
    _tableName = tableName;
    _tableAlias = tableAlias;
    // Insertion order is kept so select column lists follow the order mappings were added.
    _mapping = new LinkedHashMap<String, DbMapping>();
    _valueHandler = handler;
  }
  
  /**
   * Returns the name of the directly referenced table
   *
   * @return the name of the directly referenced table
   */
  @Override
  public String getTableName()
  {
    return _tableName;
  }

  protected ValueHandler getValueHandler()
  {
    return _valueHandler;
  }
  
  
  /**
   * Returns the table alias given at construction; empty if none was given.
   *
   * @return the table alias
   */
  @Override
  public String getAliasTableName()
  {
    return _tableAlias;
  }

  /**
   * Creates a new instance of the object type represented by this map, using the object class given at construction
   *
   * @param rst the result set being unmarshalled
   * @param strTableAlias the table name/alias that was used to alias the table being unmarshalled.
   * @return the new object instance
   * @throws PersistenceException if the class could not be instantiated
   */
  public Object newObjectInstance(ResultSet rst, String strTableAlias) throws PersistenceException, SQLException
  {
    try
    {
      // Requires a public no-argument constructor; the result set and alias are ignored here.
      return _objectClass.newInstance();
    }
    catch (Exception err)
    {
      throw new PersistenceException("Could not instantiate object of type: " + _objectClass + ": "
          + err.getMessage(), err);
    }
  }

  /**
   * Adds the given mapping to the list.
   *
   * @param am the mapping to add
   */
  public void addMapping(DbMapping am)
  {
    // Names must be unique; a duplicate throws rather than replacing the existing mapping.
    if (_mapping.containsKey(am.getName()))
    {
      throw new RuntimeException("A mapping with same name [" + am.getName() + "]already exists.");
    }
    _mapping.put(am.getName(), am);
    // The lob flag is set once and is not cleared when the lob mapping is later removed.
    if (am instanceof IDbLobMapping)
    {
      _hasLobs = true;
    }
  }

  /**
   * Removes a mapping from the list
   *
   * @param strName the name of the mapping to remove.
   */
  public void removeMapping(String strName)
  {
    DbMapping map = getMapping(strName);
    if (map != null)
    {
      _mapping.remove(strName);
    }
  }

  /**
   * Returns the mapping associated with the given name
   *
   * @param strName the name of the mapping to fetch
   * @return the mapping, if available, or null if it does not exist
   */
  public DbMapping getMapping(String strName)
  {
    DbMapping mapping = (DbMapping)_mapping.get(strName);
    return mapping;
  }

  /**
   * Returns the list of all mappings.
   *
   * @return the list of all mappings
   */
  public List<DbMapping> getMappingList()
  {
    // Returns a copy, so changes to the list do not affect the map.
    return new ArrayList<DbMapping>(_mapping.values());
  }

  /**
   * Adds the given unmarshalling post processing mapping.
   *
   * @param upp the mapping to add
   */
  public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp)
  {
    _unmarshallingPostProcessingList.add(upp);
  }

  /**
   * Returns the list of all unmarshalling post processing mappings plugged onto this object map.
   *
   * @return the list of all unmarshalling post processing mappings plugged onto this object
   *         map.
   */
  public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing()
  {
    // Returns the live list; additions through it affect this map.
    return _unmarshallingPostProcessingList;
  }

  /**
   * Clones this instance. The mapping map and the post processing list are copied; the mappings
   * themselves are shared with the original.
   **/
  @Override
  public Object clone()
  {
    SimpleDbObjectMap map = (SimpleDbObjectMap)super.clone();
    // Shallow copies only: the clone shares mapping objects with the original but can add or
    // remove its own.
    map._mapping = (LinkedHashMap<String, DbMapping>)_mapping.clone();
    map._unmarshallingPostProcessingList = (ArrayList<UnmarshallingPostProcessing>)_unmarshallingPostProcessingList.clone();
    return map;
  }

  /**
   * Returns true or false depending on the fact that this object map contains lob mappings.
   *
   * @return true, if this object map contains lob mappings.
   */
  public boolean hasLobs()
  {
    return _hasLobs;
  }

  /**
   * Constructs a new DbMarshaller instance to allow this object map to be marshalled.
   *
   * @return a new DbMarshaller instance to allow this object map to be marshalled.
   */
  public DbMarshaller getMarshaller()
  {
    return new BaseDbMarshaller(this);
  }

  /**
   * Constructs a new DbUnmarshaller instance to allow this object map to be unmarshalled.
   *
   * @return a new DbUnmarshaller instance to allow this object map to be unmarshalled.
   */
  public DbUnmarshaller getUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(this);
  }

  /**
   * Constructs a new DbUnmarshaller instance to allow this object map to be unmarshalled.
   *
   * @param alias the table alias to use for unmarshalling
   * @return a new DbUnmarshaller instance to allow this object map to be unmarshalled.
   */
  public DbUnmarshaller getUnmarshaller(String alias)
  {
    return new DbBbObjectMapUnmarshaller(this, alias);
  }
  
  public DbMapping getPrimaryKeyMapping()
  {
    // Returns the first primary key mapping in insertion order, or null if none; composite keys
    // yield only one.
    for(DbMapping entry : _mapping.values())
    {
      if(entry.getIsPrimaryKey())
      {
        return entry;
      }
    }
    
    return null;
  }

  @Override
  public Object getTargetValue(Object target, String mappingName) throws PersistenceException
  {
    return getValueHandler().getTargetValue(target, this, mappingName);
  }

  @Override
  public void setTargetValue(Object target, String mappingName, Object obj) throws PersistenceException
  {
    getValueHandler().setTargetValue(target, this, mappingName, obj);
  }

}
