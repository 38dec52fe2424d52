package blackboard.platform.listmanager.service;

import blackboard.persist.SearchOperator;

/**
 * A search object representing the search for materialized list.
 *
 */
public class MaterializedListSearch
{
  /**
   * An enum representing the search keys for using with materialized list.
   */
  public static enum SearchKey
  {
    /**
     * The name() of a constant and its defString differ; for example, MaterializedListName carries
     * the defString "name". Renaming a constant changes getName, not getDefString.
     */
    MaterializedListName("name"),
    MaterializedListDescription("description");

    /**
     * Enum constructors are implicitly private, so the set of keys is fixed to the constants
     * above.
     */
    SearchKey(String defString)
    {
      _defString = defString;
    }

    /**
     * Returns the Java constant name, not the defString.
     */
    public String getName()
    {
      return this.name();
    }

    public String getDefString()
    {
      return _defString;
    }

    /**
     * Package-visible and not final, so code in this package can change a key's defString at
     * runtime for every user of that constant.
     */
    String _defString;
  }

  /**
   * Constructs a materialized list search criterion with the specified key, operator, and search string.
   * @param key
   * @param operator
   * @param sv
   */
  public MaterializedListSearch(SearchKey key, SearchOperator operator, String sv)
  {
    _searchKey = key;
    _searchOperator = operator;
    _searchString = sv;
  }

  /**
   * Get the search key.
   * @return The search key, as a SearchKey.
   * @see SearchKey
   */
  public SearchKey getSearchKey()
  {
    return _searchKey;
  }

  /**
   * Set the search key.
   * @param key The search key, as a SearchKey
   * @see SearchKey
   */
  public void setSearchKey(SearchKey key)
  {
    _searchKey = key;
  }

  /**
   * Get the search operator.
   * @return The search operator.
   * @see SearchOperator
   */
  public SearchOperator getSearchOperator()
  {
    return _searchOperator;
  }

  /**
   * Set the search operator.
   * @param operator The search operator.
   * @see SearchOperator
   */
  public void setSearchOperator(SearchOperator operator)
  {
    _searchOperator = operator;
  }

  /**
   * Get the search string.
   * @return The search string.
   */
  public String getSearchString()
  {
    return _searchString;
  }

  /**
   * Set the search string.
   * @param searchString The search string.
   */
  public void setSearchString(String searchString)
  {
    _searchString = searchString;
  }

  /**
   * Protected so subclasses can read and set the criteria directly.
   */
  protected String       _searchString;
  protected SearchKey    _searchKey;
  protected SearchOperator   _searchOperator;

}
