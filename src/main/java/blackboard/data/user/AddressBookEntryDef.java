/*
 * Adds a UserId key to those of UserInfoDef.
 */
package blackboard.data.user;

public interface AddressBookEntryDef extends UserInfoDef
{

  public static final String USER_ID = "UserId";

}
