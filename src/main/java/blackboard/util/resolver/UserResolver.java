/*
 * Answers user tokens from the User given to the constructor: resolve matches the key ignoring
 * case, so "PK_STRING" and "pk_string" give the same value, and returns the matching field.
 */
package blackboard.util.resolver;

import blackboard.data.user.User;

/**
 * Resolves user tokens under the "user" key: pk_string, id (or user_name), batch_uid, student_id
 * and locale.
 */
public class UserResolver implements ResolverComponent
{
    private User _user = null;

    public UserResolver(User user)
    {
        _user = user;
    }

    public String[] getKeys()
    {
        return new String[] { "user" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        // Any key not matched below returns null; a matched key needs a non-null user.
        if(key.equalsIgnoreCase("pk_string"))
        {
            // The external string of the user's Id, which differs from the user name that id
            // gives.
            rc = _user.getId().toExternalString();
        }
        else if(key.equalsIgnoreCase("id") || key.equalsIgnoreCase("user_name"))
        {
            rc = _user.getUserName();
        }
        else if(key.equalsIgnoreCase("batch_uid"))
        {
            rc = _user.getBatchUid();
        }
        else if(key.equalsIgnoreCase("student_id"))
        {
            rc = _user.getStudentId();
        }
        else if(key.equalsIgnoreCase("locale"))
        {
            rc = _user.getLocale();
        }
        return rc;
    }
}
