package blackboard.persist.impl;

/**
 * Base of the paged search queries whose clause generators bind their values in the order they
 * write the placeholders.
 */
public abstract class AbstractSearchQuery extends PagedUnmarshallSelectQuery
{
  /**
   * Binds the value to the next placeholder of the generated SQL.
   */
  protected void addParameter(Object value)
  {
    _bindList.add(value);
  }

  public String getSort()
  {
    return _sort;
  }
}
