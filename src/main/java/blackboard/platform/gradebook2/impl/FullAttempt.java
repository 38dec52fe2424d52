/*
 * Maps one row of the attempt table to fields through column annotations. Columns marked UpdateUse
 * None are written when the row is inserted and left out of later updates. Columns paired with a
 * format column are combined into one FormattedText. Getters and setters read and write the fields
 * directly, with no checks.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.Calendar;

/**
 * Internal class to hold Attempt details before returning as AttemptDetail.
 */
@Table("attempt")
public class FullAttempt extends AbstractIdentifiable
{
  /**
   * Ids of this type carry the AttemptDetail data type rather than one of their own.
   */
  @SuppressWarnings("unused")
  public static final DataType DATA_TYPE = new DataType(AttemptDetail.class);

  /**
   * FK of gradebook_grade.pk1
   */
  @Column("gradebook_grade_pk1")
  // never updated
  @UpdateUse(Use.None)
  @RefersTo(GradeDetail.class)
  private Id _gradeId;
  
  /**
   * FK of qti_result_data.pk1
   */
  @Column("qti_result_data_pk1")
  @RefersTo(value=Object.class, name="blackboard.data.qti.results.ResultObject")
  private Id _assessmentAttemptId ;

  /**
   * The grade in defined (custom) format (e.g. "Fail" or "11.5/5")
   */
  @Column(value="grade", multiByte=true)
  private String _grade;
  
  /**
   * The grade score relative to PointsPossible. (e.g. if grade is 11.5/25.0
   * then Score is 11.5)
   */
  @Column("score")
  private float _score;
  
  /**
   * Instructor notes to describe why grade was given when it was entered.
   */
  @Column(value={"instructor_notes", "notes_format_type"}, multiByte=true, lob=true)
  private FormattedText _instructorNotes;

  /**
   * Feedback to user to display to the student when the grade is returned to them.
   */
  @Column(value={"instructor_comments", "feedback_format_type"}, multiByte=true, lob=true)
  private FormattedText _feedbackToUser;

  /**
   * Plain String with no format column, unlike the FormattedText fields, though it is still stored
   * as multibyte and lob.
   */
  @Column(value="student_comments", multiByte=true, lob=true)
  private String _assignmentStudentComments;
  
  /**
   *  the date of the attempt; defaults to the time this object was created.
   */
  @Column("attempt_date")
  // never updated
  @UpdateUse(Use.None)
  private Calendar _attemptDate = Calendar.getInstance();

  /**
   * Defaults to the time this object was built and, like the attempt date, is left out of updates.
   */
  @Column("date_added")
  // never updated
  @UpdateUse(Use.None)
  private Calendar _dateAdded = Calendar.getInstance();

  /**
   * Has no default and stays null until it is set or loaded.
   */
  @Column("status")
  private AttemptStatus _status;

  /**
   * Whether the feedback comment is public or not.
   */
  @Column("comment_public_ind")
  private boolean _commentPublic = true;

  /**
   * Defaults to false until set or loaded.
   */
  @Column("latest_ind")
  private boolean _latest;

  /**
   * Plain string column with no RefersTo, so it is stored exactly as given.
   */
  @Column("linkrefid")
  private String _linkRefId;
 
  /**
   * Defaults to false until set or loaded.
   */
  @Column("exempt_ind")
  private boolean _exempt;


  /* 
   * The group attempt this attempt belongs to, if any
   */
  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;  

  /**
   * The student's submission.
   */
  @Column(value={"student_submission", "text_format_type"}, multiByte=true, lob=true)
  private FormattedText _studentSubmission;

  /**
   * Returns the stored object itself, not a copy.
   */
  public FormattedText getStudentSubmission() {
    return _studentSubmission;
  }
  
  public void setStudentSubmission(FormattedText studentSubmission) {
    this._studentSubmission = studentSubmission;
  }


  public Id getGroupAttemptId() {
    return _groupAttemptId;
  }
  
  public void setGroupAttemptId(Id groupAttemptId) {
    this._groupAttemptId = groupAttemptId;
  }

  public Id getAssessmentAttemptId()
  {
    return _assessmentAttemptId;
  }
  
  public void setAssessmentAttemptId(Id assessmentAttemptId)
  {
    _assessmentAttemptId = assessmentAttemptId;
  }
  
  public String getAssignmentStudentComments()
  {
    return _assignmentStudentComments;
  }
  
  public void setAssignmentStudentComments(String assignmentStudentComments)
  {
    _assignmentStudentComments = assignmentStudentComments;
  }
  /**
   * Returns the stored Calendar itself, so a caller changing it changes this attempt's value too.
   */
  public Calendar getDateAdded() {
    return _dateAdded;
  }

  public Calendar getAttemptDate() {
    return _attemptDate;
  }
  
  /**
   * Because the column is left out of updates, a new date reaches the database only when the row
   * is first inserted.
   */
  public void setAttemptDate(Calendar attemptDate) {
    this._attemptDate = attemptDate;
  }
  
  /**
   * The parameter named creationDate becomes the date added, which is also written only on insert.
   */
  public void setDateAdded(Calendar creationDate)
  {
    _dateAdded = creationDate;
  }
  
  /**
   * True unless it has been set otherwise or loaded as false.
   */
  public boolean isCommentPublic()
  {
    return _commentPublic;
  }
  
  public void setCommentPublic(boolean commentPublic)
  {
    _commentPublic = commentPublic;
  }
  
  public FormattedText getFeedbackToUser()
  {
    return _feedbackToUser;
  }
  
  public void setFeedbackToUser(FormattedText feedbackToUser)
  {
    _feedbackToUser = feedbackToUser;
  }
  
  public String getGrade()
  {
    return _grade;
  }
  
  public void setGrade(String grade)
  {
    _grade = grade;
  }
  
  public Id getGradeId()
  {
    return _gradeId;
  }
  
  public void setGradeId(Id gradeId)
  {
    _gradeId = gradeId;
  }

  public FormattedText getInstructorNotes()
  {
    return _instructorNotes;
  }
  
  public void setInstructorNotes(FormattedText instructorNotes)
  {
    _instructorNotes = instructorNotes;
  }

  public boolean isLatest()
  {
    return _latest;
  }
  
  public void setLatest(boolean latest)
  {
    _latest = latest;
  }
  
  public String getLinkRefId()
  {
    return _linkRefId;
  }
  
  public void setLinkRefId(String linkRefId)
  {
    _linkRefId = linkRefId;
  }

  /**
   * Score relative to points possible; 0 until set or loaded.
   */
  public float getScore()
  {
    return _score;
  }
  
  public void setScore(float score)
  {
    _score = score;
  }

  public AttemptStatus getStatus()
  {
    return _status;
  }
  
  public void setStatus(AttemptStatus status)
  {
    _status = status;
  }
    
  public boolean isExempt()
  {
    return _exempt;
  }
  
  public void setExempt(boolean exempt)
  {
    _exempt = exempt;
  }
}
