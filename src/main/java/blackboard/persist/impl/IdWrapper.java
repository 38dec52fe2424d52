package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.PkId;

/**
 * Writes the key of a database Id, its first primary key, into SQL text and request paths.
 */
public class IdWrapper
{
  /**
   * The key as a number literal for SQL, e.g. "123".
   */
  public static String getPk1AsSqlString(Id id)
  {
    return Integer.toString(((PkId) id).getPk1());
  }

  /**
   * The key as it stands in request paths, e.g. "123".
   */
  public static String getPk1AsRequestString(Id id)
  {
    return Integer.toString(((PkId) id).getPk1());
  }
}
