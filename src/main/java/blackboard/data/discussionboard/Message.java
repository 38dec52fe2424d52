/*
 * Models one discussion post: most values live in the inherited attribute store under fixed keys,
 * while the reply list, the author User and the tag list are plain fields outside that store. The
 * constructor seeds every key, so a new message is PUBLISHED, has an empty body with length 0,
 * unset ids and no attachment or status. setBody keeps BodyLength in step with the body text, and
 * getIsCalculatedName combines the anonymous flag with the posted name. Replies are added by
 * appendResponse, which recreates the list if setResponses left it null.
 */
package blackboard.data.discussionboard;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.tagging.Tag;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A post in a discussion board forum. A message without a parent starts a thread; its replies
 * are held in the responses list once loaded.
 */
public class Message extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( Message.class );

  /**
   * Starts as an empty list, not null, so a new message can take replies at once; setResponses
   * replaces the reference, so later appends go into the caller's list.
   */
  private List<Message> _responses = new ArrayList<Message>();

  /**
   * Held outside the attribute store and not tied to the UserId attribute; setting one does not
   * change the other.
   */
  private User _user = null;

  /**
   * Null until setTags is called, unlike _responses, so callers must check before iterating.
   */
  private List<Tag> _tags = null;

  public Message()
  {
    _bbAttributes.setCalendar( "PostDate", (Calendar) null );
    _bbAttributes.setCalendar( "EditDate", (Calendar) null );
    _bbAttributes.setId( "UserId", Id.UNSET_ID );
    _bbAttributes.setId( "ForumId", Id.UNSET_ID );
    _bbAttributes.setId( "ParentId", Id.UNSET_ID );
    _bbAttributes.setBoolean( "IsFromCartridge", Boolean.FALSE );
    _bbAttributes.setBoolean( "PostAsAnonymous", Boolean.FALSE );
    _bbAttributes.setBoolean( "IsThreadLocked", Boolean.FALSE );
    _bbAttributes.setInteger( "HitCount", 0 );
    _bbAttributes.setString( "PostedName", (String) null );
    _bbAttributes.setString( "Subject", (String) null );
    _bbAttributes.setInteger( "BodyLength", 0 );
    // The body starts as an empty FormattedText while BodyLength starts at 0; setting the body
    // through setBody keeps the two consistent.
    _bbAttributes.setFormattedText( "Body", new FormattedText() );
    _bbAttributes.setString( "Linkrefid", (String) null );
    // New messages take MessageLifecycle.DEFAULT, which is defined from PUBLISHED.
    _bbAttributes.setBbEnum( "Lifecycle", MessageLifecycle.DEFAULT );
    // Attachment and Status start null, so getAttachment and getMessageStatus return null until
    // something sets them.
    _bbAttributes.setBbObject( "Attachment", null );
    _bbAttributes.setBbObject( "Status", null );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Calendar getPostDate()
  {
    return _bbAttributes.getCalendar( "PostDate" );
  }

  public void setPostDate( Calendar postDate )
  {
    _bbAttributes.setCalendar( "PostDate", postDate );
  }

  public Calendar getEditDate()
  {
    return _bbAttributes.getCalendar( "EditDate" );
  }

  public void setEditDate( Calendar editDate )
  {
    _bbAttributes.setCalendar( "EditDate", editDate );
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId( "UserId" );
  }

  public void setUserId( Id userId )
  {
    _bbAttributes.setId( "UserId", userId );
  }

  public Id getForumId()
  {
    return _bbAttributes.getSafeId( "ForumId" );
  }

  public void setForumId( Id forumId )
  {
    _bbAttributes.setId( "ForumId", forumId );
  }

  /**
   * The parent message; unset for the first post of a thread.
   */
  public Id getParentId()
  {
    return _bbAttributes.getSafeId( "ParentId" );
  }

  public void setParentId( Id parentId )
  {
    _bbAttributes.setId( "ParentId", parentId );
  }

  public boolean getIsFromCartridge()
  {
    return _bbAttributes.getSafeBoolean( "IsFromCartridge" );
  }

  public void setIsFromCartridge( boolean isFromCartridge )
  {
    _bbAttributes.setBoolean( "IsFromCartridge", isFromCartridge );
  }

  public Boolean getPostAsAnonymous()
  {
    return _bbAttributes.getSafeBoolean( "PostAsAnonymous" );
  }

  public void setPostAsAnonymous( Boolean postAsAnonymous )
  {
    _bbAttributes.setBoolean( "PostAsAnonymous", postAsAnonymous );
  }

  public boolean getIsThreadLocked()
  {
    return _bbAttributes.getSafeBoolean( "IsThreadLocked" );
  }

  public void setIsThreadLocked( boolean isThreadLocked )
  {
    _bbAttributes.setBoolean( "IsThreadLocked", isThreadLocked );
  }

  public int getHitCount()
  {
    return _bbAttributes.getSafeInteger( "HitCount" );
  }

  public void setHitCount( int hitCount )
  {
    _bbAttributes.setInteger( "HitCount", hitCount );
  }

  public String getPostedName()
  {
    return _bbAttributes.getString( "PostedName" );
  }

  public void setPostedName( String postedName )
  {
    _bbAttributes.setString( "PostedName", postedName );
  }

  /**
   * An anonymous post carries the name calculated for it when it was posted; a blank one means
   * that calculation failed. Posts that are not anonymous always count as calculated.
   */
  public boolean getIsCalculatedName()
  {
    // Unboxes the anonymous flag, then short-circuits: a post that is not anonymous returns true
    // whatever its name; an anonymous post returns true only when StringUtil.notEmpty accepts
    // PostedName, so an anonymous post with a null name returns false.
    return !getPostAsAnonymous().booleanValue() || StringUtil.notEmpty( getPostedName() );
  }

  public String getSubject()
  {
    return _bbAttributes.getString( "Subject" );
  }

  public void setSubject( String subject )
  {
    _bbAttributes.setString( "Subject", subject );
  }

  public FormattedText getBody()
  {
    return _bbAttributes.getSafeFormattedText( "Body" );
  }

  /**
   * Also records the length of the body text, which is stored beside it.
   */
  public void setBody( FormattedText body )
  {
    _bbAttributes.setFormattedText( "Body", body );
    // The body is stored as given, even null; the length becomes 0 for a null body or a null text,
    // otherwise the text's character count, so a body reading "Thanks!" stores 7.
    String text = ( null == body ) ? null : body.getText();
    _bbAttributes.setInteger( "BodyLength", ( null == text ) ? 0 : text.length() );
  }

  public String getLinkRefId()
  {
    return _bbAttributes.getString( "Linkrefid" );
  }

  public void setLinkRefId( String linkRefId )
  {
    _bbAttributes.setString( "Linkrefid", linkRefId );
  }

  public MessageLifecycle getLifecycle()
  {
    // The store hands back a BbEnum, so the value is cast; it is whatever setLifecycle last
    // stored, null included.
    return (MessageLifecycle) _bbAttributes.getBbEnum( "Lifecycle" );
  }

  public void setLifecycle( MessageLifecycle lifecycle )
  {
    _bbAttributes.setBbEnum( "Lifecycle", lifecycle );
  }

  public List<Message> getResponses()
  {
    return _responses;
  }

  public void setResponses( List<Message> responses )
  {
    _responses = responses;
  }

  public void appendResponse( Message response )
  {
    // setResponses may have stored null, so the list is recreated before the append instead of
    // throwing.
    if ( null == _responses )
    {
      _responses = new ArrayList<Message>();
    }
    _responses.add( response );
  }

  /**
   * The attached file; loaded queries nest it under "Attachment".
   */
  public MessageAttachment getAttachment()
  {
    return (MessageAttachment) _bbAttributes.getBbObject( "Attachment" );
  }

  public void setAttachment( MessageAttachment attachment )
  {
    _bbAttributes.setBbObject( "Attachment", attachment );
  }

  /**
   * The message's state for the loading user; status queries nest it under "Status".
   */
  public MessageStatus getMessageStatus()
  {
    return (MessageStatus) _bbAttributes.getBbObject( "Status" );
  }

  public void setMessageStatus( MessageStatus messageStatus )
  {
    _bbAttributes.setBbObject( "Status", messageStatus );
  }

  public User getUser()
  {
    return _user;
  }

  public void setUser( User user )
  {
    _user = user;
  }

  public List<Tag> getTags()
  {
    return _tags;
  }

  public void setTags( List<Tag> tags )
  {
    _tags = tags;
  }

  /**
   * State of a message in its forum, stored in the lifecycle column by field name.
   */
  public static final class MessageLifecycle extends BbEnum
  {
    /**
     * Seven lifecycle values; each constant passes its own name to the BbEnum constructor.
     */
    public static final MessageLifecycle DRAFT = new MessageLifecycle( "DRAFT" );

    public static final MessageLifecycle PUBLISHED = new MessageLifecycle( "PUBLISHED" );

    public static final MessageLifecycle UNAVAILABLE = new MessageLifecycle( "UNAVAILABLE" );

    public static final MessageLifecycle HIDDEN = new MessageLifecycle( "HIDDEN" );

    public static final MessageLifecycle MODQUEUE = new MessageLifecycle( "MODQUEUE" );

    public static final MessageLifecycle REJECTED = new MessageLifecycle( "REJECTED" );

    public static final MessageLifecycle REJECTED_EXPLANATION = new MessageLifecycle( "REJECTED_EXPLANATION" );

    /**
     * DEFAULT is obtained by passing PUBLISHED to defineDefault rather than by constructing an
     * eighth value.
     */
    public static final MessageLifecycle DEFAULT = (MessageLifecycle) defineDefault( PUBLISHED );

    /**
     * Private, so the constants above are the only instances this class creates.
     */
    private MessageLifecycle( String fieldName )
    {
      super( fieldName );
    }

    /**
     * Delegates to toFieldName(), giving the constant's name under a bean-style getter.
     */
    public String getName()
    {
      return toFieldName();
    }
  }
}
