package blackboard.platform.plugin;

import blackboard.data.ValidationWarning;

import java.util.List;
import java.util.Vector;

/**
 * BadPackageDefException extends Exception and hold a Vector of ValidationWarning
 */
public class BadPackageDefException
    extends Exception
{

  /**
   * warnings holds validation warnings
   */
  Vector<ValidationWarning> _warnings;
  /**
   * Message used by the constructors that take no message.
   */
  static String DEF_MESSAGE = "Bad Package Definition";

  /**
   * BadPackageDefException constructor with default message
   * 
   */
  public BadPackageDefException()
  {
    // The no-argument constructors always start with an empty, non-null warnings vector.
    this(BadPackageDefException.DEF_MESSAGE,
        new Vector<ValidationWarning>());
  }

  /**
   * BadPackageDefException constructor
   * 
   * @param msg
   *          message
   */
  public BadPackageDefException(String msg)
  {
    this(msg, new Vector<ValidationWarning>());
  }

  /**
   * BadPackageDefException constructor
   * 
   * @param warnings
   *          the Vector of ValidationWarning
   */
  public BadPackageDefException(Vector<ValidationWarning> warnings)
  {
    this(BadPackageDefException.DEF_MESSAGE, warnings);
  }

  /**
   * BadPackageDefException constructor
   * 
   * @param msg
   *          message
   * @param warnings
   *          the Vector of ValidationWarning
   */
  public BadPackageDefException(String msg, 
      Vector<ValidationWarning> warnings)
  {
    super(msg);
    // Keeps the caller's vector itself, not a copy, so later changes to it are visible through
    // getWarnings().
    _warnings = warnings;
  }

  /**
   * BadPackageDefException constructor; the warnings are copied.
   */
  public BadPackageDefException(List<ValidationWarning> warnings)
  {
    this(BadPackageDefException.DEF_MESSAGE, new Vector<ValidationWarning>(warnings));
  }

  /**
   * BadPackageDefException constructor; the warnings are copied.
   */
  public BadPackageDefException(String msg, List<ValidationWarning> warnings)
  {
    this(msg, new Vector<ValidationWarning>(warnings));
  }

  /**
   * BadPackageDefException constructor for a failure with a cause and no warnings.
   */
  public BadPackageDefException(String msg, Throwable cause)
  {
    super(msg, cause);
    _warnings = new Vector<ValidationWarning>();
  }

  /**
   * Gets the validation warnings vector
   * 
   * @return Vector
   */
  public Vector<ValidationWarning> getWarnings()
  {
    return _warnings;
  }
}
