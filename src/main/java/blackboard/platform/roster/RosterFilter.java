package blackboard.platform.roster;

/**
 * Holds one filter on a roster: which name field to test, how to match, and the text to match.
 */
public class RosterFilter
{
  private FilterType filterType;
  
  private FilterBy filterBy;
  
  private String filterText;
  
  public enum FilterType {
    CONTAINS,
    EQUALS,
    STARTSWITH,
    /**
     * NOTBLANK ignores the filter text and only needs a name that is not all whitespace.
     */
    NOTBLANK
  }  
  
  public enum FilterBy {
    FIRSTNAME,
    LASTNAME
  }

  /**
   * @return the filterType
   */
  public FilterType getFilterType()
  {
    return filterType;
  }

  /**
   * @param filterType the filterType to set
   */
  public void setFilterType(FilterType filterType)
  {
    this.filterType = filterType;
  }

  /**
   * @return the filterBy
   */
  public FilterBy getFilterBy()
  {
    return filterBy;
  }

  /**
   * @param filterBy the filterBy to set
   */
  public void setFilterBy(FilterBy filterBy)
  {
    this.filterBy = filterBy;
  }

  /**
   * @return the filterText
   */
  public String getFilterText()
  {
    return filterText;
  }

  /**
   * @param filterText the filterText to set
   */
  public void setFilterText(String filterText)
  {
    this.filterText = filterText;
  }
}
