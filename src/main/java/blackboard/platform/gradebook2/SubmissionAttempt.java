package blackboard.platform.gradebook2;

/**
 * An attempt being submitted on a gradable item, as handed to the tool attempt detail providers.
 */
public interface SubmissionAttempt
{
}
