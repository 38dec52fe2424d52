package blackboard.platform.user.mapping.service;

import blackboard.persist.Id;

import java.util.Arrays;
import java.util.List;

/**
 * Extension named by a user map: generates the mapping keys of its users and names the user
 * properties a user must have to be mapped.
 */
public interface MappingSupport
{
  /**
   * @return the key for the user, or null to let the map use the user's pk1
   */
  public String generateMappingKey(Id userId) throws MappingSupportException;

  /**
   * @return the categories a user must meet, each by any one of its properties
   */
  public List<UserPropertyCategory> getRequiredUserProperties();

  /**
   * User properties (attribute names of the user mapping) of which any one meets the category.
   */
  public static class UserPropertyCategory
  {
    private final List<String> _properties;

    public UserPropertyCategory(String... properties)
    {
      _properties = Arrays.asList(properties);
    }

    public List<String> getProperties()
    {
      return _properties;
    }
  }
}
