package blackboard.platform.reporting.service.impl;

import blackboard.persist.SearchOperator;

/**
 * Search interface for reports.
 *
 * This version only supports searches over Name and Description attributes.  Multiple search criteria
 * cannot be provided.
 */
public class ReportSearch
{
  /**
   * Each key maps to the attribute name used when the query is built.
   */
  public enum SearchKey
  {
    Name("name"),
    Description("description");

    SearchKey(String attrName)
    {
      _attrName = attrName;
    }

    public String getAttributeName()
    {
      return _attrName;
    }

    private String _attrName = null;
  };

  public enum Status
  {
    All("all"),
    Complete("complete"),
    Pending("pending");

    Status(String name)
    {
      _name = name;
    }

    public String getName()
    {
      return _name;
    }

    private String _name;
  }

  /**
   * @param key Which key to search.
   * @param operator The operator to use when searching
   * @param text The search text
   * @throws java.lang.IllegalArgumentException If the operator is not a text operator.
   */
  public ReportSearch(SearchKey key, SearchOperator operator, String text)
  {
    // A null operator is allowed; only a non-null operator that is not a text operator is
    // rejected.
    if(operator != null && ! operator.textOperator())
    {
      throw new IllegalArgumentException("The operator must be a text operator");
    }
    _searchKey = key;
    _searchOperator = operator;
    _searchString = text;
  }

  /**
   * Tagged and untagged filters exclude each other: setting one clears the other.
   */
  public void filterByTagged(String tag)
  {
    _filterUntagged = false;
    _tagFilter = tag;
  }

  public void filterByUntagged()
  {
    _tagFilter = null;
    _filterUntagged = true;
  }

  public boolean getFilterUntagged()
  {
    return _filterUntagged;
  }

  public SearchKey getSearchKey()
  {
    return _searchKey;
  }

  public SearchOperator getSearchOperator()
  {
    return _searchOperator;
  }

  public String getSearchString()
  {
    return _searchString;
  }

  public String getTagFilter()
  {
    return _tagFilter;
  }

  protected String _searchString = null;
  protected SearchKey _searchKey = null;
  protected SearchOperator _searchOperator = null;
  protected boolean _filterUntagged = false;
  protected String _tagFilter = null;
}
