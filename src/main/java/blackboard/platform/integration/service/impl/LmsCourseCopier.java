/*
 * Copies course content from a course still served by a secondary integration into another course.
 * The constructor loads the source course's integration record and rejects a source that is
 * missing, already converted or being converted. It also picks the migration provider for that
 * integration. execute then exports the content, using the parent course's record when the source
 * is a child in a course-course link. It imports the package into the target through
 * CourseConversionWrapper with the given clone settings.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.service.CourseIntegrationManager;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.log.Log;

public class LmsCourseCopier
{
  /**
   * All checks run before any export, and each rejection throws KeyNotFoundException, so no copier
   * exists for a rejected source.
   */
  public LmsCourseCopier(Id srcCourseId, Id tgtCourseId, Log auditLog, Object cloneConfig) throws PersistenceException
  {
    _cloneConfig = cloneConfig;
    _srcCourseId = srcCourseId;
    _tgtCourseId = tgtCourseId;
    _auditLog = auditLog;
    _ciMgr = CourseIntegrationManagerFactory.getInstance();
    _srcCourseLmsInt = _ciMgr.getCourseIntegration(srcCourseId);
    if (_srcCourseLmsInt == null)
    {
      throw new KeyNotFoundException("Could not find CourseLmsIntegration for ["
          + _srcCourseId.toExternalString() + "].");
    }
    else if (_srcCourseLmsInt.isConverted())
    {
      throw new KeyNotFoundException("Course [" + _srcCourseId.toExternalString()
          + "] has already been converted.");
    }
    else if (_srcCourseLmsInt.isInConversion())
    {
      throw new KeyNotFoundException("Course [" + _srcCourseId.toExternalString()
          + "] is being converted by another thread.");
    }

    // load migration provider
    _migrationProvider = LmsProviderFactory.getMigrationProvider(_srcCourseLmsInt.getLmsIntegrationId());
  }
  
  public void execute() throws Exception
  {
    // For a child course the content lives with the parent, so the parent's integration record is
    // exported instead.
    CourseLmsIntegration courseToCopy = getParentCourseIntegration(_srcCourseLmsInt);
    
    // If null, then this course has no parent so just use the original.
    // If not null, then the parent course's contents are imported.
    if (null == courseToCopy)
    {
      courseToCopy = _srcCourseLmsInt;
    }
    
    // tell the integration to export its contents
    CourseContentPackageXO conversionStream = 
        _migrationProvider.exportCourse(courseToCopy);
    
    CourseConversionWrapper cWrapper = new CourseConversionWrapper();
    // The clone settings must be set before execute, which performs the import into the target
    // course.
    cWrapper.setCloneConfig(_cloneConfig);
    cWrapper.execute(_tgtCourseId, conversionStream, _auditLog);
  }
  
  private CourseLmsIntegration getParentCourseIntegration(CourseLmsIntegration courseIntegration) throws PersistenceException {
    CourseCourseManager ccMgr = CourseCourseManagerFactory.getInstance();
    // loadParent gives null when the course has no parent link, and the method then returns null.
    CourseCourse parent = ccMgr.loadParent(courseIntegration.getCourseId());
    if (null != parent) {
      CourseIntegrationManager courseIntMgr = CourseIntegrationManagerFactory.getInstance();
      // This can also be null if the parent has no integration record; execute then falls back to
      // the source course.
      return courseIntMgr.getCourseIntegration(parent.getParentCourseId());
    }
    return null;
  }
  
  private Object _cloneConfig;
  private Id _srcCourseId;
  private Id _tgtCourseId;
  private Log _auditLog;
  private CourseLmsIntegration _srcCourseLmsInt;
  private CourseIntegrationManager _ciMgr;
  private MigrationProvider _migrationProvider;
}
