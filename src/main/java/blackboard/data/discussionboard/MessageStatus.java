/*
 * Holds one user's view of a message: read, flagged, attachment and subscription flags, the
 * message's place in its thread, its topic, reply and view counts, average rating and read and
 * total counts. All values sit in the inherited attribute store under column-style keys, each
 * seeded by the constructor. Position values are nullable Integers read with getInteger, while
 * flags, counts and the rating go through the safe getters and start at FALSE or 0.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * The state of a message as seen by one user: read, flagged, subscribed, its place in the
 * thread and the counts of its replies. Loaded from status queries, never stored itself.
 */
public class MessageStatus extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( MessageStatus.class );

  public MessageStatus()
  {
    // The three position values start as null Integers, so their getters return null until set and
    // callers unboxing them to int must check first.
    _bbAttributes.setInteger( "Ancestor", (Integer) null );
    _bbAttributes.setInteger( "Ancestor_Distance", (Integer) null );
    _bbAttributes.setInteger( "Parent_Position", (Integer) null );
    // Getter names differ from the keys: getIsRead reads Read_Ind, getIsFlagged reads
    // Important_Ind, getHasAttachment reads Attachment_Ind and getHasSubscription reads
    // Subscribed_Ind.
    _bbAttributes.setBoolean( "Read_Ind", Boolean.FALSE );
    _bbAttributes.setBoolean( "Important_Ind", Boolean.FALSE );
    _bbAttributes.setBoolean( "Attachment_Ind", Boolean.FALSE );
    _bbAttributes.setBoolean( "Subscribed_Ind", Boolean.FALSE );
    _bbAttributes.setString( "topic", (String) null );
    // Two reply counts are kept, number_of_children and number_of_children_nodraft; both start at
    // 0 and are set independently, so nothing here keeps the second at or below the first.
    _bbAttributes.setInteger( "number_of_children", 0 );
    _bbAttributes.setInteger( "number_of_children_nodraft", 0 );
    _bbAttributes.setInteger( "Total_Views", 0 );
    // Starts at 0f, so an unrated message and one whose ratings average 0 read the same.
    _bbAttributes.setFloat( "Average_Rating", 0f );
    _bbAttributes.setInteger( "TotalCount", 0 );
    _bbAttributes.setInteger( "ReadCount", 0 );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Uses getInteger, not getSafeInteger, and so returns the stored Integer, null by default.
   */
  public Integer getAncestorPK()
  {
    return _bbAttributes.getInteger( "Ancestor" );
  }

  public void setAncestorPK( Integer value )
  {
    _bbAttributes.setInteger( "Ancestor", value );
  }

  public Integer getAncestorDistance()
  {
    return _bbAttributes.getInteger( "Ancestor_Distance" );
  }

  public void setAncestorDistance( Integer value )
  {
    _bbAttributes.setInteger( "Ancestor_Distance", value );
  }

  public Integer getParentPosition()
  {
    return _bbAttributes.getInteger( "Parent_Position" );
  }

  public void setParentPosition( Integer value )
  {
    _bbAttributes.setInteger( "Parent_Position", value );
  }

  public boolean getIsRead()
  {
    return _bbAttributes.getSafeBoolean( "Read_Ind" );
  }

  public void setIsRead( boolean value )
  {
    _bbAttributes.setBoolean( "Read_Ind", value );
  }

  public boolean getIsFlagged()
  {
    return _bbAttributes.getSafeBoolean( "Important_Ind" );
  }

  public void setIsFlagged( boolean value )
  {
    _bbAttributes.setBoolean( "Important_Ind", value );
  }

  public boolean getHasAttachment()
  {
    return _bbAttributes.getSafeBoolean( "Attachment_Ind" );
  }

  public void setHasAttachment( boolean value )
  {
    _bbAttributes.setBoolean( "Attachment_Ind", value );
  }

  public boolean getHasSubscription()
  {
    return _bbAttributes.getSafeBoolean( "Subscribed_Ind" );
  }

  public void setHasSubscription( boolean value )
  {
    _bbAttributes.setBoolean( "Subscribed_Ind", value );
  }

  public String getTopic()
  {
    return _bbAttributes.getString( "topic" );
  }

  public void setTopic( String value )
  {
    _bbAttributes.setString( "topic", value );
  }

  public int getNumberOfChildren()
  {
    return _bbAttributes.getSafeInteger( "number_of_children" );
  }

  public void setNumberOfChildren( int value )
  {
    _bbAttributes.setInteger( "number_of_children", value );
  }

  public int getNumberOfChildrenNoDraft()
  {
    return _bbAttributes.getSafeInteger( "number_of_children_nodraft" );
  }

  public void setNumberOfChildrenNoDraft( int value )
  {
    _bbAttributes.setInteger( "number_of_children_nodraft", value );
  }

  public int getTotalViews()
  {
    return _bbAttributes.getSafeInteger( "Total_Views" );
  }

  public void setTotalViews( int value )
  {
    _bbAttributes.setInteger( "Total_Views", value );
  }

  public float getAverageRating()
  {
    return _bbAttributes.getSafeFloat( "Average_Rating" );
  }

  public void setAverageRating( float value )
  {
    _bbAttributes.setFloat( "Average_Rating", value );
  }

  /**
   * TotalCount and ReadCount use the same key names as the matching counts on ForumStatus.
   */
  public int getTotalCount()
  {
    return _bbAttributes.getSafeInteger( "TotalCount" );
  }

  public void setTotalCount( int value )
  {
    _bbAttributes.setInteger( "TotalCount", value );
  }

  public int getReadCount()
  {
    return _bbAttributes.getSafeInteger( "ReadCount" );
  }

  public void setReadCount( int value )
  {
    _bbAttributes.setInteger( "ReadCount", value );
  }
}
