package blackboard.platform.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.navigation.CourseMenu;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;

import java.util.List;

/**
 * Provides business methods for course design.
 */
public interface CourseDesignManager
{

  /**
   * Loads the course menu view style for a specified course.
   *
   * @param course The {@link Course} whose menu view style will be loaded.
   * @return The associated {@link CourseMenu.MenuStyle}.
   * @throws IllegalArgumentException If the {@link Course} is null.
   */
  public CourseMenu.MenuStyle loadCourseMenuViewStyle(Course course);

  /**
   * Updates the menu view style for the specified course.
   *
   * @param course The course whose menu view style will be saved.
   * @param style A {@link CourseMenu.MenuStyle}.
   * @throws IllegalArgumentException If the {@link Course} is null.
   * @throws IllegalArgumentException If the {@link CourseMenu.MenuStyle} is null.
   */
  @Transaction
  public void updateCourseMenuViewStyle(Course course, CourseMenu.MenuStyle style);

  /**
   * Updates the menu styles for a specified course
   *
   * @param course The course to save.
   * @param navStyle A {@link blackboard.data.course.Course.NavStyle}.
   * @param menuBackground The CSS color value for the course menu background.
   * @param menuForeground The CSS color value for the course menu text.
   * @param menuFont The CSS font family for the course menu text.
   * @param menuFontSize The CSS font size.
   * @param menuIcon The CSS font style.
   * @throws ValidationException If any parameter fails validation.
   * @throws PersistenceException
   * @throws IllegalArgumentException If the {@link Course} is null.
   */
  @Transaction
  public void updateCourseMenuStyle(Course course, Course.NavStyle navStyle, String menuBackground, String menuForeground, String menuFont, String menuFontSize, String menuIcon) throws ValidationException, PersistenceException;

  /**
   * Sets the content view for the specified course.
   *
   * @param course The course whose content view will be updated.
   * @param contentView The {@link blackboard.data.course.Course.ContentView} to set.
   * @throws IllegalArgumentException If the {@link Course} is null.
   * @throws ValidationException If the content view is not valid.
   * @throws PersistenceException
   * @throws IllegalArgumentException If the CourseTocViewType is null.
   */
  public void updateCourseContentView(Course course, Course.ContentView contentView) throws ValidationException, PersistenceException;

  /**
   * Loads a list of all potential "entry points" for a course.
   *
   * @param ctx The context.
   * @return The list of potential entry point {@link CourseTocItem}s.
   * @throws PersistenceException
   * @throws IllegalArgumentException If the {@link Context} is null.
   * @throws IllegalArgumentException If the course associated with the {@link Context} is null.
   */
  public List<CourseTocItem> loadCourseEntryPoints(Context ctx) throws PersistenceException;

  /**
   * Loads the course content menu as a list.
   *
   * @param ctx Context
   * @return List of CourseTocItems
   * @throws PersistenceException
   * @throws IllegalArgumentException If the {@link Context} is null.
   * @throws IllegalArgumentException If the course associated with the {@link Context} is null.
   */
  public List<CourseTocItem> loadCourseToc(Context ctx) throws PersistenceException;

  /**
   * Retrieves the current entry point for the course.  If there is no current, then the first in the list is used.
   *
   * @param items The list of potential entry point {@link CourseTocItem}s.
   * @return The associated entry {@link CourseTocItem}.
   * @throws IllegalArgumentException If the list is null.
   */
  public CourseTocItem getCourseEntryPoint(List<CourseTocItem> items);

  /**
   * Sets the entry point content item for the given course.
   *
   * @param course The course.
   * @param itemId The content item id of the entry point.
   * @throws IllegalArgumentException If the {@link Course} is null.
   * @throws IllegalArgumentException If the {@link Id} is null.
   * @throws PersistenceException
   * @throws ValidationException    If the content item doesn't belong to the course or is not linkable
   */
  @Transaction
  public void updateCourseEntryPoint(Course course, Id itemId) throws ValidationException, PersistenceException;

  /**
   * Returns the course's content view.
   *
   * @param course The course
   * @return Course's content view
   * @throws IllegalArgumentException If the course is null.
   */
  public String loadCourseContentView(Course course);

  /**
   * Tests whether the CourseTocItem could be used as an entry point.
   *
   * @param item The CourseTocItem.
   * @return True if the item is an actual module page or a link to a discussion board, learning module or test.
   */
  public boolean isPotentialEntryPoint(CourseTocItem item);
}
