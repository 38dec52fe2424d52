package blackboard.persist.impl.mapping;

/**
 * Marks mappings whose values need an N'' literal form in SQL.
 */
public interface IDbStringMapping {

  /**
   * Checks if this string is double byte and hence, will require N'value' in the SQL.
   *
   * @return true if this string is double byte string.
   */
  public boolean isNString(); 
}
