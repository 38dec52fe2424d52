/*
 * Holds one recipient as mutable fields, with plain getters and setters and no checks. The id
 * starts as Id.UNSET_ID and the other fields are null until set.
 */
package blackboard.platform.listmanager.service;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.listmanager.Recipient;

/**
 * A recipient of a materialized list (table deployment_recipient): a user, possibly in a course,
 * or an email address.
 */
public class RecipientImpl implements Recipient
{
  /**
   * One DataType for this class, created once when the class loads.
   */
  public static final DataType DATA_TYPE = new DataType( RecipientImpl.class );

  /**
   * UNSET_ID, not null, marks a recipient that has no id assigned yet.
   */
  private Id _id = Id.UNSET_ID;
  private Id _parentListId;
  private Id _userId;
  private Id _courseId;
  private String _emailAddress;

  public Id getId()
  {
    return _id;
  }

  public void setId( Id id )
  {
    _id = id;
  }

  public Id getParentListId()
  {
    return _parentListId;
  }

  public void setParentListId( Id parentListId )
  {
    _parentListId = parentListId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId( Id userId )
  {
    _userId = userId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId( Id courseId )
  {
    _courseId = courseId;
  }

  public String getEmailAddress()
  {
    return _emailAddress;
  }

  public void setEmailAddress( String emailAddress )
  {
    _emailAddress = emailAddress;
  }
}
