package blackboard.db;

/**
 * Builds pieces of SELECT/INSERT/UPDATE/DELETE statements in the dialect of one database type.
 */
public interface DbTypeDML
{
  /**
   * A LIKE predicate on the column: lower-cased when lowerColumn, with the escape character of
   * <code>escapeLikeWildcards</code> when escape, against a parameter when bind (else against
   * nothing, the caller appends the pattern).
   */
  public String like(String column, boolean lowerColumn, boolean escape, boolean bind);

  /**
   * Escapes the LIKE wildcards and the escape character in the value, so that it matches itself.
   */
  public String escapeLikeWildcards(String value);
}
