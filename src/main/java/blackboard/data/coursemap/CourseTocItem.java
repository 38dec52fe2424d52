/*
 * Adapts a CourseToc row for both the course menu and the palette renderer. The label, the id and
 * the divider, subheader and help checks read the CourseToc directly, while the href and target
 * methods build on the view and edit URLs passed to the constructor. The lesson flag is always
 * false.
 */
package blackboard.data.coursemap;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.PaletteItemRenderable;

/**
 * A MapItem that represents a CourseToc row.
 */
public class CourseTocItem extends MapItem implements PaletteItemRenderable
{
  protected CourseToc _toc;
  
  public CourseTocItem(CourseToc toc, String iconUrl, String viewUrl, String editUrl, 
    boolean isAvailable)
  {
    super(toc.getLabel(), 
      iconUrl, 
      viewUrl, 
      editUrl, 
      isAvailable,
      false);
    
    _toc = toc;
  }
  
  public CourseToc getCourseToc()
  {
    return _toc;
  }

  /* (non-Javadoc)
   * @see blackboard.data.coursemap.MapItem#getTitle()
   */
  @Override
  public String getTitle()
  {
    // Reads the label from the toc on each call rather than using the copy stored by the MapItem
    // constructor.
    return _toc.getLabel();
  }
  
  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getId()
   */
  public String getId()
  {
    return _toc.getId().toExternalString();
  }

  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getShowInMenu()
   */
  public boolean getShowInMenu()
  {
    // Returns the current availability, which MapItem.addChild turns false when the parent item is
    // unavailable.
    return super.isAvailable();
  }

  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getIsDivider()
   */
  public boolean getIsDivider()
  {
    return _toc.getTargetType().equals(CourseToc.Target.DIVIDER);
  }

  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getIsSubheader()
   */
  public boolean getIsSubheader()
  {
    return _toc.getTargetType().equals(CourseToc.Target.SUBHEADER);
  }

  /**
   * @return whether the entry opens the user manual (help) tool
   */
  public boolean getIsHelp()
  {
    return CourseNavigationApplicationType.MANUAL.getApplicationString().equals(_toc.getInternalHandle());
  }

  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getIsEmptyContainer()
   */
  public boolean getIsEmptyContainer()
  {
    return false;
  }

  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getTarget()
   */
  public String getTarget()
  {
    // Chooses the frame: "_self" for javascript: links so the script runs in place, "_new" when
    // getLaunchInNewWindow holds, and "content" otherwise. A null view URL gives an empty string.
    String target = "content";
    String href = this.getViewUrl();

    if (null == href)
      return "";
    
    if (href.startsWith("javascript:"))
      target = "_self";
    else if (this.getLaunchInNewWindow())
      target = "_new";
    
    return target;
  }
  
  /**
   * Overrides PaletteItemRenderable method.
   */
  public String getHref()
  {
    String href = this.getViewUrl();
    if( null == href )
      return "";

    // Reset mode is added only for links that are not URL targets and not javascript: links. It is
    // appended with "&", so the URL is expected to already carry a query string; for example,
    // "x?a=1" becomes "x?a=1&mode=reset".
    if (_toc.getTargetType() != CourseToc.Target.URL && !href.startsWith("javascript:"))
      href += "&mode=reset";
    
    return href;
  }

  /**
   * Returns the edit url, with reset mode appended for non-URL, non-javascript targets.
   */
  public String getEditableHref()
  {
    String href = this.getEditUrl();
    if( null == href )
      return "";
  
    // Applies the same reset rule as getHref, this time to the edit URL.
    if (_toc.getTargetType() != CourseToc.Target.URL && !href.startsWith("javascript:"))
      href += "&mode=reset";
    
    return href;
  }

  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getDisplayLabel()
   */
  public String getDisplayLabel()
  {
    return getTitle();
  }

  /**
   * @see blackboard.data.navigation.PaletteItemRenderable#getExternalStringId()
   */
  public String getExternalStringId()
  {
    return getId();
  }
}
