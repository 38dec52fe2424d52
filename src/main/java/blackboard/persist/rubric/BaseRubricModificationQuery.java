/*
 * Builds a JDBC prepared statement from a fixed SQL string plus an ordered list of typed
 * parameters, binding each by position when ModificationQuery asks for the statement. Either
 * constructor fills the list; prepareStatement walks it in insertion order and picks a binding
 * helper from each parameter's ParameterDataType.
 */
package blackboard.persist.rubric;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Generic modification query to handle all Rubric delete operations.
 */
public class BaseRubricModificationQuery extends ModificationQuery
{
  private String _queryString;
  /**
   * List order fixes bind order: the first entry fills the first ? in the query string, the second
   * the next, and so on.
   */
  private List<ParameterObject> _parameterObjectList = new ArrayList<ParameterObject>();

  /**
   * Constructor
   *
   * @param queryString Query string
   * @param dataType Parameter data type
   * @param parameter Parameter value
   */
  protected BaseRubricModificationQuery(String queryString, ParameterDataType dataType, Object parameter)
  {
    // The parameter value itself may be null; only the query string and its declared type are
    // required.
    if (queryString == null || dataType == null)
    {
      throw new IllegalArgumentException("Query string and parameter data type are invalid");
    }
    _queryString = queryString;
    ParameterObject paramObject = new ParameterObject(dataType, parameter);
    _parameterObjectList.add(paramObject);
  }

  /**
   * Constructor
   * 
   * @param queryString Query string
   * @param parameterObjectList List of parameter objectts
   */
  protected BaseRubricModificationQuery(String queryString, List<ParameterObject> parameterObjectList)
  {
    if (queryString == null)
    {
      throw new IllegalArgumentException("Query string is invalid");
    }
    _queryString = queryString;
    // A null list makes addAll throw NullPointerException; an empty list yields a statement with
    // no bound parameters.
    _parameterObjectList.addAll(parameterObjectList);
  }  

  /**
   * @see blackboard.persist.impl.ModificationQuery#prepareStatement(java.sql.Connection)
   */
  @SuppressWarnings("null")
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    PreparedStatement stmt = con.prepareStatement(_queryString);
    // JDBC bind positions start at 1, so a list of [ID, BOOLEAN] binds positions 1 and 2.
    int position = 1;
    for (ParameterObject parameterObject : _parameterObjectList)
    {
      ParameterDataType dataType = parameterObject.getParamDataType();
      // The value is cast to the Java type matching its declared enum, so a mismatched pair fails
      // here with ClassCastException.
      Object _paramValue = parameterObject.getParamValue();
      if (dataType.equals(ParameterDataType.ID))
      {
        Bb5Util.setId(stmt, position, ((Id)_paramValue));
      }
      else if (dataType.equals(ParameterDataType.STRING))
      {
        DbUtil.setString(stmt, position, (String)_paramValue);
      }
      else if (dataType.equals(ParameterDataType.DATE))
      {
        DbUtil.setCalendar(stmt, position, (Calendar)_paramValue);
      }
      else if (dataType.equals(ParameterDataType.INTEGER))
      {
        DbUtil.setInteger(stmt, position, (Integer)_paramValue);
      }
      else if (dataType.equals(ParameterDataType.BOOLEAN))
      {
        // Booleans are bound as a string produced by DbUtil.booleanToYN rather than as a SQL
        // boolean.
        DbUtil.setString(stmt, position, DbUtil.booleanToYN((Boolean)_paramValue));
      }
      else
      {
        // Reached only if a ParameterDataType constant has no branch above.
        throw new IllegalArgumentException("Parameter data type is not supported by Rubric delete query.");
      }
      position++;
    }    
    return stmt;
  }

  public enum ParameterDataType {
    ID,
    STRING,
    DATE,
    INTEGER,
    BOOLEAN
  };

  /**
   * Pairs a required data type with a possibly null value for one bind position.
   */
  public static class ParameterObject
  {
    ParameterDataType _paramDataType;
    Object _paramValue;

    public ParameterObject(ParameterDataType paramDataType, Object parameterValue)
    {
      if (paramDataType == null)
      {
        throw new IllegalArgumentException("Parameter data type is invalid");
      }
      _paramDataType = paramDataType;
      _paramValue = parameterValue;
    }

    public ParameterDataType getParamDataType()
    {
      return _paramDataType; 
    }

    public Object getParamValue()
    {
      return _paramValue;
    }
  }
}
