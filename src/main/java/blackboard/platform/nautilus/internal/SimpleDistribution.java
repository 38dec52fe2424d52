package blackboard.platform.nautilus.internal;

import blackboard.data.course.Course;
import blackboard.persist.Id;

/**
 * Mutable holder for one distribution's display and routing values. Every field starts null and is
 * only set through the setters or constructors, so any getter may return null.
 */
public class SimpleDistribution
{
    private String _title;
    private String _courseName;
    private String _courseDescription;
    private Course.ServiceLevel _courseServiceLevel;
    private String _owner;
    /**
     * Dates, the item count and sender names are held as preformatted strings, and no parsing or
     * range check is done here.
     */
    private String _startDate;
    private String _endDate;
    private String _dueDate;
    private String _sendersNames;
    
    private Id _userId;
    private Id _contentId;
    private Id _courseId;
    
    /**
     * These source and routing keys have getters but only parentId and sourceId have setters. The
     * rest can be set only through a constructor.
     */
    private String _sourceType;
    private String _parentId;
    private String _sourceId;
    private String _methodKey;
    private String _eventType;
    private Id _groupId;
    private String _groupName;
    
    private String _itemCount;

    /**
     * @param title the _title to set
     */
    public void setTitle(String title)
    {
        this._title = title;
    }
    
    /**
     * @param course_name the _courseName to set
     */
    public void setCourseName(String course_name)
    {
        this._courseName = course_name;
    }
    
    /**
     * @param course_description the _courseDescription to set
     */
    public void setCourseDescription(String course_description)
    {
        this._courseDescription = course_description;
    }
    
    /**
     * @param owner the _owner to set
     */
    public void setOwner(String owner)
    {
        this._owner = owner;
    }
    
    /**
     * @param start_date the _startDate to set
     */
    public void setStartDate(String start_date)
    {
        this._startDate = start_date;
    }
    
    /**
     * @param end_date the _endDate to set
     */
    public void setEndDate(String end_date)
    {
        this._endDate = end_date;
    }
    
    /**
     * @param due_date the _dueDate to set
     */
    public void setDueDate(String due_date)
    {
        this._dueDate = due_date;
    }
    
    /**
     * @param senders_names the _sendersNames to set
     */
    public void setSendersNames(String senders_names)
    {
        this._sendersNames = senders_names;
    }
    
    /**
     * @param itemCount the _itemCount to set
     */
    public void setItemCount(String itemCount)
    {
        this._itemCount = itemCount;
    }
    
    /**
     * @return the _itemCount
     */
    public String getItemCount()
    {
        return _itemCount;
    }
    
    /**
     * @return the _title
     */
    public String getTitle()
    {
        return _title;
    }
    
    /**
     * @return the _courseName
     */
    public String getCourseName()
    {
        return _courseName;
    }
    
    /**
     * @return the _courseDescription
     */
    public String getCourseDescription()
    {
        return _courseDescription;
    }
    
    /**
     * @return the _owner
     */
    public String getOwner()
    {
        return _owner;
    }
    
    /**
     * @return the _startDate
     */
    public String getStartDate()
    {
        return _startDate;
    }
    
    /**
     * @return the _endDate
     */
    public String getEndDate()
    {
        return _endDate;
    }
    
    /**
     * @return the _dueDate
     */
    public String getDueDate()
    {
        return _dueDate;
    }
    
    /**
     * @return the _sendersNames
     */
    public String getSendersNames()
    {
        return _sendersNames;
    }
    
    public String getEventType()
    {
        return _eventType;
    }
    
    public String getMethodKey()
    {
        return _methodKey;
    }
    
    public String getSourceType()
    {
        return _sourceType;
    }
    
    /**
     * @return the _groupId
     */
    public Id getGroupId()
    {
        return _groupId;
    }

    /**
     * @param id the _groupId to set
     */
    public void setGroupId(Id id)
    {
        _groupId = id;
    }
    
    /**
     * @return the _groupName
     */
    public String getGroupName()
    {
        return _groupName;
    }

    /**
     * @param name the _groupName to set
     */
    public void setGroupName(String name)
    {
        _groupName = name;
    }
    
    /**
     * @return the _contentId
     */
    public Id getContentId()
    {
        return _contentId;
    }
    
    /**
     * @param id the _contentId to set
     */
    public void setContentId(Id id)
    {
        _contentId = id;
    }
    
    /**
     * @return the _courseId
     */
    public Id getCourseId()
    {
        return _courseId;
    }

    /**
     * @param id the _courseId to set
     */
    public void setCourseId(Id id)
    {
        _courseId = id;
    }
    
    /**
     * Full routing constructor. Arguments are stored as given, with no null or empty check.
     */
    public SimpleDistribution(String sourceType, String methodKey, 
                              String eventType, String parentId, String sourceId)
    {
        super(); 
        _sourceType = sourceType;
        _methodKey = methodKey;
        _eventType = eventType;
        _parentId = parentId;
        _sourceId = sourceId;
    }
    
    /**
     * Leaves methodKey, parentId and sourceId null. Callers needing them must use the
     * five-argument constructor or the setters.
     */
    public SimpleDistribution(String sourceType, String eventType)
    {
        super(); 
        _sourceType = sourceType;
        _eventType = eventType;
    }
    
    /**
     * All fields stay null until set, including sourceType and eventType, which cannot be set
     * afterwards.
     */
    public SimpleDistribution()
    {
        super(); 

    }

    /**
     * @return the _parentId
     */
    public String getParentId()
    {
        return _parentId;
    }

    /**
     * @param id the _parentId to set
     */
    public void setParentId(String id)
    {
        _parentId = id;
    }

    /**
     * @return the _sourceId
     */
    public String getSourceId()
    {
        return _sourceId;
    }

    /**
     * @param id the _sourceId to set
     */
    public void setSourceId(String id)
    {
        _sourceId = id;
    }
    
    
    /**
     * @return the _userId
     */
    public Id getUserId()
    {
        return _userId;
    }

    /**
     * @param userId the _userId to set
     */
    public void setUserId(Id userId)
    {
        _userId = userId;
    }

    /**
     * @return the _courseServiceLevel
     */
    public Course.ServiceLevel getCourseServiceLevel()
    {
        return _courseServiceLevel;
    }

    /**
     * @param serviceLevel the _courseServiceLevel to set
     */
    public void setCourseServiceLevel(Course.ServiceLevel serviceLevel)
    {
        _courseServiceLevel = serviceLevel;
    }
} // SimpleDistribution
