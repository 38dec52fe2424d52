package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * A MapItem represents a single item that participates in the course menu.
 */
public class MapItem
{
  protected Link.ReferredToType _referredToType;
  protected Id _referredToId;
  protected String _iconUrl;
  protected String _title;
  protected String _viewUrl;
  protected String _editUrl;
  protected boolean _isAvailable;
  /**
   * Keeps the availability the item was created with, while _isAvailable can be lowered by a
   * parent.
   */
  protected boolean _isExplicitlyAvailable;
  protected boolean _isLesson;
  /**
   * May be null for content containers; addChild handles that but getChildren returns it as is.
   */
  protected List<MapItem> _children;
  
  /** 
   * Creates a MapItem
   * 
   * @param title
   * @param iconUrl
   * @param viewUrl
   * @param editUrl
   * @param isAvailable
   * @param isLesson
   */
  public MapItem(String title,
                 String iconUrl, 
                 String viewUrl, 
                 String editUrl, 
                 boolean isAvailable,
                 boolean isLesson)
  {
    _title = title;
    _iconUrl = iconUrl;
    _viewUrl = viewUrl;
    _editUrl = editUrl;
    _isAvailable = isAvailable;
    _isExplicitlyAvailable = isAvailable;
    _isLesson = isLesson;
    _children = new ArrayList<MapItem>();
  }
  
  /**
   * @return the title of this MapItem
   */
  public String getTitle()
  {
    return _title;
  }
  
  /**
   * @return the icon url 
   */
  public String getIconUrl()
  {
    return _iconUrl;
  }

  /**
   * @return the view url
   */
  public String getViewUrl()
  {
    return _viewUrl;
  }

  /**
   * @return the edit url
   */
  public String getEditUrl()
  {
    return _editUrl;
  }

  /**
   * @return true if the item evaluates to be available
   */
  public boolean isAvailable()
  {
    return _isAvailable;
  }
  
  /**
   * @return true if the MapItem is part of a lesson
   */
  public boolean isLesson()
  {
    return _isLesson;
  }

  /**
   * @return the list of MapItems contained by this MapItem (if it's a menu node)
   */
  public List<MapItem> getChildren()
  {
    return _children;
  }
  
  /**
   * @param children the list of MapItems contained by this MapItem
   */
  public void setChildren(List<MapItem> children)
  {
    _children = children;
  }
  
  /**
   * @param isAvailable true if this MapItem is available
   */
  public void setAvailable(boolean isAvailable)
  {
    _isAvailable = isAvailable;
  }
  
  /**
   * @return the referred to id
   */
  public Id getReferredToId()
  {
    return _referredToId;
  }
  
  /**
   * @return the referred to type
   */
  public Link.ReferredToType getReferredToType()
  {
    return _referredToType;
  }  
  
  /**
   * @return the flag specifying if this menu item should be launched in a new window
   */
  public boolean getLaunchInNewWindow()
  {
    // Content-backed items follow the content's own setting; CourseToc items honour theirs only
    // for URL targets.
    if(this instanceof ContainsContent && 
        ((ContainsContent)this).getContent() != null && 
        ((ContainsContent)this).getContent().getLaunchInNewWindow())
      return true;
    else if(this instanceof CourseTocItem && 
        ((CourseTocItem)this).getCourseToc().getTargetType() == CourseToc.Target.URL && 
        ((CourseTocItem)this).getCourseToc().getLaunchInNewWindow())
      return true;
    
    return false;
  }
  
  /**
   * Adds a child to this MapItem and ensures the availability of the child
   * is only true if this item's availability is also true.
   * 
   * @param item the child to add
   */
  public void addChild(MapItem item)
  {
    if(_children == null)
      _children = new ArrayList<MapItem>();
    
    // Availability cascades on insert: a child added to an unavailable parent becomes unavailable,
    // e.g. true child under false parent gives false. Changing the parent later does not update
    // children already added.
    _children.add(item);
    
    item.setAvailable(item.isAvailable() && _isAvailable);
  }

  /**
   * Sets the link information for this MapItem indicating what 
   * item it points to
   * 
   * @param referredToType the referred to type
   * @param referredToId the referred to id
   */
  public void setLinkInfo(Link.ReferredToType referredToType, Id referredToId)
  {
    _referredToType = referredToType;
    _referredToId = referredToId;
  }
}
