package blackboard.platform.gate;

import blackboard.platform.rest.receipt.LocalizableMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Optional display attributes about a tool. These attributes control how
 * the tool is displayed in the navigation chrome and the URIs for any required CSS resources.
 *
 */
public class ToolDisplayProfile
{
  protected final LocalizableMessage _tabName;
  protected final String _iconCss;
  protected final String _smallIconCss;
  protected final int _desiredPosition;
  private final List<URI> _styles;

  /**
   * Constructs a profile
   *
   * @param tabName the name of the link to this tool that appears in the tab bar
   * @param iconCss the CSS class name of the 32x32 icon for this tool. May be <code>null</code>.
   * @param smallIconCss the CSS class name of the 16x16 icon for this tool. May be <code>null</code>.
   *                     If this value is <code>null</code>, the 32x32 icon is used instead.
   * @param desiredPosition the 1-based index of this tool in the tab bar
   */
  public ToolDisplayProfile(LocalizableMessage tabName, String iconCss, String smallIconCss, int desiredPosition)
  {
    _tabName = tabName;
    // Stored unchecked: zero or negative positions are accepted, although the value is documented
    // as 1-based.
    _desiredPosition = desiredPosition;
    _iconCss = iconCss;
    // Not checked against the large icon class, so a small class may be set without a large one.
    _smallIconCss = smallIconCss;
    // Starts empty and is never null, so getStyles always returns a collection.
    _styles = new ArrayList<URI>();
  }

  /**
   * @param tabName the name of the link to this tool that appears in the tab bar
   * @param iconCss the CSS class name of the 32x32 icon for this tool. May be <code>null</code>.
   * @param smallIconCss the CSS class name of the 16x16 icon for this tool. May be <code>null</code>
   *        If this value is <code>null</code>, the 32x32 icon is used instead.
   * @param desiredPosition the 1-based index of this tool in the tab bar
   */
  @Deprecated
  public ToolDisplayProfile(String tabName, String iconCss, String smallIconCss, int desiredPosition)
  {
    // Wraps the plain string in a LocalizableMessage, so both constructors keep the tab name in
    // the same form.
    this(new LocalizableMessage(tabName), iconCss, smallIconCss, desiredPosition);
  }

  /**
   * Gets the name of the link to this tool that appears in the tab bar
   *
   * @return the tool's tabname
   */
  public LocalizableMessage getTabNameAsMessage()
  {
    return _tabName;
  }

  /**
   * Gets the name of the link to this tool that appears in the tab bar
   *
   * @return the tool's tabname
   */
  public String getTabName()
  {
    // A null tab name yields null rather than throwing.
    return null == _tabName ? null  : _tabName.getLocalizedMessage();
  }

  /**
   * @return the CSS class name of the 32x32 icon for this tool. May be <code>null</code>.
   */
  public String getIconCss()
  {
    return _iconCss;
  }

  /**
   * @return the CSS class name of the 16x16 icon for this tool. Should be <code>null</code>
   * when only a 32x32 icons is present. When not null, this value should attempt to load the small
   * icon variant of an icon from <code>getIconCss</code>
   */
  public String getSmallIconCss()
  {
    return _smallIconCss;
  }

  /**
   * @return the 1-based index of this tool in the tab bar
   */
  public int getDesiredPosition()
  {
    return _desiredPosition;
  }
  
  /**
   * Retrieves optional style sheets to be linked with the tool
   *
   * @return A collection of URI's pointing to stylesheets
   */
  public Collection<URI> getStyles()
  {
    // The read-only view reflects later addStyle calls. Modifying it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableCollection(_styles);
  }
  
  /**
   * Adds optional style sheets to be linked with the tool
   *
   * @param styles the URIs of the styles
   */
  public void addStyle(URI... styles)
  {
    // A null array and null entries are skipped silently. Duplicates are kept, so addStyle(a,
    // null, a) stores a twice.
    if(null != styles)
    {
      for(URI style : styles)
      {
        if(null != style)
        {
          _styles.add(style);
        }
      }
    }
  }

}
