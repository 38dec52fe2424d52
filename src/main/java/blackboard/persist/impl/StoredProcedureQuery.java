package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored procedure query.
 *
 */
public abstract class StoredProcedureQuery extends Query
{
  // storage
  protected String _strProcedureName = null;

  private List<Parameter> _parameterList = new ArrayList<Parameter>();

  protected List<Parameter> _outParameterList = new ArrayList<Parameter>();

  protected Map<String, Integer> _parameterMap = new HashMap<String, Integer>();

  protected Boolean _bUseResultSet = null;

  private boolean _outputParamsAdded = false;

  protected StoredProcedureQuery(String strProcedureName)
  {
    this._strProcedureName = strProcedureName;
  }

  /**
   * Use this constructor when only input parameters exist.
   * 
   * @param strProcedureName name of procedure
   * @param inParameters array of parameter names
   */
  protected StoredProcedureQuery(String strProcedureName, String[] inParameters)
  {
    this(strProcedureName, inParameters, new String[0]);
  }

  protected StoredProcedureQuery(String strProcedureName, String[] inParameters,
                                 String[] outParameters)
  {
    this(strProcedureName, Arrays.asList(inParameters), Arrays.asList(outParameters));
  }

  protected StoredProcedureQuery(String strProcedureName, List<String> inParameterList)
  {
    this(strProcedureName, inParameterList, new ArrayList<String>());
  }

  protected StoredProcedureQuery(String strProcedureName, List<String> inParameterList,
                                 List<String> outParameterList)
  {
    String str = null;
    this._strProcedureName = strProcedureName;

    for (int i = 0; i < inParameterList.size(); i++)
    {
      str = inParameterList.get(i);
      _parameterList.add(new Parameter(str, false));
      // Input positions are 1-based, in declaration order, e.g. inputs a, b map to 1 and 2.
      _parameterMap.put(str, i + 1);
    }

    for (int i = 0; i < outParameterList.size(); i++)
    {
      str = outParameterList.get(i);
      _outParameterList.add(new Parameter(str, true));
    }
  }

  @Override
  public void init(BbDatabase bbDatabase, Container container)
  {
    super.init(bbDatabase, container);

    // Output parameters are appended once only, and only when output comes back as parameters
    // rather than a result set. On SQL Server they never appear in the call text.
    if ((!_outputParamsAdded) && (!getUseResultSet()))
    {
      // Output positions continue after the inputs, e.g. two inputs put the first output at 3.
      int nIndex = _parameterList.size() + 1;

      Parameter param = null;

      for (int i = 0; i < _outParameterList.size(); i++)
      {
        param = _outParameterList.get(i);
        
        _parameterList.add(param);
        _parameterMap.put(param._strName, nIndex++);
      }

      _outputParamsAdded = true;
    }
  }

  /**
   * Get whether output data will come from a result set.
   * 
   * @return true if result set, false if output parameter
   */
  public boolean getUseResultSet()
  {
    if (_bUseResultSet == null)
    {
      BbDatabase bbDatabase = getBbDatabase();

      if (bbDatabase == null)
      {
        // This is reached when the database is not yet known, for example when called before init.
        throw new RuntimeException("Unable to make output type determination for query yet.");
      }
      else
      {
        // The value is cached after the first lookup, so later database changes are not seen.
        _bUseResultSet = bbDatabase.isSqlServer();
      }
    }

    return _bUseResultSet;
  }

  /**
   * Add an input parameter.
   * 
   * @param strInputParameter input parameter
   */
  public void addInputParameter(String strInputParameter)
  {
    _parameterList.add(new Parameter(strInputParameter, false));
    // The position is the list size after adding, which is the 1-based index of the new entry.
    _parameterMap.put(strInputParameter, _parameterList.size());
  }

  /**
   * Add an output parameter (the position in which they are added is important).
   * 
   * @param strOutputParameter output parameter
   */
  public void addOutputParameter(String strOutputParameter)
  {
    // An output added after init has already run is not placed into the parameter list.
    _outParameterList.add(new Parameter(strOutputParameter, true));
  }

  /**
   * Get statement as reference.
   *
   * @return the statement handle
   */
  protected CallableStatement getStatement()
  {
    return (CallableStatement) getStatementHandle();
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    return con.prepareCall(getSql());
  }

  @Override
  protected void doExecute(Connection con) throws KeyNotFoundException, SQLException,
                                          PersistenceException
  {
    // marshall parameters to the statement
    CallableStatement stmt = getStatement();
    marshallParams(stmt);

    // If we have to deal with output parameters, execute the procedure
    // separately, then call processResults.

    if (_outParameterList.size() == 0)
    {
      // With no outputs the call is executed and neither processResults variant runs.
      stmt.execute();
    }
    else
    {
      if (getUseResultSet())
      {
        ResultSet rst = stmt.executeQuery();

        try
        {
          // Only the first row is handed to processResults, and an empty result set processes
          // nothing.
          if (rst.next())
          {
            processResults(rst);
          }
        }
        finally
        {
          DbUtil.closeResultSet(rst);
        }
      }
      else
      {
        stmt.execute();
        processResults(stmt);
      }
    }
  }

  /**
   * Get the procedure call sql for the configured database type.
   *
   * @return the Sql statement requested based on configured database type
   * @throws SQLException if the database type is not supported
   */
  protected String getSql()
    throws SQLException
  {
    BbDatabase bbDatabase = getBbDatabase();

    if (bbDatabase.isOracle())
    {
      return this.getOracleSql();
    }
    else if (bbDatabase.isSqlServer())
    {
      return this.getSqlServerSql();
    }
    else if ("pgsql".equalsIgnoreCase(bbDatabase.getDatabaseType()))
    {
      return this.getPostgresSql();
    }
    else
    {
      throw new SQLException("Registered database type not supported.  Current type: " 
                             + bbDatabase.getDatabaseType());
    }
  }

  /**
   * get the oracle-specific sql.
   *
   * @return the oracle sql
   */
  private String getOracleSql()
  {
    Parameter parameter = null;
    
    // For procedure p with a and b this gives "BEGIN p ( a => ?, b => ? ); END; ".
    StringBuffer sql = new StringBuffer("BEGIN ");
    sql.append(_strProcedureName);
    sql.append(" ( ");

    for (int i = 0; i < _parameterList.size(); i++)
    {
      parameter = _parameterList.get(i);

      if (i > 0)
      {
        sql.append(", ");
      }

      sql.append(parameter._strName);
      sql.append(" => ?");
    }

    sql.append(" ); END; ");
    return sql.toString();    
  }

  /**
   * get the postgresql sql: the JDBC call escape, parameters by position, e.g. "{call p(?, ?)}", or
   * by name when there are no output parameters.
   *
   * @return the postgresql sql
   */
  private String getPostgresSql()
  {
    StringBuffer sql = new StringBuffer("{call ");
    sql.append(_strProcedureName);
    sql.append("(");
    for (int i = 0; i < _parameterList.size(); i++)
    {
      sql.append(i > 0 ? ", " : "");
      // Without output parameters the inputs go by name, as on Oracle, so that a procedure can be
      // called with some of its parameters only, e.g. "{call p("b" => ?)}"; quoted and in lower
      // case, a name that is a keyword (e.g. timestamp) is taken as the unquoted name would be.
      sql.append(_outParameterList.isEmpty() ? "\"" + _parameterList.get(i)._strName.toLowerCase() + "\" => ?" : "?");
    }
    sql.append(")}");
    return sql.toString();
  }

  /**
   * get the sqlserver-specific sql.
   *
   * @return the sql server sql
   */
  private String getSqlServerSql()
  {
    Parameter parameter = null;    
  
    // For procedure p with a and b this gives "EXEC p @a = ?, @b = ?".
    StringBuffer sql = new StringBuffer("EXEC ");
    sql.append(_strProcedureName);
    sql.append(" ");

    for (int i = 0; i < _parameterList.size(); i++)
    {
      parameter = _parameterList.get(i);

      if (i > 0)
      {
        sql.append(", ");
      }

      sql.append("@");
      sql.append(parameter._strName);
      sql.append(" = ?");
    }

    return sql.toString();
  }

  /**
   * Marshall the parameters into the statement.
   *
   * @param stmt the statement to marshall into
   *
   * @throws SQLException         for an sql marshalling exception
   * @throws PersistenceException for a persistence exception
   */
  protected abstract void marshallParams(CallableStatement stmt)
    throws SQLException, PersistenceException;

  /**
   * Process the output parameters of the executed statement.
   *
   * @param stmt the executed statement containing the output parameters
   *
   * @throws PersistenceException for a persistence exception
   * @throws SQLException         for an sql exception
   */
  public void processResults(CallableStatement stmt)
    throws PersistenceException, SQLException
  {
    // Does Nothing
  }

  /**
   * Process the result set returned by the executed statement.
   *
   * @param rst the result set, positioned on its first row
   *
   * @throws SQLException         for an sql exception
   * @throws PersistenceException for a persistence exception
   */
  public void processResults(ResultSet rst)
    throws SQLException, PersistenceException
  {
    // Does Nothing
  }

  /**
   * Get the bind number by name for nicer sproc querying.
   *
   * @param strColumnName the name of the column
   * @return the bind position, or -1 if unknown
   */
  public int getColumnPosition(String strColumnName)
  {
    Integer tmp = _parameterMap.get(strColumnName);
    // Unknown names return -1 instead of throwing.
    return tmp == null ? -1 : tmp;
  }

  protected class Parameter
  {
    protected Parameter(String strName, boolean bIsOutput)
    {
      _strName = strName;
      _bIsOutput = bIsOutput;
    }

    @Override
    public String toString()
    {
      return "(" + _strName + "; isOutput=" + _bIsOutput + ")";
    }

    public String _strName = null;
    protected boolean _bIsOutput = false;
  }
}
