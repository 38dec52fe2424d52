/*
 * Resolves keys under "license" from the license manager. The method "client_id" returns the
 * client id and "product_name" returns the product name. Matching is case-sensitive, and any other
 * method returns null.
 */
package blackboard.util.resolver;

import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;

public class LicenseResolver
    implements ResolverComponent
{

  @Override
  public String[] getKeys()
  {
    return new String[]{"license"};
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    LicenseManager lm = LicenseManagerFactory.getInstance();
    if (method.equals("client_id"))
    {
      return lm.getClientId();
    }
    if (method.equals("product_name"))
    {
      return lm.getProductName();
    }
    return null;
  }
}
