/*
 * Reads and writes the registry settings that turn gradebook history logging on or off, and serves
 * queries against the logged history. Setting keys are chosen by service level: COMMUNITY uses the
 * "org_" keys and every other level uses the "course_" keys. A course-level value is read only
 * when the system override setting permits it; otherwise the system value decides, and a missing
 * system key counts as true. Persistence failures are rethrown as PersistenceRuntimeException, and
 * clearing history logs an "all_log_cleared" event for the student and item pairs that had
 * entries.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course.ServiceLevel;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradeHistoryManager;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.List;

public class GradeHistoryManagerImpl implements GradeHistoryManager
{
  /**
   * When true, methods guarded by it throw BbSecurityException unless the current user holds
   * "course.gradebook.MODIFY"; the constructor always replaces the initial value.
   */
  private boolean _securityCheck = true;

  public GradeHistoryManagerImpl(boolean securityCheck)
  {
    _securityCheck = securityCheck;
  }

  public boolean isLoggingEnabledForCourse(Id courseId, ServiceLevel sl)
      throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }

    // Arguments are validated only after the entitlement check, so an unauthorised caller gets
    // BbSecurityException even with bad arguments; a null or unset course id or null level gives
    // IllegalArgumentException.
    if ((courseId != null) && (courseId.isSet()) && (sl != null))
    {
      // This call repeats the entitlement check and decides whether the course-level value may
      // override the system value at all.
      if (isLoggingControlAvailable(sl))
      {
        String settingKey = (sl == ServiceLevel.COMMUNITY) ?
            "org_gb_history_setting" : "course_gb_history_setting";
        try
        {
          return DbUtil.ynToBoolean(CourseRegistryEntryDbLoader.Default.
              getInstance().loadByKeyAndCourseId(settingKey, courseId).getValue());
        }
        catch (KeyNotFoundException kne)
        {
          // No course entry falls back to the system value; for example override "Y", no course
          // row and system "N" yields false.
          return isLoggingEnabledForSystem(sl);
        } catch (PersistenceException pe) {
          throw new PersistenceRuntimeException(pe);
        }
      }
      // Reached when course control is off, so any stored course entry is ignored.
      return isLoggingEnabledForSystem(sl);
    }

    throw new IllegalArgumentException();
  }

  public boolean isLoggingEnabledForSystem(ServiceLevel sl)
      throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }

    if (sl != null)
    {
      String settingKey = (sl == ServiceLevel.COMMUNITY) ?
          "org_gb_history_setting" : "course_gb_history_setting";
      try
      {
        return DbUtil.ynToBoolean(SystemRegistryEntryDbLoader.Default.
            getInstance().loadByKey(settingKey).getValue());
      }
      catch (KeyNotFoundException kne)
      {
        // An absent system key means logging is enabled by default.
        return true;
      } catch (PersistenceException pe) {
        throw new PersistenceRuntimeException(pe);
      }
    }
    throw new IllegalArgumentException();
  }

  /**
   * The override key states whether courses may hold their own logging setting; an absent key
   * allows it.
   */
  public boolean isLoggingControlAvailable(ServiceLevel sl) throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }

    if (sl != null)
    {
      String overrideKey = (sl == ServiceLevel.COMMUNITY) ?
          "org_gb_history_setting_override" : "course_gb_history_setting_override";
      try
      {
        return DbUtil.ynToBoolean(SystemRegistryEntryDbLoader.Default.
            getInstance().loadByKey(overrideKey).getValue());
      }
      catch (KeyNotFoundException kne)
      {
        return true;
      } catch (PersistenceException pe) {
        throw new PersistenceRuntimeException(pe);
      }
    }
    throw new IllegalArgumentException();
  }

  /**
   * The deletion key gates clearHistory; an absent key allows deletion.
   */
  public boolean isLoggingDeletionAllowed(ServiceLevel sl) throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        throw new BbSecurityException();
    }

    if (sl != null)
    {
      String deletionKey = (sl == ServiceLevel.COMMUNITY) ?
          "org_gb_history_setting_deletion" : "course_gb_history_setting_deletion";
      try
      {
        return DbUtil.ynToBoolean(SystemRegistryEntryDbLoader.Default.
            getInstance().loadByKey(deletionKey).getValue());
      }
      catch (KeyNotFoundException kne)
      {
        return true;
      } catch (PersistenceException pe) {
        throw new PersistenceRuntimeException(pe);
      }
    }
    throw new IllegalArgumentException();
  }

  /**
   * Writes the course-level entry, updating the existing row or creating one; it does not consult
   * isLoggingControlAvailable, so a stored value only takes effect when the override allows it.
   */
  public void setGradebookCourseAvailability(Id courseId, ServiceLevel sl, boolean availability)
      throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }

    if ((courseId != null) && (courseId.isSet()) && (sl != null))
    {
      String settingKey = (sl == ServiceLevel.COMMUNITY) ?
          "org_gb_history_setting" : "course_gb_history_setting";
      try
      {
        CourseRegistryEntry cre = null;
        try
        {
          cre = CourseRegistryEntryDbLoader.Default.getInstance().
              loadByKeyAndCourseId(settingKey, courseId);
        }
        catch (KeyNotFoundException kne)
        {
          // No course-level entry yet: create one
          cre = new CourseRegistryEntry();
          cre.setCourseId(courseId);
          cre.setKey(settingKey);
        }

        // Stored as the Y/N form that DbUtil.ynToBoolean reads back in isLoggingEnabledForCourse.
        cre.setValue(DbUtil.booleanToYN(availability));
        try
        {
          CourseRegistryEntryDbPersister.Default.getInstance().persist(cre);
        }
        catch (ValidationException ve)
        {
          // Validation failures are turned into an unchecked exception, so callers see only
          // BbSecurityException as checked.
          throw new RuntimeException(ve);
        }
      } catch (PersistenceException pe) {
        throw new PersistenceRuntimeException(pe);
      }
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * The entitlement check happens inside isLoggingDeletionAllowed; when deletion is not allowed,
   * or the course id is not found, the method returns without clearing anything.
   */
  public void clearHistory(Id courseId) throws BbSecurityException
  {
    try
    {
      ServiceLevel sl = CourseDbLoader.Default.getInstance().loadById(courseId).getServiceLevelType();

      if (isLoggingDeletionAllowed(sl))
      {
        Context ctx = ContextManagerFactory.getInstance().getContext();

        // The user id and IP address from the context are needed to record who cleared the log.
        if (null == ctx)
        {
          throw new BbSecurityException("no context found");
        }

        Id modifierId = ctx.getUserId();
        String ipAddress = ctx.getIPAddress();

        GradeHistoryDAO dao = GradeHistoryDAO.get();
        // The pairs are collected before the clear so that each cleared student and item pair can
        // still be recorded afterwards.
        List<GradeHistoryDAO.UserAndGradableItemId> userWithLogs = dao.getStudentAndItemWithHistory(courseId);

        dao.clearHistory(courseId);

        // No clear event is logged for a course that had no history.
        if (!userWithLogs.isEmpty())
          dao.logEventForAll(courseId, modifierId, ipAddress, "all_log_cleared", userWithLogs);
      }
    }
    catch (KeyNotFoundException kne)
    {
      // Unknown course: nothing to clear
    }
    catch (PersistenceException pe) {
      throw new PersistenceRuntimeException(pe);
    }
  }

  public List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Id gradableItemId, Calendar since)
      throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }

    // Returns every entry after the given time, with no paging.
    List results = GradeHistoryDAO.get().getCourseGradeHistorySince(courseId, gradableItemId, since);

    return results;
  }

  public List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Id gradableItemId, Calendar since, boolean ascending, int currentPage, int resultsPerPage)
      throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }

    // Paged variant: the search carries sort direction, page number and page size to the DAO.
    GradeHistorySearch historySearch = new GradeHistorySearch(courseId, gradableItemId, since, ascending, currentPage, resultsPerPage);
    List results = GradeHistoryDAO.get().getCourseGradeHistorySinceBySearch(historySearch);
    return results;
  }

  public int getCourseGradeHistoryCountBySince(Id courseId, Id gradableItemId, Calendar since) throws BbSecurityException
  {
    GradeHistorySearch historySearch = new GradeHistorySearch(courseId, gradableItemId, since);
    // The total comes from the unpaged search built for the same course, item and time filter.
    return historySearch.getTotalCount();
  }

  public int getNumCourseGradeHistory(Id courseId) throws BbSecurityException
  {
    if (_securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }

    return GradeHistoryDAO.get().getNumCourseGradeHistory(courseId);
  }
}
