package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.GradableItem.AttemptAggregationModel;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * This bean corresponds to an instructor's grading action assessed against a specific gradableItem for a specific student
 */
@Table("gradebook_grade")
public class GradeDetail extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GradeDetail.class);

  /**
   * Comments longer than this get a truncated short form.
   */
  public static final int MAX_COMMENT_LENGTH = 80;
  
  @Column(value = "gradebook_main_pk1")
  @UpdateUse(Use.None)
  @RefersTo(GradableItem.class)
  private Id _gradableItemId;

  @Column(value = "course_users_pk1")
  @UpdateUse(Use.None)
  @RefersTo(CourseUserInformation.class)
  private Id _courseUserId;

  @Column(value = "manual_grade", multiByte = true)
  private String _manualGrade;

  @Column("manual_score")
  private Double _manualScore;

  @Column("last_override_date")
  private Calendar _overrideDate;

  @Column(value = "average_score")
  @UpdateUse(Use.None)
  private Double _averageScore;

  @Column(value = "highest_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(value = AttemptDetail.class)
  private Id _highestAttemptId;

  @Column(value = "lowest_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(value = AttemptDetail.class)
  private Id _lowestAttemptId;

  @Column(value = "last_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(value = AttemptDetail.class)
  private Id _lastAttemptId;

  @Column(value = "first_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(value = AttemptDetail.class)
  private Id _firstAttemptId;

  @Column(value = "last_graded_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(value = AttemptDetail.class)
  private Id _lastGradedAttemptId;

  @Column(value = "first_graded_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(value = AttemptDetail.class)
  private Id _firstGradedAttemptId;

  /**
   * True if there is an exempt attempt for this grade.
   */
  @Column("exempt_attempt_ind")
  @UpdateUse(value = Use.None)
  private boolean _hasExemptAttempt = false;

  @Column(value = { "comments", "notes_format_type" }, multiByte = true, lob = true)
  private FormattedText _instructorComments;

  @Column(value = { "for_student_comments", "feedback_format_type" }, multiByte = true, lob = true)
  private FormattedText _studentComments;

  public boolean isHasExemptAttempt()
  {
    return _hasExemptAttempt;
  }

  // 1 = new, 2 = needs grading
  @Column(value = "status")
  @UpdateUse(value = Use.None)
  private int status = 1;

  @Column(value = "exempt_ind")
  private boolean _exempt;

  @Column(value = "excluded_ind")
  private boolean _excluded = false;

  @Column(value = "manual_change_ind")
  private boolean _manualChangeIndicator;

  private String _grade;

  private String _shortInstructorComments;

  private String _shortStudentComments;

  private String _attemptGrade;

  private String _gradeStatusKey;

  // look up cache
  private List<AttemptDetail> _attempts;

  private List<GradeHistoryEntry> history;

  private GradableItem gradableItem;

  /**
   * Returns if this grade is excluded.
   * 
   * @return true if the grade is excluded, false otherwise
   */
  public boolean isExcluded()
  {
    return _excluded;
  }

  /**
   * Excludes or un-excludes this grade detail.  
   * @param excluded - whether or not to exclude this grade.
   */
  public void setExcluded(boolean excluded)
  {
    this._excluded = excluded;
  }

  public boolean isManualChangeIndicator()
  {
    return _manualChangeIndicator;
  }

  public void setManualChangeIndicator(boolean manualChangeIndicator)
  {
    _manualChangeIndicator = manualChangeIndicator;
  }

  /**
   * @return Returns the course user id of this grade.
   */
  public Id getCourseUserId()
  {
    return _courseUserId;
  }
  
  /**
   * Sets the course user of this grade.
   * @param userId
   */
  public void setCourseUserId(Id userId)
  {
    this._courseUserId = userId;
  }

  /**
   * @return Returns the itemId.
   */
  public Id getGradableItemId()
  {
    return _gradableItemId;
  }

  /**
   * @param itemId The itemId to set.
   */
  public void setGradableItemId(Id itemId)
  {
    this._gradableItemId = itemId;
  }

  /**
   * Get the instructor comments for this asseessment.  
   * @return the instructor comments or null if no instructor comments was made.
   */
  public FormattedText getInstructorComments()
  {
    return _instructorComments;
  }

  /**
   * Set the instructor comments.
   * 
   * @param comments New comment associated with this assessment.
   */
  public void setInstructorComments(FormattedText comments)
  {
    _instructorComments = comments;
  }

  /**
   * Get the score that has been manually entered. 
   * @return the manually entered score of this assessment or null if the instructor has not entered any value.
   */
  public Double getManualScore()
  {
    return _manualScore;
  }

  /**
   * Sets the score that was manually entered.  
   * <p>
   * NOTE: if the value passed into this method is <code>Double.NaN</code> this method will translate it to a <code>null</code> 
   * value. It does this so that when the value is written into the database, the value is then <code>null</code> than NaN.
   * @param score
   */
  public void setManualScore(Double score)
  {
    if (null != score && score.isNaN()) {
      score = null;
    }
    this._manualScore = score;
  }

  /**
   * Get the comments for the student for this assessment.  
   * @return the student comments or null if no student comments was made.
   */
  public FormattedText getStudentComments()
  {
    return _studentComments;
  }

  /**
   * Sets the student comments.
   * 
   * @param comments
   */
  public void setStudentComments(FormattedText comments)
  {
    _studentComments = comments;
  }
  
  
  /**
   * Gets the instructors code entry.
   * 
   * @return Returns the manualGrade.
   */
  public String getManualGrade()
  {
    return _manualGrade;
  }

  /**
   * Sets the instructors code entry.
   * 
   * @param input the manually entered grade of the user.
   */
  public void setManualGrade(String input)
  {
    this._manualGrade = input;
  }

  /**
   * Gets the attempts of student against this assessment, loading them ordered by date on first access.
   * @return the attempts of student against this assessment.
   */
  public List<AttemptDetail> getAttempts()
  {
    // Loaded once per instance. setAttempts replaces the cache, and passing null makes the next
    // call reload.
    if (null == this._attempts) {
      _attempts = AttemptDAO.get().getAttemptsOrderedByDate(this.getId());
    }
    return _attempts;
  }

  public void setAttempts(List<AttemptDetail> attempts)
  {
    this._attempts = attempts;
  }

  public List<GradeHistoryEntry> getHistory()
  {
    return history;
  }
  
  public void setHistory(List<GradeHistoryEntry> history)
  {
    this.history = history;
  }

  /**
   * @return Returns the gradable item, or null if it cannot be found.
   */
  public GradableItem getGradableItem()
  {
    // Only an item given through setGradableItem is reused. A loaded item is not kept, so each
    // call goes to the DAO. A missing key gives null, and other persistence errors become
    // unchecked.
    if (null != gradableItem) {
      return gradableItem;
    }
    try {
      return GradableItemDAO.get().loadById(_gradableItemId);
    }
    catch (KeyNotFoundException e) {
      return null;
    }
    catch (PersistenceRuntimeException e) {
      throw new RuntimeException(e);
    }
  }
  
  public void setGradableItem(GradableItem gradableItem)
  {
    this.gradableItem = gradableItem;
  }

  /**
   * Convenience method to derive the grade, based on the attempt and manually entered value.
   * 
   * @return the grade of student against this assessment by deriving it from attempts and override.
   */
  public String getGrade(AttemptAggregationModel aggregationModel)
  {
    // Results are cached on the first successful derivation. A later call with a different
    // aggregation model returns the earlier result, not one for the new model.
    if (null == _grade) {
      deriveGradeScore(aggregationModel);
    }
    return _grade;
  }

  public void setOverrideDate(Calendar overrideDate)
  {
    _overrideDate = overrideDate;
  }

  public Calendar getOverrideDate()
  {
    return _overrideDate;
  }

  public Double getAverageScore()
  {
    return _averageScore;
  }

  public void setAverageScore(Double score)
  {
    _averageScore = score;
  }

  public Id getFirstAttemptId()
  {
    return _firstAttemptId;
  }

  public void setFirstAttemptId(Id attemptId)
  {
    _firstAttemptId = attemptId;
  }

  public Id getHighestAttemptId()
  {
    return _highestAttemptId;
  }

  public void setHighestAttemptId(Id attemptId)
  {
    _highestAttemptId = attemptId;
  }

  public Id getLastAttemptId()
  {
    return _lastAttemptId;
  }

  public void setLastAttemptId(Id attemptId)
  {
    _lastAttemptId = attemptId;
  }

  /**
   * Returns attempt ID marked for grading. Typically the most recent graded attempt.
   */
  public Id getLastGradedAttemptId()
  {
    return _lastGradedAttemptId;
  }

  public void setLastGradedAttemptId(Id lastGradedAttemptId)
  {
    this._lastGradedAttemptId = lastGradedAttemptId;
  }

  public Id getFirstGradedAttemptId()
  {
    return _firstGradedAttemptId;
  }

  public void setFirstGradedAttemptId(Id firstGradedAttemptId)
  {
    this._firstGradedAttemptId = firstGradedAttemptId;
  }

  public Id getLowestAttemptId()
  {
    return _lowestAttemptId;
  }

  public void setLowestAttemptId(Id attemptId)
  {
    _lowestAttemptId = attemptId;
  }

  public boolean isGradingRequired()
  {
    return status == 2;
  }

  public int getStatus()
  {
    return status;
  }

  /**
   * @param needsGrading boolean that indicates if grade center needs new grade for the item
   */
  public void setGradingRequired(boolean needsGrading)
  {
    // Clearing the flag always writes 1, so any other status value read from the database is lost.
    status = needsGrading ?
      2 : 1;
  }

  /**
   * 
   * @return a truncated instructor comment if greater than 80 characters
   */
  public String getShortInstructorComments()
  {
    // A comment of 80 characters or fewer leaves this null, so callers must fall back to the full
    // text. The length check repeats on each call in that case.
    if (null == _shortInstructorComments && null != _instructorComments) {
      if (_instructorComments.getFormattedText().length() > MAX_COMMENT_LENGTH) {
        _shortInstructorComments = StringUtil.truncate(_instructorComments.getFormattedText(), MAX_COMMENT_LENGTH, true);
      }
    }
    return _shortInstructorComments;
  }

  public void setShortInstructorComments(String shortInstructorComments)
  {
    _shortInstructorComments = shortInstructorComments;    
  }

  /**
   * 
   * @return a truncated student comment if greater than 80 characters
   */
  public String getShortStudentComments()
  {
    if (null == _shortStudentComments && null != _studentComments) {
      if (_studentComments.getFormattedText().length() > MAX_COMMENT_LENGTH) {
        _shortStudentComments = StringUtil.truncate(_studentComments.getFormattedText(), MAX_COMMENT_LENGTH, true);
      }
    }
    return _shortStudentComments;
  }

  public void setShortStudentComments(String shortStudentComments)
  {
    _shortStudentComments = shortStudentComments;
  }
  
  public String getAttemptGrade(AttemptAggregationModel aggregationModel)
  {
    if (null == _attemptGrade) {
      deriveGradeScore(aggregationModel);
    }
    return _attemptGrade;
  }

  public String getGradeStatusKey(AttemptAggregationModel aggregationModel)
  {
    // The status key can stay null when no valid attempt is chosen and there is no manual grade,
    // so this re-derives on each call.
    if (null == _gradeStatusKey) {
      deriveGradeScore(aggregationModel);
    }

    return _gradeStatusKey;
  }

  /**
   * Uses the LAST aggregation model.
   * @return the grade status key
   */
  public String getGradeStatusKey()
  {
    return getGradeStatusKey(AttemptAggregationModel.LAST);
  }

  public boolean isExempt()
  {
    return _exempt;
  }

  /**
   * Sets the exempt status.
   */
  public void setExempt(boolean exempt)
  {
    _exempt = exempt;
  }

  /**
   * @return true if there is no manual grade or attempt
   */
  public boolean isNoAttemptAndNoOverride()
  {
    // Exempt attempts are not considered here; hasAttempt and deriveGradeScore check them
    // separately.
    return getManualGrade() == null && getLastAttemptId() == null;
  }

  /**
   * If instructor has manually overridden this grade, and entered in a manual grade.
   * @return true if this grade has been overridden.
   */
  public boolean isOverridden()
  {
    if (null != _manualGrade) {
      return true;
    }
    return false;
  }

  public boolean hasAttempt()
  {
    // An exempt attempt counts even when no first attempt id is recorded.
    return _firstAttemptId != null || _hasExemptAttempt;
  }

  /**
   * @return true if the first and last attempt are identical
   */
  public boolean isSingleAttempt()
  {
    // Both ids must be set and equal; two nulls do not count as a single attempt.
    return _firstAttemptId != null && _lastAttemptId != null && _firstAttemptId.equals(_lastAttemptId);
  }

  /**
   * Picks the attempt used for the grade, using the aggregation model of the gradable item read from the database.
   *
   * @return the attempt id, or null if there is none.
   */
  public Id getGradeAttemptId()
  {
    // Reads the item's aggregation model from the database on every call, ignoring any gradable
    // item set on this object.
    JdbcQueryHelper query =
        new JdbcQueryHelper("select aggregation_model from gradebook_main gm join gradebook_grade gg on gg.gradebook_main_pk1 = gm.pk1 where gg.pk1=?");
    AttemptAggregationModel aggregationModel =
        AttemptAggregationModel.fromDbValue(query.setId(1, this.getId()).getFirstInt(1));

    return getGradeAttemptId(aggregationModel);
  }

  public Id getGradeAttemptId(AttemptAggregationModel am)
  {
    // With assertions enabled this fails. Without them it falls back to the last graded attempt,
    // which may be null.
    if (null == am) {
      assert false;
      return this.getLastGradedAttemptId();
    }

    // Check single attempt
    if (isSingleAttempt()) {
      return this.getFirstAttemptId();
    }

    // Select attempt based on aggregation model
    if (am.equals(AttemptAggregationModel.HIGHEST)) {
      // Each model falls back when its preferred id is not valid. For example, HIGHEST with no
      // highest attempt recorded uses the last attempt.
      return pickFirstValid(this.getHighestAttemptId(), this.getLastAttemptId());
    }
    else if (am.equals(AttemptAggregationModel.LOWEST)) {
      return pickFirstValid(this.getLowestAttemptId(), this.getLastAttemptId());
    }
    else if (AttemptAggregationModel.AVERAGE.equals(am)) {
      return pickFirstValid(this.getLastGradedAttemptId(), this.getLastAttemptId());
    }
    else if (am.equals(AttemptAggregationModel.FIRST)) {
      // FIRST falls back to the first attempt, not the last.
      return pickFirstValid(this.getFirstGradedAttemptId(), this.getFirstAttemptId());
    }
    else if (am.equals(AttemptAggregationModel.LAST)) {
      return pickFirstValid(this.getLastGradedAttemptId(), this.getLastAttemptId());
    }


    // Return blank if no other aggregation matches.
    return null;
  }

  /**
   * Returns the first valid id argument, or null if none.
   *
   * @param ids
   * @return first valid id in the list or null
   */
  private Id pickFirstValid(Id... ids)
  {
    for (Id id : ids) {
      // Ids that Id.isValid rejects are skipped in argument order.
      if (Id.isValid(id)) { return id; }
    }
    return null;
  }

  public int getNumHistory()
  {
    // Unset history counts as zero entries.
    return history != null ? history.size() : 0;
  }

  /*
   * This method serves as convenience method to return the 'grade' that will be show in the grade center.
   */
  private void deriveGradeScore(AttemptAggregationModel aggregationModel)
  {
    // Derivation runs only when there is a manual grade, a last attempt or an exempt attempt.
    // Otherwise _grade, _attemptGrade and _gradeStatusKey all stay null, and every getter call
    // tries again.
    if (!isNoAttemptAndNoOverride() || isHasExemptAttempt()) {
      _attemptGrade = "";
      Id attemptId = getGradeAttemptId(aggregationModel);
      if (Id.isValid(attemptId)) {
        // Assumes the chosen attempt is among getAttempts(), since getAttempt returns null for an
        // id it does not find there.
        AttemptDetail attemptDetail = getAttempt(attemptId);
        _gradeStatusKey = attemptDetail.getStatusKey();
        // For AVERAGE with a stored average, the grade is the average's Double text (8.5 gives
        // "8.5") rather than the attempt's display grade.
        if (aggregationModel.equals(AttemptAggregationModel.AVERAGE) && getAverageScore() != null) {
          _attemptGrade = getAverageScore() + "";
        }
        else {
          _attemptGrade = attemptDetail.getDisplayGrade();
        }
      }

      // A non-empty manual grade wins over any attempt. Its manual score, when present, is shown
      // as Double text (7.0 gives "7.0"), and the status key is blanked. _attemptGrade keeps the
      // attempt value, so getAttemptGrade still shows it.
      if (StringUtil.notEmpty(getManualGrade())) {
        _grade = null != getManualScore() ? getManualScore().toString() : getManualGrade();
        _gradeStatusKey = "";
      }
      else {
        _grade = _attemptGrade;
      }
    }
  }

  /**
   * Gets attempt by id from the list of attempts of this grade on this item
   */
  private AttemptDetail getAttempt(Id attemptId)
  {
    // A null or unset id returns null before getAttempts() can trigger the lazy attempt load.
    if (null != attemptId && attemptId.isSet()) {
      Iterator<AttemptDetail> it = this.getAttempts().iterator();
      while (it.hasNext()) {
        AttemptDetail attemptDetail = it.next();
        if (attemptId.equals(attemptDetail.getId())) { return attemptDetail; }
      }
      return null;
    }
    return null;
  }
}
