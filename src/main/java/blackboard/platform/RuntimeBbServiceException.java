package blackboard.platform;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A general Bb Service Runtime exception. Other BbServicesRuntimeExceptions
 * should be subclassed from this exception.
 * 
 */

public class RuntimeBbServiceException extends RuntimeException
{
  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////
  
  /**
   * Constructs a bbServiceException with the specified message
   * 
   * @param msg the exception message
   */
  public RuntimeBbServiceException(String msg)
  {
    super(msg);
  }

  /**
   * Constructs a bbServiceException with the specified nested exception
   * 
   * @param nestedException the root cause of the exception.
   */
  public RuntimeBbServiceException(Throwable nestedException)
  {
    // Uses the cause's toString() as the message, so a null cause throws NullPointerException
    // here.
    this(nestedException.toString(),nestedException);
  }
  
  /**
   * Constructs a bbServiceException wrapping a root cause exception.
   * 
   * @param msg the exception message
   * @param nestedException the root cause of the exception.
   */
  public RuntimeBbServiceException(String msg, Throwable nestedException)
  {
    // The cause is kept in its own field, not passed to the superclass, so getCause() does not
    // return it; only getNestedException() does.
    super(msg);
    _nestedException = nestedException;
  }

  //////////////////////////////////////////////////////////////////
  // Public methods
  //////////////////////////////////////////////////////////////////
  public Throwable getNestedException() { return _nestedException; }
  
  public void printStackTrace()
  {
    // Prints this trace first, then the nested cause's trace, if there is one.
    super.printStackTrace();
    if(_nestedException != null)
    {
      // Unlike the stream and writer overloads, this one writes the label to System.out while the
      // traces go to the standard error stream.
      System.out.println("Root Cause: " + _nestedException);
      _nestedException.printStackTrace();
    }
  }

  public void printStackTrace(PrintStream s)
  {
    super.printStackTrace(s);
    if(_nestedException != null)
    {
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);
    }
  }
  
  public void printStackTrace(PrintWriter s)
  {
    super.printStackTrace(s);
    if(_nestedException != null)
    {
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);
    }
  }


  //////////////////////////////////////////////////////////////////
  // Protected Variables
  //////////////////////////////////////////////////////////////////
  protected Throwable _nestedException;
}
