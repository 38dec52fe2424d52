package blackboard.platform.batch;

/**
 * A line that was processed but deserves the user's attention; kept with its source line.
 */
public class BatchWarning extends BatchSuccess
{
  public BatchWarning(String message)
  {
    super(message);
  }
}
