/*
 * Asks the platform extension registry for every CSUtil registered under CSUtil's extension point
 * and returns them as a collection.
 */
package blackboard.platform.contentsystem.util;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class CSUtilRegister {

    public static Collection<CSUtil> getCSUtils() {
        return ExtensionRegistryFactory.getInstance().getExtensions(CSUtil.EXTENSION_POINT);
    }

}
