/*
 * Holds one user's state for one discussion message as named attributes in the inherited
 * _bbAttributes map, keyed by the UserMsgStateDef constants. The constructor seeds every key the
 * accessors use, so a fresh object reads as unread, read zero times and unrated, with both flags
 * "N". Each getter and setter then reads or writes only its own key.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * What one user did with one message: read it, how often, the rating given, and whether it is
 * marked important or subscribed to ("Y"/"N").
 */
public class UserMsgState extends BbObject
{
  /**
   * Built once from this class and returned by getDataType for every instance.
   */
  public static final DataType DATA_TYPE = new DataType( UserMsgState.class );

  public UserMsgState()
  {
    // Both ids start as Id.UNSET_ID rather than null until setMsgMainId and setUserId are called.
    _bbAttributes.setId( UserMsgStateDef.MSGMAIN_ID, Id.UNSET_ID );
    _bbAttributes.setId( UserMsgStateDef.USER_ID, Id.UNSET_ID );
    _bbAttributes.setBoolean( UserMsgStateDef.READ_STATE_IND, Boolean.FALSE );
    // The loaded User object is kept under its own key, apart from USER_ID: setUser does not
    // change USER_ID and setUserId does not change USER, so a caller changing one must keep the
    // other in step.
    _bbAttributes.setBbObject( UserMsgStateDef.USER, null );
    _bbAttributes.setInteger( UserMsgStateDef.MSG_READ_COUNT, 0 );
    _bbAttributes.setInteger( UserMsgStateDef.RATING, 0 );
    // The flags are plain strings; the setters accept any value without checking it against "Y" or
    // "N".
    _bbAttributes.setString( UserMsgStateDef.IMPORTANT_IND, "N" );
    _bbAttributes.setString( UserMsgStateDef.SUBSCRIBED_IND, "N" );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getMsgMainId()
  {
    return _bbAttributes.getSafeId( UserMsgStateDef.MSGMAIN_ID );
  }

  public void setMsgMainId( Id msgMainId )
  {
    _bbAttributes.setId( UserMsgStateDef.MSGMAIN_ID, msgMainId );
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId( UserMsgStateDef.USER_ID );
  }

  public void setUserId( Id userId )
  {
    _bbAttributes.setId( UserMsgStateDef.USER_ID, userId );
  }

  public User getUser()
  {
    return (User) _bbAttributes.getBbObject( UserMsgStateDef.USER );
  }

  public void setUser( User user )
  {
    _bbAttributes.setBbObject( UserMsgStateDef.USER, user );
  }

  public boolean getReadState()
  {
    return _bbAttributes.getSafeBoolean( UserMsgStateDef.READ_STATE_IND );
  }

  public void setReadState( boolean readState )
  {
    _bbAttributes.setBoolean( UserMsgStateDef.READ_STATE_IND, readState );
  }

  public int getMsgReadCount()
  {
    return _bbAttributes.getSafeInteger( UserMsgStateDef.MSG_READ_COUNT );
  }

  public void setMsgReadCount( int msgReadCount )
  {
    _bbAttributes.setInteger( UserMsgStateDef.MSG_READ_COUNT, msgReadCount );
  }

  public int getRating()
  {
    return _bbAttributes.getSafeInteger( UserMsgStateDef.RATING );
  }

  public void setRating( int rating )
  {
    _bbAttributes.setInteger( UserMsgStateDef.RATING, rating );
  }

  public String getImportantInd()
  {
    // Read with getString, not a getSafe method like the id, boolean and integer getters, so it
    // returns whatever string was last set, including null.
    return _bbAttributes.getString( UserMsgStateDef.IMPORTANT_IND );
  }

  public void setImportantInd( String importantInd )
  {
    _bbAttributes.setString( UserMsgStateDef.IMPORTANT_IND, importantInd );
  }

  public String getSubscribedInd()
  {
    return _bbAttributes.getString( UserMsgStateDef.SUBSCRIBED_IND );
  }

  public void setSubscribedInd( String subscribedInd )
  {
    _bbAttributes.setString( UserMsgStateDef.SUBSCRIBED_IND, subscribedInd );
  }
}
