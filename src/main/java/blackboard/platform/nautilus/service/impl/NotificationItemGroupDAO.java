/*
 * Loads the group links of a notification item: loadByNotificationId selects every row whose item
 * reference equals the given id.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.NotificationItemGroup;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * DAO access to the groups that a specific NotificationItem is associated with.
 */
public class NotificationItemGroupDAO extends SimpleDAO<NotificationItemGroup>
{
    public NotificationItemGroupDAO()
    {
        super(NotificationItemGroup.class,"EudItemGroup");
    }

    
    /**
     * Load Groups associated with a notification. 
     * @param notificationId
     * @return
     */
    public List<NotificationItemGroup> loadByNotificationId(Id notificationId)
    {
      // The builder is created for the same alias "g" as the query, so the criterion applies to
      // that aliased table; the two aliases must stay in step.
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "g");
      Criteria criteria = query.getCriteria();
      CriterionBuilder builder = criteria.createBuilder("g");
      criteria.add(builder.equal(NotificationItemGroupDef.EUD_ITEM_PK1, notificationId));
      return getDAOSupport().loadList(query);
    }

 
}
