package blackboard.base;

/**
 * Provides a generic filter for lists of objects.
 *
 */
public abstract class ListFilter
{
  /**
   * No Operation Filter. Does not filter!
   */
  public static final ListFilter NOOP = new ListFilter()
  {
    /**
     * This list filter does not have any effect.
     *
     * @see blackboard.base.ListFilter#passesFilter(java.lang.Object)
     */
    @Override
    protected boolean passesFilter(Object listElement)
    {
      // This is a shared instance. Calling addFilter on it would attach that filter for every
      // holder of NOOP.
      return true;
    }
  };

  /**
   * Filtered list will only contain those elements that pass this filter.
   *
   * @see ListFilter.Comparison
   */
  protected abstract boolean passesFilter(Object listElement);

  /**
   * Allows for the recursive addition of filters.
   *
   * @see ListFilter#addFilter(ListFilter)
   */
  private ListFilter _nextFilter;

  /**
   * Filters an object based on all filters added to this filter object.
   *
   * @param listElement
   * @return <i>true</i> if the element passes the filters.
   */
  public boolean passesFilters(Object listElement)
  {
    // This filter runs first, then each chained filter in link order. Evaluation stops at the
    // first rejection, so later filters are not called.
    for (ListFilter next = this; (next != null); next = next._nextFilter)
    {
      if (!next.passesFilter(listElement))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Adds a new filter to the list. The filter is made part of all previous filters so that the object
   * gets excluded by this filter and all previous filters.
   *
   * @param newFilter
   *          the filter to add.
   */
  public void addFilter(ListFilter newFilter)
  {
    // A filter that is already anywhere in this chain must not be added again. For example,
    // A.addFilter(A) links A to itself, and passesFilters then never terminates.
    if (null == newFilter)
    {
      return;
    }

    ListFilter previous = _nextFilter;
    _nextFilter = newFilter;

    // The new filter goes directly after this one, and the old tail is appended to the end of the
    // new filter's own chain. Example: with chain A→B and C→D, A.addFilter(C) gives A→C→B→D.
    if (previous != null)
    {
      _nextFilter.addFilter(previous);
    }
  }

  /**
   * This enum class defines comparison operations for use with the fields of two objects.
   */
  public static final class Comparison extends BbEnum
  {
    private static final long serialVersionUID = -2082522601996716723L;

    /** Equals comparison operator */
    public static final Comparison EQUALS = new Comparison("EQUALS");
    /** Not-equals comparison operator */
    public static final Comparison NOT_EQUALS = new Comparison("NOT_EQUALS");
    /** Less-than comparison operator */
    public static final Comparison LESS_THAN = new Comparison("LESS_THAN");
    /** Greater-than comparison operator */
    public static final Comparison GREATER_THAN = new Comparison("GREATER_THAN");
    /** Less-than-or-equal-to comparison operator */
    public static final Comparison LESS_THAN_EQUALS = new Comparison("LESS_THAN_EQUALS");
    /** Greater-than-or-equal-to comparison operator */
    public static final Comparison GREATER_THAN_EQUALS = new Comparison("GREATER_THAN_EQUALS");

    public static final Comparison DEFAULT = (Comparison) defineDefault(EQUALS);

    /**
     * Constructs a BbEnum with its name.
     *
     * @param enumFieldName
     *          the name of the BbEnum field.
     */
    private Comparison(final String enumFieldName)
    {
      super(enumFieldName);
    }

  }
}
