/*
 * Holds a user's unread-message count for one group's discussion board together with the ids and
 * names of the group and its course, all kept in the inherited attribute store. Ids start as
 * Id.UNSET_ID and names as null, and each getter reads the same key its setter writes.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Unread messages of a group discussion board for a user, with the names of group and course.
 */
public class GroupDiscussionBoardUnreadCount extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( GroupDiscussionBoardUnreadCount.class );

  public GroupDiscussionBoardUnreadCount()
  {
    // Seeds all five keys so every getter finds a value: a zero count, unset ids and null names.
    _bbAttributes.setInteger( "unreadMessageCount", 0 );
    _bbAttributes.setId( "courseId", Id.UNSET_ID );
    _bbAttributes.setString( "courseName", (String) null );
    _bbAttributes.setId( "groupId", Id.UNSET_ID );
    _bbAttributes.setString( "groupName", (String) null );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public int getUnreadMessageCount()
  {
    return _bbAttributes.getSafeInteger( "unreadMessageCount" );
  }

  public void setUnreadMessageCount( int value )
  {
    _bbAttributes.setInteger( "unreadMessageCount", value );
  }

  /**
   * Reads with getSafeId; the key is seeded with Id.UNSET_ID, so an object that was never filled
   * reports that value.
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId( "courseId" );
  }

  public void setCourseId( Id value )
  {
    _bbAttributes.setId( "courseId", value );
  }

  public String getCourseName()
  {
    return _bbAttributes.getString( "courseName" );
  }

  public void setCourseName( String value )
  {
    _bbAttributes.setString( "courseName", value );
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId( "groupId" );
  }

  public void setGroupId( Id value )
  {
    _bbAttributes.setId( "groupId", value );
  }

  public String getGroupName()
  {
    return _bbAttributes.getString( "groupName" );
  }

  public void setGroupName( String value )
  {
    _bbAttributes.setString( "groupName", value );
  }
}
