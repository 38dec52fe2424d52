/*
 * Serves course themes from CourseThemeDAO and stores a course's choice of theme as the
 * CourseThemeId on the course record. Lookups by id go through getTheme, which turns a missing
 * theme into null, so getThemeForCourse and getThemeNameKey give null rather than throw. The
 * lookup by name key scans loadAll. Only setThemeForCourse writes, and it wraps checked
 * persistence and validation failures in PersistenceRuntimeException.
 */
package blackboard.platform.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseTheme;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.impl.CourseThemeDAO;
import blackboard.platform.course.CourseThemeManager;

import java.util.List;

/**
 * Implements {@link CourseThemeManager} over the cached {@link CourseThemeDAO}; a course's theme is
 * the course's CourseThemeId.
 */
public class CourseThemeManagerImpl implements CourseThemeManager
{
  /**
   * An unknown theme gives null.
   */
  @Override
  public CourseTheme getTheme(Id themeId)
  {
    try
    {
      return CourseThemeDAO.get().loadById(themeId);
    }
    catch (KeyNotFoundException e)
    {
      // Only a KeyNotFoundException from the DAO becomes null; other failures pass through to the
      // caller.
      return null;
    }
  }

  /**
   * A course without a theme gives null.
   */
  @Override
  public CourseTheme getThemeForCourse(Course course)
  {
    Id themeId = course.getCourseThemeId();
    // An unset theme id skips the DAO call entirely.
    return themeId.isSet() ? getTheme(themeId) : null;
  }

  @Override
  public Id getThemeIdByNameKey(String nameKey)
  {
    for (CourseTheme theme : loadAll())
    {
      // Linear scan over all themes: the first theme whose name key matches wins, and no match
      // gives null.
      if (theme.getNameKey().equals(nameKey))
      {
        return theme.getId();
      }
    }
    return null;
  }

  @Override
  public String getThemeNameKey(Id themeId)
  {
    CourseTheme theme = getTheme(themeId);
    return theme == null ? null : theme.getNameKey();
  }

  /**
   * Reloads the course so that only its theme changes on the stored record.
   */
  @Override
  public void setThemeForCourse(Id courseId, Id themeId)
  {
    try
    {
      // The stored course is loaded first, so the persisted record keeps its stored fields and
      // only the theme id changes.
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      course.setCourseThemeId(themeId);
      CourseDbPersister.Default.getInstance().persist(course);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public List<CourseTheme> loadAll()
  {
    return CourseThemeDAO.get().loadAll();
  }
}
