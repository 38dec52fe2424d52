/*
 * Declares an enum column mapping that is also of the Mapping type. Each constructor passes every
 * argument unchanged to the matching DbJavaEnumMapping constructor.
 */
package blackboard.persist.impl.mapping;

/**
 * Maps a Java enum to a column; see <code>DbJavaEnumMapping</code>.
 */
public class JavaEnumMapping extends DbJavaEnumMapping implements Mapping
{
  public JavaEnumMapping(String name, String column, Use insert, Use update, Enum<?>[] enumValues)
  {
    super(name, column, insert, update, enumValues);
  }

  /**
   * Differs from the first form only by the values array, which goes to the superclass as given.
   */
  public JavaEnumMapping(String name, String column, Use insert, Use update, Enum<?>[] enumValues, String[] values)
  {
    super(name, column, insert, update, enumValues, values);
  }
}
