/*
 * Gives out a new BasicDataIntegrationAuthenticator on each call, and no instance is cached or
 * shared between callers.
 */
package blackboard.platform.dataintegration;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.impl.BasicDataIntegrationAuthenticator;

@PublicAPI
public class DataIntegrationAuthenticatorFactory {

  public static DataIntegrationAuthenticator getAuthenticator() {
      return new BasicDataIntegrationAuthenticator();
  }

}
