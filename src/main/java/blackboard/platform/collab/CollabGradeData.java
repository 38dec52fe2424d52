/*
 * Holds one course user's grade view for a collaboration object, built from the user's attempt, an
 * optional group attempt and an optional grade detail. The getters choose between these sources: a
 * grade detail that carries a manual grade wins for points, feedback and notes, and otherwise the
 * attempt is used. An absent source yields null. Numbers and dates are formatted with the current
 * locale from LocaleManagerFactory.
 */
package blackboard.platform.collab;

import blackboard.base.FormattedText;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.text.DateFormat;

public class CollabGradeData
{
  private final CollabObject _collabObject;
  private final Id _courseUserId;
  private final String _courseUserName;
  private final Id _groupAttemptId;
  private final AttemptDetail _attempt;
  private final AttemptDetail _groupAttempt;
  private final GradeDetail _gradeDetail;
  private final double _possiblePoints;

  public CollabGradeData(CollabObject collabObject, Id courseUserId, String courseUserName, Id groupAttemptId,
      AttemptDetail attempt, AttemptDetail groupAttempt, GradeDetail gradeDetail, double possiblePoints)
  {
    _collabObject = collabObject;
    _courseUserId = courseUserId;
    _courseUserName = courseUserName;
    _groupAttemptId = groupAttemptId;
    _attempt = attempt;
    _groupAttempt = groupAttempt;
    _gradeDetail = gradeDetail;
    _possiblePoints = possiblePoints;
  }

  /**
   * Copies every field by reference, so both objects share the same attempt, group attempt and
   * grade detail objects.
   */
  public CollabGradeData(CollabGradeData src)
  {
    _collabObject = src._collabObject;
    _courseUserId = src._courseUserId;
    _courseUserName = src._courseUserName;
    _groupAttemptId = src._groupAttemptId;
    _attempt = src._attempt;
    _groupAttempt = src._groupAttempt;
    _gradeDetail = src._gradeDetail;
    _possiblePoints = src._possiblePoints;
  }

  public CollabObject getCollabObject()
  {
    return _collabObject;
  }

  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public String getCourseUserName()
  {
    return _courseUserName;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public Id getGradeDetailId()
  {
    Id id = null;
    if (_gradeDetail != null)
    {
      id = _gradeDetail.getId();
    }
    return id;
  }

  public Id getAttemptId()
  {
    Id id = null;
    if (_attempt != null)
      id = _attempt.getId();
    return id;
  }

  public String getGradePoints()
  {
    // isGradeOverridden is checked first, so _gradeDetail is dereferenced only when it is non-null
    // and holds a manual grade.
    String gp = (isGradeOverridden() ? _gradeDetail.getManualGrade() : getAttemptGrade());
    try
    {
      // When neither source has a grade, null is returned without formatting.
      if (gp == null)
        return null;
      else
        return LocaleManagerFactory.getInstance().getLocale().formatNumber(Double.parseDouble(gp));
    }
    catch (Exception e)
    {
      // Any failure returns the raw grade text unformatted, for example a letter grade "A" that
      // does not parse as a double.
      return gp;
    }
  }

  private String getAttemptGrade()
  {
    return (_attempt == null ? null : _attempt.getGrade());
  }

  private FormattedText getAttemptFeedbackComment()
  {
    return (_attempt == null || _attempt.getFeedBackToUser() == null ? null : FormattedText.toFormattedText(_attempt.getFeedBackToUser()));
  }

  public FormattedText getFeedbackComment()
  {
    // Only a manual grade switches the source. A grade detail without one still falls back to the
    // attempt's feedback, which is null when the attempt or its feedback is absent.
    if (isGradeOverridden())
    {
      return _gradeDetail.getStudentComments();
    }

    return getAttemptFeedbackComment();
  }

  private FormattedText getAttemptGradingNotes()
  {
    return null != _attempt && null != _attempt.getInstructorNotes() ? FormattedText.toFormattedText(_attempt.getInstructorNotes()) : null;
  }

  public FormattedText getGradingNotes()
  {
    if (isGradeOverridden())
    {
      return _gradeDetail.getInstructorComments();
    }

    return getAttemptGradingNotes();
  }

  public String getGradingDate()
  {
    if (null == _attempt)
    {
      return null;
    }

    // Uses the SHORT style for both date and time, in the current locale's Locale object.
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleManagerFactory.getInstance().getLocale().getLocaleObject());
    return df.format(_attempt.getAttemptDate().getTime());
  }

  // Returns true when the object belongs to a group, a group grade has been given, and either the
  // attempt is marked as overridden or a manual grade was given.
  public boolean isGroupGradeOverride()
  {
    // The getGroupId call needs a non-null collab object. The checks short-circuit left to right,
    // so _groupAttempt and _attempt are tested for null before they are used.
    return (null != getCollabObject().getGroupId()) &&
           (null != _groupAttempt) &&
           (StringUtil.notEmpty(_groupAttempt.getGrade())) &&
           ((null != _attempt && _attempt.isOverride()) || isGradeOverridden());
  }

  // Return true if an overridden grade was given.
  public boolean isGradeOverridden()
  {
    return _gradeDetail != null && _gradeDetail.getManualGrade() != null;
  }

  // Return overridden grade if an overridden grade was given.
  public String getManualGradeOverride()
  {
    // Unlike getGradePoints, this returns the manual grade raw, with no locale formatting, and
    // null when there is no grade detail.
    if (null != _gradeDetail)
      return _gradeDetail.getManualGrade();
    return null;
  }

  public String getGroupGrade()
  {
    // Returns the group attempt's grade only under the same conditions as isGroupGradeOverride,
    // and null otherwise.
    if (isGroupGradeOverride())
    {
      return _groupAttempt.getGrade();
    }

    return null;
  }

  public double getPossiblePoints()
  {
    return _possiblePoints;
  }

  public String getPossiblePointsLocaleString()
  {
    return LocaleManagerFactory.getInstance().getLocale().formatNumber(_possiblePoints);
  }

  public int getNumGradeHistory()
  {
    // Zero when no grade detail exists.
    if (null != _gradeDetail)
      return _gradeDetail.getNumHistory();
    else
      return 0;
  }
}
