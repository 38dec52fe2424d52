package blackboard.blti.message;

/**
 * A role of the launching user as the consumer sent it: either a full URN such as
 * "urn:lti:role:ims/lis/Instructor" or a short context role such as "Instructor".
 */
public class BltiRole
{
  private final String _role;

  public BltiRole(String role)
  {
    _role = role == null ? null : role.trim();
  }

  public String getRole()
  {
    return _role;
  }

  @Override
  public String toString()
  {
    return _role;
  }
}
