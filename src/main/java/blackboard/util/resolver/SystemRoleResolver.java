package blackboard.util.resolver;

import blackboard.persist.PersistenceException;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.SystemRoleDbLoader;

/**
 * Resolves the key itself as a system role identifier and returns that role's display name; if the
 * role cannot be loaded the key is returned unchanged.
 */
public class SystemRoleResolver implements ResolverComponent
{
    public String[] getKeys()
    {
        return new String[] { "system_role" };
    }

    public String resolve(String key, String[] hints)
    {
        String result = key;
        try
        {
            SystemRole role = SystemRoleDbLoader.Default.getInstance().loadByIdentifier(key);
            result = role.getName();
        }
        catch (PersistenceException e) {}
        return result;
    }
}
