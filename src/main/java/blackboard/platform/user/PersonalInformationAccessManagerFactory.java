/*
 * Each call returns a new manager instance instead of a shared one; the manager holds no fields.
 */
package blackboard.platform.user;

public class PersonalInformationAccessManagerFactory
{
  public static PersonalInformationAccessManager getInstance()
  {
    return new PersonalInformationAccessManager();
  }
}
