/*
 * Decides whether availability rules use only date-range and membership criteria, loading each
 * rule's criteria from the database. It stops at the first criterion of another kind. An empty
 * list, or rules without criteria, count as supported.
 */
package blackboard.platform.content.impl;

import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.platform.content.AvailabilityManager;

import java.util.List;

/**
 * Checks availability rules against their criteria as stored.
 */
public class AvailabilityManagerImpl implements AvailabilityManager
{
  public boolean isUltraSupportedRules(List<AvailabilityRule> rules) throws PersistenceException
  {
    AvailabilityCriteriaDbLoader loader = AvailabilityCriteriaDbLoader.Default.getInstance();
    for (AvailabilityRule rule : rules)
    {
      for (AvailabilityCriteria criteria : loader.loadByRuleId(rule.getId()))
      {
        AvailabilityCriteria.RuleType type = criteria.getRuleType();
        // A null rule type also fails, since it equals neither accepted type.
        if (type != AvailabilityCriteria.RuleType.DATE_RANGE && type != AvailabilityCriteria.RuleType.ACL)
        {
          return false;
        }
      }
    }
    return true;
  }
}
