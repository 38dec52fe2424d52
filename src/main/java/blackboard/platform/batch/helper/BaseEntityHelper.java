package blackboard.platform.batch.helper;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.batch.BatchException;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.forms.Form;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for helpers, constructs and retrieves custom attributes.
 */
public abstract class BaseEntityHelper<L extends Loader, P extends Persister>
  implements EntityHelper
{

  protected static final String ATTR_KEY_ID = "id";

  protected static final String MAP_PK = "pk";
  protected static final String MAP_IDENTIFIER = "batchUid";

  protected DataType _dataType;
  protected L _loader;
  protected P _persister;
  protected AttributeDefinitionManager _adm;
  protected EntityTypeRegistry _etr;
  protected Map<DataType,Map<String,Id>> _idMaps;
  protected DataType _formDataType = new DataType(Form.class);

  /**
   * Index of the unique key column in the header row, or -1 if not yet found.
   */
  protected int _keyColumn = -1;

  private BbResourceBundle _bundle = null;


  protected BaseEntityHelper()
  {
    _adm = AttributeDefinitionManagerFactory.getInstance();
    _etr = EntityTypeRegistryFactory.getInstance();
    // Must be created before the dataClass constructor adds its entry to it.
    _idMaps = new HashMap<DataType,Map<String,Id>>();
    _bundle = BundleManagerFactory.getInstance().getBundle("clp_batch");
  }


  protected BaseEntityHelper(Class<?> dataClass)
  {
    this();

    _dataType = new DataType(dataClass);
    Map<String,Id> idMap = new HashMap<String,Id>();
    _idMaps.put(_dataType, idMap);
  }


  /**
   * Initializes the data access objects and maps the existing ids.
   *
   * @throws BatchException If the data access objects or ids cannot be loaded
   */
  @Override
  public void init() throws BatchException
  {
    // The loader and persister are looked up before the ids are mapped. If the persistence layer
    // has no access objects for this type, init fails here before any query runs.
    initLoaderPersister();
    mapDefaultIds();
    // Form ids are always mapped, keyed by the form table's integration_key and pk1 columns, so
    // attributes that reference forms can resolve against them.
    mapIds(_formDataType, "form", "integration_key", "pk1");
  }


  /**
   * Returns whether to reject lines with more columns than header line.
   */
  @Override
  public boolean variableLineLengthAllowed()
  {
    return false;
  }

  /**
   * @return TRUE if uniqueAttributeKey exists in supported attributes; FALSE otherwise
   */
  @Override
  public boolean isUniqueAttributeKeyExists()
  {
    // This is true whenever the subclass returns any non-null key. Presence in the supported
    // attributes is not checked here.
    return (getUniqueAttributeKey() != null) ? true : false;
  }


  /**
   * Returns the index of the uniqueAttributeKey
   *
   * @return The index value of the uniqueAttributeKey
   */
  @Override
  public int getKeyColumn()
  {
    return _keyColumn;
  }

  @Override
  public String getKeyColumnId(String[] line)
  {
    // With no key column, the whole line is joined with ", " to serve as the loggable reference,
    // so for example {"a","b"} becomes "a, b".
    if (_keyColumn < 0)
    {
      // No specific key, return entire line
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < line.length; i++)
      {
        buffer.append(line[i]);
        if (i < (line.length - 1))
        {
          buffer.append(", ");
        }
      }
      return buffer.toString();
    }
    return line[_keyColumn];
  }

  @Override
  public boolean exists(String[] line, Object extras)
  {
    // The key is lowercased because the id map is keyed by lowercased identifiers, so the lookup
    // ignores case. This assumes processKeyColumn has already set _keyColumn; at -1 the array
    // access throws.
    return getDefaultIdMap().containsKey(line[_keyColumn].toLowerCase());
  }

  @Override
  public Id mapFromSymbolicReference(String key, PropertyAttributeDefinition def)
  {
    DataType refType = _adm.getIdDataType(def);
    if (!_idMaps.containsKey(refType))
    {
      return Id.UNSET_ID;
    }
    // Returns Id.UNSET_ID when no map exists for the referenced type, but null when the type is
    // mapped and the key is absent, so callers must handle both.
    return _idMaps.get(refType).get(key.toLowerCase());
  }


  @Override
  public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def)
  {
    return null;
  }


  /**
   * Compile the supported list with valid attribute definitions.
   *
   * @return List<PropertyAttributeDefinition> A list of supported properties
   */
  @Override
  public List<PropertyAttributeDefinition> getSupportedAttributes()
  {
    List <PropertyAttributeDefinition>supportedDefs = new ArrayList<PropertyAttributeDefinition>();
    Set<PropertyAttributeDefinition> defs = _adm.getPropertyDefinitions(_dataType);


    for (PropertyAttributeDefinition def : defs)
    {

      int colCount = 0;

      // First, eliminates non-supported attributes. Currently, only 'type' and
      // 'workContextId' attributes are excluded for sog
      if ( ("clp_sog".equals(def.getTableName()) && def.getName().equals("type"))
          || def.getName().equals("workContextId") )
      {
        continue;
      }

      // Next, eliminates attributes that are mapped to more columns than
      // applicable and the internal bbid attribute
      for(String s : def.getColumnNames())
      {
        if( ! StringUtil.isEmpty(s) )
        {
          colCount++;
        }
      }



      // An attribute is kept only when it maps to exactly one non-empty column, is not the
      // internal id, and is writable.
      if (colCount == 1 && !def.getName().equals("id") && def.isWritable())
      {
        if (def.isSystemRequired())
        {
          // System-required attributes are inserted at the front, so they come ahead of optional
          // ones. Among themselves they end up in reverse of the order in which they were found.
          supportedDefs.add(0,def);
        }
        else
        {
          supportedDefs.add(def);
        }
      }
    }
    return supportedDefs;
  }

  /**
  * Get a list of the attribute definitions that can/will be set 
  * @return List<PropertyAttributeDefinition> a list with the attribue definitions
  */
  @Override
  public List<PropertyAttributeDefinition> getAttributeDefinitions()
  {
      return getSupportedAttributes();
  }


  /**
   * Compiles a supported map with valid attribute definitions.
   *
   * @return Map<String, PropertyAttributeDefinition> A map of supported properties
   */
  @Override
  public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap()
  {
    Map<String, PropertyAttributeDefinition> defMap = new HashMap<String, PropertyAttributeDefinition>();

    for (PropertyAttributeDefinition def : getAttributeDefinitions())
    {
      defMap.put(def.getName(), def);
    }
    return defMap;
  }

  @Override
  public BatchSuccess previewRemove(String[] line, Object extras)
  {
    //Default no preview functionality
    return null;
  }

  @Override
  public void processKeyColumn(final String[] header, final Map<String, PropertyAttributeDefinition> defMap)
      throws BatchException
  {
    String uidKey = getUniqueAttributeKey();
    List<String> uniqueChecklist = new ArrayList<String>();

    for (int i = 0; i < header.length; i++)
    {
      // Header names are trimmed before they are compared, so surrounding spaces do not make a
      // column unrecognized.
      String col = header[i].trim();

      // The key column is recorded before the column is validated, so _keyColumn can be set even
      // when this call then throws for an unrecognized or duplicate column.
      if (col.equals(uidKey))
      {
        _keyColumn = i;
      }

      if (!defMap.containsKey(col))
      {
        throw new BatchException(_bundle.getString("batch.error.unrecognized.col", col));
      }
      else if (uniqueChecklist.contains(col))
      {
        throw new BatchException(_bundle.getString("batch.error.duplicate.col", col));
      }
      else
      {
        uniqueChecklist.add(col);
      }
    }

    // This also rejects a header that has no column matching the unique key, including an empty
    // header.
    if(_keyColumn < 0)
    {
      throw new BatchException(_bundle.getString("batch.error.reqcol.notdefined", uidKey));
    }
  }


  protected Map<String,Id> getDefaultIdMap()
  {
    return _idMaps.get(_dataType);
  }


  protected void mapDefaultIds() throws BatchException
  {
    mapIds(_dataType);
  }


  protected void mapIds(DataType dataType) throws BatchException
  {
    // Both column names come from this helper's own _dataType definitions, even when a different
    // dataType is passed in.
    String keyColumn = _adm.getPropertyDefinition(_dataType, getUniqueAttributeKey()).getColumnName();
    String pkColumn = _adm.getPropertyDefinition(_dataType, ATTR_KEY_ID).getColumnName();

    mapIds(dataType, _etr.getTableName(dataType), keyColumn, pkColumn);
  }


  protected void mapIds(DataType dataType, String table, String keyColumn, String pkColumn) throws BatchException
  {
    try
    {
      DbObjectMap map = new ReflectionObjectMap(Object.class, table);

      map.addMapping(new DbStringMapping(MAP_IDENTIFIER, keyColumn, DbMapping.Use.NONE, DbMapping.Use.NONE, false, true));
      map.addMapping(new DbIdMapping(MAP_PK, dataType, pkColumn, DbMapping.Use.NONE, DbMapping.Use.NONE, true));

      BaseEntityHelper<L, P>.MapResultHandler resultHandler = new MapResultHandler(map);
      SimpleSelectQuery query = new SimpleSelectQuery(map, resultHandler);
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      pm.runDbQuery(query);
      Map<String,Id> result = resultHandler.getResult();
      // This replaces any map already stored for the type, including the empty one created in the
      // constructor.
      _idMaps.put(dataType, result);
      return;
    }
    catch (PersistenceException e)
    {
      throw new BatchException(String.format("Could not map ids for data type %s", dataType.toString()), e);
    }
  }


  private void initLoaderPersister() throws BatchException
  {
    // Try to get out of persistence layer.
    // In case there is no data access objects for the given data type, the
    // access layer will throw an exception.
    String loaderKey  = DataType.toDbLoaderType(_dataType);
    String persisterKey = DataType.toDbPersisterType(_dataType);
    try
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      _loader = (L) pm.getLoader(loaderKey);
      _persister = (P) pm.getPersister(persisterKey);
    }
    catch (PersistenceException e)
    {
      String msg = String.format("Could not initialize data access objects for data type %s", _dataType.toString());
      throw new BatchException(msg, e);
    }
  }

  private class MapResultHandler implements UnmarshallSelectQuery.CustomResultHandler
  {
    Map<String,Id> _resultMap = new HashMap<String,Id>();
    DbObjectMap _objectMap;

    private MapResultHandler(DbObjectMap objectMap)
    {
      _objectMap = objectMap;
    }

    public Map<String,Id> getResult()
    {
      return _resultMap;
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.UnmarshallSelectQuery.CustomResultHandler#process(blackboard.persist.Container, java.sql.ResultSet)
     */
    @Override
    public void process(Container container, ResultSet rst) throws SQLException
    {
      try {
        // Lowercasing here is what makes exists() and mapFromSymbolicReference case-insensitive.
        // Two rows whose identifiers differ only in case collapse to one entry, and the later row
        // wins.
        String key = ((String)_objectMap.getMapping(MAP_IDENTIFIER).unmarshall(container, rst, "")).toLowerCase();
        Id id = (Id)_objectMap.getMapping(MAP_PK).unmarshall(container, rst, "");
        _resultMap.put(key, id);
      }
      catch (PersistenceException e)
      {
        // Rows that cannot be unmarshalled fail the query.
        throw new SQLException("Could not unmarshall id mapping row", e);
      }
    }
  }

  @Override
  public String[] getFixedHeaderRow()
  {
    // No fixed header row.
    return null;
  }

  @Override
  public int minimumColumns()
  {
    // No minimum.
    return 0;
  }
}
