package blackboard.data.gradebook;

import blackboard.platform.gradebook2.AttemptDetail;

public interface AttemptManagerEventListener
{
    /**
     * Identifier of the extension point for these listeners; onGetAttempt does nothing unless it
     * is overridden.
     */
    public static final String EXTENSION_POINT = "blackboard.platform.attemptManagerEventListener";

    /**
     * Event raised when getAttempt called in AttemptManager.
     *
     * @param attempt - The loaded attempt details
     */
    public default void onGetAttempt(AttemptDetail attempt)
    {
    }

}
