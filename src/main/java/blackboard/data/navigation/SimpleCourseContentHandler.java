/*
 * Carries a content handler's identifiers, label key, type and availability, either at the system
 * level or for one course. The first constructor requires a handler id, label key and type, and
 * leaves the course id null; the second requires a course id, handler id and type, and leaves the
 * plugins id, proxy tools id and label key null. Availability and the course id can be changed
 * later, and the display label is only ever filled in through setLabel.
 */
package blackboard.data.navigation;

import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.util.StringUtil;

public class SimpleCourseContentHandler
{
  private String strContentHandlerId;
  private String strCourseContentHandlerId;  
  private String strPluginsId;
  private String strProxyToolsId;  
  private String strCourseId;
  private String strLabelKey;
  private String strLabel;
  private NavigationApplicationDbLoader.Type type = null;
  /**
   * The initial true is always overwritten, since both constructors assign the isAvailable
   * argument.
   */
  private boolean isAvailable = true;

  /**
   * Requires a non-empty content handler id and label key and a non-null type.
   */
  public SimpleCourseContentHandler(String strContentHandlerId, String strCourseContentHandlerId, String strPluginsId, 
      String strProxyToolsId, String strLabelKey, NavigationApplicationDbLoader.Type type, boolean isAvailable)
  {
    // Besides the checked values, the course and plugin-related ids are stored as given, null
    // included; the course id is not set here and stays null unless setCourseId is called.
    if (StringUtil.notEmpty(strContentHandlerId) && StringUtil.notEmpty(strLabelKey) && type != null)
    {
      this.strContentHandlerId = strContentHandlerId;
      this.strCourseContentHandlerId = strCourseContentHandlerId;      
      this.strPluginsId = strPluginsId;
      this.strProxyToolsId = strProxyToolsId;
      this.strLabelKey = strLabelKey;
      this.type = type;
      this.isAvailable = isAvailable;
    } 
    else
    {
      throw new IllegalArgumentException("Failed to create CourseContentHandler due to invalid arguments.");
    }
  }
  
  /**
   * This course-level form stores no plugins id, proxy tools id or label key, so their getters
   * return null for objects built this way.
   */
  public SimpleCourseContentHandler(String strCourseId, NavigationApplicationDbLoader.Type type,
                                    String strContentHandlerId, String strCourseContentHandlerId, boolean isAvailable)
  {
    if (StringUtil.notEmpty(strCourseId) && StringUtil.notEmpty(strContentHandlerId) && type != null)
    {
      this.strCourseId = strCourseId;
      this.type = type;
      this.strContentHandlerId = strContentHandlerId;
      this.strCourseContentHandlerId = strCourseContentHandlerId;      
      this.isAvailable = isAvailable;
    } 
    else
    {
      throw new IllegalArgumentException("Failed to create CourseContentHandler due to invalid arguments.");
    }
  }    

  public boolean isAvailable()
  {
    return isAvailable;
  }
  
  public void setAvailable(boolean isAvailable)
  {
    this.isAvailable = isAvailable;
  }

  public String getCourseId()
  {
    return strCourseId;
  }
  
  public void setCourseId(String strCourseId)
  {
    this.strCourseId = strCourseId;
  }  
  
  /**
   * Neither constructor sets the label, so this returns null until setLabel is called.
   */
  public String getLabel()
  {
    return strLabel;
  }
  
  public void setLabel(String strLabel)
  {
    this.strLabel = strLabel;
  }    

  public String getContentHandlerId()
  {
    return strContentHandlerId;
  }
  
  public String getCourseContentHandlerId()
  {
    return strCourseContentHandlerId;
  }  
  
  public String getLabelKey()
  {
    return strLabelKey;
  }  
  
  public String getPluginsId()
  {
    return strPluginsId;
  }
  
  public String getProxyToolsId()
  {
    return strProxyToolsId;
  }  
  
  public NavigationApplicationDbLoader.Type getType()
  {
    return type;
  }    
}
