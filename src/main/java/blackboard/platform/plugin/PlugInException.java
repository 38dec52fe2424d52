package blackboard.platform.plugin;

import blackboard.base.NestedException;

/**
 * PlugIn exceptions.
 *
 *
 */
public class PlugInException extends NestedException
{

    /**
     * Creates a PlugInException with a msg.
     * @param msg
     */
    public PlugInException(String msg)
    {
        // Message-only form with no cause.
        super(msg);
    }

    /**
     * Creates a PlugInException with a msg.
     * @param msg
     * @param nestedException
     */
    public PlugInException(String msg, Exception nestedException)
    {
        // Keeps the underlying exception as the cause.
        super(msg,nestedException);
    }
}
