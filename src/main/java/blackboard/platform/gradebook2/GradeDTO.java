package blackboard.platform.gradebook2;

/**
 * The data transfer object representation of a {@link GradeDetail}. Used to load grades in bulk back to the client and to save grades.
 * 
 * Instances of this class have a reference to the item id and the course user id (as returned in {@link CourseUserInformation}).
 * 
 */
public class GradeDTO
{
  /**
   * Plain long ids, so an unset id reads as 0 rather than null.
   */
  private long _courseUserId;
  private long _itemId;
  private String _textInput;
  private double _score;
  private double _points;
  private boolean _reset;
  private boolean _override;
  private boolean _inProgress;
  private boolean _needsGrading;
  private boolean _exempt;
  private boolean _excluded;
  /**
   * Kept apart from _override; setting one never changes the other.
   */
  private boolean _overrideBeforeAttempt;
  /**
   * Attempt count and save date are carried as preformatted strings, and nothing here parses them.
   */
  private String _numOfAttempts;
  private String _lastSavedDate;

  /**
   * Convenience method to return true if this grade is excluded.
   * 
   * @return true if the grade is excluded, false otherwise
   */
  public boolean isExcluded()
  {
    return _excluded;
  }

  /**
   * Determine whether or not grade is excluded.
   * @param excluded true if grade is excluded, false otherwise
   */
  public void setExcluded(boolean excluded)
  {
    _excluded = excluded;
  }

  /**
   * Returns whether or not this grade is exempt.
   * @return true if it is exempt, false otherwise
   */
  public boolean isExempt()
  {
    return _exempt;
  }

  /**
   * Determine whether or not this grade is exempt.
   * @param isExempt is exempt
   */
  public void setExempt(boolean isExempt)
  {
    _exempt = isExempt;
  }

  /**
   * @return id of the course user
   */
  public long getCourseUserId()
  {
    return _courseUserId;
  }
  
  public void setCourseUserId(long courseUserId)
  {
    this._courseUserId = courseUserId;
  }
  /**
   * @return id of the gradebook item
   */
  public long getItemId()
  {
    return _itemId;
  }

  public void setItemId(long itemId)
  {
    this._itemId = itemId;
  }

  /**
   * Get the score of the grade.
   * @return the score
   */
  public double getScore()
  {
    return _score;
  }

  /**
   * Sets the score of the grade, rounded. See {@link #getScore()}.
   * @param score the score
   */
  public void setScore(double score)
  {
    // Only the score is rounded on the way in; setPoints stores its value exactly as given.
    this._score = Rounder.round5(score);
  }
  
  /**
   * Get the text input of the grade. Where the gradable item contains text or select input.
   * @return the text input or null if not present
   */
  public String getTextInput()
  {
    return _textInput;
  }

  /**
   * Sets the text input of the grade.
   * @param textInput text value for the input; usually small - longer responses are saved as comments
   */
  public void setTextInput(String textInput)
  {
    _textInput = textInput;
  }
  
  /**
   * @return true if scores are overridden
   */
  public boolean isOverride()
  {
    return _override;
  }

  public void setOverride(boolean override)
  {
    this._override = override;
  }
  
  public void setOverrideBeforeAttempt(boolean override)
  {
      this._overrideBeforeAttempt = override;
  }


  /**
   *  @return true if overridden before attempt.
   */
  public boolean isOverrideBeforeAttempt()
  {
      return _overrideBeforeAttempt;
  }
  
  

  /**
   * @return true if student still completing assessment
   */
  public boolean isInProgress()
  {
    return _inProgress;
  }

  /**
   * setInProgress and setNeedsGrading are independent, so both can be true until syncStatusFlags
   * overwrites them.
   */
  public void setInProgress(boolean inProgress)
  {
    this._inProgress = inProgress;
  }
  
  /**
   * @return true if student submitted an attempt must to have instructor waiting for grade operation
   */
  public boolean isNeedsGrading()
  {
    return _needsGrading;
  }
  
  public void setNeedsGrading(boolean needsGrading)
  {
    this._needsGrading = needsGrading;
  }

  /**
   * @return the points of the grade
   */
  public double getPoints()
  {
      return _points;
  }

  /**
   * Sets the points of the grade.
   * @param points the points
   */
  public void setPoints(double points)
  {
      this._points = points;
  }

  /**
   * @return true if save operation moves a value or comment out of the grade
   */
  public boolean isReset()
  {
    return _reset;
  }

  /**
   * Sets whether the current save operation move a value or comment out of the grade
   * @param reset the flag that indicates the save operation moves a value or comment out of the grade
   */
  public void setReset(boolean reset)
  {
    this._reset = reset;
  }

  /**
   * Sets the number of attempts
   * @param numOfAttempts number of attempts
   */
  public void setNumOfAttempts(String numOfAttempts)
  {
      _numOfAttempts = numOfAttempts;
  }
  
  /**
   * @return the number of attempts
   */
  public String getNumOfAttempts()
  {
     return _numOfAttempts;
  }

  /**
   * Sets the last save date
   * @param lastSavedDate last save date
   */
  public void setLastSavedDate(String lastSavedDate)
  {
    _lastSavedDate = lastSavedDate;
  }

  /**
   * @return returns last saved date
   */
  public String getLastSavedDate() {
    return _lastSavedDate;
  }

  /**
   * Both flags come from one status, so at most one ends up true. A null or any other status
   * clears both.
   */
  public void syncStatusFlags(AttemptStatus status) {
    _inProgress = AttemptStatus.IN_PROGRESS.equals(status);
    _needsGrading = AttemptStatus.NEEDS_GRADING.equals(status);
  }
}
