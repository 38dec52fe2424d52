/*
 * Holds an announcement's values in the inherited BbAttributes bag under string keys rather than
 * in fields. The constructor seeds every key with a start value, and each getter and setter reads
 * or writes that same key, so a key spelled differently in one place would read a value that was
 * never set. The Positionable position is stored under OrderNum. createCourseIdFilter selects
 * announcements by course, and the nested Type says whether an announcement belongs to a course or
 * to the whole system.
 */
package blackboard.data.announcement;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.BbObject;
import blackboard.data.Positionable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * An announcement of a course, or of the whole system, shown between its restriction dates
 * unless it is permanent.
 */
public class Announcement extends BbObject implements Positionable
{
  /**
   * Returned directly by getDataType below, which skips the reflective DATA_TYPE lookup that
   * BbObject would otherwise do.
   */
  public static final DataType DATA_TYPE = new DataType( Announcement.class );

  /**
   * Runs after the BbObject constructor has set the id and dates, then gives each announcement key
   * its start value: unset ids, null title, dates and color, false flags, an empty body rather
   * than null, position -1 and the COURSE type.
   */
  public Announcement()
  {
    _bbAttributes.setId( "CreatorUserId", Id.UNSET_ID );
    _bbAttributes.setId( "CourseId", Id.UNSET_ID );
    _bbAttributes.setString( "Title", (String) null );
    _bbAttributes.setCalendar( "RestrictionStartDate", (Calendar) null );
    _bbAttributes.setCalendar( "RestrictionEndDate", (Calendar) null );
    _bbAttributes.setBoolean( "IsPermanent", Boolean.FALSE );
    _bbAttributes.setFormattedText( "Body", new FormattedText() );
    _bbAttributes.setInteger( "OrderNum", -1 );
    _bbAttributes.setString( "TitleColor", (String) null );
    _bbAttributes.setBoolean( "ShowOnLogin", Boolean.FALSE );
    _bbAttributes.setBoolean( "ShowOnCourses", Boolean.FALSE );
    _bbAttributes.setBoolean( "PushNotify", Boolean.FALSE );
    _bbAttributes.setBbEnum( "Type", Type.DEFAULT );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCreatorUserId()
  {
    return _bbAttributes.getSafeId( "CreatorUserId" );
  }

  public void setCreatorUserId( Id value )
  {
    _bbAttributes.setId( "CreatorUserId", value );
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId( "CourseId" );
  }

  public void setCourseId( Id value )
  {
    _bbAttributes.setId( "CourseId", value );
  }

  public String getTitle()
  {
    return _bbAttributes.getString( "Title" );
  }

  public void setTitle( String value )
  {
    _bbAttributes.setString( "Title", value );
  }

  public Calendar getRestrictionStartDate()
  {
    return _bbAttributes.getCalendar( "RestrictionStartDate" );
  }

  public void setRestrictionStartDate( Calendar value )
  {
    _bbAttributes.setCalendar( "RestrictionStartDate", value );
  }

  public Calendar getRestrictionEndDate()
  {
    return _bbAttributes.getCalendar( "RestrictionEndDate" );
  }

  public void setRestrictionEndDate( Calendar value )
  {
    _bbAttributes.setCalendar( "RestrictionEndDate", value );
  }

  public boolean getIsPermanent()
  {
    return _bbAttributes.getSafeBoolean( "IsPermanent" );
  }

  public void setIsPermanent( boolean value )
  {
    _bbAttributes.setBoolean( "IsPermanent", value );
  }

  public FormattedText getBody()
  {
    return _bbAttributes.getSafeFormattedText( "Body" );
  }

  public void setBody( FormattedText value )
  {
    _bbAttributes.setFormattedText( "Body", value );
  }

  /**
   * The Positionable position is the OrderNum attribute, so a new announcement reports -1 until
   * setPosition is called.
   */
  public int getPosition()
  {
    return _bbAttributes.getSafeInteger( "OrderNum" );
  }

  public void setPosition( int value )
  {
    _bbAttributes.setInteger( "OrderNum", value );
  }

  public String getTitleColor()
  {
    return _bbAttributes.getString( "TitleColor" );
  }

  public void setTitleColor( String value )
  {
    _bbAttributes.setString( "TitleColor", value );
  }

  public boolean getShowOnLogin()
  {
    return _bbAttributes.getSafeBoolean( "ShowOnLogin" );
  }

  public void setShowOnLogin( boolean value )
  {
    _bbAttributes.setBoolean( "ShowOnLogin", value );
  }

  public boolean getShowOnCourses()
  {
    return _bbAttributes.getSafeBoolean( "ShowOnCourses" );
  }

  public void setShowOnCourses( boolean value )
  {
    _bbAttributes.setBoolean( "ShowOnCourses", value );
  }

  public boolean getPushNotify()
  {
    return _bbAttributes.getSafeBoolean( "PushNotify" );
  }

  public void setPushNotify( boolean value )
  {
    _bbAttributes.setBoolean( "PushNotify", value );
  }

  public Type getType()
  {
    // The cast holds only while the Type key carries a Type; another BbEnum put there through
    // getBbAttributes would throw ClassCastException here.
    return (Type) _bbAttributes.getBbEnum( "Type" );
  }

  public void setType( Type type )
  {
    _bbAttributes.setBbEnum( "Type", type );
  }

  /**
   * Keeps the announcements whose getCourseId equals the given id.
   */
  public static final ListFilter createCourseIdFilter( Id targetCourseId )
  {
    // GenericFieldFilter gets the accessor by its name, so renaming getCourseId breaks this filter
    // without a compile error; each announcement's course id is tested for equality with
    // targetCourseId.
    return new GenericFieldFilter( "getCourseId", Announcement.class, targetCourseId, ListFilter.Comparison.EQUALS );
  }

  /**
   * Where an announcement is posted: in a course, or system wide.
   */
  public static final class Type extends BbEnum
  {
    public static final Type COURSE = new Type( "COURSE" );

    public static final Type SYSTEM = new Type( "SYSTEM" );

    /**
     * COURSE must be declared above this line, because static initializers run in textual order
     * and defineDefault would otherwise receive null; DEFAULT is COURSE, the type the constructor
     * assigns.
     */
    public static final Type DEFAULT = (Type) defineDefault( COURSE );

    /**
     * Private, so COURSE and SYSTEM are the only instances.
     */
    private Type( String fieldName )
    {
      super( fieldName );
    }
  }

}
