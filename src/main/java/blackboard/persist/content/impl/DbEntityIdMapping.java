package blackboard.persist.content.impl;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps an entity Id to a pair of columns: the numeric id and the entity data type key.
 */
public class DbEntityIdMapping extends AbstractDbMapping
{
  /**
   * Construct an entity id mapping.
   *
   * @param strName the name of the mapping, used for attribute and column name lookups.
   * @param strTextColumnName the name of the column that stores the entity id.
   * @param strTypeColumnName the name of the column that stores the entity data type.
   * @param eInsertUse the type of use to be applied during insert.
   * @param eUpdateUse the type of use to be applied during update.
   * @param bPrimaryKey whether this mapping is part of the primary key.
   */
  public DbEntityIdMapping(String strName,
                           String strTextColumnName,
                           String strTypeColumnName,
                           DbMapping.Use eInsertUse,
                           DbMapping.Use eUpdateUse,
                           boolean bPrimaryKey)
  {
    // Column names are kept apart from the mapping name. The id column and the type column are
    // always read and written as a pair.
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _strEntityIdColumnName = strTextColumnName;
    _strEnityIdDatatypeColumnName = strTypeColumnName;
  }

  ////////////////////////////////////////////////////////////////////////////
  //public methods
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Get the name of the columns this mapping uses.
   *
   * @return             the entity id column and the data type column
   */
  public String[] getColumns()
  {
    // The order matters: the id column comes first and the type column second, which matches the
    // bind order used in marshall.
    String[] aColumns = { _strEntityIdColumnName, _strEnityIdDatatypeColumnName };
    return (aColumns);
  }

  /**
   * Unmarshall the returned data from a ResultSet.
   *
   * @param container    the container.
   * @param rst          the ResultSet.
   * @param strTableAlias the table alias.
   *
   * @return the unmarshalled value.
   * @throws SQLException when an error occurs.
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
                    throws SQLException, PersistenceException
  {
    try {
      // Both columns are read before the DataType lookup, so a missing column fails before the
      // registry is consulted.
      Integer strEntityId =
              DbUtil.getInteger(rst, buildColumnName(strTableAlias, _strEntityIdColumnName));
      String strDataType =
              DbUtil.getString(rst, buildColumnName(strTableAlias, _strEnityIdDatatypeColumnName));

      // Any failure in the registry lookup or in building the id, including an unknown type key,
      // is reported as a PersistenceException.
      try {
        EntityTypeRegistry etr = EntityTypeRegistryFactory.getInstance();
        DataType dType = etr.getDataType(strDataType);
        return Id.generateId(dType, strEntityId);
      } catch (Exception exc) {
        throw new PersistenceException("Datatype could not be generated", exc);
      }
      // If we have a constraint exception, which may be due to a foreign key constraint, assume
      // the value is null.
    } catch (ConstraintViolationException cve)
    {
      // Treating a constraint violation as a null id lets a row whose referenced entity is gone
      // load without an entity id.
      return (null);
    }
  }

  /**
   * Unmarshalling from a CallableStatement is not supported.
   *
   * @param container the container.
   * @param stmt the CallableStatement being operated on.
   * @param nStartPos the parameter position for the field.
   *
   * @return             never returns normally
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
  {
    // Only ResultSet unmarshalling is supported by this mapping.
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Marshalls a value to a PreparedStatement.
   *
   * @param container    the container.
   * @param stmt         the PreparedStatement to marshall to.
   * @param nStartPos    the start parameter slot index
   * @param o            the value.
   * @return             number of bindings consumed
   * @throws SQLException when an error occurs.
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object o)
               throws SQLException
  {
    // Fill in the object id, potentially blank.
    Bb5Util.setId(stmt, nStartPos, (Id)o);
    // Now need to try to fill in the Entity id.
    if(o != null)
    {
      // Get the EntityTypeRegistry.
      EntityTypeRegistry etr = EntityTypeRegistryFactory.getInstance();
      // Get the EntityRecord for the Id's DataType.
      EntityTypeRegistry.EntityRecord rec = etr.getEntry(((Id)o).getDataType());
      // Set the String key.
      DbUtil.setString(stmt, nStartPos + 1, rec.getKey());
    } else
    {
      // A null id binds null to both the id slot and the type slot.
      DbUtil.setString(stmt, nStartPos + 1, null);
    }
    // Two parameter slots are consumed, the id and the type key, so callers advance their bind
    // position by 2.
    return (2);
  }

  /**
   * Output parameter registration is not supported.
   *
   * @param stmt the statement.
   * @param pos the position for the parameter to register.
   */
  public void registerOutParameter(CallableStatement stmt, int pos)
  {
    // This mapping cannot be used for stored procedure output parameters.
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

  ////////////////////////////////////////////////////////////////////////////
  //instance data
  ////////////////////////////////////////////////////////////////////////////
  protected String           _strEntityIdColumnName  = null;
  protected String           _strEnityIdDatatypeColumnName  = null;
}
