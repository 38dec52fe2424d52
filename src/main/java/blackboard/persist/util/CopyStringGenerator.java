package blackboard.persist.util;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.util.StringUtil;

import java.sql.SQLException;

/**
 * Used to generate copy strings. If the limited copy string function is used
 * then the copy string is limited to a specified number of chars, truncating a
 * portion of the original string if necessary. The truncation only applies to
 * the portion of the string for which we are attempting to generate a new copy
 * index.
 */
public class CopyStringGenerator
{
  /**
   * Alias used both to build the query and to unmarshall each row in NextValueQuery, so the two
   * must stay equal.
   */
  public static final String QUERY_ALIAS = "a";

  /**
   * Enumeration for MaxChars for CopyStringGenerators
   */
  public enum MaxChars
  {
    /**
     * Short constant. For use when attempting to form a copy string limited to
     * 100 chars.
     */
    SHORT (100), 
    /**
     * Medium constant. For use when attempting to form a copy string limited to
     * 255 chars.
     */
    MEDIUM (255), 
    /**
     * Long constant. For use when attempting to form a copy string limited to
     * 1000 chars.
     */
    LONG (1000);
    
    private int _maxChars;

    private MaxChars(int maxChars)
    {
      _maxChars = maxChars;
    }

    
    /**
     * @return an int with the max chars represented by this object
     */
    public int getInt()
    {
      return _maxChars;
    }
  };
  
  /**
   * Database map for Map table populate query.
   */
  private DbObjectMap _map;

  /**
   * attribute on table being copied
   */
  private String _attribute;

  private String _searchValue;

  private int _maxChars;

  private NextValueQuery _query;

  private void init(DbObjectMap map, String attribute, String value,
    int maxChars)
  {
    _map = map;
    _attribute = attribute;
    _searchValue = value;
    _maxChars = maxChars;
  }

  /**
   * Creates an instance of this class
   * 
   * @param map
   *          DbObjectMap representing a mapped db table being copied
   * @param attribute
   *          attribute of the previously specified DbObjectMap for which we are
   *          copying values
   * @param value
   *          original value of the string that we are copying
   */
  public CopyStringGenerator(DbObjectMap map, String attribute, String value)
  {
    // -1 means no length limit; getNextValue then appends the index without truncating.
    init(map, attribute, value, -1);
    _query = getConstructedQuery(value);
  }

  /**
   * Creates an instance of this class
   * 
   * @param map
   *          DbObjectMap representing a mapped db table being copied
   * @param attribute
   *          attribute of the previously specified DbObjectMap for which we are
   *          copying values
   * @param value
   *          original value of the string that we are copying
   * @param maxChars
   *          the max number of chars allowed in the generated copy string. If
   *          the specified value cannot satisfy this limitation, then we use a
   *          portion of the value (the part being used for the copy string
   *          matching) to generate the copy string
   */
  public CopyStringGenerator(DbObjectMap map, String attribute, String value,
      int maxChars)
  {
    init(map, attribute, value, maxChars);

    // if the max chars given is too small to generate a value based only on a
    // copy string index, then we're going to need to truncate the passed 
    // in string
    int sampleIndexStringLength = getNextIndexString(1).length();
    // Example: maxChars 100, suffix 4; a value of 96 chars or more is cut to 12 chars below the
    // smaller of its length and maxChars, room for three such suffixes. The search then matches
    // copies of the shortened value.
    if (value.length() >= (maxChars - sampleIndexStringLength)) 
    {
      // leave room for three index strings
      int numberOfCharsToTruncate = (sampleIndexStringLength * 3);
      // No check that the value is longer than 12 chars; a short value with a tiny maxChars gives
      // a negative length to truncate.
      _searchValue = StringUtil.truncate(value, Math.min(value.length(), maxChars) - 
                                         numberOfCharsToTruncate, false);
    }
    
    // Built from the possibly shortened value so the search matches the copies this generator
    // produces.
    _query = getConstructedQuery(_searchValue);
  }

  /**
   * Creates an instance of this class
   * 
   * @param map
   *          DbObjectMap representing a mapped db table being copied
   * @param attribute
   *          attribute of the previously specified DbObjectMap for which we are
   *          copying values
   * @param value
   *          original value of the string that we are copying
   * @param maxCharsEnum
   *          the max enum of chars allowed in the generated copy string. If
   *          the specified value cannot satisfy this limitation, then we use a
   *          portion of the value (the part being used for the copy string
   *          matching) to generate the copy string
   */
  public CopyStringGenerator(DbObjectMap map, String attribute, String value,
      MaxChars maxCharsEnum)
  {
    this(map, attribute, value, maxCharsEnum.getInt());
  }

  /**
   * Constructs a query object.
   * 
   * @param value
   *          original value of the string that we are copying
   * @return NextValueQuery
   */
  private NextValueQuery getConstructedQuery(String value)
  {
    // The filtered map selects only the copied attribute, which is all processResults reads.
    NextValueQuery nvq = new NextValueQuery(getFilteredMap(), QUERY_ALIAS);
    Criteria crit = nvq.getCriteria();
    // The LIKE param is "value followed by an (#)"
    crit.add(crit.like(_attribute, getSearch(value), true));
    // The NOT-like param is "value followed by a (#) followed by a (#)"
    crit.add(crit.not(crit.like(_attribute, getNotSearch(value), true )));

    return nvq;
  }

  /**
   * Returns the search string portion of the get next value query. This
   * implementation expect a pattern like "value (#)" eg. Foo (1); defaults can
   * be overriden.
   * 
   * @param value
   * @return pattern string
   */
  protected String getSearch(String value)
  {
    // In a LIKE pattern, % matches any run of characters, so "Foo (abc)" also matches;
    // processResults skips non-numeric indexes.
    return value + " (%)";
  }

  /**
   * Returns the not search string portion of the get next value query. This
   * implementation expect a pattern like "value (#) (#)"; defaults can be
   * overriden.
   * 
   * @param value
   * @return pattern string
   */
  protected String getNotSearch(String value)
  {
    return value + " (%) (%)";
  }

  private FilteredDbObjectMap getFilteredMap()
  {
    return new FilteredDbObjectMap(_map, _attribute);
  }

  /**
   * Return the constructed SimpleJoinQuery for the selection of all copies of
   * the original string.
   * 
   * @return A SimpleJoinQuery
   */
  public final SimpleJoinQuery getSelectQuery()
  {
    return _query;
  }

  /**
   * Run query and return next index for the calculated next value.
   * 
   * @return the index one greater than the highest existing copy index
   * @throws PersistenceException
   */
  public final int getNextIndex() throws PersistenceException
  {
    BbPersistenceManager bpm = PersistenceServiceFactory.getInstance()
        .getDbPersistenceManager();
    bpm.runDbQuery(_query);
    // With no matching rows _max stays 0, so the first copy gets index 1.
    return _query._max + 1;
  }

  /**
   * Generates the next value for the given nextIndex and inserts it into the
   * sequence of values represented by value.
   * 
   * @param value
   *          value to be appended w/ a copy index; this string should be
   *          pre-altered by truncation or otherwise if needed, this method does
   *          not enforce any size constraints
   * @param nextIndex
   *          the index for the next copy of the original value string
   */
  protected String generateNextValue(String value, int nextIndex)
  {
    // Subclasses that override this also need matching getSearch and getNotSearch patterns, or
    // existing copies are not found.
    return (value + getNextIndexString(nextIndex));
  }

  /**
   * Retrieves the index string that will be appended to the current copy string
   * value to make it unique.
   * 
   * @param nextIndex
   *          the integer number that will be appened to the current string
   * @return String the string representation of the index string
   */
  protected String getNextIndexString(int nextIndex)
  {
    return (" (" + nextIndex + ")");
  }

  /**
   * Gets the next value for the original string. Uses {@link #getNextIndex()}
   * and, when no char limit is set, {@link #generateNextValue(String, int)}.
   * 
   * @throws {@link PersistenceException}
   */
  public final String getNextValue() throws PersistenceException
  {
    int next = getNextIndex();
    // Example: _maxChars 100, index " (7)"; the result is at most 100 chars and ends in " (7)".
    if (_maxChars > 0)
    {
      // produces a the string _searchValue with length = _maxChars 
      // where the last chars represent a copy string index
      return StringUtil.truncateAndAppend(_maxChars, _searchValue, 
                                          getNextIndexString(next));
    }
    else
    {
      return generateNextValue(_searchValue, next);
    }
  }


  private class NextValueQuery extends SimpleJoinQuery
  {
    /**
     * Highest copy index seen; the query is reused, so a later run starts from the previous
     * maximum, which can only stay equal or grow.
     */
    private int _max = 0;

    public NextValueQuery(DbObjectMap map, String alias)
    {
      super(map, alias);
    }

    @Override
    protected void processResults() throws SQLException, PersistenceException
    {
      DbMapping mapping;
      while (getResultSet().next())
      {
        // Looked up on every row though it does not change between rows.
        mapping = _map.getMapping(_attribute);
        String value = (String) mapping.unmarshall(getContainer(),
            getResultSet(), QUERY_ALIAS);
        if (value != null)
        {
          // Uses the last parentheses so "A (b) (3)" yields 3.
          int startParen = value.lastIndexOf('(');
          int endParen = value.lastIndexOf(')');
          if (startParen != -1 && endParen > startParen)
          {
            String numStr = value.substring(startParen + 1, endParen);
            try
            {
              // Non-numeric or overflowing indexes are logged at debug level and ignored.
              int num = Integer.parseInt(numStr);
              _max = Math.max(_max, num);
            }
            catch (NumberFormatException err)
            {
              LogServiceFactory.getInstance()
                  .logDebug(err.getMessage(), err);
            }
          }
        }
      }
    }
  }

}
