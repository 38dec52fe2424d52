/*
 * Resolves "prtfl_template" lookups to a PortfolioTemplate's title, name or external id string.
 */
package blackboard.util.resolver;

import blackboard.platform.portfolio.PortfolioTemplate;

public class PortfolioTemplateResolver implements ResolverComponent
{
  private final PortfolioTemplate _prtflTemplate;

  public PortfolioTemplateResolver(PortfolioTemplate portfolio)
  {
    _prtflTemplate = portfolio;
  }
  
  public String[] getKeys()
  {
    return (new String[] {"prtfl_template"});
  }
  
  /**
   * The method argument must not be null, because equalsIgnoreCase is called on it. The names id,
   * pk_string and form_id all return the same external id, and any other name gives null.
   */
  public String resolve(String method, String attributes[])
  {   
    if(method.equalsIgnoreCase("title"))
      return _prtflTemplate.getTitle();
      
    else if(method.equalsIgnoreCase("name"))
        return _prtflTemplate.getName();
    
    else if(method.equalsIgnoreCase("id") || method.equalsIgnoreCase("pk_string") || method.equalsIgnoreCase("form_id"))
      return _prtflTemplate.getId().toExternalString();
        
    return null;   
  }
  
}
