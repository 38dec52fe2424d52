package blackboard.platform.gradebook2;

/**
 * Hands out the attempt manager, the same one GradebookManagerFactory gives.
 */
public class AttemptManagerFactory
{
  public static AttemptManager getInstance()
  {
    return GradebookManagerFactory.getAttemptManager();
  }
}
