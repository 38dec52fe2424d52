/*
 * Builds the links and labels an instructor's grading pages use to step between student attempts.
 * getDisplayAttemptStatus loads a group attempt or an individual attempt and turns its status
 * bundle key into a localized label, drawn as an icon where one exists. The private
 * getGradingUrl(Id) builds a base grading URL, and getAttemptGradingUrl and
 * getGroupAttemptGradingUrl add ids read through the attempt and grade DAOs.
 * getGradingUrl(request) and retainAttemptNavAttributes copy the course, sequence and navigation
 * parameters from the current request onto the next URL. All members are static and keep no state
 * between calls.
 */
package blackboard.platform.gradebook2;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.Id;
import blackboard.persist.gradebook.impl.AttemptDbLoader;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class for Attempt Navigation
 */
public class AttemptNavHelper
{
  /**
   * Parameter names for the course membership id and the gradable item id, which both attempt
   * grading URLs read from the loaded GradeDetail.
   */
  private static final String COURSE_MEMBERSHIP_ID = "courseMembershipId";
  private static final String ITEM_ID = "itemId";

  /** num of attempts */
  public static final String NUM_ATTEMPTS = "numAttempts";

  /** sequence id of Attempt to be loaded */
  public static final String SEQUENCE_ID = "sequenceId";

  /**
   * getAttemptGradingUrl writes the literal "status=" rather than this constant, so the two must
   * keep the same text.
   */
  public static final String ATTEMPT_STATUS = "status";

  /** attempt id attribute */
  public static final String ATTEMPT_ID = "attempt_id";

  /** group attempt id attribute */
  public static final String GROUP_ATTEMPT_ID = "groupAttemptId";

  /** the index of the current Attempt being displayed */
  public static final String CURRENT_ATTEMPT_INDEX = "currentAttemptIndex";

  /** the value of NV-pairs for the current user */
  public static final String CURRENT_USER_INFO = "currentUserInfo";

  /** viewInfo is the title of the page (e.g. Needs Grading), same as currentUserInfo */
  public static final String VIEW_INFO = "viewInfo";

  /** single attempt case is handled differently, i.e. non-nav case */
  public static final String SINGLE_ATTEMPT = "singleAttempt";

  /**
   * The course id goes straight after "course_id=", so course_id is always the first query
   * parameter and everything appended later starts with "&".
   */
  private static final String BASE_GRADING_URL = "/webapps/gradebook/do/instructor/performGrading?course_id=";

  /**
   * Icon paths picked by getDisplayAttemptStatus for the three status keys below; any other key is
   * shown as plain text.
   */
  private static final String NEEDS_GRADING_IMG_SRC = "/images/ci/gradebook/needs_grading.gif";

  private static final String IN_PROGRESS_IMG_SRC = "/images/ci/gradebook/grading_in_progress.gif";

  private static final String COMPLETED_IMG_SRC = "/images/ci/gradebook/grade_completed.gif";

  /**
   * These keys match the bundle keys in AttemptStatus, where NEEDS_MORE_GRADING and
   * IN_MORE_PROGRESS reuse the needs-grading and in-progress keys and so get the same icons.
   */
  private static final String NEEDS_GRADING_STATUS = "gradebook.needs_grading";

  private static final String IN_PROGRESS_STATUS = "gradebook.in_progress";

  private static final String COMPLETED_STATUS = "gradebook.completed";

  /**
   * Get the status
   *
   * @param attemptId
   * @param groupAttemptId
   * @return the status, as an image tag where the status has an icon
   */
  public static String getDisplayAttemptStatus(String attemptId, String groupAttemptId)
  {
    // default
    String key = null;

    final String name = "gradebook2";

    // The group id is checked first, so when both ids are given the individual attemptId is
    // ignored.
    if (StringUtil.notEmpty(groupAttemptId))
    {
      // group attempt
      try
      {
        // Any exception while building the Id or loading the record comes out as a
        // RuntimeException that names the id.
        GroupAttempt attempt = GroupAttemptDAO.get().loadById(Id.generateId(GroupAttempt.DATA_TYPE, groupAttemptId));

        key = attempt.getStatus().getBundleKey();
      }
      catch (Exception e)
      {
        throw new RuntimeException(" can't get GroupAttempt for id: " + groupAttemptId);
      }
    }
    else if (StringUtil.notEmpty(attemptId))
    {
      // individual attempt
      try
      {
        Attempt attempt = AttemptDbLoader.Default.getInstance().loadById(Id.generateId(Attempt.DATA_TYPE, attemptId));
        // The platform status goes through AttemptStatus.fromIAttemptStatus, so a SAVED attempt
        // shows as in progress, and an unmapped status throws inside the try.
        key = AttemptStatus.fromIAttemptStatus(attempt.getStatus()).getBundleKey();
      }
      catch (Exception e)
      {
        throw new RuntimeException(" can't get Attempt for id: " + attemptId);
      }
    }
    else
    {
      // With neither id present the attempt is shown as needing grading.
      key = NEEDS_GRADING_STATUS;
    }

    // The localized label is always looked up, because it becomes either the returned text or the
    // icon's title tooltip.
    String status = BundleUtil.getMessage(name, key);
    String imgSrc = null;

    if (NEEDS_GRADING_STATUS.equals(key))
    {
      imgSrc = NEEDS_GRADING_IMG_SRC;
    }
    else if (COMPLETED_STATUS.equals(key))
    {
      imgSrc = COMPLETED_IMG_SRC;
    }
    else if (IN_PROGRESS_STATUS.equals(key))
    {
      imgSrc = IN_PROGRESS_IMG_SRC;
    }

    if (imgSrc == null)
    {
      return status;
    }

    // For example, the key gradebook.completed yields an img tag with src
    // /images/ci/gradebook/grade_completed.gif and the completed label as its title.
    return "<img alt='' title='" + status + "' src='" + imgSrc + "'>";
  }

  /**
   * Public request-based form: it encodes course_id from the request and adds sequenceId only when
   * that parameter is non-empty.
   */
  public static String getGradingUrl(HttpServletRequest request)
  {
    StringBuffer sb = new StringBuffer();

    // encodeParameter passes null through, so if the request has no course_id the concatenation
    // writes the text null after course_id=.
    sb.append( BASE_GRADING_URL + encodeParameter(request.getParameter("course_id")));
    // get the sequence_id
    String sequenceId = request.getParameter(SEQUENCE_ID);

    if (StringUtil.notEmpty(sequenceId))
    {
      sb.append("&" + SEQUENCE_ID + "=" + encodeParameter(sequenceId));
    }

    return sb.toString();
  }

    /**
     * Constructs the URL to grading page for an individual attempt
     *
     * @param courseId
     * @param attemptId the ID of individual Attempt
     * @return the URL
     */
   public static String getAttemptGradingUrl(Id courseId, Id attemptId)
    {

        // The base URL comes from the private getGradingUrl(Id). The attempt id is added next, and
        // the remaining parameters need the attempt and its grade record loaded.
        StringBuilder sb = new StringBuilder();

        sb.append(getGradingUrl(courseId));

        sb.append("&" + ATTEMPT_ID + "=" + attemptId.toExternalString());

        try
        {
            AttemptDetail attempt = AttemptDAO.get().loadById(attemptId);
            // The attempt's grade id leads to the GradeDetail that holds the student's course
            // membership and the gradable item.
            GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());

            sb.append("&" + COURSE_MEMBERSHIP_ID + "=" + gradeDetail.getCourseUserId().toExternalString());
            sb.append("&" + ITEM_ID + "=" + gradeDetail.getGradableItem().getId().toExternalString());
            // The status is added in its string form without encoding.
            sb.append("&" + "status="+ attempt.getStatus());
          }
        catch (Exception e)
        {
            // Any load or lookup failure is rethrown with its cause and a message naming the URL
            // being built.
            throw new RuntimeException("Failed to generate attempt grading url", e);
        }

        return sb.toString();
    }


    /**
     * Constructs the URL to grading page for group attempts
     *
     * @param courseId
     * @param attempt individual Attempt
     * @param groupAttemptId the ID of the Group Attempt
     * @return the URL
     */
    public static String getGroupAttemptGradingUrl(Id courseId, AttemptDetail attempt, Id groupAttemptId)
    {
        // Unlike the individual form, the caller passes an attempt that is already loaded, so only
        // its GradeDetail is looked up, and no status parameter is added.
        StringBuffer sb = new StringBuffer();

        sb.append(getGradingUrl(courseId));

        sb.append("&" + GROUP_ATTEMPT_ID + "=" + groupAttemptId.toExternalString());

        try
        {
            GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());

            sb.append("&" + COURSE_MEMBERSHIP_ID + "=" + gradeDetail.getCourseUserId().toExternalString());
            sb.append("&" + ITEM_ID + "=" + gradeDetail.getGradableItem().getId().toExternalString());
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to generate group attempt grading url", e);
        }

        return sb.toString();
    }

  /**
   * Fixed parameters mark the source as the needs-grading view and set the mode. cancelGradeUrl
   * points back to that course's needs-grading list and is encoded because it contains its own
   * query string. viewInfo carries the localized needs-grading page title.
   */
  private static StringBuffer getGradingUrl(Id courseId)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("gradebook2");
    String cancelGradeUrl = "/webapps/gradebook/do/instructor/viewNeedsGrading?course_id=" + courseId.toExternalString();

    StringBuffer sb = new StringBuffer();

    sb.append(BASE_GRADING_URL + courseId.toExternalString());
    sb.append("&source=cp_gradebook_needs_grading");
    sb.append("&cancelGradeUrl="+URLUTF8Encoder.encode(cancelGradeUrl));
    sb.append("&mode=invokeFromGradeDetails");
    sb.append("&"+VIEW_INFO+"="+URLUTF8Encoder.encode(bundle.getString("needsGrading.page.title")));

     return sb;
  }

  public static String retainAttemptNavAttributes(HttpServletRequest request, String baseUrl)
  {
    // get the sequence_id
    String sequenceId = request.getParameter(SEQUENCE_ID);
    // With no sequenceId, or an empty one, this is not navigation, and baseUrl comes back
    // unchanged.
    if (!StringUtil.notEmpty(sequenceId))
    {
      // non-nav case
      return baseUrl;
    }
    else
    {
      // get existing attributes
      String attempt_id = request.getParameter(AttemptNavHelper.ATTEMPT_ID);
      String group_attempt_id = request.getParameter(AttemptNavHelper.GROUP_ATTEMPT_ID);
      String numAttempts = request.getParameter(AttemptNavHelper.NUM_ATTEMPTS);

      String currentAttemptIndex = request.getParameter(AttemptNavHelper.CURRENT_ATTEMPT_INDEX);
      String currentUserInfo = request.getParameter(AttemptNavHelper.CURRENT_USER_INFO);
      String viewInfo = request.getParameter(AttemptNavHelper.VIEW_INFO);

      String singleAttempt = request.getParameter(AttemptNavHelper.SINGLE_ATTEMPT);

      // add nav attributes to url
      StringBuilder url = new StringBuilder(baseUrl);

      // The attempt, group attempt and singleAttempt ids are added only when present. The
      // remaining parameters are always appended, even when the request lacks them.
      if (StringUtil.notEmpty(attempt_id))
      {
        url.append("&" + AttemptNavHelper.ATTEMPT_ID + "=" + encodeParameter(attempt_id));
      }
      if (StringUtil.notEmpty(group_attempt_id))
      {
         url.append("&" + AttemptNavHelper.GROUP_ATTEMPT_ID + "=" + encodeParameter(group_attempt_id));
      }
      if (StringUtil.notEmpty(singleAttempt))
      {
         url.append("&" + AttemptNavHelper.SINGLE_ATTEMPT + "=" + encodeParameter(singleAttempt));
      }

      url.append("&" + AttemptNavHelper.NUM_ATTEMPTS + "=" + encodeParameter(numAttempts));

      url.append("&" + AttemptNavHelper.CURRENT_ATTEMPT_INDEX + "=" + encodeParameter(currentAttemptIndex));
      // These two values are encoded directly rather than through encodeParameter, so they skip
      // its null check.
      url.append("&" + AttemptNavHelper.CURRENT_USER_INFO + "=" + URLUTF8Encoder.encode(currentUserInfo));
      url.append("&" + AttemptNavHelper.VIEW_INFO + "=" + URLUTF8Encoder.encode(viewInfo));
      // The sequence id goes last. It is the value that decided this is a navigation request.
      url.append("&" + AttemptNavHelper.SEQUENCE_ID + "=" + encodeParameter(sequenceId));

      return url.toString();
    }
  }

  /**
   * A null value stays null instead of being passed to the encoder.
   */
  private static String encodeParameter(String value)
  {
    return value == null ? null : URLUTF8Encoder.encode(value);
  }
}
