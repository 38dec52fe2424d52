package blackboard.platform.integration.portlet;

import java.util.List;

/**
 * Portlet data element class object. The data element, collected from the providers
 * implementation, is used to build list of data to display on the UI side.
 *
 */
public class PortletDataElement
{
  /**
   * Plain holder with no validation; every field starts null until a provider sets it.
   */
  private String _linkUrl;
  private String _linkText;
  private String _linkIcon;
  private String _displayText;
  private String _secondaryDisplayText;
  /**
   * The list is held as given, not copied, so changes made through the caller's reference show up
   * here; it may be null if never set.
   */
  private List<PortletIconData> _icons;

  public String getLinkUrl()
  {
    return _linkUrl;
  }

  public void setLinkUrl(String linkUrl)
  {
    this._linkUrl = linkUrl;
  }

  public String getLinkText()
  {
    return _linkText;
  }

  public void setLinkText(String linkText)
  {
    this._linkText = linkText;
  }

  public String getLinkIcon()
  {
    return _linkIcon;
  }

  public void setLinkIcon(String linkIcon)
  {
    this._linkIcon = linkIcon;
  }

  public String getDisplayText()
  {
    return _displayText;
  }

  public void setDisplayText(String displayText)
  {
    this._displayText = displayText;
  }

  public String getSecondaryDisplayText()
  {
    return _secondaryDisplayText;
  }

  public void setSecondaryDisplayText(String secondaryDisplayText)
  {
    this._secondaryDisplayText = secondaryDisplayText;
  }

  public List<PortletIconData> getIcons()
  {
    return _icons;
  }

  public void setIcons(List<PortletIconData> icons)
  {
    this._icons = icons;
  }

}
