package blackboard.db;

import blackboard.persist.DatabaseContainer;
import blackboard.util.StringUtil;

import java.util.StringTokenizer;

/**
 * Specific character escaping for SQL statements for different RDBMS systems.
 * 
 *
 */
public class CharacterEscaping
{

  private static final String ORACLE_ESCAPE = "/%s";
  /**
   * On non-Oracle databases each listed character is wrapped in brackets, so "a&b" becomes "a[&]b"
   * and "x[1" becomes "x[[]1".
   */
  private static final String MSSQL_ESCAPE = "[%s]";

  private static final String ORACLE_CHARACTERS = "";
  private static final String MSSQL_CHARACTERS = "[&";

  /**
   * Escape the special characters of a string for a specific DBMS.
   * 
   * @param sqlFrag the SQL string that needs escaping
   * @return the escaped string
   */
  public static String escape(final String sqlFrag)
  {
    // Null and empty input are returned as given, without consulting the database type.
    if (StringUtil.isEmpty(sqlFrag))
    {
      return sqlFrag;
    }

    if (DatabaseContainer.getDefaultInstance().getBbDatabase().isOracle())
    {
      return performEscape(sqlFrag, ORACLE_CHARACTERS, ORACLE_ESCAPE);
    }
    else
    {
      return performEscape(sqlFrag, MSSQL_CHARACTERS, MSSQL_ESCAPE);
    }
  }
  
  /**
   * Perform the actual escaping.  The delimiter string contains the
   * special characters, each of which is wrapped with the escape format.
   * 
   * @param sqlFrag the SQL string that needs escaping
   * @param delim the special characters
   * @param esc the format used to escape a special character
   * @return escaped string
   */
  private static String performEscape(final String sqlFrag, final String delim, final String esc)
  {
    final StringBuilder sb = new StringBuilder();
    // Delimiters are returned as tokens, so each special character arrives as its own
    // one-character token. Text between them is copied unchanged.
    final StringTokenizer tkn = new StringTokenizer(sqlFrag, delim, true);

    if (!tkn.hasMoreTokens())
    {
      return sqlFrag;
    }

    while (tkn.hasMoreTokens())
    {
      final String pt = tkn.nextToken();

      if (isDelimiter(pt, delim))
      {
        sb.append(String.format(esc, pt));
      }
      else
      {
        sb.append(pt);
      }
    }

    return sb.toString();
  }
  
  /**
   * Does the token match the delimiter
   * 
   * @param tkn the token
   * @param delim the special characters
   * @return true if the token indicates an escaped character
   */
  private static boolean isDelimiter(final String tkn, final String delim)
  {
    // Delimiter tokens are always one character long, so any longer token is plain text.
    if (tkn.length() > 1)
    {
      return false;
    }
    return delim.indexOf(tkn) > -1;
  }
}
