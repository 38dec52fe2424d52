package blackboard.platform.forms;

/**
 * This is an abstraction class to let factories create buttons for
 * actions such as cancel and done on form views.
 */
public class FormActionButton
{
  /**
   * Plain holder for button properties used by view factories; no value is checked or defaulted,
   * so unset strings stay null and the tab index 0.
   */
  private String _action;
  private String _alt;
  private String _label;
  private String _name;
  private String _tabId;
  private int _tabIndex;
  private String _target;
  private String _targetUrl;

  /**
   * @return the action
   */
  public String getAction()
  {
    return _action;
  }

  /**
   * @param action
   *          the action to set
   */
  public void setAction(String action)
  {
    _action = action;
  }

  /**
   * @return the alt
   */
  public String getAlt()
  {
    return _alt;
  }

  /**
   * @param alt
   *          the alt to set
   */
  public void setAlt(String alt)
  {
    _alt = alt;
  }

  /**
   * @return the label
   */
  public String getLabel()
  {
    return _label;
  }

  /**
   * @param label
   *          the label to set
   */
  public void setLabel(String label)
  {
    _label = label;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * @return the tabId
   */
  public String getTabId()
  {
    return _tabId;
  }

  /**
   * @param tabId
   *          the tabId to set
   */
  public void setTabId(String tabId)
  {
    _tabId = tabId;
  }

  /**
   * @return the tabIndex
   */
  public int getTabIndex()
  {
    return _tabIndex;
  }

  /**
   * @param tabIndex
   *          the tabIndex to set
   */
  public void setTabIndex(int tabIndex)
  {
    _tabIndex = tabIndex;
  }

  /**
   * @return the target
   */
  public String getTarget()
  {
    return _target;
  }

  /**
   * @param target
   *          the target to set
   */
  public void setTarget(String target)
  {
    _target = target;
  }

  /**
   * @return the targetUrl
   */
  public String getTargetUrl()
  {
    return _targetUrl;
  }

  /**
   * @param targetUrl
   *          the targetUrl to set
   */
  public void setTargetUrl(String targetUrl)
  {
    _targetUrl = targetUrl;
  }

}
