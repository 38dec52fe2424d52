/*
 * Unchecked exception for a failed extension object creation; ExtensionImpl.newInstance wraps
 * other factory failures in it, and each constructor passes its message and cause to
 * RuntimeException.
 */
package blackboard.platform.extension;

/**
 * Indicates an error occurred instantiating a new extension object.
 */
public class ExtensionInstantiationException extends RuntimeException
{
	public ExtensionInstantiationException()
	{
		super();
	}

	public ExtensionInstantiationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ExtensionInstantiationException(String message)
	{
		super(message);
	}

	public ExtensionInstantiationException(Throwable cause)
	{
		super(cause);
	}
	
}
