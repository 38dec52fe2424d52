package blackboard.data.gradebook.impl;

import blackboard.base.FilteringIterator;
import blackboard.base.ListFilter;

import java.util.Collection;

/**
 * This filter determines calculated state from a list of outcome definitions.
 *
 */
public class IsOutcomeDefinitionCalculatedFilter
  extends ListFilter
{
  private boolean _keepCalculated;
  
  public static final boolean INCLUDE_IF_UNKNOWN = false;
  public static final boolean KEEP_CALCULATED = true;
  public static final boolean KEEP_NONCALCULATED = false;
  
  /**
   * Constructs the IsOutcomeDefinitionCalculatedFilter object
   *
   * @param keepCalculated  Whether calculated or non-calculated definitions are kept
   */
  public IsOutcomeDefinitionCalculatedFilter(boolean keepCalculated)
  {
    _keepCalculated = keepCalculated;
  }
  
  /**
   * Returns an iterator that will iterate only those item in the collection that are calculated.
   * 
   * @param collection The collection to iterate over. 
   * 
   * @return An iterator over the collection whose items are calculated.
   */
  public static FilteringIterator<OutcomeDefinition> calculatedIterator(Collection<OutcomeDefinition> collection)
  {
    // Both helpers filter lazily through the collection's own iterator rather than copying the
    // collection.
    return new FilteringIterator<OutcomeDefinition>(collection.iterator(),
                                new IsOutcomeDefinitionCalculatedFilter(KEEP_CALCULATED));
  }
  
  /**
   * Returns an iterator that will iterate only those item in the collection that are non-calculated (nc).
   * 
   * @param collection The collection to iterate over. 
   * 
   * @return An iterator over the collection whose items are non-calculated.
   */
  public static FilteringIterator<OutcomeDefinition> noncalculatedIterator(Collection<OutcomeDefinition> collection)
  {
    return new FilteringIterator<OutcomeDefinition>(collection.iterator(),
                                new IsOutcomeDefinitionCalculatedFilter(KEEP_NONCALCULATED));
  }

  /**
   * Using the calculated state determines if the filter passes or not.
   *
   * @see blackboard.base.ListFilter#passesFilter(Object)
   */
  @Override
  protected boolean passesFilter(Object object)
  {
    if (object instanceof OutcomeDefinition)
    {
      // Keeps a definition only when its calculated flag equals the requested mode.
      return (_keepCalculated == ((OutcomeDefinition)object).isCalculated());
    }
    
    return(false);
  }
}
