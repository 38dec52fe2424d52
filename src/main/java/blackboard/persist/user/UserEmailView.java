/*
 * Copies a user's email address and name parts into a small value holder. It works one user at a
 * time through the constructor or on a whole list through the static converter; the getters only
 * return the copied values.
 */
package blackboard.persist.user;

import blackboard.data.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of a user that addressing an email needs: the email address and the name parts.
 */
public class UserEmailView
{
  private String _emailAddress;
  private String _givenName;
  private String _middleName;
  private String _familyName;
  private String _title;
  private String _otherName;
  private String _suffix;

  public UserEmailView(User user)
  {
    // Reads each field once, so later changes to the user are not seen here; a null user throws
    // NullPointerException.
    _emailAddress = user.getEmailAddress();
    _givenName = user.getGivenName();
    _middleName = user.getMiddleName();
    _familyName = user.getFamilyName();
    _title = user.getTitle();
    _otherName = user.getOtherName();
    _suffix = user.getSuffix();
  }

  public static List<UserEmailView> fromUsersList(List<User> users)
  {
    // Sized to the input so the list never has to grow; the output keeps the input order.
    List<UserEmailView> views = new ArrayList<UserEmailView>(users.size());
    for (User user : users)
    {
      views.add(new UserEmailView(user));
    }
    return views;
  }

  public String getEmailAddress()
  {
    return _emailAddress;
  }

  public String getGivenName()
  {
    return _givenName;
  }

  public String getMiddleName()
  {
    return _middleName;
  }

  public String getFamilyName()
  {
    return _familyName;
  }

  public String getTitle()
  {
    return _title;
  }

  public String getOtherName()
  {
    return _otherName;
  }

  public String getSuffix()
  {
    return _suffix;
  }
}
