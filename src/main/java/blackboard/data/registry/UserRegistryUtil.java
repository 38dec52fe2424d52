package blackboard.data.registry;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.registry.UserRegistryEntryDbLoader;

/**
 * Reads a user's registry entries.
 */
public class UserRegistryUtil
{
  /**
   * Gets a string of the user: the entry's long value if it has one, else its value.
   * 
   * @param userId the user
   * @param keyname the registry key name
   * @param defaultvalue the default value to return
   * @return a string, or the default value if key not found
   */
  public static String getString(Id userId, String keyname, String defaultvalue)
  {
    try
    {
      UserRegistryEntry entry = UserRegistryEntryDbLoader.Default.getInstance().loadByKeyAndUserId(keyname, userId);
      return entry.getLongValue() != null ? entry.getLongValue() : entry.getValue();
    }
    catch (KeyNotFoundException e)
    {
      return defaultvalue;
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }
}
