package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportType;

import java.util.List;

/**
 * Data access for ReportBundle; permission checks run against the "ReportBundle" target.
 */
public class ReportBundleDAO extends SimpleDAO<ReportBundle>
{

  public ReportBundleDAO()
  {
    super(ReportBundle.class);
    getDAOSupport().setPermissionTarget("ReportBundle");
  }

  /**
   * A new instance on every call, never a shared singleton.
   */
  public static final ReportBundleDAO getInstance()
  {
    return new ReportBundleDAO();
  }

  /**
   * Loads all reports of a specified type for a specified work context.
   * 
   * @param type
   *          the type of reports to find
   * @param workCtxId
   *          the id of the work context
   * @return the list of matching report bundles
   */
  public List<ReportBundle> loadByTypeAndWorkCtxId(final ReportType type, final Id workCtxId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = query.getCriteria();
    // Matches on the type's name, since bundles store the type as text.
    c.add(c.equal(ReportBundleDef.TYPE, type.getName()));
    c.add(c.equal(ReportBundleDef.WORK_CONTEXT_ID, workCtxId));
    return getDAOSupport().loadList(query);
  }


  /**
   * Loads all reports of the specified types for a specified work context.
   * 
   * @param types
   *          the types of reports to find
   * @param workCtxId
   *          the id of the work context
   * @return the list of matching report bundles, in order by name when more than one type is given
   */
  public List<ReportBundle> loadByTypesAndWorkCtxId(final List<ReportType> types, final Id workCtxId)
  {
    // One type uses the single-type query, which adds no ordering, so results are sorted by name
    // only when several types are given. An empty list goes on to an IN over no values.
    if (types.size() == 1)
    {
      return loadByTypeAndWorkCtxId(types.get(0), workCtxId);
    }

    int index = 0;
    String[] typeNames = new String[types.size()];
    for (ReportType type : types)
    {
      // Keeps the names in the same order as the list, with one slot per type.
      typeNames[index++] = type.getName();
    }

    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());

    Criteria c = query.getCriteria();
    c.add(c.in(ReportBundleDef.TYPE, typeNames));
    c.add(c.equal(ReportBundleDef.WORK_CONTEXT_ID, workCtxId));
    query.addOrderBy(ReportBundleDef.NAME);

    return getDAOSupport().loadList(query);

  }

}
