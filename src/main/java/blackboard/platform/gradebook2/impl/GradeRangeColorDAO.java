/*
 * Loads and deletes GradeRangeColor rows that belong to one gradebook color scheme, using the
 * mapping and query support inherited from SimpleDAO. get returns a new instance on every call.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.gradebook2.GradeRangeColor;

import java.util.List;

public class GradeRangeColorDAO extends SimpleDAO<GradeRangeColor>
{
  private GradeRangeColorDAO()
  {
    super(GradeRangeColor.class, "GradeRangeColor");
  }

  public static GradeRangeColorDAO get()
  {
    return new GradeRangeColorDAO();
  }

  public DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }

  public List<GradeRangeColor> loadGradeRangeColorsByGbColorSchemeId(Id gradebookColorSchemeId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());

    // "gradebookColorSchemeId" names the mapped property, not a database column.
    query.addWhere("gradebookColorSchemeId", gradebookColorSchemeId);

    return getDAOSupport().loadList(query);
  }

  public void deleteGradeRangeColorsByGbColorSchemeId(Id gradebookColorSchemeId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

    // Removes every color range of the scheme in one delete with the same filter used for loading.
    query.addWhere("gradebookColorSchemeId", gradebookColorSchemeId);

    getDAOSupport().delete(query);
  }
}
