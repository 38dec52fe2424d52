package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.ObjectUtils;

/**
 *
 * Represents a notice that is sent to a user concerning
 * an event in the application.  This could be an announcement made by an
 * instructor.
 */
@Table (value = "eud_item")
public class NotificationItem extends AbstractIdentifiable
{
    /**
     * The unique internal data type representation for <code>NotificationItem</code>
     */
    public static final DataType DATA_TYPE = new DataType(NotificationItem.class);
    
    @Column (value = "parent_id", def = "parentId")
    private String _parentId;
    
    /**
     * Start date of item.
     **/
    @Column (value = "start_date", def = "startDate")
    private Calendar _startDate;

    /**
     * End date of item
     **/
    @Column (value = "end_date", def = "endDate")
    private Calendar _endDate;

    /**
     * Date item was added.
     **/
    @Column (value = "dtcreated", def = "dtcreated")
    private Calendar _dateAdded;

    /**
     * Type of nautilus item, i.e scheduled, available
     **/
    @Column (value = "type", def = "type")
    private Type _type;

    /**
     * Title to be displayed when the tool/user needs to find a tool or event.
     **/
    @Column (value = "title", def = "title", multiByte = true)
    private String _title;

    /**
     * User id owner of the nautilus item.
     ***/
    @RefersTo (User.class)
    @Column (value = "owner_pk1", def = "ownerUserId")
    private Id _ownerUserId;

    /**
     * Course content item linked to this notification item.
     **/
    @RefersTo (Content.class)
    @Column (value = "crs_contents_pk1", def = "courseContentId")
    private Id _courseContentId;

    /**
     * Id of the parent data item of the item that sent a notification to the inbox
     **/
    @RefersTo ( Content.class)
    @Column (value = "parent_content_pk1", def = "parentContentId")
    private Id _parentContentId;

    @RefersTo (Course.class)
    @Column (value = "crsmain_pk1", def = "courseId")
    private Id _courseId;

    @Column (value = "source_id", def = "sourceId")
    private String _sourceId;

    @Column (value = "source_type", def = "sourceType")
    private String _sourceType;

    @Column (value = "event_type", def = "eventType")
    private String _eventType;

    /**
     * The due date of this notification.
     */
    @Column (value = "due_date", def = "dueDate")
    private Calendar _dueDate;

    /**
     * Whether or not data is pending for this notification.
     */
    @Column (value = "data_pending_ind", def = "data_pending_ind")
    private boolean _dataPending = true;
    
    /**
     * Whether or not this notification can be replaced
     */
    @Column (value = "can_replace_ind", def = "can_replace_ind")
    private boolean _canReplace = true;
    
    /**
     * Whether or not this notification needs more attention
     */
    @Column (value = "important_ind", def = "important_ind")
    private boolean _important = false;
    
    /**
     * Whether or not inbox should override user general settings
     */
    @Column (value = "override_setting_ind", def = "overrideSettings")
    private boolean _overrideSettings = false;

    // Maps NONE to "N" and ROLES to "R" in declared order.
    @EnumValueMapping(values = {"N", "R"})
    public static enum RecipientSource
    {
        NONE,
        ROLES;
    }

    /**
     *
     * Represents the type of notification item that was added to the inbox
     */
    @EnumValueMapping(values = {"S", "A", "W"})
    public static enum Type
    {
    	SCHEDULED("S"),
        AVAILABLE("A");

        private String _mappingKey;

        Type(String key)
        {
        	_mappingKey = key;
        }

        public String getMappingKey()
        {
            return _mappingKey;
        }

        // Returns null for a null, empty or unmatched key.
        public static Type getTypeByKey(String key)
        {
        	if(StringUtil.notEmpty(key))
        	{
        		for(Type type : Type.values())
        		{
        			if(type.getMappingKey().equals(key))
        			{
        				return type;
        			}
        		}
        	}
        	return null;
        }
    }

    // Returns the constant name for a stored key, for example "S" gives "SCHEDULED", and null when
    // the key does not match.
    public static String getTypeNameByKey(String key){
    	String typeName = null;
    	Type type = Type.getTypeByKey(key);
    	if(type != null){
    		typeName = type.name();
    	}
    	return typeName;
    }

    /**
     * Constructor
     * @param title The title of the item to be displayed in the inbox
     * @param ownerId The owner of the item.  The Inbox will be sent to this user.
     * @param crsId The course containing the notification
     * @param sourceIdentifier The unique identifier for the source application that sent the notification.
     * @param courseContentId The content item that will be used to navigate to the actual item in the courseURL.
     * @param dateAdded The date the item was added to the Inbox.
     */
    public NotificationItem(Id crsId, String title, Id ownerId, SourceId sourceIdentifier, Id courseContentId, Calendar dateAdded, boolean important)
    {
    	// The source identifier must not be null. Its parent, source, type and event parts are
    	// copied into separate columns.
    	_parentId = sourceIdentifier.getParentIdString();
    	_sourceId = sourceIdentifier.getSourceIdString();
    	_sourceType = sourceIdentifier.getSourceType();
    	_eventType = sourceIdentifier.getEventType();
        _courseId = crsId;
        _title = title;
        _ownerUserId = ownerId;
        _courseContentId = courseContentId;
        _dateAdded = dateAdded;
        _important = important;
    }

    /**
	 * Lightweight constructor that only sets the id, title, type and end date.
	 */
    public NotificationItem(Id id, String title, Type type, Date end)
    {
    	// Leaves every other field at its default, including the source fields, the course and the
    	// owner.
    	setId(id);
    	_title = title;
    	_type = type;
        // Delegates to the Date overload, so a null end date leaves the end date null.
        setEndDate(end);
    }

    /**
     * Constructor
     */
    public NotificationItem()
    {
    }

    // Like the constructor, this copies the parent, source, type and event parts.
    public void setSourceIdentifier(SourceId sourceIdentifier)
    {
    	_parentId = sourceIdentifier.getParentIdString();
    	_sourceId = sourceIdentifier.getSourceIdString();
    	_sourceType = sourceIdentifier.getSourceType();
    	_eventType = sourceIdentifier.getEventType();
    }

    /**
     * Set the date item was added to the tool.
     * @param addedDate The date item was added.
     */
    public void setDateAdded(Calendar addedDate)
    {
        _dateAdded = addedDate;
    }

    /**
     * Set the start date of the notification.
     * @param startDate The start date.
     */
    public void setStartDate(Calendar startDate)
    {
        _startDate = startDate;
    }
    
    /**
     * Set the end date of the notification.
     * @param endDate The end date.
     */
    public void setEndDate(Calendar endDate)
    {
        _endDate = endDate;
    }

    /**
     * Set the end date of the notification.
     * @param endDate The end date as a java.util.Date
     */
    public void setEndDate(Date endDate)
    {
        _endDate = getCalendarDate(endDate);
    }

    private Calendar getCalendarDate(Date date)
    {
    	Calendar cal = null;
    	// A null date gives a null Calendar rather than the current time.
    	if(date != null)
    	{
	    	// Uses the JVM default time zone and locale.
	    	cal = new GregorianCalendar();
	    	cal.setTime(date);
    	}

    	return cal;
    }

    public void setType(Type type)
    {
        _type = type;
    }

    /**
     * @return SourceId the id that uniquely identifies an item that was sent to
     * the inbox from the source application.
     */
    public SourceId getSourceIdentifier()
    {
    	// Builds a new SourceId from the stored parts on every call, so changes to the returned
    	// object do not reach this item.
    	return new SourceId(_parentId, _sourceId, _sourceType, _eventType);
    }

    /**
     * @param title The title of the item.  This will appear in the inbox tool.
     */
    public void setTitle(String title)
    {
        _title = title;
    }

    public void setCourseId(Id courseId)
    {
        _courseId = courseId;
    }

    public void setOwnerUserId(Id userId)
    {
        _ownerUserId = userId;
    }

    /**
     * A couple of setters to set the source id which is the Pk1 id of the source object.
     * This is concatenated to the source type.
     */
    public void setSourceId(Id pk1)
    {
        // A null or unset id is ignored and keeps the current source id.
        if (pk1 != null && pk1.isSet())
        {
            _sourceId = BaseSourceId.getIdAndDataType(pk1);
        }
    }

    /**
     * A couple of setters to set the source id which is the Pk1 id of the source object.
     * This is concatenated to the source type.
     */
    public void setSourceId(String pk1ExternalString, DataType dataType)
    {
        // Ignored unless the string is non-empty and the data type is non-null.
        if (StringUtil.notEmpty(pk1ExternalString) && dataType != null)
        {
            _sourceId = BaseSourceId.getIdAndDataType(pk1ExternalString, dataType );
        }
    }

    // Stores the string exactly as given; an empty or null string keeps the current value.
    public void setSourceId(String strId)
    {
        if (StringUtil.notEmpty(strId))
        {
            _sourceId = strId;
        }
    }

    public void setSourceType (String sourceType)
    {
    	_sourceType = sourceType;
    }

    public Calendar getStartDate()
    {
        return _startDate;
    }

    public Calendar getDateAdded()
    {
        return _dateAdded;
    }

    public Type getType()
    {
        return _type;
    }

    public Calendar getEndDate()
    {
        return _endDate;
    }

    public String getTitle()
    {
        return _title;
    }

    public Id getOwnerUserId()
    {
        return _ownerUserId;
    }

    public Id getCourseId()
    {
        return _courseId;
    }

    public String getSourceId()
    {
        return _sourceId;
    }

    /**
     * Returns the pk1 external string of the source id, without the data type.
     */
    public String getSourcePk1ExternalString()
    {
        // Strips the data type from the combined source id that setSourceId(Id) and
        // setSourceId(String, DataType) store.
        return BaseSourceId.getPk1ExternalString(_sourceId);
    }

    public String getParentPk1ExternalString()
    {
        return BaseSourceId.getPk1ExternalString(_parentId);
    }

    public String getSourceType()
    {
        return _sourceType;
    }

    public Calendar getDueDate()
    {
        return _dueDate;
    }

    public void setDueDate(Calendar dueDate)
    {
        _dueDate = dueDate;
    }

    /**
     * @return the eventType
     */
    public String getEventType()
    {
        return _eventType;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setEventType(String eventType)
    {
        this._eventType = eventType;
    }
    
    /**
     * @param pending the pending status of the data referred to by this notification
     */
    public void setDataPending(boolean pending)
    {
        _dataPending = pending;
    }
    
    /**
     * @return the data pending status for this notification
     */
    public boolean isDataPending()
    {
        return _dataPending;
    }
    
    /**
     * @return the data pending status for this notification
     */
    public boolean getDataPending()
    {
        return _dataPending;
    }

    public void setParentId(String parentId)
    {
    	_parentId = parentId;
    }

    public String getParentId()
    {
    	return _parentId;
    }

    public Id getCourseContentId()
    {
        return _courseContentId;
    }
    
    public void setCourseContentId(Id courseContentId)
    {
        _courseContentId = courseContentId;
    }
    
    public Id getParentContentId()
    {
        return _parentContentId;
    }
    
    public void setParentContentId(Id parentContentId)
    {
        _parentContentId = parentContentId;
    }
    
    /**
     * @return If this notification has the potential to be replaced
     */
    public boolean getCanReplace()
    {
        return _canReplace;
    }
    
    /**
     * @param canReplace If this notification has the potential to be replaced
     */
    public void setCanReplace(boolean canReplace)
    {
        _canReplace = canReplace;
    }
    
    /**
     * @return If this notification needs more attention
     */
    public boolean getImportant()
    {
        return _important;
    }

    /**
     * @param important If this notification needs more attention
     */
    public void setImportant(boolean important)
    {
        _important = important;
    }
    
    /**
     * @return If this notification should override the user's general settings
     */
    public boolean getOverrideSettings()
    {
        return _overrideSettings;
    }

    /**
     * @param overrideSettings If this notification should override the user's general settings
     */
    public void setOverrideSettings(boolean overrideSettings)
    {
        _overrideSettings = overrideSettings;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEquals = false;
        if (this == object)
        {
            isEquals = true;
        }
        else if (object instanceof NotificationItem)
        {
            NotificationItem that = (NotificationItem) object;
            // Date fields go through NautilusToolbox.compareDates while the other fields use
            // ObjectUtils or StringUtil. The parent content id is not compared, so items that
            // differ only in it are equal.
            isEquals = ObjectUtils.equals(getId(), that.getId())
                    && NautilusToolbox.compareDates(_startDate, that._startDate)
                    && NautilusToolbox.compareDates(_endDate, that._endDate)
                    && NautilusToolbox.compareDates(_dateAdded, that._dateAdded)
                    && NautilusToolbox.compareDates(_dueDate, that._dueDate)
                    && StringUtil.isEqual(_title, that._title)
                    && ObjectUtils.equals(_ownerUserId, that._ownerUserId)
                    && ObjectUtils.equals(_courseId, that._courseId)
                    && ObjectUtils.equals(_courseContentId, that._courseContentId)
                    && StringUtil.isEqual(_sourceId, that._sourceId)
                    && StringUtil.isEqual(_sourceType, that._sourceType)
                    && StringUtil.isEqual(_eventType, that._eventType)
                    && _type == that._type
                    && _dataPending == that._dataPending
                    && _overrideSettings == that._overrideSettings
                    && StringUtil.isEqual(_parentId, that._parentId)
                    && _canReplace == that._canReplace
                    && _important == that._important;
        }
        return isEquals;
    }

    @Override
    public int hashCode()
    {
        // Hashes the raw Calendar objects while equals() uses compareDates for them. Items that
        // compareDates treats as equal could therefore hash differently, so changing either method
        // means checking both together.
        int hashCode = ObjectUtils.hashCode(getId())
                + ObjectUtils.hashCode(_startDate)
                + ObjectUtils.hashCode(_endDate)
                + ObjectUtils.hashCode(_dateAdded)
                + ObjectUtils.hashCode(_title)
                + ObjectUtils.hashCode(_ownerUserId)
                + ObjectUtils.hashCode(_courseId)
                + ObjectUtils.hashCode(_type)
                + ObjectUtils.hashCode(_sourceId)
                + ObjectUtils.hashCode(_sourceType)
                + ObjectUtils.hashCode(_eventType)
                + ObjectUtils.hashCode(_dueDate)
                + ObjectUtils.hashCode(_dataPending)
                + ObjectUtils.hashCode(_courseContentId)
                + ObjectUtils.hashCode(_parentId)
                + ObjectUtils.hashCode(_canReplace)
                + ObjectUtils.hashCode(_important)
                + ObjectUtils.hashCode(_overrideSettings);

        // Multiplying the sum by 31 does not change which objects collide; it only scales the
        // value.
        return 31 * hashCode;
    }
}
