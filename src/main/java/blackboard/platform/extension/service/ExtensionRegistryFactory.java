/*
 * Returns the platform's ExtensionRegistry service, found by looking up its interface through the
 * service manager.
 */
package blackboard.platform.extension.service;

import blackboard.platform.BbServiceManager;

public class ExtensionRegistryFactory {

    public final static ExtensionRegistry getInstance() {

        return (ExtensionRegistry) BbServiceManager.safeLookupService(ExtensionRegistry.class);
    }
}
