package blackboard.data;

import java.io.Serializable;

/**
 * Class ValidationWarning
 * <p>
 * Holds an error and an optional constraint describing a validation problem.
 */
public class ValidationWarning implements Serializable
{
  private String _error;
  private String _constraint;
  static final long serialVersionUID = 6799376618177449588L;

  /**
  * Constructor ValidationWarning
  * <p>
  * 
  * @param error
  * @param constraint
  */
  public ValidationWarning(String error, String constraint)
  {
    _error = error;
    _constraint = constraint;
  }

  /**
   * Constructor ValidationWarning
   * <p>
   * 
   * @param error
   */
  public ValidationWarning(String error)
  {
    // The constraint stays null, so toString prints only the error text.
    _error = error;
  }

  /**
   * Method getError
   * <p>
   * 
   * @return String
   */
  public String getError()
  {
    return _error;
  }

  /**
   * Method getConstraint
   * <p>
   * 
   * @return String
   */
  public String getConstraint()
  {
    return _constraint;
  }

  /**
   * Method toString
   * <p>
   * Reads "error. constraint", or just the error if there is no constraint.
   * 
   * @return String
   */
  @Override
  public String toString()
  {
    // Example: error "Name required" and constraint "max 20" gives "Name required. max 20".
    if (_constraint != null)
    {
      StringBuffer buf = new StringBuffer();

      buf.append(_error);
      buf.append(". ");
      buf.append(_constraint);

      return buf.toString();
    }

    return _error;
  }
}
