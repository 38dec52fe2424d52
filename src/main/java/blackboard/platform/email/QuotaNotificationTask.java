/*
 * Scheduled task that emails a course's instructors when the course's recorded disk usage exceeds
 * a soft or absolute quota. runTask hands the task to SingletonManager, and execute loads every
 * course. checkCourses reads the system-wide quota settings from the registry. checkCourse then
 * compares each course's size against those limits, or against the course's own limits when it has
 * an override, and sendEmail builds a localized message and mails the instructors. A limit of -1
 * means no limit.
 */
package blackboard.platform.email;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.size.CourseSize;
import blackboard.data.course.size.CourseSizeManager;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.data.user.User;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Periodically notify instructors when course disk usage exceeds the soft or absolute quota. Sending of the email
 * notifications are triggered by the task service.
 */
public class QuotaNotificationTask extends VISpecificTimerTask implements SingletonOperation
  {
    public static final String LOCK_ID = "bb.quota.notification";
    /**
     * Period taken from the task descriptor in init and reported by getInterval; it is zero until
     * init runs.
     */
    int _delayInterval;

    @Override
    public String getLockId()
      {
        return LOCK_ID;
      }

    @Override
    public void init(TaskDescriptor td)
      {
        super.init(td);
        _delayInterval = td.getPeriod().intValue();
      }

    @Override
    public int getInterval()
      {
        return _delayInterval;
      }

    @Override
    public void runTask()
      {
        // Delegates to SingletonManager with this task rather than calling execute directly.
        SingletonManager.execute(this);
      }

    @Override
    public void execute() throws Exception
      {
        try
          {
            LogServiceFactory.getInstance().logInfo("Execution application task: { Notifying instructors of quota usage }");
            List<Course> courses = CourseDbLoader.Default.getInstance().loadAllCourses();
            checkCourses(courses);
          }
        catch (Throwable t)
          {
            // Any failure, including one raised for a single course, ends this run here and is
            // only logged, so the remaining courses are not checked in this run.
            LogServiceFactory.getInstance().logError("Error in attempting to notify instructors of quota usage. ", t);
          }
      }

    protected static void checkCourses(List<Course> courses) throws PersistenceException, UnsupportedEncodingException,
        MessagingException, ValidationException
      {
        SystemRegistryEntryDbLoader sre = SystemRegistryEntryDbLoader.Default.getInstance();
        SystemRegistryEntry isSysQuotaRE = null;
        SystemRegistryEntry softRE = null;
        SystemRegistryEntry absRE = null;
        // -1 marks a limit as unset; both stay -1 unless the system quota indicator is Y.
        long soft = -1;
        long abs = -1;

        try
          {
            isSysQuotaRE = sre.loadByKey("Fquota_ind");
            softRE = sre.loadByKey("Fquota_soft_limit");
            absRE = sre.loadByKey("Fquota_abs_limit");
            if ("Y".equalsIgnoreCase(isSysQuotaRE.getValue()))
              {
                // Long.valueOf throws NumberFormatException for a non-numeric setting; that
                // exception is not caught here and ends the run in execute.
                soft = Long.valueOf(softRE.getValue());
                abs = Long.valueOf(absRE.getValue());
              }
          }
        catch (KeyNotFoundException kne)
          {
            // some registry is missing, disable set disk quota
            soft = -1;
            // If any of the three registry keys is missing, system-wide quotas are turned off.
            abs = -1;
          }

        String softwareTitle = LicenseManagerFactory.getInstance().getProductName();
        CourseRegistryEntryDbLoader cre = CourseRegistryEntryDbLoader.Default.getInstance();

        for (Course c : courses)
          {
            // soft and abs are passed by value, so a course override changes them only inside that
            // checkCourse call and never for later courses.
            checkCourse(softwareTitle, c, cre, soft, abs);
          }
      }

    protected static void checkCourse(String softwareTitle, Course c, CourseRegistryEntryDbLoader cre, long soft, long abs)
        throws KeyNotFoundException, PersistenceException, UnsupportedEncodingException, MessagingException, ValidationException
      {
        boolean isQuotaOverride = false;

        try
          {
            // A missing quota_override entry is treated as no override.
            CourseRegistryEntry isQuotaOverrideRE = cre.loadByKeyAndCourseId("quota_override", c.getId());
            if ("Y".equalsIgnoreCase(isQuotaOverrideRE.getValue()))
              {
                isQuotaOverride = true;
              }
          }
        catch (KeyNotFoundException k)
          {
          }

        try
          {
            // A KeyNotFoundException from the size lookup or from instructor loading skips only
            // this course; other exceptions propagate out of the loop.
            CourseSize courseSize = CourseSizeManager.getInstance().loadByCourseId(c.getId());
            long diskUsage = courseSize.getSizeTotal();

            // Courses with zero recorded usage are never mailed.
            if (diskUsage > 0)
              {
                // Check the diskUsage against the course's quota if the quota is being overridden
                // and the configuration is set with a limit. If there is no limit set then
                // there is no need to check the courses.
                if (isQuotaOverride)
                  {
                    // With an override, the course's own limits replace the system ones, even when
                    // system quotas are disabled.
                    soft = c.getSoftLimit();
                    abs = c.getAbsoluteLimit();
                  }

                if (soft > -1 || abs > -1)
                  {
                    List<User> users = EmailUserLoaderUtil.loadInstructorsByCourseId(c.getId());

                    // Mail is sent when usage exceeds whichever limit is set, soft or absolute.
                    if (soft > -1 || abs > -1)
                      {
                        boolean isEmailSent = false;

                        // At most one mail is sent per course per run, and the absolute limit
                        // takes priority. Example: with usage 5,000,000 bytes, soft 3,000,000 and
                        // abs 4,000,000, only the abs mail is sent; with usage 3,500,000, only the
                        // soft mail goes.
                        if (abs > -1 && diskUsage > abs)
                          {
                            sendEmail(softwareTitle, c, users, diskUsage, abs, "abs");
                            isEmailSent = true;
                          }
                        if (soft > -1 && diskUsage > soft && !isEmailSent)
                          {
                            sendEmail(softwareTitle, c, users, diskUsage, soft, "soft");
                          }
                      }
                  }
              }
          }
        catch (KeyNotFoundException e)
          {
            // ignore courses that don't have the entry
          }
      }

    protected static void sendEmail(String softwareTitle, Course course, List<User> users, long diskUsage, long quota, String quotaType)
        throws PersistenceException, UnsupportedEncodingException, MessagingException, ValidationException
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("ccwizard");
        String serviceLevel = "course";

        // Community courses use the org message keys, giving e.g. quota.email.message.org.soft
        // instead of quota.email.message.course.soft.
        if (course.getServiceLevelType().equals(Course.ServiceLevel.COMMUNITY))
          {
            serviceLevel = "org";
          }

        String subKey = "quota.email.subject." + serviceLevel;
        String msgKey = "quota.email.message." + serviceLevel + "." + quotaType;

        // Divide by 1024 to convert disk usage from bytes to kilobytes
        diskUsage /= 1024;
        // Integer division truncates both figures, e.g. 5,000,000 bytes becomes 4882 KB, so the
        // mailed numbers round down.
        quota /= 1024;

        String subject = bundle.getString(subKey, course.getCourseId());
        // The message template gets, in order, the product name, the course id, the usage in KB
        // and the quota in KB.
        String message = bundle.getString(msgKey, softwareTitle, course.getCourseId(), String.valueOf(diskUsage), String.valueOf(quota));

        BbMail b = BbMailManagerFactory.getInstance().createMessage();
        // The sender is the system administrator designate address.
        InternetAddress admin = EmailUserLoaderUtil.loadSystemAdminDesignateInternetAddress();
        b.setFrom(admin);
        b.addToUsers(users);
        b.setSubject(subject);
        b.setBody(message);
        b.send();
      }
  }
