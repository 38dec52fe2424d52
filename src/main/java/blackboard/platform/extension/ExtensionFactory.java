package blackboard.platform.extension;

/**
 * Factory for building an implementation of type T.
 */
public interface ExtensionFactory<T>
{
	/**
	 * Any exception may be thrown here. ExtensionImpl.newInstance wraps it in
	 * ExtensionInstantiationException.
	 */
	public T newInstance(Extension extension) throws Exception;
}
