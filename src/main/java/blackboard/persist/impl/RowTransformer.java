package blackboard.persist.impl;

import java.util.List;

/**
 * An interface for converting a row of values to an Object.
 */
public interface RowTransformer {
  /**
   * Transforms the row of values into an Object
   * 
   * @param values a row of values
   * @return an Object
   */
  Object transformRow(List<Object> values);
}
