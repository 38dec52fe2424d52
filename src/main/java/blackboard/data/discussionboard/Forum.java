/*
 * Keeps a forum's fields in the inherited attribute map under string keys, which the constructor
 * seeds, while the properties and the top-level threads are plain fields.
 * getIsAvailableWithinDateRestrictions combines the availability flag with the optional start and
 * end dates, checked against the current time. The thread list starts empty, and
 * appendTopLevelThread recreates it if setTopLevelThreads stored null.
 */
package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.Positionable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A forum of a discussion board (conference). Its settings are held apart in ForumProperties.
 */
public class Forum extends BbObject implements Available, Positionable
{
  public static final DataType DATA_TYPE = new DataType( Forum.class );

  /**
   * Nothing in this class loads the properties, so getProperties returns null until setProperties
   * is called.
   */
  private ForumProperties _properties = null;

  private List<Message> _topLevelThreads = new ArrayList<Message>();

  public Forum()
  {
    _bbAttributes.setId( "ConferenceId", Id.UNSET_ID );
    // The position stays POS_UNDEFINED until the forum is placed with setPosition.
    _bbAttributes.setInteger( "Position", Positionable.POS_UNDEFINED );
    _bbAttributes.setString( "Title", (String) null );
    _bbAttributes.setFormattedText( "Description", new FormattedText() );
    _bbAttributes.setBoolean( "IsAvailable", Boolean.TRUE );
    // The date keys are spelled "startDate" and "endDate", in a different case from the other
    // keys; the accessors must use the same spelling.
    _bbAttributes.setCalendar( "startDate", (Calendar) null );
    _bbAttributes.setCalendar( "endDate", (Calendar) null );
    // Status starts null; getStatus casts whatever is stored here to ForumStatus, so only
    // ForumStatus values should be put under this key.
    _bbAttributes.setBbObject( "Status", null );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getConferenceId()
  {
    return _bbAttributes.getSafeId( "ConferenceId" );
  }

  public void setConferenceId( Id conferenceId )
  {
    _bbAttributes.setId( "ConferenceId", conferenceId );
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger( "Position" );
  }

  public void setPosition( int position )
  {
    _bbAttributes.setInteger( "Position", position );
  }

  public String getTitle()
  {
    return _bbAttributes.getString( "Title" );
  }

  public void setTitle( String title )
  {
    _bbAttributes.setString( "Title", title );
  }

  public FormattedText getDescription()
  {
    return _bbAttributes.getSafeFormattedText( "Description" );
  }

  public void setDescription( FormattedText description )
  {
    _bbAttributes.setFormattedText( "Description", description );
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean( "IsAvailable" );
  }

  public void setIsAvailable( boolean isAvailable )
  {
    _bbAttributes.setBoolean( "IsAvailable", isAvailable );
  }

  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar( "startDate" );
  }

  public void setStartDate( Calendar startDate )
  {
    _bbAttributes.setCalendar( "startDate", startDate );
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar( "endDate" );
  }

  public void setEndDate( Calendar endDate )
  {
    _bbAttributes.setCalendar( "endDate", endDate );
  }

  /**
   * Available, and now lies within the start and end dates where they are set.
   */
  public boolean getIsAvailableWithinDateRestrictions()
  {
    if ( !getIsAvailable() )
    {
      return false;
    }
    // The current time is taken once per call, in the default time zone, and both bounds are
    // compared against that same instant.
    Calendar now = Calendar.getInstance();
    Calendar start = getStartDate();
    Calendar end = getEndDate();
    // Both bounds are inclusive, and a null bound leaves that side open. For example, with a start
    // of 9:00 and an end of 17:00, a time of exactly 9:00 is not before the start, so the forum is
    // available; at 17:00:01 the time is after the end, so it is not.
    return ( null == start || !now.before( start ) ) && ( null == end || !now.after( end ) );
  }

  public ForumProperties getProperties()
  {
    return _properties;
  }

  public void setProperties( ForumProperties properties )
  {
    _properties = properties;
  }

  /**
   * Counts of the forum for the loading user; status queries nest them under "Status".
   */
  public ForumStatus getStatus()
  {
    return (ForumStatus) _bbAttributes.getBbObject( "Status" );
  }

  public void setStatus( ForumStatus status )
  {
    _bbAttributes.setBbObject( "Status", status );
  }

  public List<Message> getTopLevelThreads()
  {
    return _topLevelThreads;
  }

  public void setTopLevelThreads( List<Message> topLevelThreads )
  {
    // The list is stored as given, so later changes the caller makes to it show here, and null is
    // accepted.
    _topLevelThreads = topLevelThreads;
  }

  public void appendTopLevelThread( Message thread )
  {
    // This guard is needed because setTopLevelThreads can leave the field null.
    if ( null == _topLevelThreads )
    {
      _topLevelThreads = new ArrayList<Message>();
    }
    _topLevelThreads.add( thread );
  }
}
