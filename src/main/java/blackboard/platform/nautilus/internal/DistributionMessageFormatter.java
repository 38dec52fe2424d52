/*
 * Fills in a message template for one distribution. It registers a resolver component bound to
 * that distribution on the base resolver and resolves the template through it. Each formatMessage
 * call builds a new component.
 */
package blackboard.platform.nautilus.internal;

import blackboard.util.resolver.Resolver;

public class DistributionMessageFormatter
{

  public static Resolver getResolver(SimpleDistribution simpleDistribution)
  {
    Resolver resolver = Resolver.getBaseResolver();
    DistributionMessageResolver messageResolver = new DistributionMessageResolver(simpleDistribution);
    resolver.registerResolverComponent(messageResolver);
    
    return resolver;
  }
  
  public static String formatMessage(String messageTemplate, SimpleDistribution simpleDistribution)
  {
    Resolver resolver = getResolver(simpleDistribution);
    String formattedMessage = resolver.resolve(messageTemplate);
    
    return formattedMessage;
  }
}
