/*
 * Holds one gradebook category as named attributes in the inherited _bbAttributes map, keyed by
 * lower-case literals. The no-argument constructor seeds every key. The title constructor runs it
 * first and then overwrites only the title. Each accessor then reads or writes its own key. The
 * dates are not updated by the other setters.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * A category of gradebook columns (gradebook_type) of a course; its weight counts in weighted
 * totals by category.
 */
public class OutcomeDefinitionCategory extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( OutcomeDefinitionCategory.class );

  public OutcomeDefinitionCategory()
  {
    _bbAttributes.setId( "courseId", Id.UNSET_ID );
    // Title and description start null; the cast picks the String overload of setString.
    _bbAttributes.setString( "title", (String) null );
    _bbAttributes.setString( "description", (String) null );
    // Weight starts at 0, so a new category counts for nothing in weighted totals until setWeight
    // is called.
    _bbAttributes.setFloat( "weight", 0f );
    _bbAttributes.setBoolean( "isUserDefined", Boolean.FALSE );
    _bbAttributes.setBoolean( "isCalculated", Boolean.FALSE );
    // Scorable is the only flag that starts true; user-defined and calculated start false.
    _bbAttributes.setBoolean( "isScorable", Boolean.TRUE );
    // Each date gets its own Calendar.getInstance() call, so the two times can differ by the
    // moment between the calls.
    _bbAttributes.setCalendar( "dateCreated", Calendar.getInstance() );
    _bbAttributes.setCalendar( "dateModified", Calendar.getInstance() );
  }

  public OutcomeDefinitionCategory( String title )
  {
    // Calling this() first sets every default, so the following setTitle is the only change.
    this();
    setTitle( title );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId( "courseId" );
  }

  public void setCourseId( Id value )
  {
    _bbAttributes.setId( "courseId", value );
  }

  public String getTitle()
  {
    return _bbAttributes.getString( "title" );
  }

  public void setTitle( String value )
  {
    _bbAttributes.setString( "title", value );
  }

  public String getDescription()
  {
    return _bbAttributes.getString( "description" );
  }

  public void setDescription( String value )
  {
    _bbAttributes.setString( "description", value );
  }

  public float getWeight()
  {
    return _bbAttributes.getSafeFloat( "weight" );
  }

  public void setWeight( float value )
  {
    _bbAttributes.setFloat( "weight", value );
  }

  public void setUserDefined( boolean value )
  {
    _bbAttributes.setBoolean( "isUserDefined", value );
  }

  public void setCalculated( boolean value )
  {
    _bbAttributes.setBoolean( "isCalculated", value );
  }

  public void setScorable( boolean value )
  {
    _bbAttributes.setBoolean( "isScorable", value );
  }

  public Calendar getDateCreated()
  {
    return _bbAttributes.getCalendar( "dateCreated" );
  }

  public void setDateCreated( Calendar value )
  {
    _bbAttributes.setCalendar( "dateCreated", value );
  }

  public Calendar getDateModified()
  {
    return _bbAttributes.getCalendar( "dateModified" );
  }

  /**
   * Nothing in this class calls this when another attribute changes; dateModified keeps its value
   * until it is set explicitly.
   */
  public void setDateModified( Calendar value )
  {
    _bbAttributes.setCalendar( "dateModified", value );
  }

  public boolean isUserDefined()
  {
    return _bbAttributes.getSafeBoolean( "isUserDefined" );
  }

  public boolean isCalculated()
  {
    return _bbAttributes.getSafeBoolean( "isCalculated" );
  }

  public boolean isScorable()
  {
    return _bbAttributes.getSafeBoolean( "isScorable" );
  }

}
