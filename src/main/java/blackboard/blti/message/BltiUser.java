/*
 * Holds the values of the launching user, each set and read on its own through a setter and
 * getter, plus a list of roles that only grows.
 */
package blackboard.blti.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The user a launch was made for, with the roles the consumer gave the user.
 */
public class BltiUser
{
  /**
   * Each of these fields is null until set, and no setter trims or checks its value.
   */
  private String _id;
  private String _imageUrl;
  private String _lisSourcedId;
  private String _givenName;
  private String _familyName;
  /**
   * Kept apart from the given and family names; nothing here joins them.
   */
  private String _fullName;
  private String _email;
  /**
   * Created once and never replaced; addRole appends without checking for duplicates, and getRoles
   * hands out this same list, so changes made through it change the user's roles.
   */
  private final List<BltiRole> _roles = new ArrayList<BltiRole>();

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    _id = id;
  }

  public String getImageUrl()
  {
    return _imageUrl;
  }

  public void setImageUrl(String imageUrl)
  {
    _imageUrl = imageUrl;
  }

  public String getLisSourcedId()
  {
    return _lisSourcedId;
  }

  public void setLisSourcedId(String lisSourcedId)
  {
    _lisSourcedId = lisSourcedId;
  }

  public String getGivenName()
  {
    return _givenName;
  }

  public void setGivenName(String givenName)
  {
    _givenName = givenName;
  }

  public String getFamilyName()
  {
    return _familyName;
  }

  public void setFamilyName(String familyName)
  {
    _familyName = familyName;
  }

  public String getFullName()
  {
    return _fullName;
  }

  public void setFullName(String fullName)
  {
    _fullName = fullName;
  }

  public String getEmail()
  {
    return _email;
  }

  public void setEmail(String email)
  {
    _email = email;
  }

  public void addRole(BltiRole role)
  {
    _roles.add(role);
  }

  public List<BltiRole> getRoles()
  {
    return _roles;
  }
}
