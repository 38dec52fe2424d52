/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's authentication settings.
 */
package com.webct.platform.sdk.integration.common;

import java.util.HashMap;
import java.util.Map;

public class AuthProperties {
    private final Map<String, String> _properties = new HashMap<String, String>();

    /**
     * Reads "key=value" pairs separated by ';'.
     */
    public AuthProperties(String properties) {
        if (properties == null) {
            return;
        }
        for (String pair : properties.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                _properties.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public String getProperty(String name) {
        return _properties.get(name);
    }
}
