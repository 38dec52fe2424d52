/*
 * Resolves tokens under the "application" key from the navigation application given at
 * construction. Only "label" is recognised, case-insensitively, and any other name yields null.
 */
package blackboard.util.resolver;

import blackboard.data.navigation.NavigationApplication;

public class ApplicationResolver implements ResolverComponent
{
  private NavigationApplication _na = null;

  public ApplicationResolver(NavigationApplication na)
  {
    _na = na;
  }
  

  public String[] getKeys()
  {    
    return new String[] { "application" };
  }


  public String resolve(String key, String[] hints)
  {
    String rc = null;

    if(key.equalsIgnoreCase("label"))
    {
      rc = _na.getLabel();
    } 

    return rc;
  }

}
