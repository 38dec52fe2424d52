package blackboard.platform.course;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.course.Course;
import blackboard.data.course.CourseTheme;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.course.impl.CourseThemeManagerImpl;

import java.util.List;

/**
 * Business manager for {@link CourseTheme}
 */
public interface CourseThemeManager
{
  /**
   * The factory is built from CourseThemeManagerImpl by SingletonFactory; callers get the manager
   * through it rather than constructing the impl. The unchecked warning comes from this generic
   * factory call.
   */
  @SuppressWarnings("unchecked")
  public static final IFactory<? extends CourseThemeManager> Factory = SingletonFactory.getFactory(CourseThemeManagerImpl.class);

  /**
   * Get a theme by Id
   * @param themeId
   * @return CourseTheme
   */
  public CourseTheme getTheme(Id themeId);
  
  /**
   * Get the theme for a course
   * @param course
   * @return
   */
  public CourseTheme getThemeForCourse(Course course);
  
  /**
   * Get the Id of a theme using the theme name key
   * @param nameKey
   * @return
   */
  public Id getThemeIdByNameKey(String nameKey);
  
  /**
   * Get the name key of a theme using the theme ID
   * @param themeId
   * @return
   */
  public String getThemeNameKey(Id themeId);
  
  /**
   * @param courseId
   * @param themeId
   */
  @Transaction
  public void setThemeForCourse(Id courseId, Id themeId);
  
  /**
   * @return All the themes
   */
  public List<CourseTheme> loadAll();
}
