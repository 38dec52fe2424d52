/*
 * Looks up user lifecycle event listeners in the extension registry. getListeners returns every
 * extension registered at the listener extension point. getListener qualifies a short key with the
 * platform namespace to get one extension id, and throws a checked exception rather than returning
 * null when nothing is registered under it.
 */
package blackboard.platform.user.event.impl;

import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.user.event.UserLifecycleEventListener;
import blackboard.platform.user.event.UserLifecycleEventListenerException;

import java.util.Collection;

public class UserLifecycleEventListenerFactory {
    public static final String LISTENER_EXTENSION_POINT = "blackboard.platform.userLifecycleEventListener";
    public static final String LISTENER_EXT_NAME_SPACE = "blackboard.platform";

    public static Collection<UserLifecycleEventListener> getListeners() {
        return ExtensionRegistryFactory.getInstance().getExtensions(LISTENER_EXTENSION_POINT);
    }

    public static UserLifecycleEventListener getListener(String keyStringValue) throws UserLifecycleEventListenerException {
        String extensionId = ExtensionUtil.getUniqueIdentifier(LISTENER_EXT_NAME_SPACE, keyStringValue);
        // The cast throws ClassCastException if the extension found under this id does not
        // implement the listener interface.
        UserLifecycleEventListener listener = (UserLifecycleEventListener)ExtensionRegistryFactory.getInstance().getExtension(extensionId);

        if(null == listener) {
            throw new UserLifecycleEventListenerException("Could not find listener: " + keyStringValue);
        }

        return listener;
    }
}
