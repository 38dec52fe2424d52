/*
 * Treats a SQL function call as a mapped field. It renders the call text with its parameters,
 * binds any placeholder parameters, and reads or writes the call's result through a delegate
 * mapping for the result type. Parameters are kept in insertion order in a LinkedHashMap: bound
 * ones render as ? and get their own delegate mapping, while literal ones render their text as
 * given. setResultType must run before unmarshall or marshall, because both forward to the result
 * mapping that it creates. getSqlText adjusts the rendered call to suit the database in use.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.BbAttribute;
import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DbFunctionMapping extends AbstractDbMapping
{
  public DbFunctionMapping(String name, String functionName, Use insertUse, Use updateUse)
  {
    super(name, Use.NONE, Use.NONE, false);
    _fnName = functionName;
    _parameters = new LinkedHashMap<String, FunctionParameter>();
    _isDynamic = true;
  }

  public BbAttribute.Type getResultType() {
    return _resultType;
  }

  /**
   * getTypeMapping throws IllegalArgumentException for any type other than BOOLEAN, ID or INTEGER,
   * and _resultType has already been assigned by that point.
   */
  public void setResultType(BbAttribute.Type resultType) throws IllegalArgumentException {
    _resultType = resultType;
    _resultMapping = getTypeMapping(_resultType);
  }

  /**
   * Builds a single-column delegate that uses getName() as both its field name and its column
   * name; the ID case takes its DataType from this class.
   */
  private DbMapping getTypeMapping(BbAttribute.Type mappingType) {
    DbMapping mapping;
    if(mappingType == BbAttribute.Type.BOOLEAN) {
        mapping = new DbBooleanMapping(getName(), getName(), Use.NONE, Use.NONE, false);
      } else if(mappingType == BbAttribute.Type.ID) {
        mapping = new DbIdMapping(getName(), new DataType(getClass()), getName(), Use.NONE, Use.NONE, false);
      } else if(mappingType == BbAttribute.Type.INTEGER) {
        mapping = new DbIntegerMapping(getName(), getName(), Use.NONE, Use.NONE, false);
      } else {
        throw new IllegalArgumentException();
      }
    return mapping;
  }

  @Override
  public Prefix getPrefix() {
    return Prefix.FUNCTION;
  }

  @Override
  public String[] getColumns() {
    // Renders a single column entry such as fn( a, ? ) for a literal "a" followed by a bound
    // parameter. The index check drops the comma after the last parameter, and with no parameters
    // the result is fn(  ).
    StringBuffer buf = new StringBuffer();
    buf.append(_fnName);
    buf.append( "( ");
    int i = 0;
    for (Iterator<FunctionParameter> it = _parameters.values().iterator(); it.hasNext(); ){
      FunctionParameter param = it.next();
      buf.append(param.getText());
      if(i < (_parameters.size() - 1)) {
        buf.append(", ");
      }
      i++;
    }
    buf.append(" )");
    String[] returnVal = new String[1];
    returnVal[0] = buf.toString();
    return returnVal;
  }

  public String getSqlText(BbDatabase db) {
    String val;
    String col = getColumns()[0];
    val = "";
    // A null db falls back to the default database instance.
    if(db == null) {
      db = BbDatabase.getDefaultInstance();
    }
    if(db.isOracle()) {
      // Oracle gets the now() escape replaced by SYSDATE; SQL Server gets the function name
      // qualified with "dbo."; PostgreSQL gets LOCALTIMESTAMP, a timestamp without time zone.
      val = col.replaceAll("\\{fn now\\(\\)\\}", "SYSDATE");
    } else if(db.isSqlServer()) {
      // On SQL Server any {fn now()} escape in the text is left unchanged.
      val = ("dbo." + col);
    } else {
      val = col.replaceAll("\\{fn now\\(\\)\\}", "LOCALTIMESTAMP");
    }
    return val;
  }

  public Object unmarshall(Container container, ResultSet rst, String tableAlias) throws SQLException, PersistenceException
  {
    return _resultMapping.unmarshall(container, rst, tableAlias);
  }

  public Object unmarshall(Container container, CallableStatement stmt, int startPos) throws SQLException, PersistenceException
  {
    return null;
  }

  public int marshall(Container container, PreparedStatement stmt, int startPos, Object obj) throws SQLException, PersistenceException
  {
    return _resultMapping.marshall(container, stmt, startPos, obj);
  }

  public void registerOutParameter(CallableStatement stmt, int startPos) throws SQLException, PersistenceException
  { }

  /**
   * The parameter text is the map key, so adding the same text twice replaces the earlier entry
   * but keeps its first position, and it renders once.
   */
  public void addLiteralParameter(String param) {
    _parameters.put(param, new FunctionParameter(param, null));
  }

  public void addNowLiteralParameter() {
    _parameters.put(NOW_PARAM, new FunctionParameter(NOW_PARAM, null));
  }

  public void addBoundParameter(String param, BbAttribute.Type paramType) {
    _parameters.put(param, new FunctionParameter(param, paramType));
  }

  /**
   * name must be one that was passed to addBoundParameter; other names, and literal parameters,
   * have no delegate mapping. The result is the number of positions the delegate filled.
   */
  public int bind(String name, Container container, PreparedStatement stmt, int startPos, Object obj) throws SQLException, PersistenceException
  {
    FunctionParameter param = _parameters.get(name);
    return param.bind(container, stmt, startPos, obj);
  }

  private class FunctionParameter {
    private FunctionParameter(String text, BbAttribute.Type paramType) {
      _text = text;
      _paramType = paramType;
      // A parameter is bound exactly when a type is given; only then is a delegate mapping created
      // and the text rendered as ?.
      _bound = _paramType != null;
      if(_bound) {
        _paramMapping = getTypeMapping(_paramType);
      }
    }

    public int bind(Container container, PreparedStatement stmt, int startPos, Object obj) throws SQLException, PersistenceException
    {
      return _paramMapping.marshall(container, stmt, startPos, obj);
    }

    public String getText() {
      if(_bound) {
        return "?";
      }
      return _text;
    }

    String _text;
    BbAttribute.Type _paramType;
    DbMapping _paramMapping;
    boolean _bound;
  }

  private String _fnName;
  private LinkedHashMap<String, FunctionParameter> _parameters;
  private BbAttribute.Type _resultType;
  private DbMapping _resultMapping;
  private static String NOW_PARAM = "{fn now()}";

}
