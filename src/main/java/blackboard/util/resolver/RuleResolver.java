/*
 * Resolves "rule" keys against the NotificationRule given at construction. "title" or "name"
 * return its name, "pk_string" returns its external id string, and other methods return null.
 * Matching ignores case.
 */
package blackboard.util.resolver;

import blackboard.ls.ews.NotificationRule;

public class RuleResolver
    implements ResolverComponent
{
  private NotificationRule _rule = null;

  public RuleResolver(NotificationRule rule)
  {
    _rule = rule;
  }

  @Override
  public String[] getKeys()
  {
    return new String[] {"rule"};
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("title") || method.equalsIgnoreCase("name"))
    {
      return _rule.getName();
    }
    else if (method.equalsIgnoreCase("pk_string"))
    {
      return _rule.getId().toExternalString();
    }
    return null;
  }

}
