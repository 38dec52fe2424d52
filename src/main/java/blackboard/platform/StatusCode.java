/*
 * Pairs a numeric state code with its display text, with five constants running from AWAITING_INIT
 * (0) to EXITED (4). The constructor is public, so other codes can be built. Because equals is not
 * overridden, two instances with the same number compare unequal.
 */
package blackboard.platform;

public class StatusCode
{
  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////
  
  public StatusCode(int val, String sVal)
  {
    _sCode = val;
    _extString = sVal;
  }
  
  //////////////////////////////////////////////////////////////////
  // Public methods
  //////////////////////////////////////////////////////////////////
  
  public int getIntValue()
  {
    return _sCode;
  }
  
  /**
   * Returns the text given at construction, not the number; getIntValue gives the number.
   */
  public String toString()
  {
    return _extString;
  }
  
  //////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////
  public final static StatusCode AWAITING_INIT
    = new StatusCode(0,"AWAITING_INIT");
  public final static StatusCode INITIALIZING
    = new StatusCode(1,"INITIALIZING");
  public final static StatusCode OPERATING
    = new StatusCode(2,"OPERATING");
  public final static StatusCode ABORTING
    = new StatusCode(3,"ABORTING");
  public final static StatusCode EXITED
    = new StatusCode(4,"EXITED");

    
  //////////////////////////////////////////////////////////////////
  // Instance Variables
  //////////////////////////////////////////////////////////////////
  private int _sCode;
  private String _extString;
}
