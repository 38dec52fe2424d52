package blackboard.data;

/**
 * Instances implementing this interface track whether their state has changed.
 */

public interface StateTracker
{

    /**
     * @return Whether or not the state of this instance has changed.
     */
    public boolean getIsDirty();

    /**
     * Sets the dirty state of the instance (should be done via internal code).
     */
    public void setIsDirty(boolean isDirty);
}
