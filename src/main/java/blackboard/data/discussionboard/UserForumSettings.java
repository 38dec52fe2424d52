package blackboard.data.discussionboard;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The settings of one user in one forum: the forum role, and whether the user administers the
 * forum or subscribed to it.
 */
public class UserForumSettings extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( UserForumSettings.class );

  public UserForumSettings()
  {
    _bbAttributes.setId( "ForumId", Id.UNSET_ID );
    _bbAttributes.setId( "users_pk1", Id.UNSET_ID );
    _bbAttributes.setBoolean( "admin_ind", Boolean.FALSE );
    _bbAttributes.setString( "subscribed_ind", "N" );
    _bbAttributes.setBbEnum( "ForumRole", ForumRole.DEFAULT );
    _bbAttributes.setBbObject( "user", null );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public void setForumId( Id value )
  {
    _bbAttributes.setId( "ForumId", value );
  }

  public void setUserId( Id value )
  {
    _bbAttributes.setId( "users_pk1", value );
  }

  public void setAdminInd( boolean value )
  {
    _bbAttributes.setBoolean( "admin_ind", value );
  }

  public ForumRole getForumRole()
  {
    return (ForumRole) _bbAttributes.getBbEnum( "ForumRole" );
  }

  public void setForumRole( ForumRole forumRole )
  {
    _bbAttributes.setBbEnum( "ForumRole", forumRole );
  }

  public User getUser()
  {
    return (User) _bbAttributes.getBbObject( "user" );
  }

  public void setUser( User user )
  {
    _bbAttributes.setBbObject( "user", user );
  }

  /**
   * The role of a user in a forum; a grader grades the forum's posts, a blocked user can no
   * longer post in it.
   */
  public static final class ForumRole extends BbEnum
  {
    public static final ForumRole PARTICIPANT = new ForumRole( "PARTICIPANT" );

    public static final ForumRole GRADER = new ForumRole( "GRADER" );

    public static final ForumRole BLOCKED = new ForumRole( "BLOCKED" );

    public static final ForumRole DEFAULT = (ForumRole) defineDefault( PARTICIPANT );

    private ForumRole( String fieldName )
    {
      super( fieldName );
    }
  }

}
