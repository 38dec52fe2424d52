package blackboard.platform.gradebook2;

import blackboard.persist.Id;

import java.util.Calendar;

/**
 * The short form of an attempt of a gradebook column: who made it, its status, when it was
 * created and submitted, and its score.
 */
public class AttemptInfo
{
  private final Id _attemptId;
  private final Id _courseUserId;
  private final AttemptStatus _status;
  private final Calendar _dateAdded;
  private final Calendar _attemptDate;
  private final float _score;

  public AttemptInfo( Id attemptId, Id courseUserId, AttemptStatus status, Calendar dateAdded, Calendar attemptDate,
                      float score )
  {
    _attemptId = attemptId;
    _courseUserId = courseUserId;
    _status = status;
    _dateAdded = dateAdded;
    _attemptDate = attemptDate;
    _score = score;
  }

  public Id getAttemptId()
  {
    return _attemptId;
  }

  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public AttemptStatus getStatus()
  {
    return _status;
  }

  public Calendar getDateAdded()
  {
    return _dateAdded;
  }

  public Calendar getAttemptDate()
  {
    return _attemptDate;
  }

  public float getScore()
  {
    return _score;
  }
}
