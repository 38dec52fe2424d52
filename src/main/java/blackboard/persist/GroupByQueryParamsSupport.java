/*
 * Maps a group-by query parameter to one of four fixed constants, each carrying its lookup name
 * and the criteria to group by, or null when there is none.
 */
package blackboard.persist;

/**
 * Supported group-by query parameters, each mapped to its group by criteria.
 */
public enum GroupByQueryParamsSupport
{
  EMPTY("empty", null),
  NOTSUPPORT("notsupport", null),
  ROLEBUCKET("rolebucket", "role"),
  ROLE("role", "role");

  private String _name;
  private String _groupByCriteria;

  GroupByQueryParamsSupport(String name, String groupByCriteria)
  {
    _name = name;
    _groupByCriteria = groupByCriteria;
  }

  public String getName()
  {
    return _name;
  }

  public String getGroupByCriteria()
  {
    return _groupByCriteria;
  }

  /**
   * A null parameter maps to EMPTY. Otherwise the parameter is matched against each name ignoring
   * case, so ROLE and rolebucket both resolve to constants with criteria role. Any unmatched text
   * maps to NOTSUPPORT.
   */
  public static GroupByQueryParamsSupport find(String queryParam)
  {
    if (queryParam == null)
    {
      return EMPTY;
    }

    for (GroupByQueryParamsSupport tmp : GroupByQueryParamsSupport.values())
    {
      if (tmp._name.equalsIgnoreCase(queryParam))
      {
        return tmp;
      }
    }

    return NOTSUPPORT;
  }
}
