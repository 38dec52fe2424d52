/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's module type name.
 */
package com.webct.platform.sdk.integration.common;

public class ModuleType {
    private final String _name;

    public ModuleType(String name) {
        _name = name;
    }
}
