package blackboard.util;

/**
 * Writes to the console, for messages that have no log to go to.
 */
public class BbSystemWrapper
{
  public static void println(String message)
  {
    System.out.println(message);
  }
}
