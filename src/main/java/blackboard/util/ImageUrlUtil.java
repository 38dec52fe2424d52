package blackboard.util;

import blackboard.data.course.Course;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.util.resolver.Resolver;

public class ImageUrlUtil
{
  private static final String DEFAULT_TITLEBAR = "blackboard_on.gif";
  private static final String ICON_SET_STUB = "/images/ci/sets/set";
  public static final String ICON_STUB = "/images/ci/icons/";

  /**
   * Get the relative URL for the specified icon URL. Given a relativeIconPath of "Name.jpg", the relative icon URL 
   * would be '/images/ci/icons/Name.jpg'.
   * 
   * @param relativeIconPath an icon URL
   * @return the relative URL for the specified icon URL.
   */
  public static String getRelativeIconPath(String relativeIconPath)
  {
    // The path is plain concatenation with no separator added, so a leading "/" in the argument
    // produces a double slash.
    return ICON_STUB + relativeIconPath;
  }


  /**
   * @param serviceLevelType
   * @return something like /images/ci/sets/set01/
   */
  public static String getIconSetStub(Course.ServiceLevel serviceLevelType)
  {
    // For example, an icon set of "01" gives "/images/ci/sets/set01/".
    String iconSetStub = ICON_SET_STUB + getIconSet(serviceLevelType) + "/";
    return iconSetStub;
  }

  /**
   * Given a navigation item and navigationApplication, the icon that should be used for 
   * the title bar is determined.
   * 
   * The src of the navigationItem is checked.
   * If the src of the navigationItem is empty, then the largeIcon of the navigationApplication for that navigationItem is used.
   * 
   * A plain file name is prefixed with the icon set stub; an absolute path or URL is passed
   * through the default resolver.
   */
  public static String getTitlebarIcon(NavigationItem navigationItem,
      NavigationApplication navigationApplication, Course.ServiceLevel serviceLevelType)
  {
    String icon = "";

    icon = navigationItem.getSrc();
    // The item's src wins. The application's large icon is used only when src is empty and an
    // application was given.
    if(StringUtil.isEmpty(icon))
    {
      if(navigationApplication != null)
      {
        icon = navigationApplication.getLargeIcon();
      }
    }

    if(StringUtil.notEmpty(icon))
    {
      // An absolute path or an http(s) URL goes through the resolver. Any other value is treated
      // as a file name within the icon set.
      if(icon.startsWith("/") || icon.startsWith("http://") || icon.startsWith("https://"))
      {
        icon = Resolver.getDefaultResolver().resolve(icon);
      }
      else
      {
        icon = getIconSetStub(serviceLevelType) + icon;
      }
    }
    else
    {
      // An empty icon is still passed to the resolver.
      icon = Resolver.getDefaultResolver().resolve(icon);
    }

    return icon;
  }

  public static String getIconSet(Course.ServiceLevel serviceLevelType)
  {
    // FULL maps to F_icon_themes and COMMUNITY to C_icon_themes. Every other level, including
    // SYSTEM and null, maps to S_icon_themes.
    String regKey = "S_icon_themes";
    if(serviceLevelType == Course.ServiceLevel.FULL)
    {
      regKey = "F_icon_themes";
    }
    else if(serviceLevelType == Course.ServiceLevel.COMMUNITY)
    {
      regKey = "C_icon_themes";
    }

    String strIconSet = "01";

    try
    {
      // Any failure while loading the value leaves the icon set at "01".
      strIconSet = SystemRegistryEntryDbLoader.Default.getInstance().
          loadByKey(regKey).getValue();
    }
    catch(Exception ex)
    {
      // fall back to the default icon set
    }

    // need to use 0 prefix for proper icon set:
    if(strIconSet.length() == 1)
    {
      // A single-digit value is padded, so "3" becomes "03". Longer values are used as stored.
      strIconSet = "0" + strIconSet;
    }

    return strIconSet;
  }

  /**
   * Given a file name and a service level type, generate and return the file path for the titlebar icon.
   * 
   * @param fileName
   * @param serviceLevel
   * @return the file path for the titlebar icon
   */
  public static String getTitlebarIcon(String fileName, Course.ServiceLevel serviceLevel)
  {
    if(StringUtil.isEmpty(fileName))
    {
      // An empty or null file name falls back to blackboard_on.gif.
      fileName = DEFAULT_TITLEBAR;
    }
    return ImageUrlUtil.getIconSetStub(serviceLevel) + fileName;
  }
  
  /**
   * Return the titlebar icon for the specified file name and current course.
   * 
   * @param fileName
   * @return the titlebar icon for the specified file name and current course.
   */
  public static String getTitlebarIcon(String fileName)
  {
    // SYSTEM is used when there is no context or course, or when the lookup throws.
    Course.ServiceLevel serviceLevelType = Course.ServiceLevel.SYSTEM;

    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      if(null != context)
      {
        Course course = context.getCourse();
        if(null != course)
        {
          serviceLevelType = course.getServiceLevelType();
        }
      }
    }
    catch(Exception e)
    {
      // ok we default to the system level icon theme
    }
    return ImageUrlUtil.getTitlebarIcon(fileName, serviceLevelType);
  }

}
