/*
 * Loads and deletes navigation application settings keyed by the affiliate context id. Each query
 * is built against the column map held by the DAO support that SimpleDAO sets up for
 * NavigationApplicationSetting. Deletes are narrowed by both context and application.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationApplicationSetting;
import blackboard.data.navigation.NavigationApplicationSettingDef;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * Loads, stores and deletes the tool settings made at nodes of the institutional hierarchy.
 */
public class NavigationApplicationSettingDAO extends SimpleDAO<NavigationApplicationSetting>
{
  public NavigationApplicationSettingDAO()
  {
    super(NavigationApplicationSetting.class);
  }

  /**
   * @return the setting stored under the node affiliate context, or null if there is none
   */
  public NavigationApplicationSetting loadByContextId(Id contextId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = q.getCriteria();
    CriterionBuilder builder = crit.createBuilder();
    crit.add(builder.equal(NavigationApplicationSettingDef.AFFILIATE_CONTEXT_ID, contextId));
    try
    {
      return getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      // Callers have to test the result for null rather than catch KeyNotFoundException.
      return null;
    }
  }

  public List<NavigationApplicationSetting> loadByContextIds(List<Id> contextIds)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = q.getCriteria();
    CriterionBuilder builder = crit.createBuilder();
    // contextIds must not be null, because toArray is called on it directly; each element becomes
    // one value of an IN filter on the context column.
    crit.add(builder.in(NavigationApplicationSettingDef.AFFILIATE_CONTEXT_ID, contextIds.toArray()));
    return getDAOSupport().loadList(q);
  }

  public void deleteByContextAndApplication(Id contextId, String application)
  {
    SimpleDeleteQuery q = new SimpleDeleteQuery(getDAOSupport().getMap());
    // Both filters are added, so only rows for this application under this context are removed;
    // settings of other applications at the same context stay.
    q.addWhere(NavigationApplicationSettingDef.AFFILIATE_CONTEXT_ID, contextId);
    q.addWhere(NavigationApplicationSettingDef.APPLICATION, application);
    getDAOSupport().delete(q);
  }
}
