package blackboard.db.schema;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.db.DbUtil;
import blackboard.db.schema.impl.AbstractDbSchema;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Miscellaneous utility static methods.
 *
 */
public class MiscUtil
{
// Shared instance that caches the previous Bb version.
  private static MiscUtil INSTANCE = new MiscUtil();

  /** Stores previous Bb version available in the database specified by {@link SchemaDefinition#getDatabaseIdentifier()} **/
  private String _previousBbVersion = null;


// State of previous Bb version is yet to be read from the storage
  protected static final String UNSET_PREV_BB_VERSION = null;
// State of previous Bb version is not available.
// ie., The database specified by {@link SchemaDefinition#getDatabaseIdentifier()} was never installed by Bb installer.
  protected static final String NO_PREV_BB_VERSION = "";

  /**
   * Returns true if the specified schema is yet to be installed for the first time. 
   *         False otherwise.
   * @throws SQLException 
   */
  public static boolean isFreshInstall(final DbSchema schema, final String dbIdentifier) throws SQLException
  {
    // Only the empty-string marker means a fresh install. A null result, where no version could be
    // read, reports false.
    return NO_PREV_BB_VERSION.equals(getUpgradeFromBbVersion(schema, dbIdentifier));
  }


  /**
   * Reads the contents of the specified text file into a string.
   * @param fInputFile 
   * @return the contents of the file as a single string
   */
  public static String readStringFromFile(File fInputFile)
  throws IOException
  {
    // Lines are rejoined with "\n" whatever the file used, and the last line also gets one. An
    // empty file gives "".
    BufferedReader buffReader = new BufferedReader(new FileReader(fInputFile));
    
    StringWriter sWriter;
    
    try
    {
      sWriter = new StringWriter();
      String strLine = "";
      
      while (strLine != null)
      {
        strLine = buffReader.readLine();
        if (strLine != null)
        {
          sWriter.write(strLine);
          sWriter.write("\n");
        }
      }
      // explicity flush the stream
      sWriter.flush();
    }
    finally
    {
      if (buffReader != null)
      {
        buffReader.close();
      }
    }
    return sWriter.toString();
  }

  /**
   * Reads the contents of the specified file into a list of strings.  Parses the
   * file and returns a separate string for each command (splits the file on
   * lines with "/" in it)
   * @param fInputFile 
   * @return the contents of the file as a list of strings
   */
  public static List<String> readSqlFromFile(DbSchemaUpdater updater, File fInputFile, Properties templateValues)
  throws IOException
  {
    List<String> sqlCommands = new ArrayList<String>();
    BufferedReader buffReader = new BufferedReader(new FileReader(fInputFile));
    StringWriter sWriter;

    try
    {
      sWriter = new StringWriter();
      String strLine = "";
      String strLineTrimmed = "";

      while (strLine != null)
      {
        strLine = buffReader.readLine();
        if (strLine != null)
        {
          strLineTrimmed = strLine.trim();
          // A line holding only "/", with surrounding whitespace allowed, ends a command. The
          // slash itself is not kept, and chunks that are only whitespace are dropped.
          if (strLineTrimmed.equals("/"))
          {
            sWriter.flush();
            String sql = sWriter.toString();
            if (!sql.trim().equals(""))
            {
              sqlCommands.add(sql);
            }
            sWriter = new StringWriter();
          }
          else if (!strLineTrimmed.startsWith("--"))
          {
            // Only whole lines whose trimmed text starts with "--" are skipped. A "--" after code
            // on the same line stays in the command.
            sWriter.write(strLine);
            sWriter.write("\n");
          }
        }
      }
      // explicity flush the stream
      sWriter.flush();
    }
    finally
    {
      if (buffReader != null)
      {
        buffReader.close();
      }
    }
    
    // Text after the last "/" still becomes a command, so the final terminator is optional.
    String sql = sWriter.toString();
    if (!sql.trim().equals(""))
    {
      sqlCommands.add(sql);
    }
    
    // Substitution applies only to names ending in ".sql.template". Other files ignore
    // templateValues, which may then be null.
    if (!fInputFile.getName().endsWith(".sql.template"))
    {
      return sqlCommands;
    }
      
    if (null == templateValues)
    {
      throw new RuntimeException("Can not fill out template if no properties are provided.");
    }
    
    List<String> parsedSqlCommands = new ArrayList<String>();
    
    for (String sqlCommand : sqlCommands)
    {
      for (Map.Entry<Object, Object> entry : templateValues.entrySet())
      {
        // Stops scanning properties once no "@@" marker is left in this command.
        if (!sqlCommand.contains("@@"))
        {
          break;
        }
        
        // Each key K replaces every "@@K@@". For example, key "schema" with value "bb_main" turns
        // "@@schema@@.users" into "bb_main.users". Non-String keys or values throw
        // ClassCastException.
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
        
        if (null != value)
        {
          if (null != updater)
          {
            // Runs once for each property entry with a value, before that entry's replacement.
            sqlCommand = updater.substituteDynamicParams(sqlCommand);
          }
          sqlCommand = sqlCommand.replace("@@" + key + "@@", value);
        }
      }
      parsedSqlCommands.add(sqlCommand);
    }

    return parsedSqlCommands;
  }

  /**
   * Returns the previous Bb version that is available in the database specified by {@link SchemaDefinition#getDatabaseIdentifier()} before 
   * the installer installed the same database. 
   * Otherwise returns {@link #NO_PREV_BB_VERSION}
   *       
   * @throws SQLException 
   */
  public static String getUpgradeFromBbVersion(final DbSchema schema, final String dbIdentifier) throws SQLException
  {
    return INSTANCE.getPreviousBbVersion(schema, dbIdentifier);
  }

  /**
   * Returns the previous Bb version that is available in the database specified by {@link SchemaDefinition#getDatabaseIdentifier()} before 
   * the installer installed the same database. 
   * Otherwise returns {@link #NO_PREV_BB_VERSION}
   *       
   * @throws SQLException 
   */
  protected String getPreviousBbVersion(final DbSchema schema, final String dbIdentifier) throws SQLException
  {
    // Compared by reference against null. A null result from the read leaves this unset, so the
    // next call queries again, while "" and real versions are cached. After that the cached value
    // is returned for any schema or identifier.
    if (UNSET_PREV_BB_VERSION == _previousBbVersion)
    {
// This method is being called for the first time, let's read the previous version from the storage and return the same.
      _previousBbVersion = readPreviousBbVersion(schema, dbIdentifier);
    }
// This method is being called for the second time or so.
// previous version is already read form the storage. So lets use the cached value.   
    return _previousBbVersion;
  }


  /**
   * Reads and returns the previous Bb version that is available in the database specified by {@link SchemaDefinition#getDatabaseIdentifier()} before 
   * the installer installed the same database. 
   * Otherwise returns {@link #NO_PREV_BB_VERSION}
   *       
   * @throws SQLException 
   */
  private String readPreviousBbVersion(final DbSchema schema, final String dbIdentifier) throws SQLException
  {
    String prevBbVersion = UNSET_PREV_BB_VERSION;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try
    {
      final String schemaName = schema.getSchemaName();
      String dataColumnName = null;
      
    // Check whether the given schema is for admin or default instance.
      if (StringUtil.isEqual(schemaName, AbstractDbSchema.getAdminInstanceName(dbIdentifier)))
      {
// This is the admin instance. lets try getting previous version number from system_history table for the latest version.
// if system_history table is not available then we can safely assume that the system was never installed by Bb Installer.
        dataColumnName = "install_version";
        // The row with the highest pk1 is taken as the latest install.
        final String sql = String.format("select %s from system_history where pk1 = ( select max( pk1 ) from system_history )", dataColumnName);
        stmt = schema.getConnection().prepareStatement(sql);
      }
      else if (StringUtil.isEqual(schemaName, AbstractDbSchema.getDefaultInstanceName(dbIdentifier)))
      {
// This is the default instance. lets try getting previous version number from system_registry table.
// if system_registry table is not available then we can safely assume that the system was never installed by Bb Installer.
        dataColumnName = "registry_value";
        final String sql = String.format("select %s from system_registry where registry_key = ?", dataColumnName); 
        stmt = schema.getConnection().prepareStatement(sql);
        stmt.setString(1, SystemRegistryUtil.SystemInfoRegistryKey.release_number.name());
      }
      
      // stmt stays null when the schema name matches neither instance name. The result is then
      // null, which is not cached and does not count as a fresh install.
      if(stmt != null)
      {
        rs = stmt.executeQuery();
        // Only the first row is read. No row leaves the result null.
        if(rs.next())
        {
          prevBbVersion = DbUtil.getString(rs, dataColumnName, "");
        }
      }
    }
    catch(SQLException se)
    {
// Missing table: Oracle error 942, SQL Server error 208
      if(se.getErrorCode() == 942 || se.getErrorCode() == 208)
      {
        // A missing table yields the NO_PREV_BB_VERSION marker, so isFreshInstall reports true.
        prevBbVersion = "";
      }
      else
        throw se;
    }
    finally
    {
      // Runs even when the query throws. The result set is closed before its statement.
      DbUtil.close(rs);
      DbUtil.close(stmt);
    }
    
    return prevBbVersion;
  }
}
