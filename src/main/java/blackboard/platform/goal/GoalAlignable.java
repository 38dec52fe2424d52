package blackboard.platform.goal;

/**
 * Marks an object that goals (standards) can be aligned with.
 */
public interface GoalAlignable
{
}
