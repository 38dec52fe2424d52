package blackboard.data.navigation;

import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryUtil;

/**
 * The course menu of a course, as far as its display style goes; the style is kept in the course
 * registry under "course_menustyle".
 */
public class CourseMenu
{
  private static final String MENU_STYLE_KEY = "course_menustyle";

  private final Course _course;

  public CourseMenu(Course course)
  {
    _course = course;
  }

  /**
   * @return the style stored for the course, or the default style when none or an unknown one is
   *         stored
   */
  public MenuStyle getMenuStyle()
  {
    String key = CourseRegistryUtil.getString(_course.getId(), MENU_STYLE_KEY, MenuStyle.DEFAULT.getRegistryKey());
    for (MenuStyle style : MenuStyle.values())
    {
      if (style.getRegistryKey().equals(key))
      {
        return style;
      }
    }
    return MenuStyle.DEFAULT;
  }

  /**
   * How the course menu lists its entries: as a plain list, or as a tree that opens the content
   * below each entry.
   */
  public enum MenuStyle
  {
    LIST("list"), TREE("tree");

    public static final MenuStyle DEFAULT = LIST;

    private final String _registryKey;

    private MenuStyle(String registryKey)
    {
      _registryKey = registryKey;
    }

    public String getRegistryKey()
    {
      return _registryKey;
    }
  }
}
