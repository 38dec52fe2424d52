/*
 * Holds display data for one ePortfolio template: the template itself, its deployment count, its
 * work context's title, id and parameter name, an owner id, reports and deployments URLs, and four
 * flags. All members are plain getters and setters with no checks or derived values, so callers
 * fill whichever fields they need and the rest keep Java defaults.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.EPortfolioTemplate;

public class EPortfolioTemplateView
{
  private EPortfolioTemplate _template;
  private int _deploymentCount;
  private String _workContextTitle;
  private Id _workContextId;
  private String _workContextParameterName;
  /**
   * A primitive int rather than an Id, so it reads as 0 until set.
   */
  private int _ownerId;
  private String _reportsUrl;
  private String _deploymentsUrl;
  /**
   * The four flags start false and change only through their setters.
   */
  private boolean _isProxy = false;
  private boolean _isCurrentContext = false;
  private boolean _isChild = false;
  private boolean _isChildProxy = false;

  public int getOwnerId()
  {
    return _ownerId;
  }

  public void setOwnerId(int ownerId)
  {
    _ownerId = ownerId;
  }

  public int getDeploymentCount()
  {
    return _deploymentCount;
  }

  public void setDeploymentCount(int deploymentCount)
  {
    _deploymentCount = deploymentCount;
  }

  public EPortfolioTemplate getTemplate()
  {
    return _template;
  }
  
  public void setTemplate(EPortfolioTemplate template)
  {
    _template = template;
  }
  
  public String getWorkContextTitle()
  {
    return _workContextTitle;
  }
  
  public void setWorkContextTitle(String contextTitle)
  {
    _workContextTitle = contextTitle;
  }
  
  public Id getWorkContextId()
  {
    return _workContextId;
  }
  
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }
  
  public String getWorkContextParameterName()
  {
    return _workContextParameterName;
  }
  
  public void setWorkContextParameterName(String workContextParameterName)
  {
    _workContextParameterName = workContextParameterName;
  }
  
  public String getReportsUrl()
  {
    return _reportsUrl;
  }
  
  public void setReportsUrl(String url)
  {
    _reportsUrl = url;
  }
  
  /**
   * Reads the field named _deploymentsUrl; the accessor names drop the plural.
   */
  public String getDeploymentUrl()
  {
    return _deploymentsUrl;
  }
  
  public void setDeploymentUrl(String url)
  {
    _deploymentsUrl = url;
  }
  
  public boolean isProxy()
  {
    return _isProxy;
  }
  
  /**
   * Paired with isProxy() but named setIsProxy, as are the other flag setters, so code must call
   * these names directly.
   */
  public void setIsProxy(boolean isProxy)
  {
    _isProxy = isProxy;
  }
  
  public boolean isCurrentContext()
  {
    return _isCurrentContext;
  }
  
  public void setIsCurrentContext(boolean currentContext)
  {
    _isCurrentContext = currentContext;
  }
  
  public boolean isChild()
  {
    return _isChild;
  }
  
  public void setIsChild(boolean child)
  {
    _isChild = child;
  }
  
  public boolean isChildProxy()
  {
    return _isChildProxy;
  }
  
  public void setIsChildProxy(boolean childProxy)
  {
    _isChildProxy = childProxy;
  }
}
