package blackboard.db;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.ObjectSerializationException;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.Writer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * This class provides a variety of database utility methods designed to centralize common database
 * routines. <p>
 */

public final class DbUtil
{
  /**
   * This is a static class so no constructor is defined. You must call the static class methods
   * directly. <p>
   */

  public static final String BB_INTERNAL_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * SimpleDateFormat for date/time conversion to strings. For performance reasons, this docoding
   * only needs to be done once.
   */
  private static final SimpleDateFormat _sdf =
    new SimpleDateFormat(BB_INTERNAL_DATETIME_FORMAT);

  /**
   * Holds the SQL Server product version for the whole process once a lookup returns a row. Every
   * later call reuses it, whatever connection is passed in.
   */
  private static String _mssqlVersion = null;

  /**
   * Closes the given ResultSet. This is done inside try/catch to allow simple closures of
   * ResultSets without having to catch SQLExceptions. <p>
   *
   * @param rst
   *          The ResultSet to close.
   */

  public static final void closeResultSet (ResultSet rst)
  {
    // Any SQLException from close is discarded, so this can be called from finally blocks without
    // masking the original error. Null is ignored.
    if (rst != null)
    {
      try
      {
        rst.close ();
      }
      catch (SQLException sqle)
      {
      }
    }
  }

  /**
   * Closes the given Statement. This is done inside try/catch to allow simple closures of
   * Statements without having to catch SQLExceptions. <p>
   *
   * @param stmt
   *          The Statement to close.
   */

  public static final void closeStatement (Statement stmt)
  {
    // As with closeResultSet, null is ignored and close errors are discarded.
    if (stmt != null)
    {
      try
      {
        stmt.close ();
      }
      catch (SQLException sqle)
      {
      }
    }
  }

  /**
   * Closes the given ResultSet, discarding any error; see closeResultSet.
   */

  public static final void close (ResultSet rst)
  {
    closeResultSet (rst);
  }

  /**
   * Closes the given Statement, discarding any error; see closeStatement.
   */

  public static final void close (Statement stmt)
  {
    closeStatement (stmt);
  }

  /**
   * Closes the given Connection. This is done inside try/catch to allow simple closures of
   * Connections without having to catch SQLExceptions. <p>
   *
   * @param conn
   *          The Connection to close.
   */

  public static final void closeConnection (Connection conn)
  {
    // Null is ignored and close errors are discarded.
    if (conn != null)
    {
      try
      {
        conn.close ();
      }
      catch (SQLException sqle)
      {
      }
    }
  }

  /**
   * Rolls back the given Connection. This is done inside try/catch to allow simple rollbacks of
   * Connections without having to catch SQLExceptions. <p>
   *
   * @param conn
   *          The Connection to roll back.
   */

  public static final void rollbackConnection (Connection conn)
  {
    // Rollback errors are discarded, so a failed rollback is not reported to the caller.
    if (conn != null)
    {
      try
      {
        conn.rollback ();
      }
      catch (SQLException sqle)
      {
      }
    }
  }

  /**
   * This method allows access to the current database container. Use this in lieu of:
   * BbDatabase bbDb = PersistenceServiceFactory.getInstance().getDbPersistenceManager
   * ()getContainer().getBbDatabase(); <p> See safeGetDbContainer<p>
   *
   * @return The BbDatabase of the current database container.
   */

  public static BbDatabase safeGetBbDatabase ()
  {
    return (safeGetDbContainer().getBbDatabase());
  }


  /**
   * This method allows access to the current database container. Use this in lieu of:
   * BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance
   * ().getDbPersistenceManager(); DatabaseContainer db = (DatabaseContainer)
   * bbPm.getContainer();<p>
   *
   * @return The current database container.
   */

  public static DatabaseContainer safeGetDbContainer ()
  {
    BbPersistenceManager bbPm =
      PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // The manager's container is cast to DatabaseContainer, so it must be a database container.
    return (DatabaseContainer) bbPm.getContainer();
  }

  /**
   * Gets the boolean value from the given column in the given ResultSet. If the value is equal to
   * "Y", "y", "TRUE", "true", "YES", or "yes", then this is considered at 'true' value. All other
   * values are considered to be 'false'. If the value in the ResultSet is NULL, then 'defaultIfNull'
   * is used. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the boolean value.
   * @param defaultIfNull
   *          What to use in case of 'null' result from DB.
   *
   * @return The boolean value from the column.
   */

  public static final boolean getBoolean (ResultSet rst, String strCol,
                                          boolean defaultIfNull) throws SQLException
  {
    try
    {
      // Only the NULL case is mapped to the default. A SQLException, for example an unknown
      // column, still propagates. The other defaulted getters below work the same way.
      return (getBoolean (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the boolean value from the given column in the given ResultSet. If the value is equal to
   * "Y", "y", "TRUE", "true", "YES", or "yes", then this is considered at 'true' value. All other
   * values are considered to be 'false'. If the value in the ResultSet is NULL, then a
   * ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the boolean value.
   *
   * @return The boolean value from the column.
   */

  public static final boolean getBoolean (ResultSet rst, String strCol) throws SQLException,
                                                                               ConstraintViolationException
  {
    String val = rst.getString (strCol);

    // wasNull reports on the most recent getter, so it must be called directly after getString for
    // the same column.
    if (rst.wasNull() == false)
    {
      // Only "y", "true" and "yes" count as true, ignoring case. Any other non-null text, such as
      // "1" or "N", is false.
      return (val.equalsIgnoreCase ("y") ||
              val.equalsIgnoreCase ("true") ||
              val.equalsIgnoreCase ("yes")) ? true : false;
    }
    else
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
  }

  /**
   * Gets the value of the given column in the given ResultSet. If the value in the ResultSet is
   * NULL, then 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the Calendar value.
   * @param defaultIfNull
   *          What to use in case of a 'null' result from DB.
   *
   * @return The Calendar value result
   */

  public static final Calendar getCalendar (ResultSet rst, String strCol,
                                            Calendar defaultIfNull) throws SQLException
  {
    try
    {
      return (getCalendar (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the value of the given column in the given ResultSet. If the value in the ResultSet is
   * NULL, then a ConstraintViolationException is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the Calendar value.
   *
   * @return The Calendar object for the given column.
   */

  public static final Calendar getCalendar (ResultSet rst, String strCol) throws SQLException,
                                                                                 ConstraintViolationException
  {
    // The timestamp is checked for NULL before it reaches Calendar.setTime.
    Timestamp ts = rst.getTimestamp (strCol);
    if (rst.wasNull() == true)
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }

    // The Calendar uses the default time zone and locale; only its instant comes from the column.
    Calendar cal = Calendar.getInstance ();
    cal.setTime (ts);
    return (cal);
  }

  /**
   * Takes a Calendar object and sets the column to the result. If the Calendar parameter is null,
   * then the column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the Calendar value
   *              placed in.
   * @param value The Calendar value which should be placed inside the PreparedStatement.
   */

  public static final void setCalendar (PreparedStatement stmt, int pos,
                                        Calendar value) throws SQLException
  {
    if (value != null)
    {
      // Only the Calendar's instant in milliseconds is passed on; its time zone is not handed to
      // the driver.
      stmt.setTimestamp (pos, new java.sql.Timestamp (value.getTime ().getTime ()));
    }
    else
    {
      stmt.setNull (pos, Types.TIMESTAMP);
    }
  }

  /**
   * Gets the character value of the given column in the given ResultSet. If the value in the
   * ResultSet is NULL, then the 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the character value.
   * @param defaultIfNull
   *          The value to return if the value in the ResultSet is NULL.
   *
   * @return The character value in the column.
   */
  public static final char getChar (ResultSet rst, String strCol,
                                    char defaultIfNull) throws SQLException
  {
    try
    {
      return (getChar (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the character value of the given column in the given ResultSet. If the value in the
   * ResultSet is NULL, then a ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the character value.
   *
   * @return The character value in the column.
   */
  public static final char getChar (ResultSet rst, String strCol) throws SQLException,
                                                                         ConstraintViolationException
  {
    String str = rst.getString (strCol);
    // An empty string is treated like NULL, so the defaulted overload returns its default for ""
    // as well.
    if (rst.wasNull() == true || str.length() <= 0)
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
    else
    {
      // Only the first character is returned, and the rest of the string is ignored.
      return (str.charAt (0));
    }
  }

  /**
   * Sets a PreparedStatement column to the given character value. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the character string
   *              value placed in.
   * @param value The character value which should be placed inside the PreparedStatement.
   */

  public static final void setChar (PreparedStatement stmt, int pos,
                                    char value) throws SQLException
  {
    // The char is bound as a one-character string.
    setString (stmt, pos, String.valueOf (value));
  }

  /**
   * Sets a PreparedStatement column to the given character value. <p> This method is functionally
   * the same as set char.
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the character string
   *              value placed in.
   * @param value The character value which should be placed inside the PreparedStatement.
   */
  public static void setChar (PreparedStatement stmt, int pos,
                              Character value) throws SQLException
  {
    if (value != null)
    {
      setString (stmt, pos, value.toString());
    }
    else
    {
      // A null Character binds as CHAR NULL, while null strings elsewhere bind as VARCHAR NULL.
      stmt.setNull (pos, Types.CHAR);
    }
  }

  /**
   * Gets the CLOB data in the given column. If the value in the ResultSet is null, then the
   * 'defaultIfNull' is returned. <p>
   *
   * @param ctx          The BbDatabase which has knowledge about the underlying driver type.
   * @param rst          The ResultSet we are retrieving the data from.
   * @param strCol       The column containing the data.
   * @param defaultIfNull
   *          What to use in case of a 'null' result from DB.
   *
   * @return The String representing the text in the CLOB
   */

  public static final String getClob (BbDatabase ctx, ResultSet rst, String strCol,
                                      String defaultIfNull) throws SQLException
  {
    try
    {
      return (getClob (ctx, rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the CLOB data in the given column. If the value in the ResultSet is null, then a
   * ConstraintViolationException exception is thrown. <p>
   *
   * @param ctx    The BbDatabase which has knowledge about the underlying driver type.
   * @param rst    The ResultSet we are retrieving the data from.
   * @param strCol The column containing the data.
   *
   * @return The String representing the text in the CLOB
   */

  public static final String getClob (BbDatabase ctx, ResultSet rst,
                                      String strCol) throws SQLException,
                                                            ConstraintViolationException
  {
    // The driver descriptor decides the read path. LOB-capable drivers read through the Clob API;
    // the others return the column as a plain string.
    if (ctx.getDescriptor().supportsLob() == true)
    {
      //
      // The current driver supports BLOB/CLOB, so just grab the CLOB from here and
      // pull out the data.
      //

      Clob clob = rst.getClob (strCol);
      // Both checks are made because a driver may report NULL through wasNull, through a null
      // Clob, or both.
      if ((rst.wasNull() == true) || (clob == null))
      {
        throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                                strCol + "].");
      }

      // Clob positions start at 1. The length is cast to int, so the whole value is read into
      // memory as one String.
      return (clob.getSubString (1, (int) clob.length()));
    }
    else
    {
      //
      // The current driver does not support BLOB/CLOB, so just grab the string and
      // return as is.
      //

      String ret = rst.getString (strCol);
      if (rst.wasNull() == true)
      {
        throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                                strCol + "].");
      }
      else
      {
        return (ret);
      }
    }
  }

  /**
   * Sets the CLOB data in the given column to the given String data. <p>
   *
   * @param ctx   The BbDatabase which has knowledge about the underlying driver type.
   * @param stmt  The PreparedStatement in which to set the data.
   * @param pos   The column to set.
   * @param value The String data to place in the CLOB.
   */

  public static final void setClob (BbDatabase ctx, PreparedStatement stmt, int pos,
                                    String value) throws SQLException
  {
    //
    // It is important that this method not become a throw, unless
    // absolutely necessary. This occurs because so many implementations of the code
    // will simply throw a RuntimeException if CLOB did not set correctly.
    //
    // There is a distinct problem with this approach, people will routinely set words
    // greater than 4000 characters into a CLOB field. This is horribly broken approach,
    // but they will do it. So the simple solution is to simply allow this to run
    // and have a large number of support calls about their code breaking just because
    // they put data in a field they shouldn't. <sigh>
    //

    if (ctx.isOracle() == true)
    {
      if (value == null)
      {
        setString (stmt, pos, value);
      }
      else
      {
        OraclePreparedStatement oraStmt;

        try
        {
          // Oracle-specific binding needs the driver's own statement behind any wrapper, and a
          // statement of another type ends in a RuntimeException.
          oraStmt =
            (OraclePreparedStatement) ConnectionManager.getNativeStatement (stmt);
        }
        catch (ClassCastException e)
        {
          throw new RuntimeException ("Error: application is running on an " +
                                      "unsupported version of Oracle or with an " +
                                      "unsupported JDBC driver.");
        }

        // On Oracle an empty string is bound as an empty CLOB rather than through
        // setStringForClob, so the column holds an empty LOB. Null still binds as a VARCHAR NULL.
        if (value.length() == 0)
        {
          oraStmt.setCLOB (pos, oracle.sql.CLOB.getEmptyCLOB());
        }
        else
        {
          oraStmt.setStringForClob (pos, value);
        }
      }
    }
    else
    {
      setString (stmt, pos, value);
    }
  }

  /**
   * Sets the CLOB data in the given column to the given String data, using the national
   * character form on Oracle. <p>
   *
   * @param ctx   The BbDatabase which has knowledge about the underlying driver type.
   * @param stmt  The PreparedStatement in which to set the data.
   * @param pos   The column to set.
   * @param value The String data to place in the CLOB.
   */

  public static final void setNClob (BbDatabase ctx, PreparedStatement stmt, int pos,
                                     String value) throws SQLException
  {
    //
    // It is important that this method not become a throw, unless
    // absolutely necessary. This occurs because so many implementations of the code
    // will simply throw a RuntimeException if CLOB did not set correctly.
    //
    // There is a distinct problem with this approach, people will routinely set words
    // greater than 4000 characters into a CLOB field. This is horribly broken approach,
    // but they will do it. So the simple solution is to simply allow this to run
    // and have a large number of support calls about their code breaking just because
    // they put data in a field they shouldn't. <sigh>
    //

    if (ctx.isOracle() == true)
    {
      if (value == null)
      {
        setString (stmt, pos, value);
      }
      else
      {
        OraclePreparedStatement oraStmt;

        try
        {
          oraStmt =
            (OraclePreparedStatement) ConnectionManager.getNativeStatement (stmt);
        }
        catch (ClassCastException e)
        {
          throw new RuntimeException ("Error: application is running on an " +
                                      "unsupported version of Oracle or with an " +
                                      "unsupported JDBC driver.");
        }

        // The national character form is set on the position before the value is bound, so it
        // applies to this bind.
        oraStmt.setFormOfUse (pos, OraclePreparedStatement.FORM_NCHAR);

        if (value.length() == 0)
        {
          oraStmt.setCLOB (pos, oracle.sql.CLOB.getEmptyCLOB());
        }
        else
        {
          oraStmt.setStringForClob (pos, value);
        }
      }
    }
    else
    {
      setString (stmt, pos, value);
    }
  }

  /**
   * Gets the BLOB data in the given column. If the value in the ResultSet is null, then a
   * ConstraintViolationException exception is thrown. <p>
   *
   * @param ctx    The BbDatabase which has knowledge about the underlying driver type.
   * @param rst    The ResultSet we are retrieving the data from.
   * @param strCol The column containing the data.
   *
   * @return The bytes in the BLOB
   *
   * @throws ConstraintViolationException
   */

  public static final byte[] getBlob (BbDatabase ctx, ResultSet rst,
                                      String strCol) throws SQLException,
                                                            ConstraintViolationException
  {
    if (ctx.getDescriptor().supportsLob() == true)
    {
      //
      // The current driver supports BLOB/CLOB, so just grab the BLOB from here and
      // pull out the data.
      //

      Blob blob = rst.getBlob (strCol);
      if ((rst.wasNull() == true) || (blob == null))
      {
        throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                                strCol + "].");
      }

      // The Blob is read whole into a byte array starting at position 1, with its length cast to
      // int.
      return (blob.getBytes (1, (int) blob.length()));
    }
    else
    {
      //
      // The current driver does not support BLOB/CLOB, so just grab the bytes and
      // return as is.
      //

      byte[] ret = rst.getBytes (strCol);
      if (rst.wasNull() == true)
      {
        throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                                strCol + "].");
      }
      else
      {
        return (ret);
      }
    }
  }

  /**
   * Gets the BLOB data in the given column. If the value in the ResultSet is null, then the
   * 'defaultIfNull' is returned. <p>
   *
   * @param ctx          The BbDatabase which has knowledge about the underlying driver type.
   * @param rst          The ResultSet we are retrieving the data from.
   * @param strCol       The column containing the data.
   * @param defaultIfNull
   *          What to use in case of a 'null' result from DB.
   *
   * @return The bytes in the BLOB
   */
  public static final byte[] getBlob (BbDatabase ctx, ResultSet rst, String strCol,
                                      byte[] defaultIfNull) throws SQLException
  {
    try
    {
      return (getBlob (ctx, rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Sets the BLOB data in the given column to the given byte data. <p>
   *
   * @param ctx   The BbDatabase which has knowledge about the underlying driver type.
   * @param stmt  The PreparedStatement in which to set the data.
   * @param pos   The column to set.
   * @param value The byte data to place in the BLOB.
   */

  public static final void setBlob (BbDatabase ctx, PreparedStatement stmt, int pos,
                                    byte[] value) throws SQLException
  {
    //
    // It is important that this method not become a throw, unless
    // absolutely necessary. This occurs because so many implementations of the code
    // will simply throw a RuntimeException if CLOB did not set correctly.
    //
    // There is a distinct problem with this approach, people will routinely set words
    // greater than 4000 characters into a CLOB field. This is horribly broken approach,
    // but they will do it. So the simple solution is to simply allow this to run
    // and have a large number of support calls about their code breaking just because
    // they put data in a field they shouldn't. <sigh>
    //

    if (ctx.isOracle() == true)
    {
      if (value == null)
      {
        setBytes (stmt, pos, value);
      }
      else
      {
        OraclePreparedStatement oraStmt;

        try
        {
          oraStmt =
            (OraclePreparedStatement) ConnectionManager.getNativeStatement (stmt);
        }
        catch (ClassCastException e)
        {
          throw new RuntimeException ("Error: application is running on an " +
                                      "unsupported version of Oracle or with an " +
                                      "unsupported JDBC driver.");
        }

        // On Oracle a zero-length array is bound as an empty BLOB. Null binds as a VARBINARY NULL
        // through setBytes.
        if (value.length == 0)
        {
          oraStmt.setBLOB (pos, oracle.sql.BLOB.getEmptyBLOB());
        }
        else
        {
          oraStmt.setBytesForBlob (pos, value);
        }
      }
    }
    else
    {
      setBytes (stmt, pos, value);
    }
  }

  public static void setBlob (ResultSet rst, int pos, byte[] value) throws SQLException
  {
    // A null value writes zero bytes into the locator, so the column ends up empty rather than
    // NULL.
    if (value == null) value = new byte[0];

    try
    {
      // This writes through the LOB locator already in the current row, so the row must have been
      // selected with a BLOB value in that column. The value is cast to the Oracle BLOB type, and
      // any failure, including that cast, is rethrown as SQLException with only the message kept.
      BLOB myBlob = (BLOB) rst.getBlob (pos);
      OutputStream myStream = myBlob.getBinaryOutputStream();
      myStream.write (value);
      myStream.flush();
      myStream.close();
    }
    catch (Exception e)
    {
      throw new SQLException (e.getMessage());
    }
  }

  public static void setBlob (ResultSet rst, int pos, InputStream value) throws SQLException
  {
    try
    {
      BLOB myBlob = (BLOB) rst.getBlob (pos);
      OutputStream myStream = myBlob.getBinaryOutputStream();

      byte[] byteBuf = new byte[1024];
      int length;
      // The source stream is copied in chunks of up to 1024 bytes until end of stream. The source
      // is not closed here; the caller keeps ownership of it.
      while ((length = value.read (byteBuf)) != -1)
      {
        myStream.write (byteBuf, 0, length);
      }
      myStream.flush();
      myStream.close();
    }
    catch (Exception e)
    {
      throw new SQLException (e.getMessage());
    }
  }

  /**
   * Sets a PreparedStatement column to the given byte array value. If the given byte array value
   * is null, then the column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the byte array
   *              value placed in.
   * @param value The byte array value which should be placed inside the PreparedStatement.
   *
   * @see PreparedStatement#setBytes
   */
  public static final void setBytes (PreparedStatement stmt, int pos,
                                     byte[] value) throws SQLException
  {
    if (value != null)
    {
      stmt.setBytes (pos, value);
    }
    else
    {
      stmt.setNull (pos, Types.VARBINARY);
    }
  }

  public static void setClob (ResultSet rst, int pos, String value) throws SQLException
  {
    // As with setBlob, a null value is written as an empty CLOB, not as NULL.
    if (value == null) value = "";

    try
    {
      CLOB myClob = (CLOB) rst.getClob (pos);
      Writer writer = myClob.getCharacterOutputStream();
      writer.write (value);
      writer.flush();
      writer.close();
    }
    catch (Exception e)
    {
      throw new SQLException (e.getMessage());
    }
  }

  public static void setClob (ResultSet rst, int pos, InputStream value) throws SQLException
  {
    try
    {
      CLOB myClob = (CLOB) rst.getClob (pos);
      Writer writer = myClob.getCharacterOutputStream();

      char[] charBuf = new char[1024];
      // The reader decodes the input bytes with the platform default charset, so the stored text
      // depends on that setting.
      InputStreamReader isr = new InputStreamReader (value);
      int length;
      while ((length = isr.read (charBuf)) != -1)
      {
        writer.write (charBuf, 0, length);
      }
      writer.flush();
      writer.close();
    }
    catch (Exception e)
    {
      throw new SQLException (e.getMessage());
    }
  }


  /**
   * Gets the double value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then the 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the double value.
   * @param defaultIfNull
   *          The value to return if the value in the ResultSet is NULL.
   *
   * @return The double value in the column.
   */
  public static double getDouble (ResultSet rst, String strCol,
                                  double defaultIfNull) throws SQLException
  {
    try
    {
      return (getDouble (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the double value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then a ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the double value.
   *
   * @return The double value in the column.
   */

  public static double getDouble (ResultSet rst, String strCol) throws SQLException,
                                                                       ConstraintViolationException
  {
    double num = rst.getDouble (strCol);

    if (rst.wasNull() == false)
    {
      return (num);
    }
    else
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
  }

  /**
   * Sets a PreparedStatement column to the given double value. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the double value placed
   *              in.
   * @param value The double value which should be placed inside the PreparedStatement.
   */
  public static void setDouble (PreparedStatement stmt, int pos, double value) throws SQLException
  {
    stmt.setDouble (pos, value);
  }

  /**
   * Sets a PreparedStatement column to the given double value. If the given double is null, then
   * the column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the double value placed
   *              in.
   * @param value The double value which should be placed inside the PreparedStatement.
   */
  public static void setDouble (PreparedStatement stmt, int pos,
                                Double value) throws SQLException
  {
    if (value != null)
    {
      stmt.setDouble (pos, value.doubleValue());
    }
    else
    {
      stmt.setNull (pos, Types.DOUBLE);
    }
  }

  /**
   * Gets the float value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then the 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the float value.
   * @param defaultIfNull
   *          The value to return if the value in the ResultSet is NULL.
   *
   * @return The float value in the column.
   */
  public static float getFloat (ResultSet rst, String strCol,
                                float defaultIfNull) throws SQLException
  {
    try
    {
      return (getFloat (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the float value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then a ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the float value.
   *
   * @return The float value in the column.
   */

  public static float getFloat (ResultSet rst, String strCol) throws SQLException,
                                                                     ConstraintViolationException
  {
    float num = rst.getFloat (strCol);

    if (rst.wasNull() == false)
    {
      return (num);
    }
    else
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
  }

  /**
   * Sets a PreparedStatement column to the given float value. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the float value placed
   *              in.
   * @param value The float value which should be placed inside the PreparedStatement.
   */
  public static void setFloat (PreparedStatement stmt, int pos, float value) throws SQLException
  {
    stmt.setFloat (pos, value);
  }

  /**
   * Sets a PreparedStatement column to the given float value. If the given float is null, then the
   * column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the float value placed
   *              in.
   * @param value The float value which should be placed inside the PreparedStatement.
   */
  public static void setFloat (PreparedStatement stmt, int pos, Float value) throws SQLException
  {
    if (value != null)
    {
      stmt.setFloat (pos, value.floatValue());
    }
    else
    {
      stmt.setNull (pos, Types.FLOAT);
    }
  }

  /**
   * Gets the integer value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the integer value.
   * @param defaultIfNull
   *          The value to return if the value in the ResultSet is NULL.
   *
   * @return The integer value in the column.
   */

  public static int getInteger (ResultSet rst, String strCol,
                                int defaultIfNull) throws SQLException
  {
    try
    {
      return (getInteger (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the integer value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then a ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the integer value.
   *
   * @return The integer value in the column.
   */

  public static int getInteger (ResultSet rst, String strCol) throws SQLException,
                                                                     ConstraintViolationException
  {
    int num = rst.getInt (strCol);

    if (rst.wasNull() == false)
    {
      return (num);
    }
    else
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
  }

  /**
   * Sets a PreparedStatement column to the given integer value. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the integer value placed
   *              in.
   * @param value The integer value which should be placed inside the PreparedStatement.
   */
  public static void setInteger (PreparedStatement stmt, int pos, int value) throws SQLException
  {
    stmt.setInt (pos, value);
  }

  /**
   * Sets a PreparedStatement column to the given integer value. If the given integer is null, then
   * the column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the integer value placed
   *              in.
   * @param value The integer value which should be placed inside the PreparedStatement.
   */
  public static void setInteger (PreparedStatement stmt, int pos,
                                 Integer value) throws SQLException
  {
    if (value != null)
    {
      stmt.setInt (pos, value.intValue());
    }
    else
    {
      stmt.setNull (pos, Types.INTEGER);
    }
  }

  /**
   * Gets the long value of the given column in the given ResultSet. If the value in the ResultSet is
   * NULL, then 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the long value.
   * @param defaultIfNull
   *          The value to return if the value in the ResultSet is NULL.
   *
   * @return The long value in the column.
   */
  public static long getLong (ResultSet rst, String strCol,
                              long defaultIfNull) throws SQLException
  {
    try
    {
      return (getLong (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the long value of the given column in the given ResultSet. If the value in the ResultSet is
   * NULL, then a ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the long value.
   *
   * @return The long value in the column.
   */
  public static long getLong (ResultSet rst, String strCol) throws SQLException,
                                                                   ConstraintViolationException
  {
    long num = rst.getLong (strCol);

    if (rst.wasNull() == false)
    {
      return (num);
    }
    else
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
  }

  /**
   * Sets a PreparedStatement column to the given long value. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the long value placed
   *              in.
   * @param value The long value which should be placed inside the PreparedStatement.
   */
  public static void setLong (PreparedStatement stmt, int pos, long value) throws SQLException
  {
    stmt.setLong (pos, value);
  }

  /**
   * Sets a PreparedStatement column to the given long value. If the given long is null, then the
   * column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the long value placed
   *              in.
   * @param value The long value which should be placed inside the PreparedStatement.
   */
  public static void setLong (PreparedStatement stmt, int pos,
                              Long value) throws SQLException
  {
    if (value != null)
    {
      stmt.setLong (pos, value.longValue());
    }
    else
    {
      stmt.setNull (pos, Types.INTEGER);
    }
  }

  /**
   * Gets the object value of the given column in the given ResultSet. If the deserialized object
   * is null, then 'defIfNull' object is returned. <p> This method is used to bypass JDBC national
   * character translation. (SET CHAR SET) Through serialization, data is stored as a
   * byte-array, and translations applied to this array are benign. <p>
   *
   * @param rst       The ResultSet we are retrieving the value from.
   * @param strCol    The column in the ResultSet containing the object "String".
   * @param defIfNull
   *          The value to return if the deserialized object is null.
   *
   * @return A clone of the Object in the ResultSet column
   *
   * @throws SQLException
   * @throws ObjectSerializationException
   * @see setObject
   */
  public static Object getObject (ResultSet rst, String strCol,
                                  Object defIfNull) throws SQLException,
                                                           ObjectSerializationException
  {
    // defIfNull is returned whenever the deserialized object is null, including when a null was
    // serialized on purpose.
    Object obj = getObject (rst, strCol, false);
    if (obj == null) obj = defIfNull;
    return (obj);
  }

  /**
   * Gets the object value of the given column in the given ResultSet. <p> This method is used to
   * bypass JDBC national character translation. (SET CHAR SET) Through serialization, data is
   * stored as a byte-array, and translations applied to this array are benign. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the object "String".
   *
   * @return A clone of the Object in the ResultSet column.
   *
   * @see setObject
   */
  public static Object getObject (ResultSet rst, String strCol) throws SQLException,
                                                                       ObjectSerializationException
  {
    return (getObject (rst, strCol, false));
  }

  /**
   * Gets the object value of the given column in the given ResultSet, optionally reading it
   * through a GZIP stream. <p> This method is used to bypass JDBC national
   * character translation. (SET CHAR SET) Through serialization, data is stored as a
   * byte-array, and translations applied to this array are benign. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the object "String".
   * @param useGzipStream
   *          Whether the stored bytes are GZIP compressed.
   *
   * @return A clone of the Object in the ResultSet column
   *
   * @see setObject
   */
  public static Object getObject (ResultSet rst, String strCol,
                                  boolean useGzipStream) throws SQLException,
                                                                ObjectSerializationException
  {
    Object theObject = null;
    try
    {
      InputStream istream = rst.getBinaryStream (strCol);
      ObjectInputStream objIstream;
      // useGzipStream must match the flag used when the value was stored. Plain bytes cannot be
      // read through GZIPInputStream, and gzipped bytes are not a valid object stream.
      if (useGzipStream == true)
      {
        GZIPInputStream gzIstream = new GZIPInputStream (istream);
        BufferedInputStream bufIstream = new BufferedInputStream (gzIstream);
        // The ObjectInputStream constructor reads the stream header at once. A column that was not
        // written by setObject, or was written with the other gzip setting, fails here or in
        // readObject and surfaces as ObjectSerializationException.
        objIstream = new ObjectInputStream (bufIstream);
      }
      else
      {
        BufferedInputStream bufIstream = new BufferedInputStream (istream);
        objIstream = new ObjectInputStream (bufIstream);
      }

      theObject = objIstream.readObject();
    }
    catch (OptionalDataException e) //extends IOException
    {
      throw new ObjectSerializationException ("SERIALIZABLE ENGINE: Non-optional data seems to be optional ?!?!?.");
    }
    catch (ClassNotFoundException e)
    {
      throw new ObjectSerializationException ("SERIALIZABLE ENGINE: Class to be instantiated cannot be found.");
    }
    catch (StreamCorruptedException e) //extends IOException
    {
      throw new ObjectSerializationException ("SERIALIZABLE ENGINE: The object version or magic number are incorrect.");
    }
    catch (IOException e)
    {
      throw new ObjectSerializationException ("SERIALIZABLE ENGINE: IO exception occurred.");
    }

    return (theObject);
  }

  /**
   * Sets a PreparedStatement column to the serialized form of the given object value. <p> This
   * method is used to bypass JDBC national character translation. (SET CHAR SET) Through
   * serialization, data is stored as a byte-array, and translations applied to this array
   * are benign. <p>
   *
   * @param psStmt the PreparedStatement in which the value is placed.
   * @param pos    The column inside the PreparedStatement which should have the object value
   *               placed in.
   * @param value  The object which should be placed inside the PreparedStatement.
   *
   * @throws SQLException
   * @throws ObjectSerializationException
   * @see getObject
   */
  public static void setObject (PreparedStatement psStmt, int pos,
                                Object value) throws SQLException,
                                                     ObjectSerializationException
  {
    setObject (psStmt, pos, value, false);
  }

  /**
   * Sets a PreparedStatement column to the serialized form of the given object value, optionally
   * GZIP compressed. <p> This method is used to bypass JDBC national character
   * translation. (SET CHAR SET) Through serialization, data is stored as a byte-array,
   * and translations applied to this array are benign. <p>
   *
   * @param psStmt the PreparedStatement in which the value is placed.
   * @param pos    The column inside the PreparedStatement which should have the object value
   *               placed in.
   * @param value  The object which should be placed inside the PreparedStatement.
   * @param useGzipStream
   *          Whether to GZIP compress the serialized bytes.
   *
   * @throws SQLException
   * @throws ObjectSerializationException
   * @see getObject
   */
  public static void setObject (PreparedStatement psStmt, int pos,
                                Object value, boolean useGzipStream) throws SQLException
  {
    // The stream variables are declared here because only one of the two branches below creates
    // the GZIP stream.
    ByteArrayOutputStream bytOstream;
    ObjectOutputStream objOstream;
    GZIPOutputStream gzOstream;
    byte bytBytes[];

    try
    {
      bytOstream = new ByteArrayOutputStream();
      if (useGzipStream == true)
      {
        gzOstream = new GZIPOutputStream (bytOstream);
        objOstream = new ObjectOutputStream (gzOstream);
      }
      else
      {
        objOstream = new ObjectOutputStream (bytOstream);
      }
      objOstream.writeObject (value);
      objOstream.flush();
      // The object stream must be closed before toByteArray. Closing it also finishes the GZIP
      // stream and writes its trailer; without that, the gzipped bytes would be cut short and
      // unreadable by getObject.
      objOstream.close();
      bytBytes = bytOstream.toByteArray();

      ByteArrayInputStream bytIstream = new ByteArrayInputStream (bytBytes);
      BufferedInputStream bufIstream = new BufferedInputStream (bytIstream);

      // available() on a buffered stream over a byte array that has not been read yet equals the
      // whole array length. The full serialized size is therefore passed as the stream length.
      psStmt.setBinaryStream (pos, bufIstream, bufIstream.available());
    }
    catch (IOException e)
    {
      throw new ObjectSerializationException ("IOException occurrred " + e.toString());
    }
  }

  /**
   * Gets the String value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then the 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the String value.
   * @param defaultIfNull
   *          The value to return if the value in the ResultSet is NULL.
   *
   * @return The String value in the column.
   */

  public static final String getString (ResultSet rst, String strCol,
                                        String defaultIfNull) throws SQLException
  {
    try
    {
      return (getString (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }


  public static void dumpBytes (byte[] listing)
  {
    // Null input prints nothing. Otherwise each byte is printed as a signed decimal, such as -1,
    // followed by ": ".
    if (listing == null) return;

    System.out.println();
    for (int cnt = 0; cnt < listing.length; cnt++)
    {
      System.out.print (listing[cnt] + ": ");
    }
    System.out.println();
  }

  /**
   * Gets the String value of the given column in the given ResultSet. If the value in the ResultSet
   * is NULL, then a ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the String value.
   *
   * @return The String value in the column.
   */

  public static final String getString (ResultSet rst, String strCol) throws SQLException,
                                                                             ConstraintViolationException
  {
    String str = rst.getString (strCol);

    if (rst.wasNull() == false)
    {
      return (str);
    }
    else
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
  }

  /**
   * Sets a PreparedStatement column to the given String value. If the given String value is null,
   * then the column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the String value placed
   *              in.
   * @param value The String value which should be placed inside the PreparedStatement.
   */

  public static final void setString (PreparedStatement stmt, int pos,
                                      String value) throws SQLException
  {
    if (value != null)
    {
      stmt.setString (pos, value);
    }
    else
    {
      stmt.setNull (pos, Types.VARCHAR);
    }
  }

  /**
   * Sets a PreparedStatement column to the given String value. If the given String value is null,
   * then the column is set to NULL. <p>On Oracle, the national string form is requested.
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the String value placed
   *              in.
   * @param value The String value which should be placed inside the PreparedStatement.
   * @param bIsOracle
   *          Identifies if the DB is Oracle
   */
  public static final void setNString (PreparedStatement stmt, int pos, String value,
                                       boolean bIsOracle) throws SQLException
  {

    // The national form is requested before the value is bound. If the native statement is not
    // Oracle's, only a debug log is written and the plain string is still bound.
    if (bIsOracle)
    {
      try
      {
        ((OraclePreparedStatement) ConnectionManager.getNativeStatement (stmt)).
          setFormOfUse (pos, OraclePreparedStatement.FORM_NCHAR);
      }
      catch (ClassCastException exc)
      {
        // the statement is set without the national form; the failure is logged at debug level
        LogServiceFactory.getInstance ().logDebug ("setNString",exc );
      }
    }

    if (value != null)
    {
      stmt.setString (pos, value);
    }
    else
    {
      stmt.setNull (pos, Types.VARCHAR);
    }
  }

  /**
   * Gets the Timestamp value of the given column in the given ResultSet. If the value in the
   * ResultSet is NULL, then the 'defaultIfNull' is returned. <p>
   *
   * @param rst          The ResultSet we are retrieving the value from.
   * @param strCol       The column in the ResultSet containing the Timestamp value.
   * @param defaultIfNull
   *          The value to return if the value in the ResultSet is NULL.
   *
   * @return The Timestamp value in the column.
   */
  public static final Timestamp getTimestamp (ResultSet rst, String strCol,
                                              Timestamp defaultIfNull) throws SQLException
  {
    try
    {
      return (getTimestamp (rst, strCol));
    }
    catch (ConstraintViolationException e)
    {
      return (defaultIfNull);
    }
  }

  /**
   * Gets the Timestamp value of the given column in the given ResultSet. If the value in the
   * ResultSet is NULL, then a ConstraintViolationException exception is thrown. <p>
   *
   * @param rst    The ResultSet we are retrieving the value from.
   * @param strCol The column in the ResultSet containing the Timestamp value.
   *
   * @return The Timestamp value in the column.
   */

  public static final Timestamp getTimestamp (ResultSet rst, String strCol) throws SQLException,
                                                                                   ConstraintViolationException
  {
    Timestamp ts = rst.getTimestamp (strCol);

    if (rst.wasNull() == false)
    {
      return (ts);
    }
    else
    {
      throw new ConstraintViolationException ("NULL value not allowed in column [" +
                                              strCol + "].");
    }
  }

  /**
   * Sets a PreparedStatement column to the given Timestamp value. If the given Timestamp value is
   * null, then the column is set to NULL. <p>
   *
   * @param stmt  The PreparedStatement which should have its column set.
   * @param pos   The column inside the PreparedStatement which should have the Timestamp value
   *              placed in.
   * @param value The Timestamp value which should be placed inside the PreparedStatement.
   */
  public static final void setTimestamp (PreparedStatement stmt, int pos,
                                         Timestamp value) throws SQLException
  {
    if (value != null)
    {
      stmt.setTimestamp (pos, value);
    }
    else
    {
      stmt.setNull (pos, Types.TIMESTAMP);
    }
  }

  /**
   * Converts the given boolean value to a database boolean value. This is used to convert
   * true/false vlues into databases features which use actual 0/1 for bit values. <p> NOTE: after
   * converted, the value should still not be intermixed with other algorithms. b2d does not
   * understand 'y', 'yes', 'true', etc.<p>
   *
   * @param bVal The value to convert.
   *
   * @return '1' if true, '0' otherwise.
   */

  public static final String booleanToBinary (boolean bVal)
  {
    if (bVal) return ("1");
    return ("0");
  }

  /**
   * Converts the given binary number value to a boolean. This is used to convert database bit types
   * back into boolean versions. <p> NOTE: after converted, the value should still not be
   * intermixed with other algorithms.<p>
   *
   * @param val The value to convert.
   *
   * @return Return true if the val is "1", false otherwise.
   */

  public static final boolean binaryToBoolean (String val)
  {
    // Only the exact string "1" is true; "true", " 1" and null are false.
    if (val != null && val.equals ("1")) return (true);
    return (false);
  }

  /**
   * Converts the given boolean value to a Y or N value. This is used to convert true and false
   * values into Y and N values. <p> NOTE: after converted, the value should still not be
   * intermixed with DbUtil::booleanToBinary.<p>
   *
   * @param bVal The value to convert.
   *
   * @return 'Y' if the boolean value is true. 'N' otherwise.
   */

  public static final String booleanToYN (boolean bVal)
  {
    if (bVal) return ("Y");
    return ("N");
  }

  /**
   * Sets the boolean in its Y/N form.
   */

  public static final void setBoolean (PreparedStatement stmt, int pos, boolean value) throws SQLException
  {
    setString (stmt, pos, booleanToYN (value));
  }

  /**
   * Reads the Id of the given data type from a key column of the default database; null when the
   * column is NULL.
   */

  public static final Id getId (ResultSet rst, String strCol, DataType dataType) throws SQLException
  {
    return Bb5Util.unmarshallId (rst, strCol, dataType, DatabaseContainer.getDefaultInstance ());
  }

  /**
   * Converts the given Y or N value to a boolean value. This is used to convert Y and N
   * values into true and false values. <p> NOTE: the value should not be
   * intermixed with DbUtil::binaryToBoolean.<p>
   *
   * @param val The value to convert.
   *
   * @return Return true is the val is (in whatever case) 'Y'.
   */

  public static boolean ynToBoolean (String val)
  {
    // Only "Y" or "y" is true; "yes" and null are false.
    if (val != null && val.equalsIgnoreCase ("Y")) return (true);
    return (false);
  }

  /**
   * Converts the given 'java.util.Date' date object into a 'java.util.Calendar' object. If the
   * 'dt' parameter is null, then the resulting 'Calendar' object is null. <p>
   *
   * @param dt The date object to convert.
   *
   * @return The converted Calendar date.
   */
  public static final Calendar dateToCalendar (Date dt)
  {
    if (dt != null)
    {
      Calendar cal = Calendar.getInstance();
      cal.setTime (dt);
      return (cal);
    }

    // A null date maps to a null Calendar, never to the current time.
    return (null);
  }

  /**
   * Converts the given 'java.util.Calendar' object into a java.lang.String. The format of the date
   * string is 'yyyy-MM-dd HH:mm:ss', as obtained from DbUtil::BB_INTERNAL_DATETIME_FORMAT. If the
   * 'cal' parameter is null, then the resulting 'String' object is null. <p>
   *
   * @param cal The calendar to convert.
   *
   * @return The converted string
   */
  public static final String calendarToString (Calendar cal)
  {
    if (cal != null)
    {
      // Formats with the shared pattern, for example "2001-02-03 04:05:06" for that instant in the
      // default time zone.
      synchronized (_sdf)
      {
        return (_sdf.format (cal.getTime()));
      }
    }

    return (null);
  }

  /**
   * Converts the given string date back into its Calendar representation. The string must be of the
   * format as given in DbUtil::BB_INTERNAL_DATETIME_FORMAT. <p>
   *
   * @param strCal The strCal to convert.
   *
   * @return The converted calendar, or null if the string cannot be parsed.
   */
  public static final Calendar stringToCalendar (String strCal)
  {
    try
    {
      Calendar cal = Calendar.getInstance();
      // A null or non-matching string makes parse throw. The exception is swallowed, so the caller
      // receives null.
      Date date;
      synchronized (_sdf)
      {
        date = _sdf.parse (strCal);
      }
      cal.setTime (date);
      return (cal);
    }
    catch (Exception e)
    {
    }

    return (null);
  }

  /**
   * Returns a SQL column list with all of the given column names suitable for inclusion into a SQL
   * statement. This also prefixes all entries with the given table alias. The alias is converted to
   * <alias>__<column-name>. <p> This does not put each column name on a new line. <p>
   *
   * @param columns
   *          The names of the columns to use in the SQL statement.
   * @param tableAlias
   *          The table alias to prepend to each column.
   *
   * @return The SQL list.
   */
  public static final String generateSQLColumnList (String[] columns, String tableAlias)
  {
    // The result starts with a space so it can be appended straight after SELECT. For columns
    // {"id","name"} and alias "u" it gives " u.id u__id, u.name u__name". Without an alias it
    // gives " id, name". An empty array gives just " ".
    StringBuffer sbSQL = new StringBuffer (" ");
    for (int i = 0; i < columns.length; i++)
    {
      if (i != 0) sbSQL.append (", ");

      //
      // Prepend table alias when given, such as 'apd.'
      //

      if (tableAlias != null && tableAlias.length() > 0)
      {
        sbSQL.append (tableAlias);
        sbSQL.append (".");
        sbSQL.append (columns[i]);
        sbSQL.append (" ");
        sbSQL.append (tableAlias);
        sbSQL.append ("__");
      }

      //
      // Add column name
      //

      sbSQL.append (columns[i]);
    }

    return (sbSQL.toString());
  }

  /**
   * Returns true if the given column is defined within the given result set. <p>
   *
   * @param rst     The ResultSet to query
   * @param colName The requested column.
   *
   * @return True if the column is within the resultset, false otherwise.
   *
   * @throws SQLException
   */

  public static boolean isColumnDefined (ResultSet rst, String colName) throws SQLException
  {
    ResultSetMetaData rsmd = rst.getMetaData();
    boolean bval = false;
    // ResultSetMetaData columns are numbered from 1 to getColumnCount inclusive.
    for (int i = 1; i <= rsmd.getColumnCount(); i++)
    {
      // Names are matched ignoring case. The loop continues after a match, so every column's
      // metadata is read.
      bval = bval || rsmd.getColumnName (i).equalsIgnoreCase (colName);
    }

    return (bval);
  }

  /**
   * You can use this code to find the number of days from a given date dynamically based on the
   * value in the data base. This value can also be a negative number if the value is in the past.
   * <p>
   *
   * @param date
   *          The date to calculate the difference from
   *
   * @return offset for number of days,
   */

  public static long getDaysOffset (Date date)
  {
    // A null date yields an offset of 0, the same as a date within a day of now.
    long numDaysOffset = 0;

    if (date != null)
    {
      Date sysDate = new Date();
      // Integer division truncates toward zero, so partial days are dropped in both directions. 36
      // hours ahead gives 1, 36 hours behind gives -1, and 23 hours either way gives 0.
      numDaysOffset = (date.getTime() - sysDate.getTime()) / (1000 * 60 * 60 * 24);
    }
    return (numDaysOffset);
  }

  /**
   * Extracts a ResultSet from a database cursor. The returned result set can be read just like a
   * regular ResultSet. This method is database specific. <p> This is considered a system method,
   * and it should only be used if bulk operations are requried. Otherwise just use the standard
   * PersistenceManager with it's related Loaders.<p>
   *
   * @param stmt The CallableStatement which contains the cursor.
   * @param pos  The colum in the CallableStatement which has the cursor.
   *
   * @return The ResultSet representing the data within the cursor.
   *
   * @throws SQLException
   */

  public static ResultSet cursorToResultSet (CallableStatement stmt, int pos) throws SQLException
  {
    // The cursor must be fetched from the driver's own statement; the object at pos is cast to
    // ResultSet directly.
    return ((ResultSet) ConnectionManager.getNativeStatement (stmt).getObject (pos));
  }


  /**
   * Binds a list of parameters to a prepared statement.
   *
   * @param stmt
   *          The statement to bind the values to.
   * @param values
   *          The values to bind to the prepared statement. The positions are implied by the
   *          position within the list.
   *
   * @throws SQLException
   */

  public static void bindParameters (PreparedStatement stmt, List<Object> values) throws
                                                                                  SQLException
  {
    //
    // Note that the parameters are bound starting at position 1
    //

    int i = 1;
    // Parameters bind from position 1 in list order, so the list must follow the placeholder order
    // exactly.
    for (Object o : values)
    {
      if (o instanceof Id)
      {
        Bb5Util.setId (stmt, i, (Id) o);
      }
      else if (o instanceof java.util.Date)
      {
        setTimestamp (stmt, i, new Timestamp (((Date) o).getTime()));
      }
      else if (o instanceof Calendar)
      {
        setCalendar (stmt, i, (Calendar) o);
      }
      else
      {
        // Any other value, including null, goes to the driver's setObject as is.
        stmt.setObject (i, o);
      }
      i++;
    }
  }

  // ----------------------------------------------------------------------------
  // compareVersions
  // ----------------------------------------------------------------------------

  /**
   * compare the versions to see which is newer.
   *
   * @param version1
   *          the first version to compare
   * @param version2
   *          the second version to compare
   *
   * @return '-1' if version1 < version2, '0' if they're equal, and '1' if version1 > version2
   */

  public static int compareVersions (String version1, String version2)
  {
    // check quickly
    if (null == version1 && null == version2) return (0);
    // A null version always ranks below a non-null one, and two nulls are equal.
    if (null == version1) return (-1);
    if (null == version2) return (1);

    // StringTokenizer skips empty tokens, so "1..2" is read as "1.2", and a leading or trailing
    // dot adds nothing.
    StringTokenizer st1 = new StringTokenizer (version1, ".");
    StringTokenizer st2 = new StringTokenizer (version2, ".");
    while (st1.hasMoreTokens())
    {
      int num1 = 0;
      try
      {
        num1 = Integer.parseInt (st1.nextToken());
      }
      catch (NumberFormatException e)
      {
        // A token that is not an integer counts as -1. That ranks it below a missing token, which
        // counts as 0, so "1.a" compared with "1" gives -1.
        num1 = -1;
      }
      int num2 = 0;
      if (st2.hasMoreTokens())
      {
        try
        {
          num2 = Integer.parseInt (st2.nextToken());
        }
        catch (NumberFormatException e)
        {
          num2 = -1;
        }
      }
      if (num1 > num2) return (1);
      if (num1 < num2) return (-1);
    }
    // This runs only when version1 ran out of tokens while every compared pair was equal. The call
    // swaps the arguments and negates the result, so the longer string decides. For "1.2" against
    // "1.2.3", the swapped call compares 3 with 0 and returns 1, and the negation gives -1. For
    // "1.2" against "1.2.0", both sides compare 0 with 0 and the result is 0.
    if (st2.hasMoreTokens()) return (-compareVersions (version2, version1));
    return (0);
  }

  // ----------------------------------------------------------------------------
  // isMSSQLVersionSatisfied
  // ----------------------------------------------------------------------------

  /**
   * isMSSQLVersionSatisfied.
   *
   * @param con                   A connection to the database. Be sure the connection is valid
   *                              and can support queries.
   * @param requiredMSSqlVersion  The minimum required SQL Server version.
   * @return True if the server version is at least the required version.
   *
   * @throws SQLException
   */

  public static boolean isMSSQLVersionSatisfied (Connection con, String requiredMSSqlVersion) throws
                                                                                              SQLException
  {
    String mssqlVersion = retrieveSQLVersion (con);

    // 0 == comparison, 1 > comparison
    if (0 <= compareVersions (mssqlVersion, requiredMSSqlVersion)) return true;

    return (false);
  }

  // ----------------------------------------------------------------------------
  // retrieveSQLVersion
  // ----------------------------------------------------------------------------

  /**
   * retrieveSQLVersion. The value is cached after the first successful lookup.
   *
   * @param con A connection to the database.
   * @return The SQL Server product version.
   *
   * @throws SQLException
   */

  public static String retrieveSQLVersion (Connection con) throws SQLException
  {
    // Routine should be called only with a valid connection
    if (_mssqlVersion != null) return _mssqlVersion;

    String sql = " SELECT SERVERPROPERTY('productversion') ";

    Statement stmt = null;
    ResultSet results = null;
    try
    {
      stmt = con.createStatement();
      results = stmt.executeQuery (sql);

      if (null != results)
      {
        // If the query returns no row, nothing is cached and null is returned, so the next call
        // queries again.
        if (results.next())
        {
          _mssqlVersion = results.getString (1);
        }
      }

    }
    catch (SQLException e)
    {
      // The failing SQL is printed to standard output before the original exception is rethrown
      // unchanged.
      System.out.println (sql);
      throw e;
    }
    finally
    {
      // Closing happens in finally on both paths. A SQLException from close is not swallowed here,
      // unlike in the close helpers above.
      if (results != null) results.close();
      if (stmt != null) stmt.close();
    }
    return _mssqlVersion;
  }

  // ----------------------------------------------------------------------------
  // isSQLServer2005
  // ----------------------------------------------------------------------------

  /**
   * isSQLServer2005.
   *
   * @param con
   *          A connection to the database. Be sure the connection is valid and can support
   *          queries.
   *
   * @return True if db is SQLServer2005.
   */

  public static boolean isSQLServer2005 (Connection con)
  {
    String mssqlVersion = null;
    try
    {
      mssqlVersion = retrieveSQLVersion (con);
    }
    catch (Exception e)
    {
      // Any failure during the lookup, checked or not, becomes an unchecked exception with a fixed
      // message, and the cause is not attached.
      throw new RuntimeException ("Version info for SQL Server is unavailable");
    }

    // Takes the digits before the first dot as the major version, so "9.00.1399.06" gives 9. The
    // cached string must contain a dot and a numeric major part, or substring or parseInt throws
    // at runtime.
    return 9 == Integer.parseInt (mssqlVersion.substring (0, mssqlVersion.indexOf ('.')));
  }

  // ----------------------------------------------------------------------------
  // isSQLServer2008
  // ----------------------------------------------------------------------------

  /**
   * isSQLServer2008.
   */

  public static boolean isSQLServer2008 (Connection con)
  {
    String mssqlVersion = null;
    try
    {
      mssqlVersion = retrieveSQLVersion (con);
    }
    catch (Exception e)
    {
      throw new RuntimeException ("Version info for SQL Server is unavailable");
    }

    // The same major-version parse as isSQLServer2005, with 10 as the expected value.
    return 10 == Integer.parseInt (mssqlVersion.substring (0, mssqlVersion.indexOf ('.')));
  }


  /**
   * True if the database has its resource governor enabled, so that connections can be given a
   * lower priority. Only SQL Server ("mssql") has one.
   */

  public static boolean hasResourceGovernor (Connection con, String dbType) throws SQLException
  {
    if (!"mssql".equalsIgnoreCase (dbType))
    {
      return false;
    }
    Statement stmt = con.createStatement ();
    try
    {
      ResultSet rst = stmt.executeQuery ("SELECT is_enabled FROM sys.resource_governor_configuration");
      try
      {
        return rst.next () && rst.getInt (1) == 1;
      }
      finally
      {
        closeResultSet (rst);
      }
    }
    finally
    {
      closeStatement (stmt);
    }
  }
}
