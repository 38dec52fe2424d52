package blackboard.util;

/**
 * Comparison helpers.
 */
public class CompareUtil
{
  /**
   * True if both are null or they are equal.
   */
  public static boolean isEqual(Object o1, Object o2)
  {
    return o1 == null ? o2 == null : o1.equals(o2);
  }
}
