/*
 * Renders a named Velocity SQL template into SQL text, turning each param reference into a "?"
 * placeholder and queuing a value for it, then binds those values to a PreparedStatement in the
 * same order. Added maps are exposed to the template as map, map1, map2 and so on, variables are
 * exposed under their own names, and the owning query is exposed as query. getSql must run before
 * bind or getUnmarshaller, because rendering is what fills the parameter list and marks which maps
 * supplied select columns. A statement preparer, when set, replaces the whole prepare-and-bind
 * path.
 */
package blackboard.persist.impl.external;

import blackboard.db.CharacterEscaping;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ChainedDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.StringUtil;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.IncludeEventHandler;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;

/**
 * An implementation of ExternalQuery that can be used as a component of newly
 * created classes.
 * 
 * 
 */
public class ExternalQueryHelper
  implements ExternalQuery, ReferenceInsertionEventHandler, IncludeEventHandler
{

  private String _queryName = null;
  private Query _query = null;
  private VelocityEngine _engine = null;
  /**
   * Order matters: the map at index 0 is published as both map and map1, and the unmarshallers are
   * chained in this order.
   */
  private final List<MapContainer> _maps = new ArrayList<>();
  /**
   * Values set by parameter name take precedence over values read from a map's example object.
   */
  private final Map<String, Object> _values = new HashMap<>();
  /**
   * Insertion order is kept, so variables go into the Velocity context in the order they were set.
   */
  private final Map<String, Object> _variables = new LinkedHashMap<>();
  /**
   * Filled during rendering with one entry per param reference, in template order, which matches
   * the order of the "?" placeholders.
   */
  private final List<ParamContainer> _params = new ArrayList<>();
  private StatementPreparer _statementPreparer = null;

  private static final String MAP_PREFIX = "map";
  private static final String PARAM_PREFIX = "param";
  private static final String QUERY_VAR = "query";
  private static final String ENCODING = "iso-8859-1";

  /**
   * For example, "$param.map2.courseId" gives group 1 "map2" and group 2 "courseId", while
   * "${param.userId}" gives a null group 1 and group 2 "userId".
   */
  private static final Pattern PARAM_PATTERN = Pattern.compile("\\$\\{?"
                                                               + PARAM_PREFIX
                                                               + "\\.(" + MAP_PREFIX
                                                               + "\\d*)?\\.?(\\w+)\\}?");

  private static class MapContainer
  {
    private DbObjectMap _map = null;
    private Object _obj = null;
    private SqlMapWrapper _wrapper = null;

    public MapContainer(DbObjectMap map, Object obj)
    {
      _map = map;
      _obj = obj;
      _wrapper = new SqlMapWrapper(_map, _obj);
    }

    public DbObjectMap getMap()
    {
      return _map;
    }

    public Object getObject()
    {
      return _obj;
    }

    public SqlMapWrapper getWrapper()
    {
      return _wrapper;
    }
  }

  /**
   * Non-static because binding reads the enclosing helper's query, both for the database type and
   * for the mapping container.
   */
  private class ParamContainer
  {
    private DbMapping _mapping = null;
    private Object _obj = null;

    public ParamContainer(DbMapping mapping, Object obj)
    {
      _mapping = mapping;
      _obj = obj;
    }

    /**
     * Returns how many placeholders were consumed, so the caller can advance the JDBC index.
     */
    public int bind(PreparedStatement stmt, int index) throws SQLException,
        PersistenceException
    {
      // Without a mapping, the value is bound according to its runtime type.
      if(_mapping == null)
      {
        if(_obj instanceof Id)
        {
          Bb5Util.setId(stmt, index, (Id) _obj);
        }
        else if(_obj instanceof StringWrapper && ((StringWrapper)_obj).isTargetColumnMultibyte())
        {
          // Use setNString when a string needs to be marshall to an nvarchar or nchar column
          DbUtil.setNString(stmt, index, ((StringWrapper) _obj).getValue(), _query.getBbDatabase().isOracle());
        }
        else if(_obj instanceof Calendar)
        {
          DbUtil.setCalendar(stmt, index, (Calendar)_obj);
        }
        else
        {
          stmt.setObject(index, _obj);
        }
      
        // A raw value always occupies exactly one placeholder.
        return 1;
      }
      else
      {
        // A mapping decides its own placeholder count, which may be more than one.
        return _mapping.marshall(getQuery().getContainer(), stmt, index, _obj);
      }
    }
    
    //Binds the parameter like bind, but escapes string values first
    public int bindEscaped(PreparedStatement stmt, int index) throws SQLException,
        PersistenceException
    {
      //Check if obj is StringWrapper, i.e., Target column in db is a string
      if (!(_obj instanceof StringWrapper))
      {
        // The escaped string replaces _obj, so any later bind of this container sees the escaped
        // value.
        if (_obj instanceof String)
          _obj = CharacterEscaping.escape((String) _obj);
        
        return bind(stmt, index);
      }
      else
      {
        //Escape the value and bind it
        String value = ((StringWrapper)_obj).getValue();
        // Only the local copy is escaped; the wrapper object itself stays unchanged.
        value = CharacterEscaping.escape(value);
        
        if (_mapping == null)
        {
          if (_obj instanceof StringWrapper && ((StringWrapper) _obj).isTargetColumnMultibyte())
          {
            // Use setNString when a string needs to be marshall to an nvarchar or nchar column
            DbUtil.setNString(stmt, index, value, _query.getBbDatabase().isOracle());
          }
          else
          {
            stmt.setObject(index, value);
          }

          return 1;
        }
        else
        {
          return _mapping.marshall(getQuery().getContainer(), stmt, index, value);
        }
      }
    }
  }

  public ExternalQueryHelper(String queryName, VelocityEngine engine, Query query)
  {
    _queryName = queryName;
    _query = query;
    _engine = engine;
  }

  /**
   * Returns the query name.
   */
  public String getQueryName()
  {
    return _queryName;
  }

  /**
   * Returns the query.
   */
  public Query getQuery()
  {
    return _query;
  }

  /**
   * {@inheritDoc}
   */
  public void addMap(DbObjectMap map)
  {
    addMap(map, null);
  }

  /**
   * {@inheritDoc}
   */
  public void addMap(DbObjectMap map, Object obj)
  {
    _maps.add(new MapContainer(map, obj));
  }

  /**
   * {@inheritDoc}
   */
  public void setValue(String paramName, Object value)
  {
    _values.put(paramName, value);
  }

  /**
   * {@inheritDoc}
   */
  public void setVariable(String variableName, Object value)
  {
    _variables.put(variableName, value);
  }

  /**
   * {@inheritDoc}
   */
  public String getSql() throws PersistenceException
  {
    // Cleared so that rendering the template again does not append a second set of parameters.
    _params.clear();
    VelocityContext context = new VelocityContext();

    //Add any VM context
    if(_variables.size() > 0)
    {
      for(String key : _variables.keySet())
      {
        context.put(key, _variables.get(key));
      }
    }

    if(_maps.size() > 0)
    {
      // The first map is registered under two names, so templates can refer to it as either map or
      // map1.
      SqlMapWrapper primaryMap = _maps.get(0).getWrapper();
      context.put(MAP_PREFIX, primaryMap);
      context.put(MAP_PREFIX + "1", primaryMap);

      for(int i = 1; i < _maps.size(); i++)
      {
        // With i = 1 the key is "map2", keeping template names one-based.
        context.put(MAP_PREFIX + (i + 1), _maps.get(i).getWrapper());
      }
    }

    context.put(QUERY_VAR, new SqlQueryWrapper(_query));

    //This allows us to hook into the results and handle any param references
    EventCartridge ec = new EventCartridge();
    // Attaching this object as a handler makes Velocity call referenceInsert for every reference
    // and includeEvent for every include during the merge.
    ec.addEventHandler(this);
    ec.attachToContext(context);

    boolean success = false;
    String sql = null;
    
    try
    {
      StringWriter writer = new StringWriter();
      // Velocity reports some failures through a false return value rather than an exception, so
      // success is checked separately below.
      success = _engine.mergeTemplate(_queryName, ENCODING, context, writer);
      sql = writer.toString();
    }
    catch(Exception e)
    {
      throw new PersistenceException(e);
    }
    
    if(success)
    {
      return sql;
    }
    else
    {
      // A false merge result raises a RuntimeException, unlike an exception thrown during the
      // merge, which is wrapped in a PersistenceException.
      throw new RuntimeException("Sql template processing failed.  Please check the logs.");
    }
  }

  /**
   * {@inheritDoc}
   */
  public int bind(PreparedStatement stmt) throws SQLException, PersistenceException
  {
    // JDBC parameter indexes start at 1. The method returns the next unused index, so three
    // single-value params give 4.
    int idx = 1;

    for(ParamContainer container : _params)
    {
      idx += container.bind(stmt, idx);
    }

    return idx;
  }

  /**
   * Binds all queued parameters like bind(), escaping string values first.
   *
   * @param stmt The statement to bind against.
   * @return The index following the last bound parameter.
   */
  private int bindEscaped(PreparedStatement stmt) throws SQLException, PersistenceException
  {
    int idx = 1;

    for(ParamContainer container : _params)
    {
      idx += container.bindEscaped(stmt, idx);
    }

    return idx;
  }

  /**
   * {@inheritDoc}
   */
  public DbUnmarshaller getUnmarshaller()
  {
    // No maps at all means there is nothing to build an unmarshaller from.
    if(_maps.size() == 0)
    {
      String msg = "Automated result set unmarshalling can not be performed " +
                   "because no maps were added.  Add a map to the query or " +
                   "override result set processing";
      throw new RuntimeException(msg);
    }

    List<DbUnmarshaller> ums = new ArrayList<>();

    for(int i = 0; i < _maps.size(); i++)
    {
      MapContainer container = _maps.get(i);
      SqlMapWrapper wrapper = container.getWrapper();

      // Only maps whose getColumns was called while rendering are included, so this depends on
      // getSql having run first.
      if(wrapper.wasIncludedInSelect())
        ums.add(container.getMap().getUnmarshaller(wrapper.getTableAlias()));
    }

    // Several unmarshallers are chained in map order to read a single row.
    if(ums.size() > 1)
    {
      return new ChainedDbUnmarshaller(ums
          .toArray(new DbUnmarshaller[ums.size()]));
    }
    else if(ums.size() == 1)
    {
      return ums.get(0);
    }
    else
    {
      String msg = "An unmarshaller can not be created because no map was used in "
                   + "the creation of the select clause. To correct this, use a "
                   + "map to generate the select column list or override result "
                   + "set processing. ";
      throw new RuntimeException(msg);
    }
  }

  /**
   * {@inheritDoc}
   */
  public PreparedStatement prepareStatement(Connection con) throws SQLException,
      PersistenceException
  {
    return prepareStatement(con, false);
  }
  
  /**
   * {@inheritDoc}
   */
  public PreparedStatement prepareStatement(Connection con, boolean escape) 
      throws SQLException, PersistenceException
  {
    // A preparer takes over completely; the escape flag is not passed to it.
    if(_statementPreparer != null)
    {
      return _statementPreparer.execute(this, con);
    }
    else
    {
      // getSql renders the template and fills the parameter list before binding starts.
      PreparedStatement stmt = con.prepareStatement(getSql());
      
      try
      {
        if (escape)
          bindEscaped(stmt);
        else
          bind(stmt);
      }
      catch(SQLException | PersistenceException e)
      {
        // If binding fails, the statement is closed before the error is rethrown, and any failure
        // while closing is attached as a suppressed exception.
        try
        {
          stmt.close();
        }
        catch(SQLException closeEx)
        {
          e.addSuppressed(closeEx);
        }
        throw e;
      }
    
      return stmt;
    }
  }

  /**
   * Locates a param container based on the provided parameter name or map name.
   */
  private ParamContainer getParamContainer(String paramName, String mapName)
  {
    DbMapping mapping = null;
    MapContainer container = null;
    
    // With no map name, every map is searched in order and the first mapping found wins. If none
    // matches, mapping stays null and container is left at the last map.
    if(StringUtil.notEmpty(mapName) == false)
    {
      for(Iterator<MapContainer> i = _maps.iterator(); i.hasNext(); )
      {
        container = i.next();
        mapping = container.getMap().getMapping(paramName);

        if(mapping != null)
        {
          break;
        }
      }
    }
    else
    {
      int index = 0;
      // "map" leaves an empty suffix and so index 0, while "map3" gives index 2. An index outside
      // the list makes _maps.get throw.
      String mapIndexStr = mapName.substring(MAP_PREFIX.length());

      if(mapIndexStr.length() > 0)
      {
        index = Integer.parseInt(mapIndexStr) - 1;
      }

      container = _maps.get(index);
      mapping = container.getMap().getMapping(paramName);

      if(mapping == null)
      {
        String msg = String.format(
            "Unable to locate a mapping named \"%s\" in \"%s\".",
            paramName, mapName);
        throw new RuntimeException(msg);
      }
    }

    // An explicitly set value is used before any example-object lookup.
    Object obj = _values.get(paramName);

    // The value falls back to the example object only when a mapping was found and no explicit
    // value was set.
    if(null == obj && null != mapping && null != container)
    {
      try
      {
        Object exampleObj = container.getObject();

        if(exampleObj != null)
        {
          obj = container.getMap().getTargetValue(exampleObj, paramName);
        }
      }
      catch(PersistenceException pe)
      {
        String msg = String.format(
            "Failed to retrieve a value by example for \"%s\".", paramName);
        throw new RuntimeException(msg, pe);
      }
    }

    // Every param reference must resolve to a non-null value, otherwise rendering fails.
    if(obj == null)
    {
      String msg = String.format(
          "Unable to locate a value for parameter \"%s\".", paramName);
      throw new RuntimeException(msg);
    }

    // A null mapping here means the value is later bound raw, by type.
    return new ParamContainer(mapping, obj);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.velocity.app.event.ReferenceInsertionEventHandler#referenceInsert(java.lang.String,
   *      java.lang.Object)
   */
  public Object referenceInsert(String reference, Object value)
  {
    // The reference text includes the leading "$" and any braces, which the pattern allows for.
    Matcher matcher = PARAM_PATTERN.matcher(reference);

    if(matcher.matches())
    {
      String mapName = matcher.group(1);
      String paramName = matcher.group(2);

      _params.add(getParamContainer(paramName, mapName));
      // The rendered text gets a placeholder, and the value queued above is bound later at that
      // position.
      return "?";
    }
    else
    {
      // References that do not match the pattern render as Velocity normally would.
      return value;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public String includeEvent(String includeResourcePath, String currentResourcePath, String directiveName)
  {
    String rtn = includeResourcePath;
    
    //See if the resource name is a valid file mapping
    if(ExternalSqlLoader.getFileComponent(includeResourcePath) != null)
    {
      rtn = includeResourcePath;
    }
    else//If not, insert the current file name as the file mapping
    {
      // An include name with no file part is resolved inside the current file. For example,
      // current "course/selectAll" plus include "columns" gives "course/columns".
      String fileComp = ExternalSqlLoader.getFileComponent(currentResourcePath);
      
      rtn = ExternalSqlLoader.createResourceName(fileComp, includeResourcePath);
    }
    
    return rtn;
  }

  /**
   * {@inheritDoc}
   */
  public void setStatementPreparer(StatementPreparer statementPreparer)
  {
    // Set before prepareStatement is called, this replaces the default prepare-and-bind behaviour.
    _statementPreparer = statementPreparer;
  }
}
