/*
 * Stores an EnumeratedAttributeType reference as its primary key and turns that key back into a
 * loaded type on read. Two inner mappings share the same name and column. The id mapping does the
 * reading, writing and parameter registration, and the integer mapping only tests whether the
 * column holds a value.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbLoader;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database mapping for EnumeratedAttributeType
 */
public class DbEnumeratedAttributeTypeMapping extends AbstractDbMapping
{
  /**
   * Reads and writes the column as an EnumeratedAttributeType id.
   */
  private DbIdMapping                         _idMapping;

  /**
   * Reads the same column as an integer; only isEnumeratedAttributeImpl uses it.
   */
  private DbIntegerMapping                    _integerMapping;
  
  
  public DbEnumeratedAttributeTypeMapping(String strName, String strPk1ColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse)
  {
    super(strName, eInsertUse, eUpdateUse, false);

    _idMapping = new DbIdMapping(strName, EnumeratedAttributeType.DATA_TYPE, strPk1ColumnName, eInsertUse, eUpdateUse, false);
    _integerMapping = new DbIntegerMapping(strName, strPk1ColumnName, eInsertUse, eUpdateUse, false);
    
  }

  
  public String[] getColumns()
  {
    return _idMapping.getColumns();
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    EnumeratedAttributeType type = null;
    Id typeId = (Id) _idMapping.unmarshall(container, rst, strTableAlias);
    
    // A null or unset id yields null without a load; any other id is loaded through the default
    // EnumeratedAttributeTypeDbLoader.
    if (typeId != null && !typeId.equals(Id.UNSET_ID))
      type = EnumeratedAttributeTypeDbLoader.Default.getInstance().loadById(typeId);

    return type;
  }
  
 
  /**
   * Returns true when the integer mapping yields a non-null value for the column.
   */
  public boolean isEnumeratedAttributeImpl(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
     Integer pk1Val = (Integer) _integerMapping.unmarshall(container, rst, strTableAlias);
     return null != pk1Val;
  }
  
  
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    EnumeratedAttributeType type = null;
    Id typeId = (Id) _idMapping.unmarshall(container, stmt, nStartPos);
    
    // Applies the same null and unset check as the result-set variant.
    if (typeId != null && !typeId.equals(Id.UNSET_ID))
      type = EnumeratedAttributeTypeDbLoader.Default.getInstance().loadById(typeId);

    return type;
  }

  
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    EnumeratedAttributeType type = (EnumeratedAttributeType) obj;
    // A null type binds a null id.
    return _idMapping.marshall(container, stmt, nStartPos, ((null == type) ? null : type.getId()));
  }


  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException
  {
    _idMapping.registerOutParameter(stmt, nStartPos);
  }
}
