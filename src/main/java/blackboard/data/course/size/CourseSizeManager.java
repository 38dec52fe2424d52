/*
 * Public singleton entry point for course size records that hands every load, search and save to
 * CourseSizeDAO. setCourseSizes is the create-or-update path. It resolves a course from its string
 * course ID, loads that course's existing size record or makes a new one, applies the three sizes,
 * and persists the result.
 */
package blackboard.data.course.size;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

public class CourseSizeManager
{
  private static final CourseSizeManager INSTANCE = new CourseSizeManager();

  public static final CourseSizeManager getInstance()
  {
    return INSTANCE;
  }

  private CourseSizeManager()
  {}

  public CourseSize loadByCourseId(Id courseId) throws KeyNotFoundException
  {
    return CourseSizeDAO.getInstance().loadByCourseId(courseId);
  }

  public List<CourseSize> loadAll()
  {
    return CourseSizeDAO.getInstance().loadAll();
  }

  /**
   * This method performs a search of the course_size table.
   */
  public List<CourseSize> search(CourseSizeSearch search)
  {
    return CourseSizeDAO.getInstance().search(search);
  }

  public void save(CourseSize courseSize)
  {
    CourseSizeDAO.getInstance().persist(courseSize);
  }

  /**
   * A convenience method for setting the sizes of the course with the given course ID. Does nothing if the course cannot be loaded.
   */
  public void setCourseSizes(String courseId, Long sizeCourseFiles, Long sizeLegacyFiles, Long sizeProtectedFiles)
  {
    Course course;
    try
    {
      // The argument is the course's string course ID, not its Id key; the loaded course provides
      // the Id used for the size record.
      course = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
    }
    catch (KeyNotFoundException e)
    {
      LogServiceFactory.getInstance().logWarning("Course did not exist: " + courseId, e);
      // Both load failures log a warning and return without writing anything.
      return;
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logWarning("Error loading course " + courseId, e);
      return;
    }

    CourseSizeDAO dao = CourseSizeDAO.getInstance();

    CourseSize courseSize;
    try
    {
      courseSize = dao.loadByCourseId(course.getId());
    }
    catch (KeyNotFoundException e)
    {
      // No size record exists yet, so a new one keyed to the course starts at zero sizes and is
      // saved by the persist call below.
      courseSize = new CourseSize(course.getId());
    }

    // Each setter recomputes the total, so once all three calls finish the total is their sum, and
    // if any argument is null the total is null.
    courseSize.setSizeCourseFiles(sizeCourseFiles);
    courseSize.setSizeLegacyFiles(sizeLegacyFiles);
    courseSize.setSizeProtectedFiles(sizeProtectedFiles);

    dao.persist(courseSize);
  }

}
