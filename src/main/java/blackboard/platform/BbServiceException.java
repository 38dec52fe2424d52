package blackboard.platform;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class provides a container for a root cause exception. It can wrap only one exception in the list of exceptions. 
 */
public class BbServiceException extends Exception {

  protected Throwable _nestedException;
  
  public BbServiceException(String msg) {
    super(msg);
  }

  public BbServiceException(Throwable nestedException) {
    // The message is the cause's toString; a null cause throws NullPointerException here.
    this(nestedException.toString(), nestedException);
  }

  public BbServiceException(String msg, Throwable nestedException) {
    super(msg);
    // Kept apart from Throwable's own cause, so getCause does not return it; only
    // getNestedException and these printStackTrace overrides use it.
    this._nestedException = nestedException;
  }

     /**
      * Returns the nested exception
      */
      public Throwable getNestedException(){
         return _nestedException;
      }
  
  

  
  /**
   * @see java.lang.Throwable#printStackTrace()
   */
  public void printStackTrace() {

    super.printStackTrace();
    if (_nestedException != null) {
      // The no-arg version prints the label to System.out, while both stack traces go to
      // System.err.
      System.out.println("Root Cause: " + _nestedException);
      _nestedException.printStackTrace();    
    }
  }
  
  /**
   * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
   */
  public void printStackTrace(PrintStream s) {

    super.printStackTrace(s);
    if (_nestedException != null) {
      // Only the label goes here; the cause's stack trace follows on the same stream.
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);    
    }
  }

  /**
   * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
   */
  public void printStackTrace(PrintWriter s) {

    super.printStackTrace(s);
    if (_nestedException != null) {
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);    
    }
  }
}
