package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Defines a comment
 */
public class Comment implements Identifiable
{
  /**
   * Data object for a comment written either by a system user or by an external party named
   * through _extUserName.
   */
  public static final DataType DATA_TYPE = new DataType(Comment.class);
  
  private Id _id = Id.UNSET_ID;
  private Id _userId = Id.UNSET_ID;
  private Calendar _createdDate;
  private Calendar _modifiedDate;
  private String _subject;
  private FormattedText _text;
  private String _extUserName;
  private User _user;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  @Override
  public Id getId()
  {
    return _id;
  }

  @Override
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * @return the _modifiedDate
   */
  public Calendar getModifiedDate() {
      return _modifiedDate;
  }

  /**
   * @param modifiedDate the _modifiedDate to set
   */
  public void setModifiedDate(Calendar modifiedDate) {
      this._modifiedDate = modifiedDate;
  }
  
  public FormattedText getText() {
      return _text;
  }

  public void setText(FormattedText txt) {
      this._text = txt;
  }

  /**
   * @return The user which made the comment.
   * @throws IllegalStateException if _user is not set.
   */
  public User getUser() {
      // Unlike the other getters this one fails instead of returning null, so callers must check
      // whether the comment came from an external party before calling it.
      if(_user != null) {
          return _user;
      }
      throw new IllegalStateException();
  }

  /**
   * @param user the user who is setting this comment.  Set to null for a
   * comment made by an external party, not from the Bb system.
   */
  public void setUser(User user) {
      // Setting the user does not update _userId; the two are kept separately and may disagree.
      this._user = user;
  }
  
  public Id getUserId() {
      return _userId;
  }

  public void setUserId(Id userId) {
      this._userId = userId;
  }

  /**
   * @return the _subject
   */
  public String getSubject()
    {
    return _subject;
    }

  /**
   * @param _title the _subject to set
   */
  public void setSubject(String _title)
    {
    this._subject = _title;
    }

  /**
   * @return the _extUserName
   */
  public String getExtUserName()
    {
    return _extUserName;
    }

  /**
   * @param userName the _extUserName to set
   */
  public void setExtUserName(String userName)
    {
    this._extUserName = userName;
    }

}
