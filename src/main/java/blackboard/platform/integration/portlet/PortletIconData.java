package blackboard.platform.integration.portlet;

/**
 * Portlet icon data class object. The icon data element is used to display icons
 * on the UI side.
 * 
 *
 */
public class PortletIconData 
{
  /**
   * Icon fields start null; nothing here checks that a source URL is present before display.
   */
  private String _sourceUrl;
  private String _altDisplayText;
  /**
   * Separate from the element's own link, so each icon can point somewhere else.
   */
  private String _linkUrl;
  
  /**
   * The constructor.
   */
  public PortletIconData() 
  {
    super();
  }
  
  /**
   * Get the alternate text to display for the icon.
   * 
   * @return alternate text
   */
  public String getAltDisplayText() 
  {
    return _altDisplayText;
  }

  /**
   * Set the icon alternate text.
   * 
   * @param altDisplayText icon alternate text
   */
  public void setAltDisplayText(String altDisplayText) 
  {
    this._altDisplayText = altDisplayText;
  }

  /**
   * Icon source url
   * 
   * @return icon source URL
   */
  public String getSourceUrl() 
  {
    return _sourceUrl;
  }

  /**
   * Set the icon source url.
   * 
   * @param sourceUrl icon source url
   */
  public void setSourceUrl(String sourceUrl) 
  {
    this._sourceUrl = sourceUrl;
  }

  public String getLinkUrl()
  {
    return _linkUrl;
  }

  /**
   * The parameter is named targetUrl but it sets the same value that getLinkUrl returns.
   */
  public void setLinkUrl(String targetUrl)
  {
    this._linkUrl = targetUrl;
  }

}
