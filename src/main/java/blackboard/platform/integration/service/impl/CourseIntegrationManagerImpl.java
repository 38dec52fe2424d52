/*
 * Answers integration questions about courses from the links read through the shared
 * CourseLmsIntegrationDAO. A link marked converted counts as no link in the ownership, integration
 * and count checks. The ownership check also loads the LmsIntegration so that hidden integrations
 * are excluded. Conversion and copy run LmsCourseConverter and LmsCourseCopier: a
 * PersistenceException passes through unchanged, and any other failure is wrapped in a new
 * PersistenceException.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.CourseIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * Manager for the links between courses and LMS integrations (course_lms_integrations). A course
 * counts as integrated while its link exists and the course has not been converted.
 */
public class CourseIntegrationManagerImpl implements CourseIntegrationManagerEx
{
  /**
   * True when the course is integrated and its integration is not hidden.
   */
  public boolean isCourseOwnedByIntegration(Id id)
  {
    // getCourseIntegration hands the id to loadByCourseId, so this is a course id. A course
    // without a link yields null here.
    CourseLmsIntegration courseInt = getCourseIntegration(id);
    if (courseInt == null || courseInt.isConverted())
    {
      return false;
    }
    try
    {
      LmsIntegration integration = LmsIntegrationDbLoader.Default.getInstance()
          .getIntegrationById(courseInt.getLmsIntegrationId());
      // A visible integration makes the course owned and a hidden one does not, although
      // isCourseIntegrated still reports that course as integrated.
      return !integration.isHiddenIntegration();
    }
    catch (KeyNotFoundException e)
    {
      // The link names an integration that cannot be loaded, so the course is treated as not
      // owned.
      return false;
    }
    catch (PersistenceException e)
    {
      // Other persistence failures become the unchecked IntegrationException, since this method
      // declares no exceptions.
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  public boolean isCourseIntegrated(Id id)
  {
    CourseLmsIntegration courseInt = getCourseIntegration(id);
    return courseInt != null && !courseInt.isConverted();
  }

  /**
   * The value is passed to loadByCourseId, so it is looked up as a course id; the result is null
   * when the course has no link.
   */
  public CourseLmsIntegration getCourseIntegration(Id integrationId)
  {
    return CourseLmsIntegrationDAO.get().loadByCourseId(integrationId);
  }

  /**
   * The type argument is matched against the sourcedidSource column of the link.
   */
  public CourseLmsIntegration getCourseIntegrationBySourcedId(String sourcedId, String lmsIntegrationType)
  {
    return CourseLmsIntegrationDAO.get().loadBySourcedIdSourcedName(sourcedId, lmsIntegrationType);
  }

  public void saveCourseIntegration(CourseLmsIntegration course)
  {
    CourseLmsIntegrationDAO.get().persist(course);
  }

  /**
   * Counts the courses of the integration that have not been converted.
   */
  public int getNumberOfIntegratedCourses(Id integrationId)
  {
    int count = 0;
    // Example: three links, one of them converted, give a count of 2.
    for (CourseLmsIntegration courseInt : CourseLmsIntegrationDAO.get().loadByIntegrationId(integrationId))
    {
      if (!courseInt.isConverted())
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Counts the courses that removing the integration would delete: those not converted and not
   * disabled.
   */
  public int getNumberOfIntegrationSpecificCourses(Id integrationId)
  {
    CourseLmsIntegrationDAO dao = CourseLmsIntegrationDAO.get();
    // The disabled course ids are loaded once up front; contains then scans that list for each
    // link.
    List<Id> disabledCourses = dao.getDisabledIntegrationCourses(integrationId);
    int count = 0;
    for (CourseLmsIntegration courseInt : dao.loadByIntegrationId(integrationId))
    {
      // Example: five links, one converted and another whose course is disabled, give a count of
      // 3.
      if (!courseInt.isConverted() && !disabledCourses.contains(courseInt.getCourseId()))
      {
        count++;
      }
    }
    return count;
  }

  public boolean hasAnyCrosslistedCourses(Id courseId) throws PersistenceException
  {
    return CourseCourseManagerFactory.getInstance().isCourseCrossListed(courseId);
  }

  /**
   * @return the course linked to the integration under the sourcedId, or null if there is none
   */
  public Course getCourseBySourcedid(Id integrationId, String sourcedId, String lmsIntegrationType)
      throws PersistenceException
  {
    CourseLmsIntegration courseInt = getCourseIntegrationBySourcedId(sourcedId, lmsIntegrationType);
    // A link found under the sourcedId that belongs to a different integration is treated as
    // absent.
    if (courseInt == null || !courseInt.getLmsIntegrationId().equals(integrationId))
    {
      return null;
    }
    try
    {
      return CourseDbLoader.Default.getInstance().loadById(courseInt.getCourseId());
    }
    catch (KeyNotFoundException e)
    {
      // The link exists but its course row cannot be loaded, so the result is null as well.
      return null;
    }
  }

  public void convertCourse(Id courseId, Log log, CourseConversionOption... options) throws PersistenceException
  {
    try
    {
      new LmsCourseConverter().execute(courseId, log, options);
    }
    catch (PersistenceException e)
    {
      // Without this clause the Exception handler below would catch the PersistenceException and
      // wrap it a second time.
      throw e;
    }
    catch (Exception e)
    {
      throw new PersistenceException("Course conversion failed", e);
    }
  }

  public void cloneCourse(Id sourceCourseId, Id targetCourseId, Object context) throws PersistenceException
  {
    try
    {
      // The copier receives the log service and the caller's context object as given.
      new LmsCourseCopier(sourceCourseId, targetCourseId, LogServiceFactory.getInstance(), context).execute();
    }
    catch (PersistenceException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new PersistenceException("Course copy failed", e);
    }
  }
}
