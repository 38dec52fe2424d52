package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

/**
 * Mutable holder filled row by row by EvidenceAreaTemplateSearch; it pairs a template with its
 * owning context and the links derived from it.
 */
public class EvidenceAreaTemplateView
{
  private EvidenceAreaTemplate _template;
  private String _workContextTitle;
  /**
   * Set per context type, for example clp_crs_id for a course and clp_work_space_id for any work
   * space.
   */
  private String _workContextParameterName;
  private String _reportsUrl;
  private String _deploymentUrl;
  private Id _workContextId;
  /**
   * Holds the context's pk1 as a raw long, not an Id.
   */
  private long _ownerId;
  /**
   * Stays 0 for templates found by the discovery search, which does not read a deployment count.
   */
  private int _deploymentCount;
  /**
   * All four flags start false and are set only when the search ran with a current work context.
   */
  private boolean _isProxy = false;
  private boolean _isCurrentContext = false;
  private boolean _isChild = false;
  private boolean _isChildProxy = false;

  /**
   * @return id of the work context owner.
   */
  public long getOwnerId()
  {
    return _ownerId;
  }

  /**
   * Set owner id.
   *
   * @param ownerId
   */
  public void setOwnerId(long ownerId)
  {
    _ownerId = ownerId;
  }

  /**
   * @return The count of deployments associated with this template.
   */
  public int getDeploymentCount()
  {
    return _deploymentCount;
  }

  /**
   * Set the count of deployments associated with this template.
   *
   * @param deploymentCount
   */
  public void setDeploymentCount(int deploymentCount)
  {
    _deploymentCount = deploymentCount;
  }

  /**
   * @return The template.
   */
  public EvidenceAreaTemplate getTemplate()
  {
    return _template;
  }

  /**
   * Sets the template.
   *
   * @param template
   */
  public void setTemplate(EvidenceAreaTemplate template)
  {
    _template = template;
  }

  /**
   * @return The context title.
   */
  public String getWorkContextTitle()
  {
    return _workContextTitle;
  }

  /**
   * Sets the context title.
   *
   * @param contextTitle
   */
  public void setWorkContextTitle(String contextTitle)
  {
    _workContextTitle = contextTitle;
  }

  /**
   * @return The workcontext ID.
   */
  public Id getWorkContextId()
  {
    return _workContextId;
  }

  /**
   * Sets the workcontext Id.
   *
   * @param workContextId
   */
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  /**
   * @return The parameter name for the workcontext.
   */
  public String getWorkContextParameterName()
  {
    return _workContextParameterName;
  }

  /**
   * Sets the parameter name for the workcontext.
   *
   * @param workContextParameterName
   */
  public void setWorkContextParameterName(String workContextParameterName)
  {
    _workContextParameterName = workContextParameterName;
  }

  /**
   * @return The reports url.
   */
  public String getReportsUrl()
  {
    return _reportsUrl;
  }

  /**
   * Sets the reports url.
   *
   * @param url
   */
  public void setReportsUrl(String url)
  {
    _reportsUrl = url;
  }


  /**
   * @return The deployment url.
   */
  public String getDeploymentUrl()
  {
    return _deploymentUrl;
  }

  /**
   * Sets the deployment url.
   *
   * @param url
   */
  public void setDeploymentUrl(String url)
  {
    _deploymentUrl = url;
  }

  /**
   * @return Flag indicating if the template is in a child workcontext.
   */
  public boolean isChild()
  {
    return _isChild;
  }

  /**
   * @return Flag indicating if the template is in a child workcontext which is a proxy of the user's current.
   */
  public boolean isChildProxy()
  {
    return _isChildProxy;
  }

  /**
   * @return Flag indicating if the template is in the current work context.
   */
  public boolean isCurrentContext()
  {
    return _isCurrentContext;
  }

  /**
   * @return Flag indicating if the template is deployed in the users current work context.
   */
  public boolean isProxy()
  {
    return _isProxy;
  }

  /**
   * Set the child flag
   *
   * @param isChild
   */
  public void setIsChild(boolean isChild)
  {
    _isChild = isChild;
  }

  /**
   * Set the child proxy flag.
   *
   * @param isChildProxy
   */
  public void setIsChildProxy(boolean isChildProxy)
  {
    _isChildProxy = isChildProxy;
  }

  /**
   * Set the current context flag.
   *
   * @param isCurrentContext
   */
  public void setIsCurrentContext(boolean isCurrentContext)
  {
    _isCurrentContext = isCurrentContext;
  }

  /**
   * Set the proxy flag.
   *
   * @param isProxy
   */
  public void setIsProxy(boolean isProxy)
  {
    _isProxy = isProxy;
  }
}
