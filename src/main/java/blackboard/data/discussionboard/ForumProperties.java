/*
 * Holds one forum's settings as plain fields: a forum id, fifteen Boolean flags, an anonymous-user
 * string, a grade line item key and a float of points possible. Each value has one getter and one
 * setter that read or replace the field with no checks, so any value, null included, is kept
 * exactly as given.
 */
package blackboard.data.discussionboard;

import blackboard.persist.Id;

/**
 * The settings of one forum, kept as entries of the forum registry. Every flag starts set (quoting
 * allowed, all others off), the same values a missing registry entry gives.
 */
public class ForumProperties
{
  /**
   * Starts as Id.UNSET_ID rather than null, so a new object carries the unset id until setForumId
   * is called.
   */
  private Id _forumId = Id.UNSET_ID;

  /**
   * The flags are boxed Booleans, so a setter can store null; code that unboxes a getter's result,
   * for example with booleanValue() or in a condition, then throws NullPointerException.
   */
  private Boolean _allowAnonymous = Boolean.FALSE;
  private Boolean _allowAttachment = Boolean.FALSE;
  private Boolean _allowEdit = Boolean.FALSE;
  private Boolean _allowDelete = Boolean.FALSE;
  private Boolean _allowCreate = Boolean.FALSE;
  private Boolean _allowDeleteTree = Boolean.FALSE;
  private Boolean _allowForumGrading = Boolean.FALSE;
  private Boolean _allowMemberRate = Boolean.FALSE;
  private Boolean _allowThreadSubscribe = Boolean.FALSE;
  private Boolean _allowForumSubscribe = Boolean.FALSE;
  private Boolean _includeMessageInSubscription = Boolean.FALSE;
  private Boolean _allowThreadGrading = Boolean.FALSE;
  private Boolean _allowMessageTagging = Boolean.FALSE;
  /**
   * The only flag that starts TRUE; all fourteen others begin FALSE.
   */
  private Boolean _allowQuote = Boolean.TRUE;
  private Boolean _enforceModeration = Boolean.FALSE;

  /**
   * Null until set; no default name is supplied here.
   */
  private String _anonymousUser = null;

  /**
   * The grade line item key is kept as a String, not an Id, and stays null until set.
   */
  private String _forumGradeLineitemPk = null;

  /**
   * A primitive float, so unlike the flags it can never be null; it starts at 0.
   */
  private float _forumPointsPossible = 0f;

  public Id getForumId()
  {
    return _forumId;
  }

  public void setForumId( Id value )
  {
    _forumId = value;
  }

  public Boolean getAllowAnonymous()
  {
    return _allowAnonymous;
  }

  public void setAllowAnonymous( Boolean value )
  {
    _allowAnonymous = value;
  }

  public Boolean getAllowAttachment()
  {
    return _allowAttachment;
  }

  /**
   * Writes _allowAttachment; the setter's name is setAllowAttachemnt as it stands, so callers must
   * use that spelling.
   */
  public void setAllowAttachemnt( Boolean value )
  {
    _allowAttachment = value;
  }

  public Boolean getAllowEdit()
  {
    return _allowEdit;
  }

  public void setAllowEdit( Boolean value )
  {
    _allowEdit = value;
  }

  public Boolean getAllowDelete()
  {
    return _allowDelete;
  }

  public void setAllowDelete( Boolean value )
  {
    _allowDelete = value;
  }

  public Boolean getAllowCreate()
  {
    return _allowCreate;
  }

  public void setAllowCreate( Boolean value )
  {
    _allowCreate = value;
  }

  public Boolean getAllowDeleteTree()
  {
    return _allowDeleteTree;
  }

  public void setAllowDeleteTree( Boolean value )
  {
    _allowDeleteTree = value;
  }

  public Boolean getAllowForumGrading()
  {
    return _allowForumGrading;
  }

  public void setAllowForumGrading( Boolean value )
  {
    _allowForumGrading = value;
  }

  public Boolean getAllowMemberRate()
  {
    return _allowMemberRate;
  }

  public void setAllowMemberRate( Boolean value )
  {
    _allowMemberRate = value;
  }

  public Boolean getAllowThreadSubscribe()
  {
    return _allowThreadSubscribe;
  }

  public void setAllowThreadSubscribe( Boolean value )
  {
    _allowThreadSubscribe = value;
  }

  public Boolean getAllowForumSubscribe()
  {
    return _allowForumSubscribe;
  }

  public void setAllowForumSubscribe( Boolean value )
  {
    _allowForumSubscribe = value;
  }

  public Boolean getIncludeMessageInSubscription()
  {
    return _includeMessageInSubscription;
  }

  public void setIncludeMessageInSubscription( Boolean value )
  {
    _includeMessageInSubscription = value;
  }

  public Boolean getAllowThreadGrading()
  {
    return _allowThreadGrading;
  }

  public void setAllowThreadGrading( Boolean value )
  {
    _allowThreadGrading = value;
  }

  public Boolean getAllowMessageTagging()
  {
    return _allowMessageTagging;
  }

  public void setAllowMessageTagging( Boolean value )
  {
    _allowMessageTagging = value;
  }

  public Boolean getAllowQuote()
  {
    return _allowQuote;
  }

  public void setAllowQuote( Boolean value )
  {
    _allowQuote = value;
  }

  public Boolean getEnforceModeration()
  {
    return _enforceModeration;
  }

  public void setEnforceModeration( Boolean value )
  {
    _enforceModeration = value;
  }

  public String getAnonymousUser()
  {
    return _anonymousUser;
  }

  public void setAnonymousUser( String value )
  {
    _anonymousUser = value;
  }

  public String getForumGradeLineitemPk()
  {
    return _forumGradeLineitemPk;
  }

  public void setForumGradeLineitemPk( String value )
  {
    _forumGradeLineitemPk = value;
  }

  public float getForumPointsPossible()
  {
    return _forumPointsPossible;
  }

  public void setForumPointsPossible( float value )
  {
    _forumPointsPossible = value;
  }
}
