/*
 * Decides whether a WebDAV request for a gradebook file may be served, using only the
 * slash-separated resource path. handlesRequest claims paths whose fifth segment is "gradebook".
 * isAuthorized turns the path into a small key map, loads the course and puts it on the current
 * context before any check. A notes upload needs only the gradebook modify entitlement; otherwise
 * an attempt id, a group attempt id or a grade detail id picks the authorization route, tried in
 * that order. Any exception is logged and ends in a denial.
 */
package blackboard.platform.gradebook2;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.servlet.ExtensionAuthHandler;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GradebookWebDavAuthHandler implements ExtensionAuthHandler {

  /**
   * This index counts the empty first element that the leading slash produces: splitting
   * "/a/b/c/gradebook/x" on "/" gives "", "a", "b", "c", "gradebook", so index 4 is the fifth
   * segment.
   */
  private static final int GRADEBOOK_INDEX = 4;

  private final static String MAPKEY_ATTEMPT_ID = "attemptid";
  private final static String MAPKEY_GROUPATTEMPT_ID = "groupattemptid";
  private final static String MAPKEY_GRADEDETAIL_ID = "gradedetailid";
  private final static String MAPKEY_NOTES_INDICATOR = "isfornotes";

  public boolean handlesRequest(String resourcePath) {
    boolean canHandleRequest = false;

    String[] parsedURI = resourcePath.split("/");

    if (parsedURI.length > GRADEBOOK_INDEX) {
      canHandleRequest = "gradebook".equals(parsedURI[GRADEBOOK_INDEX]);
    }

    return canHandleRequest;
  }

  public boolean isAuthorized(String resourcePath) {
    boolean isAuthorized = false;

    try {
      // resourcePath has all of the identifying information.  Parse it out.

      Map<String, String> parameterMap = parameterMap(resourcePath);

      // Load the course.  This requires:
      // 1.) The course pk in the request.
      String courseIdStr = parameterMap.get("courses");

      // Note: The user can't explicitly have unavailable membership, we'll check that
      // later (see below).
      Course course = CourseDbLoader.Default.getInstance().loadByCourseId(
          courseIdStr);

      // Now, we need to switch the course because the underlying
      // authorization and file picker system requires a course.
      Context ctx = ContextManagerFactory.getInstance().getContext();
      ((ContextImpl) ctx).setCourse(course);

      // Now, if it is an upload of notes, we simply want to authorize
      // if they can modify the gradebook.
      String forNotes = parameterMap.get(MAPKEY_NOTES_INDICATOR);
      // Once any notes segment appears in the path, the entitlement alone decides and the attempt
      // ids are not consulted.
      if (forNotes != null) {
        return currentUserCanModifyGradebook();
      }

      // Now, we check for 3 possible attempt types.  AttemptDetail, GroupAttempt,
      // and GradeDetail. Otherwise, we cannot authorize the request.

      String attemptId = parameterMap.get(MAPKEY_ATTEMPT_ID);

      // An attempt id takes precedence. A group attempt id is used only when there is no attempt
      // id, and the grade detail route is the fallback, which denies when that id is missing too.
      if (StringUtil.notEmpty(attemptId)) {
        isAuthorized = authorizeByAttemptId(course, attemptId);
      } else {
        String groupAttemptId = parameterMap.get(MAPKEY_GROUPATTEMPT_ID);

        if (StringUtil.notEmpty(groupAttemptId)) {
          isAuthorized = authorizeByGroupAttemptId(course, groupAttemptId);
        } else {
          isAuthorized = authorizeByGradeId(course, parameterMap);
        }
      }

    } catch (Exception e) {
      // Failures such as an unknown course, a missing membership or a malformed id end up here;
      // isAuthorized keeps its false value, so an error denies access.
      LogServiceFactory.getInstance().logError("Error -" + e.getMessage() + "- occurred serving private file. URI was "
          + resourcePath);
    }

    return isAuthorized;
  }

  private boolean authorizeByGroupAttemptId(Course course, String groupAttemptId) throws Exception {
    boolean isAuthorized = false;

    if (currentUserCanModifyGradebook()) {
      // No membership required for gradebook modifiers

      isAuthorized = true;
    } else {
      // Membership required for group attempts

      CourseMembership currentUserCourseMembership = getCurrentUserCourseMembership(course);

      // A user without gradebook modify rights needs an available membership and an individual
      // attempt inside the group attempt; a group attempt id that loads nothing leaves the result
      // false.
      if (currentUserCourseMembership.getIsAvailable()) {
        Id groupAttemptIdObject = Id.generateId(GroupAttempt.DATA_TYPE, groupAttemptId);
        GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(groupAttemptIdObject);

        if (groupAttempt != null) {
          GradableItem gradableItem = GradableItemDAO.get().loadById(groupAttempt.getGradableItemId());

          GroupAttemptManager groupAttemptManager = GroupAttemptManagerFactory.getInstanceNoTransaction();

          // The membership id is passed unchanged here, whereas canViewFile first converts it to a
          // course user information id.
          AttemptDetail attempt = groupAttemptManager.getIndividualAttemptByGroupAttempt(groupAttempt, gradableItem
              .getId(), currentUserCourseMembership.getId());

          isAuthorized = (attempt != null);
        }
      }
    }

    return isAuthorized;
  }

  private boolean authorizeByGradeId(Course course, Map<String, String> parameterMap) throws PersistenceException {
    boolean isAuthorized = false;

    String gradeDetailIdAsString = parameterMap.get(MAPKEY_GRADEDETAIL_ID);

    if (StringUtil.notEmpty(gradeDetailIdAsString)) {
      Id gradeDetailId = Id.generateId(GradeDetail.DATA_TYPE, gradeDetailIdAsString);
      GradeDetail gradeDetail = GradeDetailDAO.get().loadById(gradeDetailId);

      if (gradeDetail != null) {
        isAuthorized = canViewFile(course, gradeDetail.getCourseUserId());
      }
    }

    return isAuthorized;
  }

  private boolean authorizeByAttemptId(Course course, String attemptIdAsString) throws PersistenceException {
    boolean isAuthorized = false;

    Id attemptId = Id.generateId(Attempt.DATA_TYPE, attemptIdAsString);

    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetailByAttempt(attemptId);

    // Access follows the grade detail that owns the attempt, so it depends on whose grade record
    // the attempt belongs to.
    if (canViewFile(course, gradeDetail.getCourseUserId())) {
      isAuthorized = true;
    }

    return isAuthorized;
  }

  private boolean canViewFile(Course course, Id targetCourseMembershipId) throws PersistenceException {
    boolean canViewFile = false;

    CourseMembership currentUserCourseMembership = getCurrentUserCourseMembership(course);

    // An unavailable membership denies access even to users with the modify entitlement; the group
    // attempt route differs, because it checks the entitlement before any membership.
    if (currentUserCourseMembership.getIsAvailable()) {
      Id currentUserInformationId = toCourseUserInformationId(currentUserCourseMembership);

      boolean currentUserCanModifyGradebook = currentUserCanModifyGradebook();
      boolean ownerIsCurrentUser = fileIsIntendedForUser(targetCourseMembershipId, currentUserInformationId);

      if ((currentUserCanModifyGradebook) || (ownerIsCurrentUser)) {
        canViewFile = true;
      }
    }

    return canViewFile;
  }

  private CourseMembership getCurrentUserCourseMembership(Course course) throws PersistenceException {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), ctx.getUserId());
  }

  private Id toCourseUserInformationId(CourseMembership currentUserCourseMembership) throws PersistenceException {
    // Keeps the membership's primary key but gives it the CourseUserInformation data type, so it
    // can be compared with the course user id stored on a grade detail; the cast requires the
    // membership id to be a PkId.
    PkId currentUserCourseMembershipId = (PkId) currentUserCourseMembership.getId();

    return Id.generateId(CourseUserInformation.DATA_TYPE, currentUserCourseMembershipId.getPk1());
  }

  private boolean currentUserCanModifyGradebook() {
    return SecurityUtil.userHasEntitlement("course.gradebook.MODIFY");
  }

  private boolean fileIsIntendedForUser(Id targetCourseMembershipId, Id currentUserCourseMembershipId) {
    return currentUserCourseMembershipId.equals(targetCourseMembershipId);
  }

  /**
   * Walks every segment and, when it is a known marker, stores the following segment under a fixed
   * key: for "/x/courses/C1/gradebook/attemptNotes/A9" the map gets courses=C1, attemptid=A9 and
   * isfornotes=true. A repeated marker overwrites the earlier value, and a marker in the last
   * segment adds nothing.
   */
  private Map<String, String> parameterMap(String resourcePath) {
    Map<String, String> parameterMap = new HashMap<String, String>();

    if (resourcePath != null) {
      String[] parsedURI = resourcePath.split("/");

      for (int i = 0; i < parsedURI.length; i++) {
        String pathPart = parsedURI[i];

        // Reset for each segment. Because of short-circuit evaluation it becomes true only when a
        // Notes variant matched: "attempt" leaves it false and "attemptNotes" sets it.
        boolean isNotes = false;

        if (pathPart.equals("courses")) {
          String courseId = getNextElement(parsedURI, i + 1);

          if (courseId != null) {
            parameterMap.put("courses", courseId);
          }
        } else if (pathPart.equals("attempt") || (isNotes = pathPart.equals("attemptNotes"))) {
          String attemptId = getNextElement(parsedURI, i + 1);

          if (attemptId != null) {
            parameterMap.put(MAPKEY_ATTEMPT_ID, attemptId);
          }
        } else if (pathPart.equals("groupattempt") || (isNotes = pathPart.equals("groupattemptNotes"))) {
          String attemptId = getNextElement(parsedURI, i + 1);

          if (attemptId != null) {
            parameterMap.put(MAPKEY_GROUPATTEMPT_ID, attemptId);
          }
        } else if (pathPart.equals("gradeDetail") || (isNotes = pathPart.equals("gradeDetailNotes"))
            || pathPart.equals("gradeHistory") || (isNotes = pathPart.equals("gradeHistoryNotes"))) {
          String gradeDetailId = getNextElement(parsedURI, i + 1);

          if (gradeDetailId != null) {
            parameterMap.put(MAPKEY_GRADEDETAIL_ID, gradeDetailId);
          }
        } 

        if (isNotes) {
          parameterMap.put(MAPKEY_NOTES_INDICATOR, "true");
        }
      }
    }

    return parameterMap;
  }
  
  /**
   * Returns null when the index is past the end, e.g. index 3 in an array of length 3;
   * String.split drops trailing empty strings, so a path ending in "/courses/" also gives null.
   */
  private String getNextElement(String[] parsedURI, int indexToGet) {
    String indexElementValue = null;
    
    if (parsedURI.length >= indexToGet + 1) {
      indexElementValue = parsedURI[indexToGet];
    }
    
    return indexElementValue;
  }
}
