/*
 * Writes each log message, and for the Throwable variant also its stack trace, to System.out
 * through the BaseLogger hooks. open and close only toggle the flag that isOpen reports.
 */
package blackboard.platform.log.impl;

/**
* A Logger implementation that writes all messages and stack traces to System.out.
*/
public class SystemLogger extends BaseLogger
{
  private boolean _open;

  public SystemLogger()
  {
    super("System.out");

    // A new logger starts open.
    _open = true;
  }

  protected void doLogMessage(String message)
  {
    System.out.println(message);
  }

  protected void doLogMessage(String message, Throwable t)
  {
    System.out.println(message);
    t.printStackTrace(System.out);
  }

  public void flush()
  {
    return;
  }


  public boolean isOpen()
  {
    return _open;
  }


  public void open()
  {
    _open = true;
  }


  public void close()
  {
    _open = false;
  }
}
