package blackboard.portal.servlet;

import static blackboard.data.course.CourseMembership.Role.STUDENT;
import static blackboard.platform.security.CourseRole.Ident.CourseBuilder;
import static blackboard.platform.security.CourseRole.Ident.Grader;
import static blackboard.platform.security.CourseRole.Ident.Guest;
import static blackboard.platform.security.CourseRole.Ident.Instructor;
import static blackboard.platform.security.CourseRole.Ident.Student;
import static blackboard.platform.security.CourseRole.Ident.TeachingAssistant;

import blackboard.base.FilteringIterator;
import blackboard.data.course.Course;
import blackboard.data.course.Course.ServiceLevel;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseMembership.Role;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.course.CourseEntitlement;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * A utility class to provide common query methods for use by various different modules
 */
public class CMSCourseUtil
{
  /* Prefix for token used to store course list in request */
  private static final String COURSE_LIST_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseList";

  /* Prefix for token used to store course membership list in request */
  private static final String COURSE_MEMBERSHIP_LIST_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseMembershipList";

  /**
   * Retrieve the iterator of course organizations in which the user is enrolled.
   * 
   * @param userId user id
   * @param availOnly available only
   * @param request servlet request
   * @param isObserver access query
   * @param level service level requested
   * @return course org iterator
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, boolean availOnly, ServletRequest request,
      boolean isObserver, ServiceLevel level) throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = getCourseOrgList(userId, level, request, getBlockKey(level, Student.name(), userId));
    return getCoursesOrgsListEnrolledIn(userId, level, request, courses, availOnly, isObserver);
  }


  public static Iterator<Course> getCoursesOrgsListEnrolledIn(Id userId, ServiceLevel level, ServletRequest request,
    List<Course> courses, boolean availOnly, boolean isObserver) throws KeyNotFoundException, PersistenceException
  {

    // build query
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    // Filters run lazily as the caller iterates. Each filter added to the same iterator narrows
    // the result further.
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    if (availOnly)
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
    }

    if (isObserver)
    {
      itr.addFilter(Course.createObserverAccessFilter(true));
    }

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(level));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, STUDENT, true));
    // The Date is fixed when the filter is created, so duration is judged at the moment the
    // iterator was built, not when each course is read.
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    itr.addFilter(Course.createChangeCourseNameFilter(memberships));

    return itr;
  }

  /**
   * Builds the request attribute key for a course block of the given service level, role and user.
   */
  public static String getBlockKey(ServiceLevel serviceLevel, String role, Id userId)
  {
    // There is no separator between role and user id. The key serves both as a request attribute
    // name and as the saved-ordering lookup name.
    return serviceLevel.toFieldName() + "_" + role + userId.toExternalString();
  }

  /**
   * Builds the iterator of the courses in which the specified user is enrolled.
   * 
   * @param userId The Id of the user
   * @param serviceLevel A Course.ServiceLevel
   * @param availOnly A boolean. If true, only courses that are available will be included
   * @param request The HttpServletRequest
   * @return An iterator of Blackboard courses.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, ServiceLevel serviceLevel, boolean availOnly,
      HttpServletRequest request) throws KeyNotFoundException, PersistenceException
  {
    // Observer filtering is always off through this overload.
    return getCoursesEnrolledIn(userId, availOnly, request, false, serviceLevel);
  }

  /**
   * Retrieve the list of course organizations in which the user is enrolled.
   * 
   * @param userId user Id
   * @param request servlet request
   * @return course org list
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static List<Course> getCourseOrgList(Id userId, ServletRequest request) throws KeyNotFoundException,
      PersistenceException
  {
    // When request is null nothing is cached and every call hits the database.
    String requestToken = COURSE_LIST_TOKEN_STUB + userId.toExternalString();
    List<Course> lst = null;
    if (request != null)
    {
      lst = (List<Course>) request.getAttribute(requestToken);
    }
    if (lst == null)
    {
      // load the user's courses
      lst = CourseDbLoader.Default.getInstance().loadByUserId(userId);
      if (request != null)
      {
        request.setAttribute(requestToken, lst);
      }
    }
    return lst;
  }

  /**
   * Retrieve the list of course organizations
   * 
   * @param request servlet request
   * @return course org list
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static List<Course> getCourseOrgList(Id userId, ServiceLevel serviceLevel, ServletRequest request, String key)
      throws KeyNotFoundException, PersistenceException
  {
    // The request must be non-null and must be an HttpServletRequest, because it is cast below.
    // Unlike the two-argument overload, there is no null-request path.
    List<Course> lst = (List<Course>) request.getAttribute(key);
    if (lst == null)
    {
      lst = getCustomSortedCourseOrgList(userId, serviceLevel, (HttpServletRequest) request,
          key);
      // Caches the already reordered list, so the ordering lookup runs once per key per request.
      request.setAttribute(key, lst);
    }
    return lst;
  }

  /**
   * Returns the user's courses at this service level, reordered by the ordering saved under the
   * block key if there is one. With no saved ordering it returns the shared cached list itself,
   * not a copy.
   */
  private static List<Course> getCustomSortedCourseOrgList(Id userId, ServiceLevel serviceLevel,
      HttpServletRequest request, String key) throws PersistenceException
  {
    List<Course> courseList = null;

    List<String> sortableColumns = (List<String>) request.getAttribute("sortColumns");
    String allCoursesKey = "blackboard.portal.servlet.cmscourseutil.allcourses" + userId.toExternalString()
        + serviceLevel.toExternalString();
    // One load per user and service level is shared by every role block in the same request. Only
    // the first caller's sortColumns attribute affects the loaded order.
    courseList = (List<Course>) request.getAttribute(allCoursesKey);
    if (courseList == null)
    {
      courseList = CourseDbLoader.Default.getInstance().loadByUserIdAndSortColumns(userId, sortableColumns, serviceLevel);
      request.setAttribute(allCoursesKey, courseList);
    }
    // The block key is also the name the saved ordering is stored under. Changing the key format
    // in getBlockKey drops every user's saved order.
    String xmlOrderingSequence = getXMLOrderingSequence(request, key);
    if (StringUtil.notEmpty(xmlOrderingSequence))
    {
      // saved ids come first in their stored order; unknown ids are dropped, other courses follow
      Map<String,Course> courseMap = new LinkedHashMap<String,Course>();
      String[] orderedCourses = xmlOrderingSequence.split(",");
      for (String teachCourse : orderedCourses)
      {
        // Reserves a slot for each saved id in stored order. A duplicate id keeps its first
        // position.
        courseMap.put(teachCourse, null);
      }
      for (Course course : courseList)
      {
        // Putting a key that is already present keeps its original LinkedHashMap position, so
        // known courses land in saved order. Unknown courses are appended in loader order.
        // Example: saved "a,z" and courses [b, a] give keys a, z, b, then [a, b] once z is
        // dropped.
        courseMap.put(course.getId().getExternalString(), course);
      }
      Iterator<String> it = courseMap.keySet().iterator();
      while (it.hasNext())
      {
        String mappingKey = it.next();
        if (courseMap.get(mappingKey) == null)
        {
          // Removal goes through the iterator because removing from the map while iterating its
          // key set throws ConcurrentModificationException.
          it.remove();
        }
      }
      // A new list is built, so the cached all-courses list is never reordered in place.
      return new ArrayList<Course>(courseMap.values());
    }
    return courseList;
  }
    
  
  /**
   * Retrieve the list of course organizations to which this user is a member.
   * 
   * @param userId user id
   * @param request servlet request
   * @return list of course organization memberships
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static List<CourseMembership> getCourseOrgMembershipList(Id userId, ServletRequest request)
      throws KeyNotFoundException, PersistenceException
  {
    String requestToken = COURSE_MEMBERSHIP_LIST_TOKEN_STUB + userId.toExternalString();
    // The request must be non-null. One membership list per user is shared by all role filters in
    // the request.
    List<CourseMembership> lst = (List<CourseMembership>) request.getAttribute(requestToken);
    if (lst == null)
    {
      lst = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
      request.setAttribute(requestToken, lst);
    }
    return lst;
  }

  /**
   * Builds the iterator of the courses of the specified user as a teaching assistant.
   * 
   * @param userId The Id of the user
   * @param serviceLevel A ServiceLevel to filter on
   * @param request The HttpServletRequest
   * @return An iterator of Blackboard courses.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesTAed(Id userId, ServiceLevel serviceLevel, ServletRequest request)
      throws KeyNotFoundException, PersistenceException
  {
    // build query
    List<Course> courses = getCourseOrgList(userId, serviceLevel, request, getBlockKey(serviceLevel,
        TeachingAssistant.name(), userId));
    // Memberships are loaded separately from courses and cached on the request, so every role
    // method in one request reuses the same list.
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(serviceLevel));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.TEACHING_ASSISTANT, true));

    // Unavailable or out-of-duration courses are hidden only when the role lacks the
    // view-unavailable entitlement. The same rule applies to the other role methods below.
    if (!(CourseMembership.Role.TEACHING_ASSISTANT.getEntitlements().has(
        CourseEntitlement.VIEW_UNAVAILABLE_COURSE.getEntitlement())))
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }

    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return itr;
  }

  /**
   * Builds the iterator of the courses of the specified user as a course builder.
   * 
   * @param userId The Id of the user
   * @param serviceLevel A ServiceLevel to filter on
   * @param request The HttpServletRequest
   * @return An iterator of Blackboard courses.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesBuilt(Id userId, ServiceLevel serviceLevel, ServletRequest request)
      throws KeyNotFoundException, PersistenceException
  {
    // build query
    List<Course> courses = getCourseOrgList(userId, serviceLevel, request, getBlockKey(serviceLevel,
        CourseBuilder.name(), userId));
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(serviceLevel));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.COURSE_BUILDER, true));

    if (!(CourseMembership.Role.COURSE_BUILDER.getEntitlements().has(
        CourseEntitlement.VIEW_UNAVAILABLE_COURSE.getEntitlement())))
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }

    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return itr;
  }

  /**
   * Builds the iterator of the courses of the specified user as a grader.
   * 
   * @param userId An Id of the user
   * @param serviceLevel a ServiceLevel to filter on
   * @param request The HttpServletRequest
   * @return An iterator of Blackboard courses.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesGraded(Id userId, ServiceLevel serviceLevel, ServletRequest request)
      throws KeyNotFoundException, PersistenceException
  {
    // build query
    List<Course> courses = getCourseOrgList(userId, serviceLevel, request, getBlockKey(serviceLevel, Grader.name(),
        userId));
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(serviceLevel));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.GRADER, true));

    if (!(CourseMembership.Role.GRADER.getEntitlements().has(
        CourseEntitlement.VIEW_UNAVAILABLE_COURSE.getEntitlement())))
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }

    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return itr;
  }

  /**
   * Builds the iterator of the courses of the specified user as an instructor.
   * 
   * @param userId The Id of the user
   * @param serviceLevel A ServiceLevel to filter on
   * @param request The HttpServletRequest
   * @return An iterator of Blackboard courses.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesManaged(Id userId, ServiceLevel serviceLevel, ServletRequest request)
      throws KeyNotFoundException, PersistenceException
  {
    // build query
    List<Course> courses = getCourseOrgList(userId, serviceLevel, request, getBlockKey(serviceLevel, Instructor.name(),
        userId));
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(serviceLevel));
    // No availability or duration filter is added for instructors, whatever their entitlements.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.INSTRUCTOR, true));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return itr;
  }

  /**
   * Builds the iterator of the courses of the specified user as a guest.
   * 
   * @param userId The Id of the user
   * @param serviceLevel A ServiceLevel to filter on
   * @param request The HttpServletRequest
   * @return An iterator of Blackboard courses.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesGuest(Id userId, ServiceLevel serviceLevel, ServletRequest request)
      throws KeyNotFoundException, PersistenceException
  {
    // build query
    List<Course> courses = getCourseOrgList(userId, serviceLevel, request, getBlockKey(serviceLevel, Guest.name(),
        userId));
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(serviceLevel));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.GUEST, true));

    if (!(CourseMembership.Role.GUEST.getEntitlements().has(
        CourseEntitlement.VIEW_UNAVAILABLE_COURSE.getEntitlement())))
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }

    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return itr;
  }
  
  public static Iterator<Course> getCoursesCustomRole(Role role, Id userId, ServiceLevel serviceLevel, ServletRequest request) throws KeyNotFoundException, PersistenceException
  {
    // The "customRole" prefix keeps custom role keys apart from the built-in role names used by
    // the other methods.
    List<Course> courses = getCourseOrgList(userId, serviceLevel, request, getBlockKey(serviceLevel, "customRole"+role.getIdentifier(),
        userId));
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(serviceLevel));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, role, true));
    
    // The check uses the given role's own entitlements, so two custom roles can differ in what
    // they see.
    if (!(role.getEntitlements().has(CourseEntitlement.VIEW_UNAVAILABLE_COURSE.getEntitlement())))
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }

    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    
    return itr;
  }
  
  
  
  private static String getXMLOrderingSequence(ServletRequest request, String key) throws PersistenceException
  {
    Module m = PortalUtil.getModule(request);
    PortalRequestContext prc = PortalUtil.getPortalRequestContext(request);
    String courseOrderingSequence = null;
    if (m != null && prc != null)
    {
      PortalExtraInfo pei = PortalUtil.loadPortalExtraInfo(m.getId(), prc.getPortalViewerId());

      courseOrderingSequence = pei.getExtraInfo().getValue(key);
    }
    return courseOrderingSequence;
  }

  /**
   * Retrieve the iterator of course organizations in which the user is enrolled.
   * 
   * @param userId user id
   * @param availOnly available only
   * @param request servlet request
   * @param isObserver access query
   * @return course org iterator
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, boolean availOnly, ServletRequest request,
      boolean isObserver) throws KeyNotFoundException, PersistenceException
  {
    // build query
    List<Course> courses = getCourseOrgList(userId, Course.ServiceLevel.FULL, request, Student.name());

    // The course list above was cached under the bare role name rather than a getBlockKey key. It
    // is not shared with the five-argument overload, and its saved ordering is looked up under
    // that bare name.
    List<CourseMembership> memberships = getCourseOrgMembershipList(userId, request);

    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    if (availOnly)
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
    }

    if (isObserver)
    {
      itr.addFilter(Course.createObserverAccessFilter(true));
    }

    // add iterator filters
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT, true));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    itr.addFilter(Course.createChangeCourseNameFilter(memberships));

    return itr;
  }

  /**
   * If the global setting for Course Naming is set to course name, sort by course name.
   * If the global setting for course naming is set to course name and course ID, sort by course name, then ID.
   * If the global setting for course naming is set to course ID and course name, sort by course ID, then name
   * Otherwise, sort by course ID 
   * 
   * @param courseNameUsageType the course naming setting
   * @return the sort column names
   */
  public static List<String> getSortColumns(PortalBranding.CourseNameUsageType courseNameUsageType)
  {
    List<String> columns = new ArrayList<String>();
    // Comparing from the constant side makes a null usage type fall through to sorting by
    // CourseId.
    if (PortalBranding.CourseNameUsageType.COURSENAME.equals(courseNameUsageType))
    {
      // sort by course name
      columns.add("Title");
    }
    else if (PortalBranding.CourseNameUsageType.COURSENAMEANDID.equals(courseNameUsageType))
    {
      columns.add("Title");
      columns.add("CourseId");
    }
    else if (PortalBranding.CourseNameUsageType.COURSEIDANDNAME.equals(courseNameUsageType))
    {
      columns.add("CourseId");
      columns.add("Title");
    }
    else
    {
      // sort by course ID
      columns.add("CourseId");
    }

    return columns;
  }
  
  /**
   * Gets the service level of the current module using the ServletRequest
   * 
   * @param request Current ServletRequest
   * @return ServiceLevel
   */
  public static ServiceLevel getServiceLevel(ServletRequest request) {
    String serviceLevelParam = request.getParameter("serviceLevel");
    // A missing or empty parameter defaults to the FULL service level.
    return StringUtil.isEmpty(serviceLevelParam) ?
      Course.ServiceLevel.FULL :
      (Course.ServiceLevel) Course.ServiceLevel.fromFieldName(serviceLevelParam, Course.ServiceLevel.class);
  }
}
