package blackboard.persist.impl.mapping;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Describes how one property of a persistent object maps to one or more database columns, and how
 * its value is written to statements and read from results. Implementations must support clone.
 */
public interface DbMapping extends Cloneable
{
  /**
   * @return The name of the mapping.
   */
  public String getName();

  /**
   * @return The physical name of the mapping, used when marshalling/unmarshalling to the database (update/insert/load). This
   *         may be different from the mapping name where matching property and column names is not an option
   *         (i.e. reserved words, etc.).
   */
  public String getPhysicalName();

  /**
   * @return <code>true</code> if the mapping is actually referring to another persistent object.
   */
  public boolean isDynamic();

  /**
   * @return The prefix of the mapping.
   */
  public Prefix getPrefix();

  /**
   * @return Where and if this mapping is used when inserting this object.
   */
  public DbMapping.Use getInsertUse();

  /**
   * @return Where and if this mapping is used when updating this object.
   */
  public DbMapping.Use getUpdateUse();

  /**
   * True when this mapping is part of the object's primary key; FilteredDbObjectMap keeps such
   * mappings even when they are not in its field list.
   */
  public boolean getIsPrimaryKey();

  /**
   * Column names this mapping covers, in the same order that marshall fills statement positions; a
   * typed id mapping, for example, returns two entries.
   */
  public String[] getColumns();

  /**
   * Retrieves a property value from a result set.
   *
   * @param container
   * @param rs
   * @param strTableAlias
   * @return The object unmarshalled from the database.
   * @throws SQLException
   *           If an error occurs while attempting to retrieve the value from the supplied result set.
   * @throws PersistenceException
   *           If an error occurs while attempting to handle the value from the supplied result set.
   */
  public Object unmarshall(Container container, ResultSet rs, String strTableAlias) throws SQLException, PersistenceException;

  /**
   * Retrieves a property value from a CallableStatement.
   *
   * @param container
   * @param stmt
   * @param nStartPos
   * @return The object unmarshalled from the database.
   * @throws SQLException
   *           If an error occurs while attempting to retrieve the value from the supplied CallableStatement.
   * @throws PersistenceException
   *           If an error occurs while attempting to handle the value from the supplied CallableStatement.
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException;

  /**
   * Marshalls the property value into the prepared statement at the supplied starting position.
   *
   * @param container
   * @param stmt
   * @param nStartPos
   * @param object
   * @return The number of columns used by this marshaller.
   * @throws SQLException
   * @throws PersistenceException
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object object) throws SQLException, PersistenceException;

  /**
   * Identifies columns in the CallableStatement that will be passed back so they can be unmarshalled.
   *
   * @param stmt
   *          CallableStatement to register parameters on
   * @param nStartPos
   *          Starting position to register output parameters for
   *
   * @throws SQLException
   * @throws PersistenceException
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException;

  /**
   * Public override of Object.clone so that callers can copy a mapping through the interface
   * without a cast to a concrete class.
   */
  public Object clone();

  /**
   * Inner class defining an enumeration denoting from where (if anywhere) the value of a mapping should be used.
   * The default is Use.NONE.
   */
  public static final class Use extends BbEnum
  {
    private Use(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static final DbMapping.Use INPUT  = new DbMapping.Use("INPUT");
    public static final DbMapping.Use OUTPUT = new DbMapping.Use("OUTPUT");
    public static final DbMapping.Use NONE   = new DbMapping.Use("NONE");
    /**
     * DEFAULT is the same instance as NONE, so identity comparisons against either one give the
     * same result.
     */
    public static final DbMapping.Use DEFAULT = (DbMapping.Use)defineDefault(NONE);

    public static DbMapping.Use[] getValues()
    {
      // The cast is valid only because BbEnum builds the array from the constants declared above.
      return (DbMapping.Use[])BbEnum.getValues(DbMapping.Use.class);
    }

    /**
     * Returns the value as specified by the supplied <code>String</code>.
     *
     * @param externalString
     * @return
     * @throws IllegalArgumentException When the value specified in the supplied <code>String</code> is not a valid
     * value.
     */
    public static DbMapping.Use fromExternalString(String externalString) throws IllegalArgumentException
    {
      // Accepts only the names given to the constructors above, such as "INPUT"; any other string
      // throws IllegalArgumentException.
      return (DbMapping.Use)BbEnum.fromExternalString(externalString, DbMapping.Use.class);
    }
  }

  /**
   * Inner class defining an enumeration denoting what type of database object a mapping refers to.
   */
  public static final class Prefix extends BbEnum
  {
    private Prefix(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static final DbMapping.Prefix TABLE    = new DbMapping.Prefix("TABLE");
    public static final DbMapping.Prefix FUNCTION = new DbMapping.Prefix("FUNCTION");
    /**
     * DEFAULT is the same instance as TABLE.
     */
    public static final DbMapping.Prefix DEFAULT = (DbMapping.Prefix)defineDefault(TABLE);

    public static DbMapping.Prefix[] getValues()
    {
      return (DbMapping.Prefix[])BbEnum.getValues(DbMapping.Prefix.class);
    }

    /**
     * Returns the value as specified by the supplied <code>String</code>.
     *
     * @param externalString
     * @return
     * @throws IllegalArgumentException When the value specified in the supplied <code>String</code> is not a valid
     * value.
     */
    public static DbMapping.Prefix fromExternalString(String externalString) throws IllegalArgumentException
    {
      // Accepts only "TABLE" or "FUNCTION"; any other string throws IllegalArgumentException.
      return (DbMapping.Prefix)BbEnum.fromExternalString(externalString, DbMapping.Prefix.class);
    }
  }

}
