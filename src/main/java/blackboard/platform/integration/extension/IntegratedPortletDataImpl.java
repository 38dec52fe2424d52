package blackboard.platform.integration.extension;

import blackboard.platform.integration.portlet.PortletDataElement;
import blackboard.platform.integration.portlet.PortletIconData;

import java.util.List;

/**
 * Provides getters and setters for the values of a portlet data element.
 * 
 */
public class IntegratedPortletDataImpl extends PortletDataElement
{
  /**
   * Every field starts null, and no setter validates or copies its argument.
   */
  private String linkText;
  private String linkUrl;
  private String displayText;
  private String secondaryDisplayText;
  private String linkIcon;
  private List<PortletIconData> icons;

  public IntegratedPortletDataImpl()
  {
  }

  /**
   * Returns the display text.
   * 
   * @return The display text.
   */
  public String getDisplayText()
  {
    return displayText;
  }

  /**
   * Returns the icons to display next to the display text.
   * 
   * @return The icons.
   */
  public List<PortletIconData> getIcons()
  {
    // Null when no icons were set.
    return icons;
  }

  /**
   * Returns the link text.
   * 
   * @return The link text.
   */
  public String getLinkText()
  {
    return linkText;
  }

  /**
   * Returns the URL for the link.
   * 
   * @return The URL for the link.
   */
  public String getLinkUrl()
  {
    return linkUrl;
  }

  /**
   * Sets the display text.
   * 
   * @param displayText The display text.
   */
  public void setDisplayText(String displayText)
  {
    this.displayText = displayText;
  }

  /**
   * Sets the icons to display next to the display text.
   * 
   * @param icons The icons.
   */
  public void setIcons(List<PortletIconData> icons)
  {
    // Stores the reference, so later changes to the caller's list show through getIcons.
    this.icons = icons;
  }

  /**
   * Sets the link text.
   * 
   * @param linkText The link text.
   */
  public void setLinkText(String linkText)
  {
    this.linkText = linkText;
  }

  /**
   * Sets the URL for the link.
   * 
   * @param linkUrl The URL of the link.
   */
  public void setLinkUrl(String linkUrl)
  {
    this.linkUrl = linkUrl;
  }

  /**
   * Secondary display text; null until set, with no check or trimming.
   */
  public String getSecondaryDisplayText()
  {
    return secondaryDisplayText;
  }

  public void setSecondaryDisplayText(String secondaryDisplayText)
  {
    this.secondaryDisplayText = secondaryDisplayText;
  }

  /**
   * The link icon as a plain string; null until set.
   */
  public String getLinkIcon()
  {
    return linkIcon;
  }

  public void setLinkIcon(String linkIcon)
  {
    this.linkIcon = linkIcon;
  }
}
