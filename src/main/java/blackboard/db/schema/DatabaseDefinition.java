package blackboard.db.schema;

import blackboard.util.StringUtil;

import java.io.File;

/**
 * Defines the database definition in the system.
 * 
 */
public enum DatabaseDefinition
{
  Admin("admin", "administrative database schema"),
  Common("common", "common database schema"),
  Report("report", "reporting database schema"),
  Standard("", "main database schema"),
  Stats("stats", "statistics database schema");

  private static final String BASE_PREFIX = "/base/system/database/";

  private String _startsWith;
  private String _description;

  /**
   * Creates the database definition.
   * 
   * @param startsWith
   *          The base name of the definition.
   * @param description
   *          The definition description.
   */
  private DatabaseDefinition(String startsWith, String description)
  {
    _startsWith = startsWith;
    _description = description;
  }

  /**
   * Parses the database definition from the filename. Files in the
   * "/base/system/database" directory are matched by their relative path;
   * any other file maps to the standard definition.
   * 
   * @param file
   *          The file to parse for the definition.
   * @return The database definition.
   */
  public static DatabaseDefinition fromFilename(File file)
  {
    // Backslashes become slashes so that Windows paths can match the prefix.
    String filename = file.getAbsolutePath().replace('\\', '/');

    int pos = filename.indexOf(BASE_PREFIX);
    if(-1 != pos)
    {
      // For example, C:\bb\base\system\database\stats\x.xml becomes "stats/x.xml", which matches
      // Stats.
      filename = filename.substring(pos + BASE_PREFIX.length());

      for(DatabaseDefinition def : values())
      {
        // Standard's empty prefix would match everything, so it is skipped here and only returned
        // as the fallback. Prefixes match without a trailing separator, in declaration order.
        if(StringUtil.notEmpty(def._startsWith))
        {
          if(filename.startsWith(def._startsWith))
            return def;
        }
      }
    }

    return Standard;
  }

  public String getDescription()
  {
    return _description;
  }
}
