package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.impl.CourseDbLoaderImpl;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.service.CourseIntegrationManager;
import blackboard.platform.integration.service.CourseIntegrationManagerEx;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;

import java.util.List;

/**
 * Converts one integrated course in place; each instance holds per-call state set by init, so one
 * instance serves one execute call at a time.
 */
public class LmsCourseConverter
{
  /**
   * Order matters: the inConversion flag is saved before any work so concurrent callers fail in
   * init, and the finally block always clears it, recording success only if import and data source
   * both completed.
   */
  public void execute(Id courseId, Log auditLog, CourseIntegrationManagerEx.CourseConversionOption... options) throws Exception
  {
    // see if this object can really do the conversion
    if (! init(courseId, auditLog, options))
    {
      return;
    }

    parseOptions();
    
    // Validation runs before the course is marked in conversion, so a rejected request leaves the
    // integration record untouched.
    if (! validateConversion()) {
      throw new PersistenceException("Course conversion request failed.  Invalid options provided for operation.");
    }
    
    markCourseConversionInProgress();

    boolean conversionSucceeded = false;
    try
    {
      performCourseImport();
      prepareIntegratedDataSource();
      conversionSucceeded = true;
    }
    catch (Exception e)
    {
      _auditLog.logError("Unexpected exception encountered, rolling back conversion", e);
      // Undo failures are only logged, so the original exception is what the caller sees.
      undoConversion();
      throw e; // rethrow so the owner of this object can handle it
    }
    finally
    {
      markCourseConversionFinished(conversionSucceeded);
    }
  }

  /**
   * Null entries in the varargs array are skipped; repeated options have no further effect.
   */
  protected void parseOptions()
  {
    // default behaviour is to not handle ePack or XList
    // this can be overridden by passing appropriate options
    _handleEpack = false;
    _handleXlist = false;
    _changeDataSource = true;
    _skipContent = false;
    for (CourseIntegrationManagerEx.CourseConversionOption option : _options)
    {
      if (null != option)
      {
        switch (option)
        {
          case ConvertEpack :
            _handleEpack = true;
            break;

          case ConvertXlist :
            _handleXlist = true;
            break;

          case KeepDataSource :
            // default behaviour is to change the data source
            // this option means don't change the data source
            _changeDataSource = false;
            break;
            
          case SkipContent :
            // default behaviour is to convert content
            // this option means don't import the course content
            _skipContent = true;
            break;
            
          default :
            break;
        }
      }
    }
  }
  
  /**
   * A RowStatus other than 0 counts as disabled; _course is loaded ignoring row status so this
   * check can see disabled courses.
   */
  protected boolean validateConversion() throws PersistenceException
  {
    // Conversion on a disabled course is invalid
    if (_course.getBbAttributes().getInteger("RowStatus").intValue() != 0) {
      _auditLog.logError("Conversion request for course with sourcedid " + _courseLmsInt.getSourcedidId() + " ignored because course is disabled.");
      return false;
    }
    // If ePack not enabled and MigrationProvider says it is a publisher course, 
    // then issue error.  
    if (!_handleEpack && getMigrationProvider().isPublisherCourse(_courseLmsInt)) {
      _auditLog.logError("Conversion request for course with sourcedid " + _courseLmsInt.getSourcedidId() + " ignored because ePack conversion has not been enabled.");
      return false;
    }
    // If not _handleXlist and the course being converted is cross-listed, 
    // then issue error. 
    if (!_handleXlist && getCourseCourseManager().isCourseCrossListed(_courseId)) {
      _auditLog.logError("Conversion request for course with sourcedid " + _courseLmsInt.getSourcedidId() + " ignored because cross-listed conversion has not been enabled.");
      return false;
    }
    return true;
  }
  
  protected void performCourseImport() throws Exception
  {
    // Check to see if the caller wants us to skip importing 
    // any course.
    if (_skipContent)
      return;
    
    // tell the integration to export its contents
    CourseContentPackageXO conversionStream =
        getMigrationProvider().convertCourse(_courseLmsInt);
 
    CourseConversionWrapper cWrapper = new CourseConversionWrapper();
    cWrapper.execute(_courseId, conversionStream, _auditLog);
  }
  
  protected void markCourseConversionInProgress()
  {
    // mark the course integration as inConversion which will prevent other
    // threads from re-importing
    _courseLmsInt.setInConversion(true);
    _ciMgr.saveCourseIntegration(_courseLmsInt);
  }
  
  /**
   * Runs on both success and failure, so it must not assume the import happened; it still rewrites
   * the sourcedid source and disables child courses either way.
   */
  protected void markCourseConversionFinished(boolean conversionSucceeded)
     throws PersistenceException, ValidationException
  {
    // Course is no longer converting
    _courseLmsInt.setInConversion(false);
    _courseLmsInt.setConverted(conversionSucceeded);
    _ciMgr.saveCourseIntegration(_courseLmsInt);
    
    // update course to have the correct sourcedid source
    CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    Course crs = courseLoader.loadById(_courseLmsInt.getCourseId()); 
    crs.getBbAttributes().setString("SourcedidSource", _courseLmsInt.getSourcedidSource());
    coursePersister.persist(crs);
    
    List<CourseCourse> srcList = null;
    try
    {
      // A KeyNotFoundException means no child courses; the parent's own flags have already been
      // saved above.
      srcList = CourseCourseDbLoader.Default.getInstance().loadByParentId(_courseLmsInt.getCourseId());
    }
    catch (KeyNotFoundException knf)
    {
      return; // no combined courses to deal with
    }
    
    // Disabled child courses have to be loaded explicitly.
    
    // Now we take care of the row status, sourcedid source and integration state of the child courses
    // NOTE: The call to getCourseIntegration may return NULL.
    for (CourseCourse cc: srcList)
    {
      // Child courses are forced to RowStatus 2 and the parent's sourcedid source; the cast needs
      // the default loader to be CourseDbLoaderImpl.
      crs = ((CourseDbLoaderImpl)courseLoader).loadByIdIgnoreRowStatus(cc.getChildCourseId());
      crs.getBbAttributes().setInteger("RowStatus", 2);
      crs.getBbAttributes().setString("SourcedidSource", _courseLmsInt.getSourcedidSource());
      coursePersister.persist(crs);
      
      CourseLmsIntegration courseLmsInt = _ciMgr.getCourseIntegration(cc.getChildCourseId());
      if (courseLmsInt == null)
      {
        _auditLog.logError("Could not locate CourseLmsIntegration record for " + cc.getChildCourseId());
        continue;
      }
      // Course is no longer converting
      courseLmsInt.setInConversion(false);
      courseLmsInt.setConverted(conversionSucceeded);
      _ciMgr.saveCourseIntegration(courseLmsInt);  
    }
    
  } 
  
  /**
   * Moves the course to a data source keyed by the integration's sourcedid source, created if
   * absent, then adds the course to the institution's domain.
   */
  protected void prepareIntegratedDataSource() throws PersistenceException
  {
    // if not changing the data source, just return.
    if (! _changeDataSource)
    {
      return;
    }
    
    try
    {
      Course course = CourseDbLoader.Default.getInstance().loadById(_courseId);
      String dataSrcKey = _courseLmsInt.getSourcedidSource();
      Id dataSrcId = DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid(dataSrcKey);
      course.setDataSourceId(dataSrcId);
      CourseDbPersister.Default.getInstance().persist(course);
  
      LmsIntegration lmsInt = LmsIntegrationManagerFactory.getInstance()
                .getIntegrationById(_courseLmsInt.getLmsIntegrationId());
  
      //Update domain to have the newly-converted course.
      DomainManager domainMgr = DomainManagerFactory.getInstance();
      // A missing domain only produces a warning; the data source change above is already
      // persisted.
      Domain domain = domainMgr.getDomainByBatchUid(lmsInt.getInstitutionGlcid());
  
      if (null != domain)
      {
        domain.getCourseCollection().addCourse(course.getCourseId());
        domain.getCourseCollection().setCheckList(true);
        domainMgr.saveDomain(domain);
      }
      else
      {
        _auditLog.logWarning("Could not find domain with batch_uid"
                + lmsInt.getInstitutionGlcid());
      }
    }
    catch (ValidationException ve)
    {
      // Wrapped so the method only declares PersistenceException.
      throw new PersistenceException(ve);
    }
  }
  
  private void undoConversion()
  {
    try
    {
      getMigrationProvider().undoCourseConversion(_courseLmsInt);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().getDefaultLog().logError("undoconversion failed", t);
    }
  }
  
  protected MigrationProvider getMigrationProvider() {
    return _migrationProvider;
  }
  
  protected CourseCourseManager getCourseCourseManager() {
    return _ccMgr;
  }
  
  /**
   * Returns false only for an already converted course; a missing integration record or one in
   * conversion throws instead.
   */
  private boolean init(Id courseId, Log auditLog, CourseIntegrationManagerEx.CourseConversionOption... options)
      throws PersistenceException
  {
    _courseId = courseId;
    _auditLog = auditLog;
    _options = options;
    _ciMgr = CourseIntegrationManagerFactory.getInstance();
    _courseLmsInt = _ciMgr.getCourseIntegration(courseId);
    if (_courseLmsInt == null)
    {
      throw new KeyNotFoundException("Could not find CourseLmsIntegration for ["
                                     + _courseId.toExternalString() + "].");
    }
    else if (_courseLmsInt.isConverted())
    {
      _auditLog.logAudit("Course [" + _courseId.toExternalString() + "] has already been converted.");
      return false;
    }
    else if (_courseLmsInt.isInConversion())
    {
      throw new KeyNotFoundException("Course ["
                                     + _courseId.toExternalString()
                                     + "] is being converted by another thread.");
    }

    // load migration provider
    _migrationProvider = LmsProviderFactory.getMigrationProvider(_courseLmsInt.getLmsIntegrationId());
    _ccMgr = CourseCourseManagerFactory.getInstance();
    _course = CourseDbLoaderEx.Default.getInstance().loadByIdIgnoreRowStatus(_courseId);
    return true;
  }

  // Exposed so derived classes can use the same value
  protected Id _courseId;
  private Course _course;
  private Log _auditLog;
  private CourseLmsIntegration _courseLmsInt;
  private CourseIntegrationManager _ciMgr;
  private MigrationProvider _migrationProvider;
  private CourseCourseManager _ccMgr;
  private CourseIntegrationManagerEx.CourseConversionOption[] _options;
  private boolean _handleEpack;
  private boolean _handleXlist;
  private boolean _changeDataSource = true; // by default, change the data source
  private boolean _skipContent;
}
