package blackboard.portal.servlet;

import blackboard.base.FilteringIterator;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.task.Task;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.task.TaskDbLoader;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * A CMSDataUtil is an intermediary between CMS data assets and presentation. 
 * It provides methods to cache CMS information and facilitates the use of CMS filters.
 * 
 * This class expects use of a variant of FilteringIterator
 * 
 */
public class CMSDataUtil
{
  ////////////////////////////////////////////////////////////////////////////
  // 
  //  C O N S T A N T S
  //
  ////////////////////////////////////////////////////////////////////////////  
  private static final String OBSERVED_USERS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:ObservedUsers";
  
  private static final String COURSE_LIST_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseList";
  
  private static final String COURSE_MEMBERSHIP_LIST_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseMembershipList";
  
  private static final String SYS_ANNOUNCEMENTS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:SysAnnouncements";

  private static final String COURSE_ANNOUNCEMENTS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseAnnouncements";
  
  private static final String TASKS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:Tasks";
  
  private static final String CALENDAR_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:Calendar";
  
  private static final String INSTRUCTOR_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:Instructor";

  /**
   * Convenience method to load the list of courses associated with the context user ID
   *
   * @param pageContext The page context from which to cache retrieved data.
   * @returns List of all courses associated with the context user
   */
  public static List<Course> getCourseOrgList(Id userId, PageContext pageContext) throws KeyNotFoundException, PersistenceException
  {
    List<Course> lst = null;
    // The cache key embeds the user's external id, so each user gets a separate course list for
    // the rest of the request, and later calls for the same user reuse it without another load.
    String requestToken = COURSE_LIST_TOKEN_STUB + userId.toExternalString();
    
    // A null attribute means nothing is cached yet. The loaded list is stored as returned, so
    // callers share one list instance within the request.
    lst = (List<Course>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = CourseDbLoader.Default.getInstance().loadByUserId(userId);
    
      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }
    
    return lst;
  }  
  
  /**
   * Convenience method to load the list of observed users associated with the context user ID
   *
   * @param pageContext The page context from which to cache retrieved data.
   * @returns Observed users
   */
  public static List<User> getObservedUsers(Id userId, PageContext pageContext)
  {
    List<User> lst = null;
    // The key is per user, so observee lists for different users never mix in the request cache.
    String requestToken = OBSERVED_USERS_TOKEN_STUB + userId.toExternalString();
    
    // The cached list is returned as stored, so every caller in this request sees the same
    // instance.
    lst = (List<User>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = ObserverAssociationManagerFactory.getInstance().loadCurrentObserveeAsList(userId);
    
      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }
    
    return lst;
  }  
  
  /**
   * Convenience method to load the CourseMembership associated with the userId/courseId combination.
   *
   * @param userId The User for which to load the CourseMembership.
   * @param courseId The Course for which to load the CourseMembership.
   * @param pageContext The page context from which to cache retrieved data.
   * @returns CourseMembership associated with the specified userId/courseId combination.
   */
  public static CourseMembership getCourseMembership(Id userId, Id courseId, PageContext pageContext) 
      throws KeyNotFoundException, PersistenceException
  {
    // This reuses the request-cached membership list for the user instead of querying per course,
    // so repeated lookups for many courses cost one load.
    List<CourseMembership> list = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    // Iterate over the courseMemberships.  Call it a day when the course is found.
    FilteringIterator itr = new FilteringIterator(list.iterator());
    // Both filters must match. The user filter repeats the criterion already used to load the
    // list, so only the course filter narrows the result in practice.
    itr.addFilter(new GenericFieldFilter("getCourseId", CourseMembership.class, courseId, ListFilter.Comparison.EQUALS));
    itr.addFilter(new GenericFieldFilter("getUserId", CourseMembership.class, userId, ListFilter.Comparison.EQUALS));
    
    // If no membership matches, null is returned rather than an exception being thrown, so callers
    // must check for null.
    CourseMembership cm = null;

    // If the iterator has a next element, then a proper combination of userId and courseId
    // was found.
    if(itr.hasNext())
    {
      // Only the first matching membership is returned. Any further matches for the same course
      // and user are ignored.
      cm = (CourseMembership)itr.next();
    }
    
    // If the course was not found, then the val will not have 
    // changed from null and null will be returned.
    return cm;
  }  
  
   /**
   * Convenience method to load the list of organization CourseMemberships.
   *
   * @param pageContext The page context from which to retrieve and cache data.
   * @returns List of all organization CourseMemberships associated with the context user
   */
  public static List<CourseMembership> getCourseOrgMembershipList(Id userId, PageContext pageContext)
      throws KeyNotFoundException, PersistenceException
  {
    List<CourseMembership> lst = null;
    // The membership cache is keyed per user, separate from the course list key, so the two lists
    // are cached and reused independently.
    String requestToken = COURSE_MEMBERSHIP_LIST_TOKEN_STUB + userId.toExternalString();
    
    lst = (List<CourseMembership>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
    
      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }
    
    return lst;
  }
  
  /**
   * Convenience method to load courses and organizations in which the context user
   * is enrolled. Includes only courses and organization whose duration is current.
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all student courses and organizations associated with the context user
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, PageContext pageContext) 
  throws KeyNotFoundException, PersistenceException
  {
    // Defaults availOnly to true, so this overload skips unavailable courses.
    return getCoursesEnrolledIn(userId, true, pageContext);
  }
  
  /**
   * Convenience method to load courses and organizations in which the user may be enrolled
   *
   * @param availOnly Include only those courses which are available
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all student courses and organizations associated with the context user
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, boolean availOnly, PageContext pageContext) 
  throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    // The memberships feed the role, duration and direct-enrollment filters below. Loading them
    // through the cache avoids a second query when the course list was fetched earlier in the
    // request.
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // With availOnly false, unavailable courses can still pass if every other filter accepts them.
    if( availOnly )
      itr.addFilter(Course.createAvailabilityFilter(true));
    
    // Filters are applied lazily as the caller iterates, and a course must pass all of them. The
    // FULL service level keeps courses and leaves out organizations.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT, true));
    // The date is taken once, when the filter is built, so the check uses the time of this call
    // rather than the time of iteration.
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    // The returned iterator walks the cached list, so nothing is copied and the filters run during
    // iteration.
    return itr;
  }
  
  /**
   * Convenience method to load courses managed by the context user (member with
   * INSTRUCTOR role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all courses and organizations in which the context user is an instructor
   */
  public static Iterator<Course> getCoursesManaged(Id userId, PageContext pageContext) 
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // Unlike the enrolled-in variant, no availability or duration filter is added here, so
    // unavailable or out-of-term courses are still returned to instructors.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.INSTRUCTOR, true));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    return itr;
  }
    
  /**
   * Convenience method to load courses built by the context user (member with
   * COURSE_BUILDER role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all courses and organizations in which the context user is an course builder
   */
  public static Iterator<Course> getCoursesBuilt(Id userId, PageContext pageContext) 
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // This has the same shape as the instructor variant and differs only in the role it keeps.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.COURSE_BUILDER, true));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    return itr;
  }
  
  /**
   * Convenience method to load courses TA-ed by the context user (member with
   * TEACHING_ASSISTANT role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all courses and organizations in which the context user is a teaching assistant
   */
  public static Iterator<Course> getCoursesTAed(Id userId, PageContext pageContext) 
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // This has the same shape as the instructor variant and differs only in the role it keeps.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.TEACHING_ASSISTANT, true));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    return itr;
  }

  /**
   * Convenience method to load courses graded by the context user (member with
   * GRADER role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all courses and organizations in which the context user is a grader
   */
  public static Iterator<Course> getCoursesGraded(Id userId, PageContext pageContext) 
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // This has the same shape as the instructor variant and differs only in the role it keeps.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.GRADER, true));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    return itr;
  }
  
  /**
   * Convenience method to load courses with Guest role from all course / organization
   * (member with Guest role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all courses and organizations in which the context user has Guest role
   */
  public static Iterator<Course> getCoursesGuest(Id userId, PageContext pageContext) 
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // Guests additionally require an available course within its current duration, matching the
    // student path.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.GUEST, true));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    return itr;
  }
  
  /**
   * Convenience method to load courses which are available
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all courses which are available
   */
  public static Iterator<Course> getCoursesAvailable(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    // The memberships are used only by the duration filter here. No role or direct-enrollment
    // check is applied, so any membership role passes.
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));

    return itr;
  }
  
  /**
   * Convenience method to load courses & organizations in which the context
   * user is enrolled/is available. Includes those courses whose report data has no parameters 
   * set OR whose created date is within the number of days prior to the current date provided
   * in the portal's properties, and whose MemberShip availability date is current.
   *
   * @param crsCutOffDays The cut off days in the report data
   * cartridge
   * @returns Iterator over all courses and organizations which the context user can view in myPlaces module
   */
  public static Iterator<Course> getCoursesAvailableForStudentRole(
    int crsCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // Set cut off date, if defined in the properties as days from current date e.g. 7, 30
    Calendar startDate = Calendar.getInstance();
    // Both calendars start at the current instant. They are changed below only when a cut-off is
    // set.
    Calendar endDate = Calendar.getInstance();
      
    // set the earliest creation date for a course to be seen in portal, if set (value >= zero)
    if( crsCutOffDays >= 0 ) 
    {
      // set necessary attributes for the end date
      endDate.set(Calendar.HOUR_OF_DAY, 0);
    
      // subtract the given days from current date (-ve since we will find past date)
      startDate.add(Calendar.DAY_OF_YEAR, -crsCutOffDays);
    
      // get the last possible time on the last day that will be included in the list
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      // With a cut-off of 7 days at 10:30 on day D, endDate becomes 23:59 on D and keeps the
      // current seconds and milliseconds.
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
    
      // get the first possible time on the first day that will be included in the list
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      // Continuing the example, startDate becomes 00:00 on D-7, with seconds and milliseconds left
      // as they were. The window covers 8 calendar days including today.
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // Courses only, and they must be available, have a student-role membership that is itself
    // available, and come from direct enrollment.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createAvailabilityFilter(true));
    // This uses the two-argument role filter, unlike the three-argument form used elsewhere.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    // Filter available courses based on cut off days
    if( crsCutOffDays >= 0 )
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));

    // A negative cut-off skips the date window entirely, so only the filters above apply.
    return itr;
  }
  
  /**
   * Convenience method to load courses & organizations in which the context
   * user is enrolled/is available and their role is other than Student role. Includes those courses whose report
   * data has no parameters set OR whose created date is within the number of days prior to the
   * current date provided in the portal's properties, and whose MemberShip availability date
   * is current.
   *
   * @param crsCutOffDays The cut off days in the report data
   * cartridge
   * @returns Iterator over all courses and organizations which the context user can view in myPlaces module
   */
  public static Iterator<Course> getCoursesAvailableForNonStudentRole(
    int crsCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // Set cut off date, if defined in the properties as days from current date e.g. 7, 30
    Calendar startDate = Calendar.getInstance();
    // This computes the same window as the student variant. A negative value leaves both calendars
    // at now and the window unused.
    Calendar endDate = Calendar.getInstance();
          
    // set the earliest creation date for a course to be seen in portal, if set (value >= zero)
    if( crsCutOffDays >= 0 ) 
    {
      // set necessary attributes for the end date
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      
      // subtract the given days from current date (-ve since we will find past date)
      startDate.add(Calendar.DAY_OF_YEAR, -crsCutOffDays);

      // get the last possible time on the last day that will be included in the list
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      // Example: a cut-off of 30 at 10:30 on D gives an end of 23:59 on D and a start of 00:00 on
      // D-30.
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
    
      // get the first possible time on the first day that will be included in the list
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    
    // This array is handed to the role filter. The method is documented as returning non-student
    // roles, so these four are the roles that filter is given to screen out.
    CourseMembership.Role[] roles = {
      CourseMembership.Role.DEFAULT, 
      CourseMembership.Role.NONE, 
      CourseMembership.Role.STUDENT, 
      CourseMembership.Role.GUEST};
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // No course availability filter is added here, so unavailable courses can still appear for
    // these roles.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, roles));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    // Filter available courses based on cut off days
    if( crsCutOffDays >= 0 )
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));

    return itr;
  }
  
   /**
   * Convenience method to load courses & organizations in which the context
   * user is enrolled/is available and their role is student. Includes those organizations whose report
   * data has no parameters set OR whose created date is within the number of days prior to the
   * current date provided in the portal's properties, and whose MemberShip availability date and organization
   * duration date is current.
   *
   * @param orgCutOffDays The number of days in the report data
   * cartridge
   * @returns Iterator over all organizations which the context user can view in myPlaces module
   */
  public static Iterator<Course> getOrgsAvailableForStudentRole(
    int orgCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // Set cut off date, if defined in the properties as days from current date e.g. 7, 30
    Calendar startDate = Calendar.getInstance();
    // This uses the same window logic as the course variants, driven by the organization cut-off.
    Calendar endDate = Calendar.getInstance();
          
    // set the earliest creation date for a organization to be seen in portal, if set (value >= zero)
    if( orgCutOffDays >= 0 ) 
    {
      // set necessary attributes for the end date
      endDate.set(Calendar.HOUR_OF_DAY, 0);
            
      // subtract the given days from current date (-ve since we will find past date)
      startDate.add(Calendar.DAY_OF_YEAR, -orgCutOffDays);
    
      // get the last possible time on the last day that will be included in the list
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      // Example: a cut-off of 0 at 10:30 on D gives a window from 00:00 to 23:59 on D.
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
    
      // get the first possible time on the first day that will be included in the list
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // COMMUNITY service level selects organizations instead of courses.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    // Unlike the course student variant, this adds a duration check and no direct-enrollment
    // filter.
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));

    // Filter available organizations based on cut off days
    if( orgCutOffDays >= 0 )
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));

    return itr;
  }
  
  /**
   * Convenience method to load organizations in which the context
   * user is enrolled/is available and their role is other than Student role. Includes those organizations whose report
   * data has no parameters set OR whose created date is within the number of days prior to the
   * current date provided in the portal's properties, and whose MemberShip availability date
   * is current.
   *
   * @param orgCutOffDays The number of days in the report data
   * cartridge
   * @returns Iterator over all organizations which the context user can view in myPlaces module
   */
  public static Iterator<Course> getOrgsAvailableForNonStudentRole(
    int orgCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // Set cut off date, if defined in the properties as days from current date e.g. 7, 30
    Calendar startDate = Calendar.getInstance();
    // This is the same window computation again. Any change to it should be mirrored in the three
    // other copies.
    Calendar endDate = Calendar.getInstance();
          
    // set the earliest creation date for a organization to be seen in portal, if set (value >= zero)
    if( orgCutOffDays >= 0 ) 
    {
      // set necessary attributes for the end date
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      
      // subtract the given days from current date (-ve since we will find past date)
      startDate.add(Calendar.DAY_OF_YEAR, -orgCutOffDays);

      // get the last possible time on the last day that will be included in the list
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      // Example: a cut-off of 14 at 10:30 on D gives a start of 00:00 on D-14 and an end of 23:59
      // on D.
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
    
      // get the first possible time on the first day that will be included in the list
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    
    // These are the same four roles passed to the course variant's role filter.
    CourseMembership.Role[] roles = {
      CourseMembership.Role.DEFAULT, 
      CourseMembership.Role.NONE, 
      CourseMembership.Role.STUDENT, 
      CourseMembership.Role.GUEST};
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // As in the course non-student variant, no organization availability filter is applied.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, roles));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
 
    // Filter available organizations based on cut off days
    if( orgCutOffDays >= 0 )
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    
    return itr;
  }
  
  /**
   * Convenience method to load organizations in which the context user
   * is enrolled. Findes only those organizations whose duration is current.
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over organizations in which the context user is enrolled
   */
  public static Iterator<Course> getOrgsAvailable(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // No role or direct-enrollment check is applied, so every available, current organization of
    // the user is returned.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));

    return itr;
  }
  
  /**
   * Only the service level is checked, so every course the user is linked to is returned, whatever
   * the role or availability.
   */
  public static Iterator<Course> getCourses(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
  
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    
    return itr;
  }
    
  /**
   * Returns every organization of the user, whatever the role.
   */
  public static Iterator<Course> getOrgs(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    // The result is discarded, but the call stores the membership list in the request cache for
    // later calls in the same request.
    CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));

    return itr;
  }
  
  /**
   * Convenience method to load organizations in which the context user
   * is enrolled. Findes only those organizations whose duration is current.
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over organizations in which the context user is enrolled
   */
  public static Iterator<Course> getOrgsEnrolledIn(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // Availability is checked first here, while the course variant checks service level first. All
    // filters must pass either way.
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT, true));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    
    return itr;
  }

  /**
   * Convenience method to load organizations and courses with Guest role from all organizations
   * in which the context user is guest.
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over orgs and courses with Guest role from all organizations in which the context user has Guest role
   */
  public static Iterator<Course> getOrgsGuest(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    // Only service level and role are checked. There is no availability or duration filter, unlike
    // the course guest variant.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.GUEST, true));

    return itr;
  }

  /**
   * Convenience method to load organizations managed by the context user (member with
   * INSTRUCTOR role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all organizations which the context user is an instructor
   */
  public static Iterator<Course> getOrgsManaged(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    // Organizations managed by the user are returned regardless of availability or duration.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.INSTRUCTOR, true));
    
    return itr;
  }
  
  /**
   * Convenience method to load organizations built by the context user (member with
   * COURSE_BUILDER role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all organizations which the context user is an course builder
   */
  public static Iterator<Course> getOrgsBuilt(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    // This differs from the organization instructor variant only in the role.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.COURSE_BUILDER, true));
    
    return itr;
  }
    
  /**
   * Convenience method to load organizations TA-ed by the context user (member with
   * TEACHING_ASSISTANT role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all organizations which the context user is a teaching assistant
   */  
  public static Iterator<Course> getOrgsTAed(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    // This differs from the organization instructor variant only in the role.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.TEACHING_ASSISTANT, true));
    
    return itr;
  }
    
  /**
   * Convenience method to load organizations graded by the context user (member with
   * GRADER role)
   *
   * @param pageContext The page context from which to cache retrieved data
   * @returns Iterator over all organizations which the context user is a grader
   */  
  public static Iterator<Course> getOrgsGraded(Id userId, PageContext pageContext)
    throws KeyNotFoundException, PersistenceException
  {
    // Load the courses and CourseMemberships.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    
    // Apply clauses based on defined criteria
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    // This differs from the organization instructor variant only in the role.
    itr.addFilter(Course.createMembershipRoleFilter(
      memberships, CourseMembership.Role.GRADER, true));
    
    return itr;
  }

  
  /**
   * Convenience method to access all centralized service announcements 
   *
   * @param pageContext The page context from which to cache retrieved data.
   * @returns Iterator over all system announcements associated with the context user
   */
  public static Iterator<Announcement> getSystemAnnouncements(PageContext pageContext, boolean showPerm)
    throws KeyNotFoundException, PersistenceException
  {
    List<Announcement> lst = null;
    // The key has no user component, so the list is shared across the whole request. Each
    // overload and filter value has its own key.
    String requestToken = SYS_ANNOUNCEMENTS_TOKEN_STUB + ":" + showPerm;
    
    lst = (List<Announcement>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = AnnouncementDbLoader.Default.getInstance().loadAvailableByType(Announcement.Type.SYSTEM, showPerm);
    
      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }
    
    // The iterator is returned with no filters, so it yields every cached announcement.
    return new FilteringIterator<Announcement>(lst.iterator());
  }
  
  public static List<Announcement> getSystemAnnouncements(PageContext pageContext, int intFilter)
    throws KeyNotFoundException, PersistenceException
  {
    List<Announcement> lst = null;
    // The key includes the filter value and differs from the boolean overload's key, so each
    // filter value has its own cached list.
    String requestToken = SYS_ANNOUNCEMENTS_TOKEN_STUB + ":" + intFilter;

    lst = (List<Announcement>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = AnnouncementDbLoader.Default.getInstance().loadAvailableByType(Announcement.Type.SYSTEM, intFilter);

      // Without a logged-in user (or as guest), keep only the announcements shown on login
      Context ctx = ContextManagerFactory.getInstance().getContext();
      // A session with no user context, or the user named "guest", sees only announcements flagged
      // to show on login.
      if (!ctx.hasUserContext() || "guest".equals(ctx.getUser().getUserName()))
      {
        // A new list is built so that only the filtered list is cached and returned.
        List<Announcement> newlst = new ArrayList<Announcement>();
        Announcement a;
        Iterator<Announcement> itr = lst.iterator();
        while (itr.hasNext())
        {
          a = itr.next();
          if (a.getShowOnLogin())
          {
            newlst.add(a);
          }
        }
        // The filtered list replaces the loaded one before caching, so later calls in this request
        // get the already filtered result.
        lst = newlst;
      }
      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }
    return lst;
  }

  /**
   * Convenience method to return a list of announcements associated with a course and user
   *
   * @param courseId The ID of the course for which to load the announcements
   * @param userId The ID of the user for which to load the announcements
   * @param intFilter The filter for which of the announcements to load
   * @param pageContext The page context from which to cache retrieved data 
   * @returns Iterator over all course announcments meeting the criteria
   */
  public static Iterator<Announcement> getCourseAnnouncements(Id courseId, Id userId,
    int intFilter, PageContext pageContext) throws KeyNotFoundException, PersistenceException
  {
    FilteringIterator<Announcement> announcements = null;
    List<Announcement> lst = null;
    // The key combines user and filter value but not course, so one load per user and filter
    // serves every course in the request.
    String requestToken = COURSE_ANNOUNCEMENTS_TOKEN_STUB + userId.toExternalString() + ":" + intFilter;

    lst = (List<Announcement>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = AnnouncementDbLoader.Default.getInstance().loadAvailableByUserId(userId, intFilter);

      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    announcements = new FilteringIterator<Announcement>(lst.iterator());
    // Narrowing to one course happens at iteration time on the shared cached list.
    announcements.addFilter(Announcement.createCourseIdFilter(courseId));
    
    return announcements;
  }
  
  /**
   * Convenience method to retrieve the user's course tasks
   *
   * @param courseId The ID of the course for which to load the tasks
   * @param userId The ID of the user for which to load the tasks
   * @param pageContext The page context from which to cache retrieved data 
   * @returns Iterator over all tasks associated with the context user
   */
  public static Iterator<Task> getCourseTasks(Id courseId, Id userId, 
    PageContext pageContext) throws KeyNotFoundException, PersistenceException
  {
    // This reuses the per-user cached task list and narrows it to the course lazily.
    FilteringIterator<Task> tasks = 
      new FilteringIterator<Task>(CMSDataUtil.getTasks(userId, pageContext).iterator());
    tasks.addFilter(Task.createCourseIdFilter(courseId));
    
    return tasks;
  }
  
  /**
   * Convenience method to retrieve the user's tasks
   *
   * @param userId The ID of the user for which to load the tasks
   * @param pageContext The page context from which to cache retrieved data 
   * @returns List of all tasks associated with the context user
   */
  public static List<Task> getTasks(Id userId, PageContext pageContext) 
    throws KeyNotFoundException, PersistenceException
  {
    List<Task> lst = null;
    // The key has the user id only, so all courses share one cached load of active tasks.
    String requestToken = TASKS_TOKEN_STUB + userId.toExternalString();

    lst = (List<Task>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = TaskDbLoader.Default.getInstance().loadActiveByUserId(userId);

      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }
    
    return lst;
  }
  
  /**
   * Convenience method to access calendar events associated with the context
   * user and course ID
   * 
   * @param userId The ID of the user for which the CalendarEntry exist.
   * @param pageContext The page context from which to cache retrieved data.
   * @returns An CalendarEntry objects filtered to match the userId and courseId.
   */
  public static Iterator<CalendarEntry> getCourseCalendar(Id courseId, Id userId, 
    PageContext pageContext) throws KeyNotFoundException, PersistenceException
  {
    // Load the list of calendar entries from the CalendarEntryDbLoader
    // Load all of the calendar entries for approximately one week
    Calendar startDate = Calendar.getInstance();
    // The start is today at hour 0, but the minutes and seconds are left at their current values.
    // At 10:30 now, the start is 00:30 today.
    startDate.set(Calendar.HOUR_OF_DAY, 0);
    Calendar endDate = Calendar.getInstance();
    // The end is exactly seven days from now. At 10:30 on D, the end is 10:30 on D+7.
    endDate.add(Calendar.DAY_OF_YEAR, 7);
    
    // Both dates are derived from the current instant, so the cache key changes whenever the clock
    // passes into another second.
    List<CalendarEntry> entries = 
      CMSDataUtil.getCalendarEntries(userId, startDate, endDate, pageContext);
    
    // Filter out the calendar entries from the list of available calendar
    // entries.
    return CMSDataUtil.getCourseCalendarEntries(entries, courseId);
  }
  
  /**
   * Convenience method to access calendar events associated with the context
   * user.
   * 
   * @param userId The ID of the user for which the CalendarEntry exist.
   * @param pageContext The page context from which to cache retrieved data.
   * @returns An CalendarEntry objects filtered to match the userId.
   */
  public static List<CalendarEntry> getCalendarEntries(Id userId, Calendar startDate, 
    Calendar endDate, PageContext pageContext) 
    throws KeyNotFoundException, PersistenceException
  {
    List<CalendarEntry> lst = null;
    // A null date adds an empty string to the key. Date.toString has second resolution, so calls
    // within the same second share an entry.
    String strStartTime = (startDate != null) ? startDate.getTime().toString() : "";
    String strEndTime = (endDate != null) ? endDate.getTime().toString() : "";
    // The key concatenates user id, start and end text with no separator.
    String requestToken = CALENDAR_TOKEN_STUB + userId.toExternalString() + 
      strStartTime + strEndTime;

    lst = (List<CalendarEntry>)pageContext.getAttribute(
      requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // Load the data
      lst = CalendarEntryDbLoader.Default.getInstance().loadByUserId(userId, startDate, endDate);

      // Add it into the request scoped cache
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }
    
    return lst;
  }
  
  /**
   * Keeps only INSTITUTION entries. The list is not copied; it is filtered as the iterator is
   * consumed.
   */
  public static Iterator<CalendarEntry> getSystemCalendarEntries(List<CalendarEntry> entries)
  {
    // Keep only the institution calendar entries from the list of available calendar
    // entries.
    return new FilteringIterator<CalendarEntry>(entries.iterator(), 
      CalendarEntry.createTypeFilter(CalendarEntry.Type.INSTITUTION));
  }
  
  /**
   * Keeps only PERSONAL entries from the same shared list.
   */
  public static Iterator<CalendarEntry> getPersonalCalendarEntries(List<CalendarEntry> entries)
  {
    // Filter out the user calendar entries from the list of available calendar
    // entries.
    return new FilteringIterator<CalendarEntry>(entries.iterator(), 
      CalendarEntry.createTypeFilter(CalendarEntry.Type.PERSONAL));
  }
  
  /**
   * Keeps entries whose course id matches the given course.
   */
  public static Iterator<CalendarEntry> getCourseCalendarEntries(List<CalendarEntry> entries,
    Id courseId)
  { 
    return new FilteringIterator<CalendarEntry>(entries.iterator(), 
        CalendarEntry.createCourseIdFilter(courseId));
  }
  
  public static Iterator<User> getCourseInstructors(Id courseId, Id userId, 
    PageContext pageContext) throws PersistenceException
  {
    // The cache key is per user. The map loaded below holds instructors for every course of that
    // user, keyed by course id.
    String sessionToken = INSTRUCTOR_TOKEN_STUB + userId.toExternalString();
    Map<Id,List<User>> instrMap = (Map<Id,List<User>>)pageContext.getAttribute(sessionToken,
      PageContext.REQUEST_SCOPE);
    if(instrMap == null)
    {
      instrMap = CourseMembershipDbLoader.Default.getInstance().loadInstructorsByUser(userId);
      // The whole map is cached, so looking up instructors for further courses in this request
      // needs no new load.
      pageContext.setAttribute(sessionToken, instrMap, PageContext.REQUEST_SCOPE);
    }

    // A course missing from the map yields null.
    List<User> instrList = instrMap.get(courseId);
    if(instrList != null)
    {
      return instrList.listIterator();
    }
    else
    {
      // Callers get null rather than an empty iterator when the course has no entry, so they must
      // check for null before iterating.
      return null;
    }
  }  
  
} // public class CMSDataUtil
