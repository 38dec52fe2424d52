package blackboard.platform.extension;

/**
 * Provides empty implementations of all methods declared in the
 * {@link ExtensionLifecycleListener} interface so that implementations can
 * extend this base class, removing the need to implement the methods they
 * don't use. Implementations of this class should be annotated as extentions
 * at the extension point "blackboard.platform.extensionLifecycleListener".
 *
 * @see blackboard.platform.extension.ExtensionLifecycleListener
 */
public abstract class AbstractExtensionLifecycleListener implements ExtensionLifecycleListener
{
	/* (non-Javadoc)
	 * @see blackboard.platform.extension.ExtensionLifecycleListener#extensionRegistered(java.lang.String, java.lang.String)
	 */
	public void extensionRegistered(String extensionPoint, String extensionId)
	{
		
	}
}
