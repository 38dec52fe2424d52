/*
 * Holds one discussion board conference as named attributes in the inherited _bbAttributes store,
 * keyed by the ConferenceDef constants. The constructor seeds the keys it reads, apart from course
 * and group ids, and each getter or setter reads or writes one key. The owner is kept twice, as a
 * ConferenceOwner object and as a separate owner id, and validate checks only the id. getOwnerType
 * reaches through the owner object, so setOwner must run before it.
 */
package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.Available;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.Positionable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Indicates the Forums/Conferences for a course/group.
 * 
 */
public class Conference extends BbObject implements Available, Positionable
{
	public static final DataType DATA_TYPE = new DataType(Conference.class);

	public Conference()
	{
		// Starts unset, so validate rejects the conference until setConferenceOwnerId supplies a
		// real id.
		_bbAttributes.setId(ConferenceDef.CONFERENCE_OWNER_ID, Id.UNSET_ID);
		_bbAttributes.setBbObject(ConferenceDef.CONFERENCE_OWNER, null);
		_bbAttributes.setString(ConferenceDef.AREA, null);
		// Icon and description start as empty objects rather than null, so getIcon and
		// getDescription return an object on a new instance.
		_bbAttributes.setObject(ConferenceDef.ICON, new BbFile()); //Default to empty object
		_bbAttributes.setBoolean(ConferenceDef.IS_AVAILABLE, true);
		_bbAttributes.setInteger(ConferenceDef.POSITION, -1);
		_bbAttributes.setString(ConferenceDef.TITLE, null);
		_bbAttributes.setFormattedText(ConferenceDef.DESCRIPTION, new FormattedText()); //Default to empty object
		
		_bbAttributes.setBbObject(ConferenceDef.STATUS, null);
		_bbAttributes.setString(ConferenceDef.MOST_RECENT_POST, null);
		// The four post statistics start as null, and their int getters unbox the stored Integer,
		// so reading one before its setter runs throws NullPointerException.
		_bbAttributes.setInteger(ConferenceDef.MAX_POST_SIZE, null);
		_bbAttributes.setInteger(ConferenceDef.MIN_POST_SIZE, null);
		_bbAttributes.setInteger(ConferenceDef.AVG_POST_POSITION, null);
		_bbAttributes.setInteger(ConferenceDef.AVG_POST_SIZE, null);
		
		
	}

	public ConferenceOwner getOwner()
	{
		return (ConferenceOwner) _bbAttributes.getBbObject(ConferenceDef.CONFERENCE_OWNER);
	}

	public void setOwner(ConferenceOwner owner)
	{
		_bbAttributes.setBbObject(ConferenceDef.CONFERENCE_OWNER, owner);
	}
	
	
	public Id getConferenceOwnerId()
	{
		// Returns UNSET_ID until setConferenceOwnerId runs; this value is separate from
		// getOwner().getOwnerId(), and setOwner does not change it.
		return (Id)_bbAttributes.getSafeId(ConferenceDef.CONFERENCE_OWNER_ID);	
	}

	public void setConferenceOwnerId(Id iOwnerId)
	{
	    _bbAttributes.setId(ConferenceDef.CONFERENCE_OWNER_ID, iOwnerId);
	}

	public Id getCourseId()
	{
		return _bbAttributes.getId(ConferenceDef.COURSE_ID);
	}
	
	public void setCourseId(Id iCourseId)
	{
	    _bbAttributes.setId(ConferenceDef.COURSE_ID, iCourseId);
	}
	
	/**
	 * @return the owner type of this conference's owner
	 */
	public ConferenceOwner.OwnerType getOwnerType()
	{
		// Delegates to the owner object, which the constructor leaves null, so this throws
		// NullPointerException unless setOwner has been called first.
		return getOwner().getOwnerName();
	}
	
	public Id getGroupId()
	{
		return _bbAttributes.getId(ConferenceDef.GROUP_ID);
	}

	public void setGroupId(Id iGroupId)
	{
	    _bbAttributes.setId(ConferenceDef.GROUP_ID, iGroupId);
	}

	public String getArea()
	{
		return (String)_bbAttributes.getSafeString(ConferenceDef.AREA);		
	}

	public void setArea(String strArea)
	{
		_bbAttributes.setString(ConferenceDef.AREA, strArea);
	}

	public BbFile getIcon()
	{
		return (BbFile)_bbAttributes.getObject(ConferenceDef.ICON);		
	}

	public void setIcon(final BbFile iconFile)
	{
		_bbAttributes.setObject(ConferenceDef.ICON, iconFile);
	}

    /**
     *
     * getIsAvailable
     *
     * @return boolean
     */
    public boolean getIsAvailable()
    {
        return _bbAttributes.getBoolean(ConferenceDef.IS_AVAILABLE);
    }

    /**
     *
     * setIsAvailable
     *
     * @param bIsAvailable
     */
    public void setIsAvailable(boolean bIsAvailable)
    {
        _bbAttributes.setBoolean(ConferenceDef.IS_AVAILABLE, bIsAvailable);
    }

    public int getPosition()
    {
        // Unboxes the stored Integer; the constructor default of -1 keeps this from reading null
        // on a new instance.
        return _bbAttributes.getInteger(ConferenceDef.POSITION).intValue();
    }

    public void setPosition(final int nPos)
    {
        _bbAttributes.setInteger(ConferenceDef.POSITION, Integer.valueOf(nPos));
    }

	public String getTitle()
	{
		return (String)_bbAttributes.getSafeString(ConferenceDef.TITLE);		
	}

	public void setTitle(final String strTitle)
	{
		_bbAttributes.setString(ConferenceDef.TITLE, strTitle);
	}

	public FormattedText getDescription()
	{
		return (FormattedText)_bbAttributes.getSafeFormattedText(ConferenceDef.DESCRIPTION);		
	}

	public void setDescription(FormattedText desc)
	{
		_bbAttributes.setFormattedText(ConferenceDef.DESCRIPTION, desc);
	}
	
	/**
	 * @see blackboard.data.BbObject#getDataType()
	 */
	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}
	
	
	public void setStatus(ConferenceStatus status)
	{
		_bbAttributes.setBbObject(ConferenceDef.STATUS, status);
	}
	
	public ConferenceStatus getStatus()
	{
		return (ConferenceStatus) _bbAttributes.getBbObject(ConferenceDef.STATUS);
	}


    public String getMostRecentPost()
    {
        return _bbAttributes.getString(ConferenceDef.MOST_RECENT_POST );
    }

    public void setMostRecentPost( String mostRecentPost )
    {
        _bbAttributes.setString( ConferenceDef.MOST_RECENT_POST, mostRecentPost ); 
    }

    public int getMinPostSize()
    {
        return _bbAttributes.getInteger(ConferenceDef.MIN_POST_SIZE);
    }

    public void setMinPostSize( int minPostSize )
    {
        _bbAttributes.setInteger( ConferenceDef.MIN_POST_SIZE, minPostSize );
    }

    public int getMaxPostSize()
    {
        return _bbAttributes.getInteger(ConferenceDef.MAX_POST_SIZE);
    }

    public void setMaxPostSize( int maxPostSize )
    {
        _bbAttributes.setInteger(ConferenceDef.MAX_POST_SIZE , maxPostSize );
    }

    public int getAvgPostSize()
    {
        return _bbAttributes.getInteger(ConferenceDef.AVG_POST_SIZE);
    }

    public void setAvgPostSize( int avgPostSize )
    {
        _bbAttributes.setInteger(ConferenceDef.AVG_POST_SIZE , avgPostSize );
    }

    public int getAvgPostPosition()
    {
        return _bbAttributes.getInteger(ConferenceDef.AVG_POST_POSITION);
    }

    public void setAvgPostPosition( int avgPostPosition )
    {
        _bbAttributes.setInteger(ConferenceDef.AVG_POST_POSITION , avgPostPosition );
    }
	 
    @Override
    public void validate() throws ValidationException
    {
        // Collects each failed check as a warning on one exception and throws only at the end, so
        // a caller sees every problem at once.
        ValidationException ve = new ValidationException();

    	// A null title skips this check. For example, a 256-character title with no owner id gives
    	// two warnings in a single ValidationException, while a 255-character title passes here.
    	if (getTitle() != null && getTitle().length() > 255)
            ve.addWarning(new ValidationWarning("Name exceeds max length of 255 characters", "conference_main - name"));
        // Checks only the owner id attribute; an owner object passed to setOwner does not satisfy
        // this unless setConferenceOwnerId is also called.
        if (!getConferenceOwnerId().isSet())
          ve.addWarning(new ValidationWarning("Required field not set", "conference_owner_pk1 must be set"));
        if (ve.getWarnings().size() > 0)
        	throw ve;
    }

    
}
