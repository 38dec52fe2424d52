package blackboard.platform.content;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.PersistenceException;
import blackboard.platform.content.impl.AvailabilityManagerImpl;

import java.util.List;

/**
 * Questions about the availability (adaptive release) rules of content.
 */
public interface AvailabilityManager
{
  /**
   * @return whether every criterion of the rules is of a kind the new course view supports: a date
   *         range or a membership (ACL) criterion
   */
  public boolean isUltraSupportedRules(List<AvailabilityRule> rules) throws PersistenceException;

  public static final class Factory
  {
    public static AvailabilityManager getInstance()
    {
      return new AvailabilityManagerImpl();
    }
  }
}
