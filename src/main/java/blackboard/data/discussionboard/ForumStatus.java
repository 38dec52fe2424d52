/*
 * Carries a forum's counts and post statistics for one user as named attributes in the inherited
 * _bbAttributes store rather than in fields. The constructor seeds every key, so integer getters
 * return 0 and the string and calendar getters return null until values are set. Each getter and
 * setter pair reads and writes one key, and the key strings must match exactly between them;
 * counts go through getSafeInteger while text and dates go through plain getString and
 * getCalendar.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

import java.util.Calendar;

/**
 * Counts and statistics of a forum for one user, loaded from status queries; the grade is
 * filled in for the dashboard.
 */
public class ForumStatus extends BbObject
{
  /**
   * One shared DataType for the class, returned by getDataType for every instance.
   */
  public static final DataType DATA_TYPE = new DataType( ForumStatus.class );

  public ForumStatus()
  {
    // Registers each attribute key with a starting value: 0 for counts, null for text, the
    // calendar and the grade.
    _bbAttributes.setInteger( "TotalCount", 0 );
    _bbAttributes.setInteger( "TotalParticipant", 0 );
    _bbAttributes.setInteger( "ReadCount", 0 );
    _bbAttributes.setString( "IsEnabled", (String) null );
    // The average position and the average, minimum and maximum post sizes are held as strings,
    // not numbers, and read back as null until set.
    _bbAttributes.setString( "avg_post_position", (String) null );
    _bbAttributes.setString( "avg_post_size", (String) null );
    _bbAttributes.setString( "min_post_size", (String) null );
    _bbAttributes.setString( "max_post_size", (String) null );
    _bbAttributes.setCalendar( "most_recent_post", (Calendar) null );
    // forum_count and msg_count use lowercase keys unlike TotalCount and ReadCount; a getter must
    // use the exact key its setter writes or it reads the seeded default.
    _bbAttributes.setInteger( "forum_count", 0 );
    _bbAttributes.setInteger( "msg_count", 0 );
    _bbAttributes.setString( "Grade", (String) null );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public int getTotalCount()
  {
    return _bbAttributes.getSafeInteger( "TotalCount" );
  }

  public void setTotalCount( int value )
  {
    _bbAttributes.setInteger( "TotalCount", value );
  }

  public int getTotalParticipant()
  {
    return _bbAttributes.getSafeInteger( "TotalParticipant" );
  }

  public void setTotalParticipant( int value )
  {
    _bbAttributes.setInteger( "TotalParticipant", value );
  }

  public int getReadCount()
  {
    return _bbAttributes.getSafeInteger( "ReadCount" );
  }

  public void setReadCount( int value )
  {
    _bbAttributes.setInteger( "ReadCount", value );
  }

  public String getIsEnabled()
  {
    return _bbAttributes.getString( "IsEnabled" );
  }

  public void setIsEnabled( String value )
  {
    _bbAttributes.setString( "IsEnabled", value );
  }

  public String getAvgPostPosition()
  {
    return _bbAttributes.getString( "avg_post_position" );
  }

  public void setAvgPostPosition( String value )
  {
    _bbAttributes.setString( "avg_post_position", value );
  }

  public String getAvgPostSize()
  {
    return _bbAttributes.getString( "avg_post_size" );
  }

  public void setAvgPostSize( String value )
  {
    _bbAttributes.setString( "avg_post_size", value );
  }

  public String getMinPostSize()
  {
    return _bbAttributes.getString( "min_post_size" );
  }

  public void setMinPostSize( String value )
  {
    _bbAttributes.setString( "min_post_size", value );
  }

  public String getMaxPostSize()
  {
    return _bbAttributes.getString( "max_post_size" );
  }

  public void setMaxPostSize( String value )
  {
    _bbAttributes.setString( "max_post_size", value );
  }

  /**
   * Returns the stored Calendar, which is null until setMostRecentPost is called.
   */
  public Calendar getMostRecentPost()
  {
    return _bbAttributes.getCalendar( "most_recent_post" );
  }

  public void setMostRecentPost( Calendar value )
  {
    _bbAttributes.setCalendar( "most_recent_post", value );
  }

  public int getForumCount()
  {
    return _bbAttributes.getSafeInteger( "forum_count" );
  }

  public void setForumCount( int value )
  {
    _bbAttributes.setInteger( "forum_count", value );
  }

  public int getMsgCount()
  {
    return _bbAttributes.getSafeInteger( "msg_count" );
  }

  public void setMsgCount( int value )
  {
    _bbAttributes.setInteger( "msg_count", value );
  }

  public String getGrade()
  {
    return _bbAttributes.getString( "Grade" );
  }

  public void setGrade( String value )
  {
    _bbAttributes.setString( "Grade", value );
  }
}
