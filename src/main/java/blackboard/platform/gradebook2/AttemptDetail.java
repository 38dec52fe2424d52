package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

/**
 * Attempt class.
 */
@Table("attempt")
public class AttemptDetail
    extends AbstractIdentifiable
{

  /**
   * Data type handle for this entity, used wherever the persistence layer looks up attempts by
   * type.
   */
  public static final DataType DATA_TYPE = new DataType(AttemptDetail.class);
  /**
   * Upper bound for the short note and feedback views; longer text is cut to this many characters
   * plus " ...".
   */
  public static final int MAX_COMMENT_LENGTH = 80;

  /**
   * ID of the grade detail.
   */
  @Column("gradebook_grade_pk1")
  @UpdateUse(Use.None)
  @RefersTo(GradeDetail.class)
  private Id _gradeId;

  /**
   * Grade
   */
  @Column(value = "grade", multiByte = true)
  private String _grade;

  /**
   * Score detail. Currently just a number.
   */
  @Column("score")
  private double _score;

  /**
   * Internal notes.
   */
  @Column(value = "instructor_notes", multiByte = true, lob = true)
  private String _instructorNotes;

  /**
   * Feedback to user.
   */
  @Column(value = "instructor_comments", multiByte = true, lob = true)
  private String _feedbackToUser;

  /**
   * Is the FeedBackToUser field public?
   */
  @Column("comment_public_ind")
  private boolean _publicFeedbackToUser = true;

  /**
   * The creation date.
   */
  @Column("date_added")
  @UpdateUse(Use.None)
  private Calendar _creationDate = Calendar.getInstance();

  /**
   * Date of attempt.
   */
  @Column("attempt_date")
  @UpdateUse(Use.None)
  private Calendar _attemptDate = Calendar.getInstance();

  /**
   * status of attempt
   */
  @Column("status")
  private AttemptStatus _status;

  /**
   * Exempt
   */
  @Column("exempt_ind")
  private boolean _exempt;

  /**
   * group attempt
   */
  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  /**
   * Represents the feedback from the student.
   */
  @Column(value = "student_comments", multiByte = true, lob = true)
  private String _studentComments;

  /**
   * Whether the grade was overridden or not.
   */
  @Column("override_ind")
  private boolean _override;

  /**
   * The submission maps to two columns: the body and its text format type.
   */
  @Column(value = {"student_submission", "text_format_type"}, multiByte=true, lob=true)
  private FormattedText _studentSubmission;

  /**
   * Short version of the instructor notes
   */
  private String _shortInstructorNotes;

  /**
   * Short version of the feedback to user.
   */
  private String _shortFeedbackToUser;

  /**
   * Gets the student submission to the assignment
   * @return the submission
   */
  public FormattedText getStudentSubmission()
  {
    return _studentSubmission;
  }

  /**
   * Sets the student submission to the assignment
   * @param studentSubmission - the student submission to assignment
   */
  public void setStudentSubmission(FormattedText studentSubmission)
  {
    _studentSubmission = studentSubmission;
  }

  /**
   * Get the date.
   *
   * @return the date
   */
  public Calendar getCreationDate()
  {
    return _creationDate;
  }

  /**
   * Formatted creation date
   *
   * @return the formatted creation date
   */
  public String getFormattedCreateDate()
  {
    // A null creation date formats as an empty string instead of failing.
    if (null == _creationDate)
    {
      return "";
    }
    // Formatted with the current locale in medium date and medium time styles.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_creationDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }

  /**
   * Formatted attempt date
   *
   * @return the formatted attempt date
   */
  public String getFormattedAttemptDate()
  {
    if (null == _attemptDate)
    {
      return "";
    }
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_attemptDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }

  /**
   * Set the date.
   *
   * @param date - the date.
   */
  public void setCreationDate(Calendar date)
  {
    _creationDate = date;
  }

  /**
   * Get the feedback to user.
   *
   * @return the feedback to user.
   */
  public String getFeedBackToUser()
  {
    return _feedbackToUser;
  }

  /**
   * Set the feedback to user.
   *
   * @param backToUser - the feedback to user.
   */
  public void setFeedBackToUser(String backToUser)
  {
    _feedbackToUser = backToUser;
  }

  /**
   * Get the instructor notes.
   *
   * @return the instructor notes.
   */
  public String getInstructorNotes()
  {
    return _instructorNotes;
  }

  /**
   * Set the instructor notes.
   *
   * @param notes - the instructor notes.
   */
  public void setInstructorNotes(String notes)
  {
    _instructorNotes = notes;
  }

  /**
   * Get score.
   *
   * @return the score.
   */
  public double getScore()
  {
    return _score;
  }

  /**
   * Set score.
   *
   * @param score - the score.
   */
  public void setScore(double score)
  {
    // a NaN score is stored as zero
    _score = Double.isNaN(score) ? 0.0 : score;
  }

  /**
   * Gets the grade value that was originally entered. Used for supporting text settings such as (P, NP, CR, NCR, !).
   *
   * @return grade
   */
  public String getGrade()
  {
    return _grade;
  }

  /**
   * Sets the grade value that was originally entered. Used for supporting text settings such as (P, NP, CR, NCR, !).
   *
   * @param input - grade
   */
  public void setGrade(String input)
  {
    _grade = input;
  }

  /**
   * Get the gradeId.
   *
   * @return the gradeDetailId.
   */
  public Id getGradeId()
  {
    return _gradeId;
  }

  /**
   * Set the gradeId.
   *
   * @param id - the gradeDetailId.
   */
  public void setGradeId(Id id)
  {
    _gradeId = id;
  }

  /**
   * Get the status.
   *
   * @return the status.
   */
  public AttemptStatus getStatus()
  {
    return _status;
  }

  /**
   * Returns a resource bundle key, falling back to "unknown.status" when no status is set.
   */
  public String getStatusKey()
  {
    if (null == _status)
    {
      return "unknown.status";
    }
    else
    {
      return _status.getBundleKey();
    }
  }

  /**
   * Set the status.
   *
   * @param status - the status
   */
  public void setStatus(AttemptStatus status)
  {
    _status = status;
  }

  /**
   * @return the short version of the feedback to user.
   */
  public String getShortFeedbackToUser()
  {
    // Computed once and cached; text of 80 characters or less leaves the short form null, so
    // callers must fall back to the full feedback. For 100 characters, the result is the first 80
    // followed by " ...".
    if ( (null == _shortFeedbackToUser) && (null != _feedbackToUser) && (_feedbackToUser.length() > MAX_COMMENT_LENGTH))
    {
      // The cache is not cleared when the full feedback changes later, so an earlier short form
      // can remain.
      _shortFeedbackToUser = _feedbackToUser.substring(0, MAX_COMMENT_LENGTH) + " ...";
    }
    return _shortFeedbackToUser;
  }

  /**
   * sets the short version of feedback to user.
   *
   * @param shortFeedbackToUser
   */
  public void setShortFeedbackToUser(String shortFeedbackToUser)
  {
    _shortFeedbackToUser = shortFeedbackToUser;
  }

  /**
   * @return the short version of instructor notes
   */
  public String getShortInstructorNotes()
  {
    // Same rule as the short feedback: only text longer than 80 characters is cut, and the result
    // is cached.
    if ( (null == _shortInstructorNotes) && (null != _instructorNotes) && (_instructorNotes.length() > MAX_COMMENT_LENGTH))

      _shortInstructorNotes = _instructorNotes.substring(0, MAX_COMMENT_LENGTH) + " ...";

    return _shortInstructorNotes;
  }

  /**
   * sets the short version of the instructor notes
   *
   * @param shortInstructorNotes
   */
  public void setShortInstructorNotes(String shortInstructorNotes)
  {
    _shortInstructorNotes = shortInstructorNotes;
  }

  /**
   * @return the attempt date
   */
  public Calendar getAttemptDate()
  {
    return _attemptDate;
  }

  /**
   * Sets the attempt date
   *
   * @param date
   */
  public void setAttemptDate(Calendar date)
  {
    _attemptDate = date;
  }

  /**
   * Whether or not the feedback to user is to be shown/hidden from the student
   *
   * @return true/false
   */
  public boolean isPublicFeedbackToUser()
  {
    return _publicFeedbackToUser;
  }

  /**
   * Sets whether or not the feedback to user is to be shown/hidden from the student
   *
   * @param publicFeedbackToUser true/false
   */
  public void setPublicFeedbackToUser(boolean publicFeedbackToUser)
  {
    _publicFeedbackToUser = publicFeedbackToUser;
  }

  /**
   * @return whether the feedback is hidden to the user or not
   */
  public boolean isFeedbackToUserHidden()
  {
    // Counts as hidden only when feedback is private and has non-blank text; empty private
    // feedback is not hidden.
    return (!_publicFeedbackToUser && _feedbackToUser != null && _feedbackToUser.trim().length() > 0);
  }

  /**
   * @return exempt
   */
  public boolean isExempt()
  {
    return _exempt;
  }

  /**
   * @param exempt - the exempt to be set
   */
  public void setExempt(boolean exempt)
  {
    _exempt = exempt;
  }

  /**
   * @return formatted grade
   */
  public String getDisplayGrade()
  {
    // Without a status there is no attempt to show, so a dash is displayed.
    if(_status == null)
    {
      return "-";
    }
    
    // The score is turned into text with Java's double formatting, so 85 becomes "85.0".
    String sScore = _score+"";
    if(_grade != null && (_grade==null || sScore.equals(_grade) || !sScore.equals("0.0")))
      return sScore;
    else if(_grade != null && (_grade==null || !_grade.equals("!")))
      return _grade;
    else
      return "";
  }

  /**
   * @return the group attempt id
   */
  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  /**
   * @param groupAttemptId - the group attempt id.
   */
  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  /**
   * @return GroupAttempt
   */
  public GroupAttempt getGroupAttempt()
  {
    // With no group attempt id, nothing is loaded and null is returned.
    if(_groupAttemptId == null)
    {
      return null;
    }
    // Loads from the database on every call; the result is not cached.
    return GroupAttemptDAO.get().loadById(_groupAttemptId);
  }

  /**
   * Given the GradeDetailId, returns the GradableItem which this attempt has been associated to.
   *
   * @return the GradableItem
   */
  public GradableItem getGradebookItem()
  {
    if(_gradeId == null)
    {
      return null;
    }
    try
    {
      GradeDetail gradeDetail = GradeDetailDAO.get().loadById(_gradeId);
      // The grade detail is loaded on every call to reach its gradable item.
      return gradeDetail.getGradableItem();
    }
    catch (Exception e)
    {
      // Any load failure, checked or not, comes out as an unchecked RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Feedback from the student.
   *
   * @return student comments.
   */
  public String getStudentComments()
  {
    return _studentComments;
  }

  /**
   * Sets the feedback from the student.
   *
   * @param comments comments.
   */
  public void setStudentComments(String comments)
  {
    _studentComments = comments;
  }

  /**
   * @return whether it is a group attempt or not
   */
  public boolean isGroupAttempt()
  {
    // An attempt is a group attempt just when it has a group attempt id.
    return _groupAttemptId != null;
  }

  /**
   * @return checks if the grade detail has been overridden
   */
  public boolean isOverride()
  {
    return _override;
  }

  /**
   * sets the override attribute
   *
   * @param override
   */
  public void setOverride(boolean override)
  {
    _override = override;
  }
}
