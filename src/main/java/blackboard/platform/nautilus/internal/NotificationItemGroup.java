/*
 * Maps one row of the eud_item_group join table, linking a notification item to a course group
 * through two Id columns declared with @Column and @RefersTo.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Persistence object that represents an entry in the eud_item_group join table.
 */
@Table("eud_item_group")
public class NotificationItemGroup extends AbstractIdentifiable
{
    /**
     * A single DataType built from this class, shared by every instance.
     */
    public static final DataType DATA_TYPE = new DataType(NotificationItemGroup.class);
    

    @Column(value = "eud_item_pk1", def="eudItemId")
    @RefersTo(value = NotificationItem.class)
    private Id _notificationItemId;

    @Column(value = "groups_pk1", def="groupId")
    @RefersTo(value = Group.class)
    private Id _groupId;
    
    /**
     * Leaves both ids null until they are filled in through the setters.
     */
    public NotificationItemGroup() {
        this(null, null);
    }

    /**
     * Takes the group id first and the item id second, so swapped arguments still compile but link
     * the wrong rows.
     */
    public NotificationItemGroup(Id groupId, Id itemId) {
        _groupId = groupId;
        _notificationItemId = itemId;
    }
    
    public Id getGroupId() {
    	return _groupId;
    }
    
    public Id getNotificationItemId() {
    	return _notificationItemId;
    }

    public void setGroupId(Id id) {
        _groupId = id;
    }

    public void setNotificationItemId(Id id) {
        _notificationItemId = id;
    }
}
