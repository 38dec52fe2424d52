/*
 * Returns every XssFilter registered under the blackboard.platform.xssFilter extension point,
 * looked up through the shared extension registry.
 */
package blackboard.platform.security;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class XssFilterFactory
{
    private static final String XSS_FILTER_EXTENSION_POINT =
        "blackboard.platform.xssFilter";

    public static final Collection<XssFilter> getFilters()
    {
        return ExtensionRegistryFactory.getInstance().getExtensions(XSS_FILTER_EXTENSION_POINT);

    }
}
