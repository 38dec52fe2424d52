package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.StringUtil;

import org.apache.commons.lang.ObjectUtils;

/**
 * This is a class representation for an entry in eud_item_recipient. 
 * This is used by the Persistence framework and doesn't correspond to an external API.
 */
@Table("eud_item_recipient")
public class NotificationItemRecipient extends AbstractIdentifiable {

    public static final DataType DATA_TYPE = new DataType(NotificationItemRecipient.class);

    /**
     * Status enumeration
     */
    @EnumValueMapping(values = {"U", "R", "N", "F", "D"})
    public enum Status {
        UNPROCESSED("U"), READY("R"), NOTIFIED("N"), FAILED("F"), DELETED("D"), NEUTER("X");

        private String _statusKey;
        
        Status(String statusKey) {
            _statusKey = statusKey;
        }

        public String getStatusKey() {
            return _statusKey;
        }

        /**
         * Static helper to return a status based on the value of the status column in the database
         *
         * @param key The key of the status to retrieve.
         * @return The status or null in cases where the key doesn't match a known status key.
         */
        public static Status getStatusByKey(String key) {
            // Null or empty keys return null without scanning; the match is exact and
            // case-sensitive, so "u" does not give UNPROCESSED.
            if (StringUtil.notEmpty(key)) {
                for (Status status : values()) {
                    if (status.getStatusKey().equals(key)) {
                        return status;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Recipient type enumeration
     */
    @EnumValueMapping(values = {"S", "R"})
    public enum Type {
        SENDER("S"), RECEIVER("R");

        private String _typeKey;

        Type(String typeKey) {
            _typeKey = typeKey;
        }

        public String getTypeKey() {
            return _typeKey;
        }

        /**
         * Static helper to return a type based on the value of the type column in the database
         *
         * @param key The key of the type to retrieve.
         * @return The type or null in cases where the key doesn't match a known type key.
         */
        public static Type getTypeByKey(String key) {
            // Null, empty and unknown keys all return null, so callers must handle a missing type.
            if (StringUtil.notEmpty(key)) {
                for (Type type : values()) {
                    if (type.getTypeKey().equals(key)) {
                        return type;
                    }
                }
            }

            return null;
        }
    }
    
    @Column(value = "user_pk1", def="userId")
    @RefersTo(value = User.class)
    private Id _userId;
    
    @Column(value = "eud_item_pk1", def="eudItemId")
    @RefersTo(value = NotificationItem.class)
    private Id _notificationItemId;
    
    @Column(value = "group_pk1", def="groupId")
    @RefersTo(value = Group.class)
    private Id _groupId;

    @Column(value = "status", def="status")
    private Status _status;

    @Column(value = "type", def="type")
    private Type _type;

    @Column(value = "uuid", def="uuid")
    private String _uuid;

    /**
     * Not reminded by default, and neither constructor changes it.
     */
    @Column(value = "reminded_ind", def="reminded_ind")
    private boolean _reminded = false;

    /**
     * Default constructor
     */
    public NotificationItemRecipient() {
    }
    
    /**
     * Overridden constructor
     *
     * @param notificationItemId Id
     * @param userId Id
     * @param status Status
     * @param type Type
     * @param groupId Id
     */
    public NotificationItemRecipient( Id notificationItemId, Id userId, Status status, Type type, Id groupId ) {
        _notificationItemId = notificationItemId;
        _userId = userId;
        _status = status;
        _type = type;
        _groupId = groupId;
    }

    /**
     * @param status status to set
     */
    public void setStatus(Status status) {
        _status = status;
    }

     /**
     * @param type type to set
     */
    public void setType(Type type) {
        _type = type;
    }
    
    /**
     * @param id id of the notification item
     */
    public void setNotificationItemId(Id id) {
        _notificationItemId = id;
    }

    /**
     * @param id id to set
     */
    public void setUserId(Id id) {
        _userId = id;
    }

    /**
     * @param id id to set
     */
    public void setGroupId(Id id) {
        _groupId = id;
    }

    /**
     * @return the status of the message this recipient represents
     */
    public Status getStatus() {
        return _status;
    }

    /**
     * @return the type of this recipient, sender or receiver
     */
    public Type getType() {
        return _type;
    }

    /**
     * @return the id of the user this recipient represents
     */
    public Id getUserId() {
        return _userId;
    }

    /**
     * @return the id of the group this recipient represents
     */
    public Id getGroupId() {
        return _groupId;
    }

    /**
     * @return the id of the notification item this recipient represents
     */
    public Id getNotificationItemId() {
        return _notificationItemId;
    }

    /**
     * @return whether this recipient has been reminded
     */
    public boolean getReminded() {
        return _reminded;
    }

    /**
     * @param reminded whether this recipient has been reminded
     */
    public void setReminded(boolean reminded) {
        _reminded = reminded;
    }

     /**
     * @return uuid
     */
    public String getUUID() {
        return _uuid;
    }

    /**
     * @param uuid uuid to set
     */
    public void setUUID(String uuid) {
        _uuid = uuid;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean equals(Object other) {
        boolean isEqual = false;
        if (this == other) {
            isEqual = true;
        } else if (other instanceof NotificationItemRecipient) {
            NotificationItemRecipient recipient = (NotificationItemRecipient) other;
            isEqual = ObjectUtils.equals(getId(), recipient.getId());
            isEqual = isEqual && ObjectUtils.equals(_notificationItemId, recipient._notificationItemId);
            isEqual = isEqual && ObjectUtils.equals(_userId, recipient._userId);
            isEqual = isEqual && _status == recipient._status;
            isEqual = isEqual && _type == recipient._type;
            isEqual = isEqual && _reminded == recipient._reminded;
            isEqual = isEqual && ObjectUtils.equals(_groupId, recipient._groupId);
            isEqual = isEqual && ObjectUtils.equals(_uuid, recipient._uuid);
        }

        return isEqual;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int hashCode() {
        int hash = ObjectUtils.hashCode(getId());
        hash = hash + ObjectUtils.hashCode(_notificationItemId);
        hash = hash + ObjectUtils.hashCode(_userId);
        hash = hash + ObjectUtils.hashCode(_status);
        hash = hash + ObjectUtils.hashCode(_type);
        hash = hash + ObjectUtils.hashCode(Boolean.valueOf(_reminded));
        hash = hash + ObjectUtils.hashCode(_groupId);
        hash = hash + ObjectUtils.hashCode(_uuid);
        hash = 31 * hash;

        return hash;
    }
}
