package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import org.apache.commons.lang.ObjectUtils;

/**
 * POJO to represent a single role.  We store these in the database as strings, not relationships.
 */
@Table("eud_item_role")
public class NotificationItemRole extends AbstractIdentifiable
{
    /**
     * One role name per row, linked to a notification item and marked as sender or receiver.
     */
    public static final DataType DATA_TYPE = new DataType(NotificationItemRole.class);


    @Column(value = "eud_item_pk1", def="eudItemId")
    @RefersTo(value = NotificationItem.class)
    private Id _notificationItemId;

    /**
     * The role name, stored as a string rather than as a relationship.
     */
    @Column(value = "Role", def="role")
    private String _role;

    /**
     * The type of this role, either RECEIVER or SENDER
     */
    @Column(value = "type", def="type")
    private NotificationItemRecipient.Type _type;

    
    public NotificationItemRole()
    {
    }

    /**
     * Complete constructor
     *
     * @param notificationItemId id of the notification item
     * @param role role name
     * @param type role type
     */
    public NotificationItemRole( Id notificationItemId, String role, NotificationItemRecipient.Type type )
    {
        _notificationItemId = notificationItemId;
        _role = role;
        _type = type;
    }

    public void setType( NotificationItemRecipient.Type type )
    {
        _type = type;
    }

    public NotificationItemRecipient.Type getType() { return _type; }

    public void setRole( String role )
    {
        _role = role;
    }

    public String getRole() {
        return _role;
    }

    public void setNotificationItemId( Id id )
    {
        _notificationItemId = id;
    }

    public Id getNotificationItemId() {
        return _notificationItemId;
    }
    
    
    /**
     * Equality compares the row id, item id, role string and type; type is an enum, so == is
     * enough.
     */
    @Override
    public boolean equals(Object other) {
        boolean isEqual = false;
        if (this == other)
            isEqual = true;
        else if (other instanceof NotificationItemRole) {
            NotificationItemRole role = (NotificationItemRole) other;

            isEqual = ObjectUtils.equals(getId(), role.getId());
            isEqual = isEqual && ObjectUtils.equals(_notificationItemId, role._notificationItemId);
            isEqual = isEqual && ObjectUtils.equals(_role, role._role);
            isEqual = isEqual && (_type == role._type);
        }

        return isEqual;
    }

    /**
     * Hashes the same four fields equals compares, added and then multiplied by 31 once, so field
     * order does not matter.
     */
    @Override
    public int hashCode() {
        int hash = ObjectUtils.hashCode( getId() );
        hash = hash + ObjectUtils.hashCode(_notificationItemId);
        hash = hash + ObjectUtils.hashCode(_role);
        hash = hash + ObjectUtils.hashCode(_type);
        hash = 31 * hash;

        return hash;
    }
}
