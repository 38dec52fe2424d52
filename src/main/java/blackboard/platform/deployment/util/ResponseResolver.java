package blackboard.platform.deployment.util;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.impl.InstrumentUtils;
import blackboard.util.resolver.ResolverComponent;

/**
 * This class will resolve a set keys for response. The current keys that are available
 * are listed below.
 * <ul>
 * <li>id - The response id.</li>
 * <li>ownerTitle - The Title of the owner of the response.</li>
 * <li>emailAddress - The email address for the response.</li>
 * </ul>
 */
public class ResponseResolver implements ResolverComponent
{
  private Response _response = null;

  public ResponseResolver(Response  response)
  {
    _response = response;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    // Only the name "response" is advertised. resolve matches the keys id, ownerTitle and
    // emailAddress instead, so this list and those branches are not the same set.
    return new String[] { "response" };
  }

  //@formatter:off
  /*
   * (non-Javadoc)
   *
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  // @formatter:on
  @Override
  public String resolve(String key, String[] args)
  {
    try
    {
      // With no response, every key resolves to null, the same as an unknown key.
      if(null == _response)
        return null;

      // Keys match ignoring case, so "ID" and "id" both return the external id.
      if ("id".equalsIgnoreCase(key))
        return _response.getId().toExternalString();
      else if ("ownerTitle".equalsIgnoreCase(key))
        return _response.getOwnerTitle(InstrumentUtils.getInstrumentforDeployment(
            DeploymentManagerFactory.getInstance().getDeployment(_response.getDeploymentId(), null)).getInstrumentType());
      else if ("emailAddress".equalsIgnoreCase(key))
        return _response.getEmailAddress();
      else
        return null;
    }
    catch(Exception e)
    {
      // Any failure, such as a null id, reaches the caller unchecked rather than as null.
      throw new NestedRuntimeException(e);
    }
  }
}
