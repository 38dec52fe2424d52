package blackboard.platform.batch;

import blackboard.persist.Id;

/**
 * The result of one processed line of a batch file. A helper may flag a result as actually an
 * error, in which case the controller reports it as an error.
 */
public class BatchSuccess
{
  protected String _message;

  protected int _lineNumber;

  protected String[] _line;

  private boolean _actuallyAnError = false;

  private boolean _isBatchEnrollment = false;

  private Id _affectedCourseId = null;

  public BatchSuccess(String message)
  {
    _message = message;
  }

  public String get_message()
  {
    return _message;
  }

  public int get_lineNumber()
  {
    return _lineNumber;
  }

  public void set_lineNumber(int lineNumber)
  {
    _lineNumber = lineNumber;
  }

  public String[] get_line()
  {
    return _line;
  }

  public void set_line(String[] line)
  {
    _line = line;
  }

  public boolean isActuallyAnError()
  {
    return _actuallyAnError;
  }

  public void setActuallyAnError(boolean actuallyAnError)
  {
    _actuallyAnError = actuallyAnError;
  }

  public boolean getIsBatchEnrollment()
  {
    return _isBatchEnrollment;
  }

  public void setIsBatchEnrollment(boolean isBatchEnrollment)
  {
    _isBatchEnrollment = isBatchEnrollment;
  }

  public Id getAffectedCourseId()
  {
    return _affectedCourseId;
  }

  public void setAffectedCourseId(Id affectedCourseId)
  {
    _affectedCourseId = affectedCourseId;
  }
}
