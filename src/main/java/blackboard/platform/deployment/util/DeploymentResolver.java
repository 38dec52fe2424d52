/*
 * Supplies values for the "deployment" resolver key. One constructor sets the deployment and the
 * other sets the bridge handler, and setDeploymentUrl adds the URL later. resolve compares method
 * names case-insensitively: "id" and "name" work only when a deployment is set, and the URL and
 * bridge handler are returned only when they are non-empty. Any other request gives null, and
 * exceptions are rethrown wrapped in NestedRuntimeException.
 */
package blackboard.platform.deployment.util;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.deployment.Deployment;
import blackboard.util.StringUtil;
import blackboard.util.resolver.ResolverComponent;

/**
 * Resolver for expanding deployment-level properties
 * @see ResolverComponent
 */
public class DeploymentResolver implements ResolverComponent
{
  private Deployment _deployment = null;
  
  private String _deploymentUrl = null;
  
  private String _deploymentBridgeHandler = null;
  

  public DeploymentResolver(Deployment deployment)
  {
    _deployment = deployment;
  }
  

  public DeploymentResolver(String deploymentBridgeHandler) {
    _deploymentBridgeHandler = deploymentBridgeHandler;
  }
  

  public void setDeploymentUrl(String depUrl)
  {
    _deploymentUrl = depUrl;
  }
  

  public String[] getKeys()
  {
    return new String[] { "deployment" };
  }
  

  public String resolve(String method, String[] attributes)
  {
    try
    {
      if (null != _deployment) {
        if ("id".equalsIgnoreCase(method))
          return _deployment.getId().toExternalString();
        if ("name".equalsIgnoreCase(method))
          return _deployment.getName();
      }
      if ((StringUtil.notEmpty(_deploymentUrl)) && ("deploymentUrl".equalsIgnoreCase(method))) {
        return _deploymentUrl;
      }
      if ((StringUtil.notEmpty(_deploymentBridgeHandler)) && ("deploymentBridgeHandle".equalsIgnoreCase(method))) {
        return _deploymentBridgeHandler;
      }
      return null;
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }
}
