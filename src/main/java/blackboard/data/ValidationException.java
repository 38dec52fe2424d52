package blackboard.data;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.validation.ConstraintViolation;

import java.util.Vector;

/**
 * Class ValidationException
 * <p>
 * This particular ValidationException can be thrown when there have been validation errors detected on an object.
 * Validation exceptions can contain multiple Validation Warnings ... allowing a group of validation errors to be
 * bundled into a single exception.
 * <p>
 * Although this class extends Exception, it need not be thrown. Since we are dealing with validation, we might want to
 * detect all the errors on an object before throwing an exception containing all the resulting validation errors.
 */
public class ValidationException extends Exception
{
  /**
   * This stays null only if the Vector constructor is given null, and then include, addWarning and
   * getMessage throw NullPointerException.
   */
  private Vector<ValidationWarning> _warnings = null;
  /**
   * A single space joins the parts, so the combined message stays on one line.
   */
  private static String _lineSep = " ";

  /**
   * Constructor ValidationException
   * <p>
   * Contructs an instance of this class containing no exception message.
   */
  public ValidationException()
  {
    _warnings = new Vector<ValidationWarning>();
  }

  /**
   * Constructor ValidationException
   * <p>
   * Contructs an instance of this class containing the specified message.
   * 
   * @param str
   */
  public ValidationException(String str)
  {
    super(str);

    _warnings = new Vector<ValidationWarning>();
  }

  /**
   * Constructor ValidationException
   * <p>
   * Contructs an instance of this class containing the specified warnings.
   * 
   * @param warnings
   */
  public ValidationException(Vector<ValidationWarning> warnings)
  {
    // The caller's Vector is stored as given, so later additions here also change the caller's
    // vector.
    _warnings = warnings;
  }

  /**
   * Method getWarnings.
   * 
   * @return Vector
   */
  public Vector<ValidationWarning> getWarnings()
  {
    return _warnings;
  }

  /**
   * Method include.
   * <p>
   * Used to include another instance of this class under this instance. If the original instance has no warnings, then
   * the original instances exception message will be included within a new error message.
   * 
   * @param ve
   */
  public void include(ValidationException ve)
  {
    // vector of warnings
    // if empty, then no warnings, need to add as original error
    // otherwise, add the vector of warnings the original warnings
    Vector<ValidationWarning> v = ve.getWarnings();
    // A nested exception with no warnings still contributes its full getMessage text as a single
    // warning.
    if (v.isEmpty())
    {
      addWarning("Embedded Validation Exception.", ve.getMessage());
    }
    // else just appened all the warnings from the original exception to the recipients list of warnings
    else
    {
      _warnings.addAll(v);
    }
  }

  /**
   * Method addWarning.
   * 
   * @param error
   * @param constraint
   */
  public void addWarning(String error, String constraint)
  {
    addWarning(new ValidationWarning(error, constraint));
  }

  /**
   * Method addWarning.
   * 
   * @param vw
   */
  public void addWarning(ValidationWarning vw)
  {
    _warnings.addElement(vw);
  }

  /**
   * Method addConstraintViolations.
   * 
   * @param errorMsgKey
   * @param violations
   * @param resourceBundle
   */
  public void addConstraintViolations(String errorMsgKey, ConstraintViolation[] violations,
      BbResourceBundle resourceBundle)
  {
    // A null array is ignored, but an empty array adds nothing either.
    if (null == violations)
    {
      return;
    }

    for (ConstraintViolation violation : violations)
    {
      // The error text is looked up again on each pass. Each violation's message is used as a
      // bundle key, not as display text.
      String error = resourceBundle.getString(errorMsgKey);
      String constraint = resourceBundle.getString(violation.getMessage());
      addWarning(new ValidationWarning(error, constraint));
    }
  }

  /**
   * Method getMessage.
   * <p>
   * Combines the exception message and all warnings.
   * 
   * @return String
   */
  @Override
  public String getMessage()
  {
    // Example: a message "Bad" with warnings "A. x" and "B" yields "Bad A. x B ", which ends in a
    // trailing space.
    StringBuffer base = new StringBuffer();
    String strSuperMsg = super.getMessage();

    if (strSuperMsg != null)
    {
      base.append(strSuperMsg);
      base.append(_lineSep);
    }

    for (int i = 0; i < _warnings.size(); i++)
    {
      ValidationWarning warning = (ValidationWarning) _warnings.elementAt(i);
      base.append(warning.toString());
      base.append(_lineSep);
    }

    return base.toString();
  }

  /**
   * Method toString.
   * 
   * @return String
   */
  @Override
  public String toString()
  {
    return getMessage();
  }

}
