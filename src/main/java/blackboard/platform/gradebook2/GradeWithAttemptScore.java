package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.PrimaryKey;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.impl.GradeDAO;
import blackboard.platform.intl.BbLocale;
import blackboard.util.StringUtil;

import java.util.Calendar;

@Table(value = "gb2_score_and_attempt_vw")
public class GradeWithAttemptScore extends AbstractIdentifiable
{
  
  public static final DataType DATA_TYPE = new DataType(GradeWithAttemptScore.class);
  @Column(value="book_pk1")
  @PrimaryKey
  private Id _bookPk1;
  
  @RefersTo(value=GradableItem.class)
  @Column(value="gradebook_main_pk1")
  private Id _gradableItemId;
  
  @RefersTo(value=GradingPeriod.class)
  @Column(value="grading_term_pk1")
  private Id _gradingPeriodId;
  
  @Column(value="course_users_pk1")
  @RefersTo(CourseUserInformation.class)
  private Id _courseUserId;
  
  @Column(value="attempt_pk1")
  @RefersTo(AttemptDetail.class)
  private Id _attemptId;
  
  @Column(value="group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;
   
  @Column(value="override_ind")
  private Boolean _override;
  
  @Column(value="status")
  private String _status;
  
  @Column(value="attempt_score")
  private Double _attemptScore;
  
  @Column(value="attempt_grade", multiByte=true)
  private String _attemptGrade;
  
  @Column(value="last_attempt_date")
  private Calendar _lastAttemptDate;
  
  @Column(value="last_override_date")
  private Calendar _overrideDate;

  @Column(value="manual_score")
  private Double _manualScore;
  
  /**
   * No column mapping. When left null, getPointsPossible falls back to the bound gradable item's
   * points, then to 0.0.
   */
  private Double _pointsPossible;
  
  @Column(value="manual_grade", multiByte=true)
  private String _manualGrade;
  
  @Column(value="version")
  private RowVersion _version;
  
  @Column(value={"comments", "g_notes_format_type"}, multiByte=true, lob=true)
  private FormattedText _instructorComments;
  
  @Column(value="attempt_feedback_public_ind")
  private Boolean _attemptFeedbackPublic;
  
  @Column(value={"attempt_feedback", "a_feedback_format_type"}, multiByte=true, lob=true)
  private FormattedText _attemptFeedback;
  
  @Column(value={"attempt_notes", "a_notes_format_type"}, multiByte=true, lob=true)
  private FormattedText _attemptNotes;
  
  @Column(value={"for_student_comments", "g_feedback_format_type"}, multiByte=true, lob=true)
  private FormattedText _studentFeedbackComment;
  
  @Column(value="exempt_ind")
  private boolean _exempt;
  
  @Column(value="excluded_ind")
  private boolean _excluded = false;
  
  @Column(value="exempt_attempt_ind")
  private boolean _hasExemptAttempt = false;
  
  @Column(value="num_attempts")
  private String _numAttempts;
  
  /**
   * No column mapping. getSchemaValue throws IllegalStateException until an item with a grading
   * schema is bound here.
   */
  private GradableItem _gradableItem;
  
  public boolean isHasExemptAttempt() {
    return _hasExemptAttempt;
  }
  public void setHasExemptAttempt(boolean hasExemptAttempt) {
    this._hasExemptAttempt = hasExemptAttempt;
  }
  public Id getBookPk1()
  {
    return _bookPk1;
  }
  public void setBookPk1(Id pk1)
  {
    _bookPk1 = pk1;
  }
  public Id getGradingPeriodId()
  {
    return _gradingPeriodId;
  }
  public void setGradingPeriod(Id gradingPeriodId)
  {
    _gradingPeriodId = gradingPeriodId;
  }
  public Id getGradableItemId()
  {
    return _gradableItemId;
  }
  public void setGradableItemId(Id gradableItemId)
  {
    _gradableItemId = gradableItemId;
  }
  public Id getCourseUserId()
  {
    return _courseUserId;
  }
  public void setCourseUserId(Id rowId)
  {
    _courseUserId = rowId;
  }
  /**
   * @return the manual score
   */
  public Double getManualScore()
  {
    return _manualScore;
  }
  /**
   * @param originalValue the manual score to set
   */
  public void setManualScore(Double originalValue)
  {
    _manualScore = originalValue;
  }
  public String getManualGrade()
  {
    return _manualGrade;
  }
  public void setManualGrade(String overRiddenValue)
  {
    _manualGrade = overRiddenValue;
  }
  public Double getAttemptScore()
  {
    return _attemptScore;
  }
  public void setAttemptScore(Double score)
  {
    _attemptScore = score;
  }
  public String getStatus()
  {
    return _status;
  }
  public void setStatus(String _status)
  {
    this._status = _status;
  }
  /**
   * Returns 0 when no row version has been loaded.
   */
  public long getVersion()
  {
    if (_version == null)
      return 0L;
    return _version.getValue();
  }
  /**
   * Null is rejected, so once a version is set it can be replaced but never cleared.
   */
  public void setVersion(RowVersion version)
  {
    if (version == null)
      throw new IllegalArgumentException();
    _version = version;
  }
  
  /**
   * A non-null manual grade, not the manual score, decides the source, with no fallback. With
   * manual grade "B", manual score null and attempt score 8.0, this returns null, not 8.0.
   */
  public Double getScoreValue() {
    if (_manualGrade != null) {
      return _manualScore;
    }
    else if (_attemptScore != null) {
      return _attemptScore;
    }
    else {
      return null;
    }
  }
  
  /**
   * Uses the same precedence as getScoreValue. Returns "" rather than null when neither grade is
   * set.
   */
  public String getTextValue() {
    if (_manualGrade != null) {
      return _manualGrade;
    }
    else if (_attemptGrade != null) {
      return _attemptGrade;
    }
    else {
      return "";
    }
  }
  
  /**
   * Returns the value mapped from the grading schema of the bound gradable item,
   * or the text value if there is no score or the schema is a text schema.
   * 
   * @return the schema value of this grade
   * @throws IllegalStateException if no gradable item with a grading schema is bound
   */
  public String getSchemaValue() {
    if(getGradableItem() ==null || getGradableItem().getGradingSchema() ==null ){
      throw new IllegalStateException("A gradable item instance with a grading schema needs to be bound to this object first");
    }
    Double scoreValue = getScoreValue();
    // A missing score or a TEXT scale skips schema mapping and returns the raw text value.
    if(scoreValue==null ||getGradableItem().getGradingSchema().getScaleType()==BaseGradingSchema.Type.TEXT ){
      return getTextValue();
    }
    double pointsPossible = getPointsPossible();
    GradingSchema gradingSchema = getGradableItem().getGradingSchema();
    // Only calculated items on a SCORE scale have both numbers passed through Rounder before
    // mapping. Every other case maps the raw values.
    if(getGradableItem().isCalculated() && gradingSchema.getScaleType().equals(BaseGradingSchema.Type.SCORE)){
      scoreValue = Rounder.round(scoreValue);
      pointsPossible = Rounder.round(pointsPossible);
    }
    return gradingSchema.getSchemaValue(scoreValue, pointsPossible);
  }
  
  /**
   * Applies the same binding and text checks as getSchemaValue(), but never rounds calculated
   * items before mapping.
   */
  public String getSchemaValue(BbLocale bbLocale) {
    if(getGradableItem() ==null || getGradableItem().getGradingSchema() ==null ){
      throw new IllegalStateException("A gradable item instance with a grading schema needs to be bound to this object first");
    }
    Double scoreValue = getScoreValue();
    if(scoreValue==null ||getGradableItem().getGradingSchema().getScaleType()==BaseGradingSchema.Type.TEXT ){
      return getTextValue();
    }
    return getGradableItem().getGradingSchema().getSchemaValue(scoreValue, getPointsPossible().doubleValue(), bbLocale);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("\nGradeWithAttemptScore[");
    sb.append("[bookId:" + (_bookPk1 == null ? null : _bookPk1.getExternalString()) + "]");
    sb.append("[gradableItemId:" + (_gradableItemId == null ? null : _gradableItemId.getExternalString()) + "]");
    sb.append("[courseUserId:" + (_courseUserId == null ? null : _courseUserId.getExternalString()) + "]");
    sb.append("[Manual Score:"+_manualScore +"]");
    sb.append("[Manual Grade:"+_manualGrade +"]");
    sb.append("[Attemp Grade:"+_attemptScore +"]");
    return sb.toString();
  }
  
  public String getAttemptGrade()
  {
    return _attemptGrade;
  }
  public void setAttemptGrade(String attemptGrade)
  {
    _attemptGrade = attemptGrade;
  }
  /**
   * @param gradableItem the gradableItem to set
   */
  public void setGradableItem(GradableItem gradableItem)
  {
    _gradableItem = gradableItem;
  }
  public GradableItem getGradableItem()
  {
    return _gradableItem;
  }
  /**
   * @return the comments
   */
  public FormattedText getInstructorComments()
  {
    // When unset, this returns a new empty FormattedText on each call, never null. Changes to that
    // instance are not kept on this object. The other FormattedText getters behave the same way.
    if (_instructorComments == null)
      return new FormattedText();
    return _instructorComments;
  }
  /**
   * @param comments the comments to set
   */
  public void setInstructorComments(FormattedText comments)
  {
    _instructorComments = comments;
  }
  /**
   * @return the feedback
   */
  public FormattedText getStudentFeedbackComment()
  {
    if (_studentFeedbackComment == null)
      return new FormattedText();
    return _studentFeedbackComment;
  }
  /**
   * @param feedback the feedback to set
   */
  public void setStudentFeedbackComment(FormattedText feedback)
  {
    _studentFeedbackComment = feedback;
  }
  /**
   * Returns true if the grade was manually overridden
   * 
   * @return true if there is a manual grade
   */
  public boolean isOverridden() {
    // A manual grade indicates that the grade was set manually rather than
    // calculated from an attempt
    return _manualGrade != null;
  }
  public boolean isExempt() {
    return _exempt;
  }
  public void setExempt(boolean exempt) {
    this._exempt = exempt;
  }
  public boolean isExcluded()
  {
    return _excluded;
  }
  public void setExcluded(boolean excluded) {
    this._excluded = excluded;
  }
  /**
   * True when either flag is set.
   */
  public boolean isExempted() {
    return _exempt || _excluded;
  }
  
  /**
   * An empty manual grade counts as absent here. isOverridden treats the same empty string as an
   * override.
   */
  public boolean isNullGrade() {
    return StringUtil.isEmpty(_manualGrade) && !Id.isValid(_attemptId);
  }
  
  public boolean isNeedsGrading() {
    // The status is fetched through GradeDAO on every call. It is not read from the loaded _status
    // column.
    AttemptStatus attemptStatus = GradeDAO.get().getGradeAttemptStatus(_gradableItemId, _courseUserId);
    //Not sure when the status can be null but, will keep our methods safe from npe
    if (attemptStatus == null) {
      return false;
    }    
    return attemptStatus.equals(AttemptStatus.NEEDS_GRADING) || attemptStatus.equals(AttemptStatus.NEEDS_MORE_GRADING);
  }
  
  public boolean isInProgress() {
    AttemptStatus attemptStatus = GradeDAO.get().getGradeAttemptStatus(_gradableItemId, _courseUserId);
    if (attemptStatus == null) {
      return false;
    }
    return attemptStatus.equals(AttemptStatus.IN_PROGRESS) || attemptStatus.equals(AttemptStatus.IN_MORE_PROGRESS);
  }
  
  /**
   * Precedence is the explicit value, then the item's points, then 0.0. A grade with neither set
   * reports 0.0 points possible.
   */
  public Double getPointsPossible() {
    if (_pointsPossible != null)
      return _pointsPossible;
    if (_gradableItem != null)
      return _gradableItem.getPoints();
    return 0.0;
  }
  
  public void setPointsPossible(Double pointsPossible) {
    _pointsPossible = pointsPossible;
  }
  public Id getAttemptId()
  {
    return _attemptId;
  }
  
  public void setAttemptId(Id attemptId) {
    _attemptId = attemptId;
  }
  
  public Calendar getLastAttemptDate()
  {
    return _lastAttemptDate;
  }
  public void setLastAttemptDate(Calendar attemptDate) {
    _lastAttemptDate = attemptDate;
  }
  
  public void setOverrideDate(Calendar overrideDate)
  {
    _overrideDate = overrideDate;
  }
  /**
   * Returns true if there is a last attempt date and there is either no override date
   * or the override date is before the last attempt date.
   * 
   * @return
   *        true if an attempt was made after the last override, or there was no override.
   */
  public boolean isOverrideBeforeAttempt() {
    // Equal dates give false, because Calendar.before is strict.
    return (getLastAttemptDate() != null && (getOverrideDate() == null || getOverrideDate().before(getLastAttemptDate())));
  }
  /**
   * Returns the last override date for the gradable item.
   * 
   * @return 
   *        the last override date for the gradable item if any.
   */
  public Calendar getOverrideDate() {
    return _overrideDate;
  }
  public Boolean getAttemptFeedbackPublic() {
    return _attemptFeedbackPublic;
  }
  public void setAttemptFeedbackPublic(Boolean attemptFeedbackPublic)
  {
    _attemptFeedbackPublic = attemptFeedbackPublic;
  }
  public FormattedText getAttemptFeedback()
  {
    if (_attemptFeedback == null)
      return new FormattedText();
    return _attemptFeedback;
  }
  public void setAttemptFeedback(FormattedText attemptFeedback)
  {
    _attemptFeedback = attemptFeedback;
  }
  public FormattedText getAttemptNotes()
  {
    if (_attemptNotes == null)
      return new FormattedText();
    return _attemptNotes;
  }
  public void setAttemptNotes(FormattedText attemptNotes)
  {
    _attemptNotes = attemptNotes;
  }
  
  /**
   * This will return any student facing feedback comment on the grade.
   * 
   * 1) If there is an instructor override, the student facing instructor feedback comment will be returned
   * 2) Else, the feedback comment from last attempt will be returned if attemptFeedbackPublic is true.
   * 
   * @return Feedback comment for the grade that is eligible to be seen by the student (student facing instructor feedback comment or attempt comment)
   */
  public FormattedText getGradeFeedback() {
    // Null grades return empty feedback before any override or public-flag check.
    if (isNullGrade()) {
      return new FormattedText();
    }
    if (isOverridden()) {
      return getStudentFeedbackComment();
    }
    else {
      //public flag controls whether this comment should be seen by the student.
      if (Boolean.TRUE.equals(getAttemptFeedbackPublic())) {
        return getAttemptFeedback();
      }
      return new FormattedText();
    }
  }
  
  /**
   * Returns the instructor notes for the grade.
   * 
   * 1) If there is an instructor override, the instructor notes will be returned
   * 2) Else, if no instructor override, the comment from last attempt will be returned
   * 
   * @return Comment for the grade that is ineligible to be seen by the student (instructor notes or attempt comment)
   */
  public FormattedText getGradeNotes() {
    if (isNullGrade()) {
      return new FormattedText();
    }
    if (isOverridden()) {
      return getInstructorComments();
    }
    return getAttemptNotes();
  }
  public boolean isMutlipleAttempts() {
    // Attempt cardinality codes are "M", "1" and "0". Null or any other value makes all three
    // checks false.
    return "M".equals(_numAttempts);
  }
  public boolean isSingleAttempt() {
    return "1".equals(_numAttempts);
  }
  public boolean hasNoAttempts() {
    return "0".equals(_numAttempts);
  }
  /**
   * @return the attemptCardinality
   */
  public String getAttemptCardinality()
  {
    return _numAttempts;
  }
  /**
   * @param attemptCardinality the attemptCardinality to set
   */
  public void setAttemptCardinality(String attemptCardinality)
  {
    _numAttempts = attemptCardinality;
  }
  
  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }
  
  public void setGroupAttemptId(Id groupAttemptId) {
    _groupAttemptId = groupAttemptId;
  }
  
  public boolean isOverride()
  {
    // A null override_ind reads as false. This flag is independent of isOverridden, which looks
    // only at the manual grade.
    return _override == null ? false : _override;
  }
  
  public void setOverride(boolean override) {
    _override = override;
  }  
}
