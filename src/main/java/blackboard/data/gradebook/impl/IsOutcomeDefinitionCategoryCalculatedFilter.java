package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;

/**
 * This filter determines calculated state from a list of outcome definition categories.
 *
 */
public class IsOutcomeDefinitionCategoryCalculatedFilter
  extends ListFilter
{
  private boolean _isCalculatedTarget;
  
  public static final boolean IS_CALCULATED = true;
  public static final boolean IS_NOT_CALCULATED = false;
  public static final boolean INCLUDE_IF_UNKNOWN = false;
  
  /**
   * Constructs the IsOutcomeDefinitionCategoryCalculatedFilter object
   *
   * @param isCalculatedTarget  Gives the targets IsCalculated boolean
   */
  public IsOutcomeDefinitionCategoryCalculatedFilter(boolean isCalculatedTarget)
  {
    _isCalculatedTarget = isCalculatedTarget;
  }

  /**
   * Using the calculated state determines if the filter passes or not.
   *
   * @see blackboard.base.ListFilter#passesFilter(Object)
   */
  @Override
  protected boolean passesFilter(Object object)
  {
    if (object instanceof OutcomeDefinitionCategory)
    {
      // Keeps a category only when its calculated flag equals the target.
      return (_isCalculatedTarget == ((OutcomeDefinitionCategory)object).isCalculated());
    }

    return(false);
  }
}
