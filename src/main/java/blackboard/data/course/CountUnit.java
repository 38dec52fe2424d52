package blackboard.data.course;

import blackboard.data.user.User;

/**
 * Base of the per-user count holders.
 */
public abstract class CountUnit<T extends User>
{
}
