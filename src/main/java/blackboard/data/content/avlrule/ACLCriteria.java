/*
 * An availability criterion of type ACL that grants access through three lists of predicates:
 * users, groups and portal roles. Each list is set and read as a whole attribute. The constructor
 * fixes the rule type to ACL.
 */
package blackboard.data.content.avlrule;

import java.util.List;

/**
 * Criteria that grants access to listed users, groups and portal roles.
 */
public class ACLCriteria extends AvailabilityCriteria
{
  public ACLCriteria()
  {
    _bbAttributes.setBbEnum("RuleType", RuleType.ACL);
    _bbAttributes.setObject("UserPredicates");
    _bbAttributes.setObject("GroupPredicates");
    _bbAttributes.setObject("PortalRolePredicates");
  }

  public List<ACLUserPredicate> getUserPredicates()
  {
    return (List<ACLUserPredicate>) _bbAttributes.getObject("UserPredicates");
  }

  public void setUserPredicates(List<ACLUserPredicate> userPredicates)
  {
    _bbAttributes.setObject("UserPredicates", userPredicates);
  }

  public List<ACLGroupPredicate> getGroupPredicates()
  {
    return (List<ACLGroupPredicate>) _bbAttributes.getObject("GroupPredicates");
  }

  public void setGroupPredicates(List<ACLGroupPredicate> groupPredicates)
  {
    _bbAttributes.setObject("GroupPredicates", groupPredicates);
  }

  public void setPortalRolePredicates(List<ACLPortalRolePredicate> portalRolePredicates)
  {
    _bbAttributes.setObject("PortalRolePredicates", portalRolePredicates);
  }
}
