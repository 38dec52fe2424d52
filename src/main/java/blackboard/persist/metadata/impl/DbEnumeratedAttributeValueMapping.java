/*
 * Stores an enumerated attribute's chosen value as the id of its CustomEnumeratedValue row and
 * translates through the attribute's definition in both directions. On write, the definition turns
 * a raw value into its enumerated value object and that object's id is bound. On read, the id goes
 * back through the definition to the value.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database mapping for EnumeratedAttributeValue
 */
public class DbEnumeratedAttributeValueMapping extends AbstractDbMapping
{
  private EnumeratedAttributeDefinitionImpl  _definition;
  private DbIdMapping                        _idMapping;

  /**
   * Takes the mapping name and column name from the definition itself.
   */
  public DbEnumeratedAttributeValueMapping(EnumeratedAttributeDefinition definition, DbMapping.Use eInsertUse,
      DbMapping.Use eUpdateUse)
  {
    this(definition.getName(), definition.getColumnName(), definition, eInsertUse, eUpdateUse);
  }

  public DbEnumeratedAttributeValueMapping(String name, String columnName, EnumeratedAttributeDefinition definition,
      DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse)
  {
    super(name, eInsertUse, eUpdateUse, false);
    _idMapping = new DbIdMapping(name, CustomEnumeratedValue.DATA_TYPE, columnName, eInsertUse, eUpdateUse, false);
    // Any definition that is not an EnumeratedAttributeDefinitionImpl fails here with
    // ClassCastException.
    _definition = (EnumeratedAttributeDefinitionImpl) definition;
  }

  public EnumeratedAttributeDefinition getDefinition()
  {
    return _definition;
  }

  public String[] getColumns()
  {
    return _idMapping.getColumns();
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException,
      PersistenceException
  {
    Id enumId = (Id) _idMapping.unmarshall(container, rst, strTableAlias);
    Object value = null;
    // A null id gives null. Otherwise the enumerated value is found by id, and its raw value, such
    // as the string, is returned.
    if (null != enumId)
      value = _definition.fromEnumId(enumId).getEnumValue();
    return value;
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException,
      PersistenceException
  {
    Id enumId = (Id) _idMapping.unmarshall(container, stmt, nStartPos);
    // Unlike the result-set variant, this returns the enumerated value object from fromEnumId
    // rather than its raw value, and it passes a null id on to fromEnumId.
    return _definition.fromEnumId(enumId);
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    // The definition maps the raw value to its enumerated value, which is cast to
    // CustomEnumeratedValue; a null result binds a null id.
    CustomEnumeratedValue value = (CustomEnumeratedValue) _definition.fromEnumValue(obj);
    return _idMapping.marshall(container, stmt, nStartPos, ((null == value) ? null : value.getId()));
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException
  {
    _idMapping.registerOutParameter(stmt, nStartPos);
  }
}
