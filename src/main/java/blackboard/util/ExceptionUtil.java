package blackboard.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Helpers for walking cause chains and inspecting stack traces.
 */
public class ExceptionUtil
{
  public static final String getStackTrace(Throwable t)
  {
    StringWriter sw = null;
    PrintWriter pw = null;
    
    try
    {
      sw = new StringWriter();
      pw = new PrintWriter(sw);
      // The string is taken before the writers are closed. Closing a StringWriter does not clear
      // its content.
      t.printStackTrace(pw);
  
      return sw.toString();
    }
    finally
    {
      IOUtil.silentClose(pw);
      IOUtil.silentClose(sw);
    }
  }

  public static final Throwable getRootCause(Throwable throwable)
  {
    return getRootCause(throwable, (Class<? extends Throwable>)null);
  }
  
  /**
   * Matching uses exact class equality, so subclasses of exceptionClass are not matched. With no
   * match the innermost cause is returned, the same as the one-argument form.
   */
  public static final Throwable getRootCause(Throwable throwable, Class<? extends Throwable> exceptionClass)
  {
    if (throwable == null)
    {
      return null;
    }
    
    // Loop through the causes from outer to inner. Return the specified type if found (if not null), otherwise return
    // the innermost.
    Throwable cause = throwable;
    while (cause.getCause() != null)
    {
      if (exceptionClass != null && cause.getClass().equals(exceptionClass))
      {
        return cause;
      }
      cause = cause.getCause();
    }
    
    // No exception found with exception Class exceptionClass. Return the innermost exception.
    return cause;
  }
  

  /**
   * Follows the chain of causes by repeatedly invoking the named no-argument method, returning the last
   * non-null result.
   */
  public static final Throwable getRootCause(Throwable throwable, String methodName) throws RuntimeException
  {
    try
    {
      Throwable cause = throwable;
      while (true)
      {
        Object object = null;
        try
        {
          // Only public no-argument methods are found. A missing method ends the walk at the
          // current throwable.
          Method method = cause.getClass().getMethod(methodName, (Class[])null);
          object = method.invoke(cause);
        }
        catch (NoSuchMethodException nsme)
        {
          return cause;
        }
        
        if (object == null)
        {
          return cause;
        }
        
        // A result that is not a Throwable fails this cast. That failure, like any reflection
        // error, is rethrown wrapped in RuntimeException.
        cause = (Throwable)object;
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public static final boolean isSqlConstraintViolation(Throwable t, String strName)
  {
    // A null strName throws here. The match is a case-insensitive substring search of the
    // SQLException message.
    String searchStr = strName.toLowerCase();
    
    // Only the first SQLException in the cause chain is inspected
    for (Throwable tmp = t; tmp != null; tmp = tmp.getCause())
    {
      if (tmp instanceof SQLException)
      {
        String message = tmp.getMessage();
        return (message != null && message.toLowerCase().indexOf(searchStr) != -1);
      }
    }

    return false;
  }
  
  public static final boolean isSqlConstraintViolation(Throwable t, String[] strNameArray)
  {
    // An empty array gives false.
    for(String element : strNameArray)
    {
      if (isSqlConstraintViolation(t, element))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Is the pattern p of a class a part of the current stack trace of an exception.
   * Example:<br/>
   * <code>
   *  Pattern p = Pattern.compile("blackboard\\.cms\\.uil");
   *  Assert.assertTrue("Din't find blackboard.cms.uil in the stack trace", ExceptionUtil.isClassInStackTrace(e, p));
   * </code> 
   * @param e
   * @param p
   * @return true if p is a part of the current stack trace.
   */
  public static final boolean isClassInStackTrace(Exception e, Pattern p)
  {
    for(StackTraceElement ste : e.getStackTrace()) 
    {
      // find() matches anywhere in the class name, not the whole name.
      if(p.matcher(ste.getClassName()).find()) 
      {
        return true;
      }
    }
    return false;
  }

  /**
   * If e is a {@link ThreadDeath} exception, re-throw it immediately. ThreadDeath
   * can be thrown at any point during executing
   * of a thread, and should generally not be caught. We sometimes catch Throwable or Exception, so we
   * need to filter for this possibility. This methods provides us with a facility to do so.<br/>
   * Example:<br/>
   * <code>
   *  try
   *  {
   *    // do something 
   *  }
   *  catch(Throwable t)
   *  {
   *    ExceptionUtil.checkForThreadDeath(t);
   *    // handle exception
   *  }
   * </code>
   *  
   * @param e
   * @throws ThreadDeath if a thread death is indicated
   */
  public static final void checkForThreadDeath(Throwable e)
  {
    if (e instanceof ThreadDeath)
    {
      throw (ThreadDeath)e;
    }
  }


}
