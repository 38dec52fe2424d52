/*
 * Resolves "integration" tokens for an LMS integration that is looked up once, at construction, by
 * id. "long_name" and "short_name" read that object, and other keys give null.
 */
package blackboard.util.resolver;

import blackboard.persist.Id;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;

public class LmsIntegrationResolver implements ResolverComponent
{
  private LmsIntegration _integration;
  
  public LmsIntegrationResolver(Id integrationId)
  {
    LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();
    // The integration is looked up only here. resolve works from this one object and assumes the
    // lookup found it.
    _integration = mgr.getIntegrationById(integrationId);
  }
 
  public String[] getKeys()
  {
    return new String[] { "integration" };
  }

  public String resolve(String key, String[] args)
  {
    if(key.equalsIgnoreCase("long_name"))
    {
      return _integration.getLongName();
    } 
    else if(key.equalsIgnoreCase("short_name"))
    {
      return _integration.getShortName();
    } 

    return null; 
  }

}
