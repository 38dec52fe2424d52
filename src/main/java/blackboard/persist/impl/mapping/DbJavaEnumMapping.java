package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of DbMapping that supports
 * mapping of Java enumerations to the database. It stores
 * either ordinal values or, when an explicit value mapping
 * is given, the mapped string values.
 */
public class DbJavaEnumMapping extends DbOneColumnMapping
{
  private Map<Integer, String> _enumMapper;
  Class _enumClass = null;
  List<String> _mappedValues = new ArrayList<String>();
  boolean useExplicitMapping;

  /**
   * Defines a mapping between a Java enum and a database field.
   * <em>IMPORTANT:</em> Unless the enum carries an EnumValueMapping
   * annotation, its ordinal values must match the values stored in
   * the database.
   * 
   * @param name
   *          The name of the field.
   * @param column
   *          The name of the database column to map to.
   * @param insert
   *          How this field is used on insert.
   * @param update
   *          How this field is used on update.
   * @param enumValues
   *          The enum constants to map to the database values.
   */
  public DbJavaEnumMapping(String name, String column, Use insert,Use update, Enum[] enumValues)
  {
    super(name, column, insert, update, false);
    _enumMapper = new HashMap<Integer, String>();
    if(enumValues !=null && enumValues.length>0)
    {
      _enumClass = enumValues[0].getClass();
      // A constant with a body is an anonymous subclass whose class has no enum constants, so its
      // superclass is used.
      if(_enumClass.getEnumConstants()==null) //Constants with bodies are subclasses of the enum class
      {
        _enumClass = _enumClass.getSuperclass();
      }
    // With the annotation, values are stored as strings where the list position equals the
    // ordinal, e.g. values {"a","b"} stores ordinal 1 as "b".
    if(_enumClass.isAnnotationPresent(EnumValueMapping.class))
    {
      useExplicitMapping=true;
      EnumValueMapping valueMapping = (EnumValueMapping)_enumClass.getAnnotation(EnumValueMapping.class);
      for(String val:valueMapping.values())
      {
        _mappedValues.add(val);
      }
    }
    for(Enum e:enumValues)
    {
      _enumMapper.put(e.ordinal(), e.name());
    }
  }
  }

  public DbJavaEnumMapping(String name, String column, Use insert,
      Use update, Enum<?>[] enumValues, String[] values)
  {
    super(name, column, insert, update, false);
    _enumMapper = new HashMap<Integer, String>();
    // This constructor reads enumValues[0] before its null and empty check, so it needs a
    // non-empty array.
    _enumClass = enumValues[0].getClass();
    if(_enumClass.getEnumConstants()==null) //Constants with bodies are subclasses of the enum class
    {
      _enumClass = _enumClass.getSuperclass();
    }
    if(enumValues!=null && enumValues.length>0)
    {
      useExplicitMapping = true;
      for(String val:values)
      {
        _mappedValues.add(val);
      }
      for(Enum<?> e:enumValues)
      {
        _enumMapper.put(e.ordinal(), e.name());
      }
    }
  }

  public Object unmarshall(Container container, ResultSet rst, String tableAlias)
    throws SQLException
  {
    int ord;
    if(useExplicitMapping)
    {
      String value = rst.getString(this.getFullColumnName(tableAlias));
      if(!rst.wasNull())
        ord = _mappedValues.indexOf(value);
      else
        return null;
    }
    else
    {
      ord = rst.getInt(this.getFullColumnName(tableAlias));
      if(rst.wasNull())
        return null;
    }

    // Goes through the stored name rather than the ordinal so the enum class resolves the
    // constant.
    return Enum.valueOf(_enumClass, _enumMapper.get(ord));
  }

  public Object unmarshall(Container container, CallableStatement stmt, int startPos)
    throws SQLException, PersistenceException
  {
    return null;
  }

  public int marshall(Container container, PreparedStatement stmt, int startPos, Object obj)
    throws SQLException
  {
    if(useExplicitMapping)
    {
      if(obj == null)
        stmt.setNull(startPos, Types.VARCHAR);
      else
      {
        int ord = ((Enum)obj).ordinal();
        // Needs at least ordinal + 1 mapped values, or get throws IndexOutOfBoundsException.
        String value = _mappedValues.get(ord);
        stmt.setString(startPos, value);
      }
    }
    else{
      if(obj == null){
        stmt.setNull(startPos, Types.INTEGER);
      }
      else{
        int value = ((Enum)obj).ordinal();
        stmt.setInt(startPos, value);
      }
    }
    return 1;
  }

  public void registerOutParameter(CallableStatement stmt, int startPos)
  {
  }

}
