/*
 * Holds one group's attempt on a group assignment as a row of group_attempt, with the annotated
 * fields mapped to its columns and the unannotated ones kept only in memory as caches. Getters
 * turn stored values into display strings in the current locale: dates, status names, grades and
 * the submitting user's short name. The group assignment and the two truncated comment strings are
 * worked out on first use and then reused. The file collections and the submitter's user record
 * are loaded again on every call. The nested Submitter type carries one member's name parts and
 * ids so they can be formatted as a name.
 */
package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupSubmissionManagerFactory;
import blackboard.platform.coursecontent.impl.GroupAssignmentDAO;
import blackboard.platform.gradebook2.groupattempt.GroupAttemptActivity;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Collection;

@Table("group_attempt")
public class GroupAttempt extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupAttempt.class);
  /**
   * Threshold for the short comment getters: text longer than 80 characters is truncated to that
   * length, and text of 80 characters or less yields no short form at all.
   */
  public static final int MAX_COMMENT_LENGTH = 80;

  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  @UpdateUse(Use.None)
  private Id _gradableItemId;

  @Column("course_content_group_pk1")
  @RefersTo(GroupAssignment.class)
  private Id _groupAssignmentId;

  @Column("users_pk1")
  @RefersTo(User.class)
  private Id _userId;

  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id _groupId;

  @Column(value = "group_name", multiByte = true)
  private String _groupName;

  @Column(value = "grade", multiByte = true)
  private String _grade;

  @Column(value = "score")
  private double _score;

  /**
   * Each FormattedText column pair stores the text and its format type side by side, and the text
   * goes into a large object column.
   */
  @Column(value = { "instructor_notes", "notes_format_type" }, multiByte = true, lob = true)
  private FormattedText _instructorNotes;

  @Column(value = { "instructor_comments", "feedback_format_type" }, multiByte = true, lob = true)
  private FormattedText _feedbackToUser;

  @Column(value = "student_comments", multiByte = true, lob = true)
  private String _studentComments;

  /**
   * Feedback starts out public, and isFeedbackToUserHidden reads this flag together with the
   * feedback text.
   */
  @Column("comment_public_ind")
  private boolean _publicFeedbackToUser = true;

  /**
   * The three dates default to the moment the object is built, so a new attempt formats as a real
   * date unless a setter later passes null.
   */
  @Column("date_added")
  @UpdateUse(Use.None)
  private Calendar _creationDate = Calendar.getInstance();

  @Column("date_modified")
  private Calendar _modifiedDate = Calendar.getInstance();

  @Column("attempt_date")
  private Calendar _attemptDate = Calendar.getInstance();

  /**
   * New attempts start as NOT_ATTEMPTED, which isSubmitted counts as not submitted and
   * getDisplayGrade shows as a formatted score.
   */
  @Column("status")
  private AttemptStatus _status = AttemptStatus.NOT_ATTEMPTED;

  @Column(value = { "student_submission", "text_format_type" }, multiByte = true, lob = true)
  private FormattedText _studentSubmission;

  /**
   * The activity of the member who has control of the attempt; only GroupAttemptActivityDAO
   * changes it.
   */
  @Column("group_attempt_activity_pk1")
  @RefersTo(GroupAttemptActivity.class)
  @UpdateUse(Use.None)
  private Id _groupAttemptActivityId;

  /**
   * Not mapped to a column; this package-visible cache is filled by getGroupAssignment from
   * _groupAssignmentId.
   */
  GroupAssignment _groupAssignment;

  /** Truncated length instructor notes field */
  private String _shortInstructorNotes;

  /** Truncated length feedback to user field */
  private String _shortFeedbackToUser;

  /**
   * @return the gradableItem
   */
  public Id getGradableItemId()
  {
    return _gradableItemId;
  }

  /**
   * @param gradableItem the gradableItem to set
   */
  public void setGradableItemId(Id gradableItem)
  {
    _gradableItemId = gradableItem;
  }

  /**
   * @return the studentSubmission
   */
  public FormattedText getStudentSubmission()
  {
    return _studentSubmission;
  }

  /**
   * @param studentSubmission the studentSubmission to set
   */
  public void setStudentSubmission(FormattedText studentSubmission)
  {
    _studentSubmission = studentSubmission;
  }

  public Calendar getCreationDate()
  {
    return _creationDate;
  }

  public String getFormattedCreateDate()
  {
    return getFormattedDate(_creationDate);
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  public String getFormattedModifiedDate()
  {
    return getFormattedDate(_modifiedDate);
  }

  public String getFormattedAttemptDate()
  {
    return getFormattedDate(_attemptDate);
  }

  private String getFormattedDate(Calendar _calendarDate)
  {
    // A null date gives an empty string so pages can print the result directly; otherwise the date
    // is formatted in the current locale with medium date and medium time style.
    if (null == _calendarDate)
    {
      return "";
    }

    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_calendarDate.getTime(),
                                 BbLocale.Date.MEDIUM,
                                 BbLocale.Time.MEDIUM);
  }

  public void setCreationDate(Calendar date)
  {
    _creationDate = date;
  }

  public void setModifiedDate(Calendar date)
  {
    _modifiedDate = date;
  }

  public FormattedText getFeedbackToUser()
  {
    return _feedbackToUser;
  }

  public void setFeedbackToUser(FormattedText backToUser)
  {
    _feedbackToUser = backToUser;
  }

  public FormattedText getInstructorNotes()
  {
    return _instructorNotes;
  }

  public void setInstructorNotes(FormattedText notes)
  {
    _instructorNotes = notes;
  }

  public String getStudentComments()
  {
    return _studentComments;
  }

  public void setStudentComments(String comments)
  {
    _studentComments = comments;
  }

  public double getScore()
  {
    return _score;
  }

  public void setScore(double score)
  {
    // NaN is stored as 0, so neither the score column nor getDisplayGrade ever sees NaN; for
    // example setScore(0.0 / 0.0) leaves a score of 0.
    _score = Double.isNaN(score) ? 0 : score;
  }

  /**
   * @return the _grade
   */
  public String getGrade()
  {
    return _grade;
  }

  public void setGrade(String input)
  {
    _grade = input;
  }

  public AttemptStatus getStatus()
  {
    return _status;
  }

  public String getStatusKey()
  {
    // A null status maps to the fixed key unknown.status, so getStatusDisplayName always has a key
    // to look up in the gradebook2 bundle.
    if (null == _status) {
      return "unknown.status";
    }

    return _status.getBundleKey();
  }

  public String getStatusDisplayName()
  {
    return BundleUtil.getMessage("gradebook2", getStatusKey());
  }

  public void setStatus(AttemptStatus status)
  {
    _status = status;
  }

  /**
   * @return the shortFeedbackToUser
   */
  public String getShortFeedbackToUser()
  {
    // Computed only when nothing is cached yet and the full formatted text is longer than
    // MAX_COMMENT_LENGTH: a 50-character feedback returns null, while a 120-character one is
    // truncated to 80 and cached. The cached value stays until setShortFeedbackToUser replaces it,
    // so setFeedbackToUser on its own leaves it as it was.
    if (null == _shortFeedbackToUser && null != _feedbackToUser && _feedbackToUser.getFormattedText().length() > MAX_COMMENT_LENGTH)
    {
      _shortFeedbackToUser = StringUtil.truncate(_feedbackToUser.getFormattedText(), MAX_COMMENT_LENGTH, true);
    }
    return _shortFeedbackToUser;
  }

  /**
   * @param shortFeedbackToUser
   *          the shortFeedbackToUser to set
   */
  public void setShortFeedbackToUser(String shortFeedbackToUser)
  {
    _shortFeedbackToUser = shortFeedbackToUser;
  }

  /**
   * @return the shortInstructorNotes
   */
  public String getShortInstructorNotes()
  {
    // Same rule as the short feedback getter, applied to the instructor notes: null for notes of
    // 80 characters or less, a cached 80-character truncation otherwise.
    if (null == _shortInstructorNotes && null != _instructorNotes && _instructorNotes.getFormattedText().length() > MAX_COMMENT_LENGTH)
    {
      _shortInstructorNotes = StringUtil.truncate(_instructorNotes.getFormattedText(), MAX_COMMENT_LENGTH, true);
    }
    return _shortInstructorNotes;
  }

  /**
   * @param shortInstructorNotes
   *          the shortInstructorNotes to set
   */
  public void setShortInstructorNotes(String shortInstructorNotes)
  {
    _shortInstructorNotes = shortInstructorNotes;
  }

  public Calendar getAttemptedDate()
  {
    return _attemptDate;
  }

  public void setAttemptedDate(Calendar date)
  {
    _attemptDate = date;
  }

  public boolean isLateSubmission()
  {
    // first determine is assignable item has a due date
    GradableItem item = this.getGroupAssignment().getContent().getGradebookItem();
    // Late only when the gradebook item has a due date, an attempt date exists and the due date is
    // strictly before it, so an attempt at exactly the due time is on time. The item is reached
    // through getGroupAssignment, which may load from the database on first use.
    if (item.isDueDateSet() && _attemptDate != null)
    {
      return (item.getDueDate().before(_attemptDate));
    }
    return false;
  }

  public boolean isPublicFeedbackToUser()
  {
    return _publicFeedbackToUser;
  }

  public void setPublicFeedbackToUser(boolean publicFeedbackToUser)
  {
    _publicFeedbackToUser = publicFeedbackToUser;
  }

  public boolean isFeedbackToUserHidden()
  {
    // Hidden means the feedback is private and its text is non-blank after trimming; private
    // feedback that is null or only whitespace does not count as hidden.
    return !_publicFeedbackToUser && _feedbackToUser != null && _feedbackToUser.getText().trim().length() > 0;
  }

  /**
   * @return String representation of the the column value
   */
  public String getDisplayGrade()
  {

    // An attempt with no status, or one waiting to be graded, shows a dash instead of a score.
    if (_status == null || _status.equals(AttemptStatus.NEEDS_GRADING))
    {
      return "-";
    }
    else
    {
      // Concatenating the double gives text such as 0.0 or 85.0, which is then compared with the
      // stored grade text.
      String sScore = _score + "";
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      // A score of 0.0 with a differing grade text shows the grade text; "!" marks an empty input.
      if (_grade != null && !sScore.equals(_grade) && sScore.equals("0.0"))
      {
        if (_grade.equals("!"))
        {
          return "";
        }
        return _grade;
      }
      else
      {
        // Reached for any nonzero score, for a null grade, or when the grade equals the score
        // text; for example score 0.0 with grade 0.0, or score 85.0 with grade A, both format the
        // number in the current locale.
        return locale.formatNumber(_score);
      }
    }

  }

  public Id getGroupAssignmentId()
  {
    return _groupAssignmentId;
  }

  public void setGroupAssignmentId(Id groupAssignmentId)
  {
    _groupAssignmentId = groupAssignmentId;
  }

  public Id getGroupAttemptActivityId()
  {
    return _groupAttemptActivityId;
  }

  public String getSubmittedBy()
  {
    // With no user recorded the result is an empty string; otherwise the user is loaded on each
    // call, and any load failure is rethrown as an unchecked exception.
    if (_userId == null)
      return "";
    try
    {
      User user = UserDbLoader.Default.getInstance().loadById(_userId);
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return locale.formatName(user, BbLocale.Name.SHORT);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public GroupAssignment getGroupAssignment()
  {
    // Loads once by _groupAssignmentId and keeps the result; a later setGroupAssignmentId does not
    // clear this cache.
    if (_groupAssignment != null)
    {
      return _groupAssignment;
    }
    else
    {
      _groupAssignment = GroupAssignmentDAO.get().loadById(_groupAssignmentId);
      return _groupAssignment;
    }
  }

  public Collection<GroupAttemptFile> getStudentFiles()
  {
    // Each of the three file getters queries this attempt's files by type on every call, outside
    // any transaction, keyed by this attempt's id.
    return GroupSubmissionManagerFactory.getInstanceNoTransaction()
        .loadGroupAttemptFilesByFileType(getId(), AttemptFileType.STUDENT);
  }

  public Collection<GroupAttemptFile> getInstructorNotesFiles()
  {
    return GroupSubmissionManagerFactory.getInstanceNoTransaction()
        .loadGroupAttemptFilesByFileType(getId(), AttemptFileType.INSTRUCTOR_NOTES);
  }

  public Collection<GroupAttemptFile> getFeedbackFiles()
  {
    return GroupSubmissionManagerFactory.getInstanceNoTransaction()
        .loadGroupAttemptFilesByFileType(getId(), AttemptFileType.INSTRUCTOR_COMMENTS);
  }

  /**
   * Is this attempt submitted?
   */
  public boolean isSubmitted()
  {
    // Submitted covers the states NEEDS_GRADING, NEEDS_MORE_GRADING and COMPLETED; any other
    // status, including null, counts as not submitted.
    return (getStatus() == AttemptStatus.NEEDS_GRADING 
      || getStatus() == AttemptStatus.NEEDS_MORE_GRADING
      || getStatus() == AttemptStatus.COMPLETED);
  }

  /**
   * Simple object that represents a submitter's name parts and user ids
   * 
   */
  public static class Submitter 
  {

    private Id __userId;
    private Id _courseUserId;
    private String _title;
    private String _firstName;
    private String _middleName;
    private String _lastName;
    private String _userName;
    private String _other;
    private String _suffix;
    private boolean _overridden;

    /**
     * Constructor
     * 
     * @param userId
     * @param courseUserId
     * @param firstName
     * @param lastName
     * @param userName
     * @param overriden
     * @param title
     * @param middleName
     * @param other
     * @param suffix
     */
    public Submitter(Id userId, Id courseUserId, String firstName, String lastName, String userName, boolean overriden,
                     String title, String middleName, String other, String suffix)
    {
      // Null name parts become empty strings so locale name formatting never receives a null part;
      // the ids and the user name are stored exactly as given.
      __userId = userId;
      _courseUserId = courseUserId;
      _title = null == title ? "" : title;
      _firstName = null == firstName ? "" : firstName;
      _middleName = null == middleName ? "" : middleName;
      _lastName = null == lastName ? "" : lastName;
      _other = null == other ? "" : other;
      _suffix = null == suffix ? "" : suffix;
      _userName = userName;
      _overridden = overriden;
    }

    /**
     * A submitter known without course user id and name parts other than first and last name.
     */
    public Submitter(Id userId, String firstName, String lastName, String userName, boolean overriden)
    {
      // Delegates with null for the course user id and for the title, middle, other and suffix
      // parts; the full constructor turns those name parts into empty strings, while the course
      // user id stays null.
      this(userId, null, firstName, lastName, userName, overriden, null, null, null, null);
    }

    public String getFirstName()
    {
      return _firstName;
    }

    public String getLastName()
    {
      return _lastName;
    }

    public boolean isOverridden()
    {
      return _overridden;
    }

    public String getUserName()
    {
      return _userName;
    }

    public String getShortLocaleName()
    {
      // The short form uses the current locale, whereas getLongLocaleName takes its locale from
      // the caller.
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return locale.formatName(_firstName, _middleName, _lastName, _title, _other, _suffix, BbLocale.Name.SHORT);
    }

    public String getLongLocaleName(BbLocale locale)
    {
      return locale.formatName(_firstName, _middleName, _lastName, _title, _other, _suffix, BbLocale.Name.LONG);
    }

    public Id getUserId()
    {
      return __userId;
    }

    public void setUserId(Id userId)
    {
      __userId = userId;
    }

    public Id getCourseUserId()
    {
      return _courseUserId;
    }

    public String getTitle()
    {
      return _title;
    }

    public String getMiddleName()
    {
      return _middleName;
    }

    public String getOther()
    {
      return _other;
    }

    public String getSuffix()
    {
      return _suffix;
    }

  }

  public Id getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
  }

  public String getGroupName()
  {
    return _groupName;
  }

  public void setGroupName(String groupName)
  {
    _groupName = groupName;
  }
}
