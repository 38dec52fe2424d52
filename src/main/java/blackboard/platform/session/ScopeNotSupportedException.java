package blackboard.platform.session;

/**
 * An unchecked runtime exception used when the specified scope for a badge
 * attribute operation is not supported by the implementation.
 */
public class ScopeNotSupportedException extends RuntimeException
{
	/**
	 * Fixed serial id keeps serialized instances compatible while the class shape stays the same.
	 */
	private static final long serialVersionUID = -6689504684526425652L;

	/**
	 * Constructors only pass through to RuntimeException, so callers need not declare it.
	 */
	public ScopeNotSupportedException()
	{
		super();
	}

	public ScopeNotSupportedException(String message)
	{
		super(message);
	}

	public ScopeNotSupportedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ScopeNotSupportedException(Throwable cause)
	{
		super(cause);
	}

}
