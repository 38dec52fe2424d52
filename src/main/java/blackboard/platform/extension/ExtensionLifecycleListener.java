package blackboard.platform.extension;

/**
 * <p>Provides the option of receiving notifications at certain stages
 * in the extension registration lifecycle. These listeners are registered
 * as extensions at the {@link #EXTENSION_POINT} extension point.</p>
 */
public interface ExtensionLifecycleListener
{
    /**
     * This is a unique id: ExtensionUtil splits it at the last dot into namespace
     * "blackboard.platform" and id "extensionLifecycleListener".
     */
    public static final String EXTENSION_POINT = "blackboard.platform.extensionLifecycleListener";
    
    /**
	 * Called when an extension declaration is registered by the
	 * platform. 
	 * @param namespace The namespace of the module in which the extension is being registered.
	 * @param extensionId The id of the extension in this module.  
	 */
	public void extensionRegistered(String namespace, String extensionId);
    
}
