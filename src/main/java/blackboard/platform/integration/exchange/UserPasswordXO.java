/*
 * Pairs a password string with a Type tag that names its scheme, with no setters after
 * construction; UNSET_PASSWORD is one shared instance whose type is Unset.
 */
package blackboard.platform.integration.exchange;

/**
 * Exchange Object hosting user passwords and their types
 * 
 *
 */
public class UserPasswordXO
{

   
   private String _password;
   private Type   _type;

   public static final UserPasswordXO UNSET_PASSWORD = new UserPasswordXO("", Type.Unset);
   
   public UserPasswordXO(String password, Type type)
   {
      _password = password;
      _type = type;
   }

   public String getPassword()
   {
      return _password;
   }

   public Type getType()
   {
      return _type;
   }

   public static enum Type
   {
      MD5, DES, SSHA, Unset
   }
   

}
