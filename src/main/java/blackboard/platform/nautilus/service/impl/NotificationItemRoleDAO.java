package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationItemRole;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * DAO access to the course roles a NotificationItem targets, as senders or as receivers. Roles
 * are stored by their identifier.
 */
public class NotificationItemRoleDAO extends SimpleDAO<NotificationItemRole>
{
    public NotificationItemRoleDAO()
    {
        super(NotificationItemRole.class);
        getDAOSupport().setPermissionTarget("EudItemRole");
    }

    /**
     * Stores one role row per course role for the notification and recipient type.
     */
    public void insertByNotificationItemIdAndRoles(Id notificationItemId, List<CourseMembership.Role> roles,
                                                   NotificationItemRecipient.Type type)
    {
        for (CourseMembership.Role role : roles)
        {
            persist(new NotificationItemRole(notificationItemId, role.getIdentifier(), type));
        }
    }

    /**
     * The role rows of the notification for one recipient type.
     */
    public List<NotificationItemRole> loadByNotificationAndRecipientType(Id notificationItemId,
                                                                         NotificationItemRecipient.Type type)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "r");
        Criteria criteria = query.getCriteria();
        CriterionBuilder builder = criteria.createBuilder("r");
        criteria.add(builder.equal("eudItemId", notificationItemId));
        criteria.add(builder.equal("type", type));
        return getDAOSupport().loadList(query);
    }
}
