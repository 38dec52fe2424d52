package blackboard.platform.rest.content;

/**
 * Indicates failure to create, update, or delete the element
 * content supporting a content-handling module.
 *
 */
public class ContentHandlerException extends Exception
{
    /**
     * Content handler exception types
     *
     */
    public enum ExceptionType
    {
        /** Content preparation prohibited */
        NotEntitled,
        /** Content handler does not support Ultra API */
        NoUltraSupport,
        /** Content data validation or conversion error */
        ValidationError,
        /** Generic persistence or move error */
        PersistenceError
    }

    private static final long serialVersionUID = -734486122631941239L;

    /**
     * Holds whatever the constructor received; it is not checked for null.
     */
    private ExceptionType _type;

    public ContentHandlerException(String msg, ExceptionType type)
    {
        super(msg);
        _type = type;
    }

    /**
     * The cause keeps the underlying persistence or validation exception for logging and
     * inspection.
     */
    public ContentHandlerException(String msg, Throwable t, ExceptionType type)
    {
        super(msg, t);
        _type = type;
    }

    public ExceptionType getType()
    {
        return _type;
    }
}
