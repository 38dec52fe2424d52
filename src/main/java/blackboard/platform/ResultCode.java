/*
 * Represents the outcome of a run as one of three fixed instances, each holding an exit status
 * plus a message and an error that callers attach through the setters. The constructor is private,
 * so these three constants are the only instances. A message or error set on one constant is
 * therefore seen by every holder of that same constant.
 */
package blackboard.platform;

public class ResultCode {
  
  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////
  
  private ResultCode(int val)
  {
    _iExitStatus = val;
  }
  
  //////////////////////////////////////////////////////////////////
  // Public methods
  //////////////////////////////////////////////////////////////////
  public void setError(Throwable val)
  {
    _exc = val;
  }
  
  public Throwable getError()
  {
    return _exc;
  }
  
  public void setMessage(String val)
  {
    _message = val;
  }

  public String getMessage()
  {
    return _message;
  }
  
  public int getExitStatus()
  {
    return _iExitStatus;
  }
  
  public String toString()
  {
    
    // Maps the exit status to its constant's name; for example, -1 gives "FAILURE".
    switch(_iExitStatus)
    {
      case 0: return "SUCCESS";
      case 1: return "SUCCESS_WITH_ERRORS";
      case -1: return "FAILURE";
    }

    return "UNKNOWN";
    
  }
  
  //////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////
  public final static ResultCode SUCCESS
    = new ResultCode(0);
  public final static ResultCode SUCCESS_WITH_ERRORS
    = new ResultCode(1);
  public final static ResultCode FAILURE
    = new ResultCode(-1);

    
  //////////////////////////////////////////////////////////////////
  // Instance Variables
  //////////////////////////////////////////////////////////////////
  private String _message;
  private Throwable _exc;
  private int _iExitStatus;
}
