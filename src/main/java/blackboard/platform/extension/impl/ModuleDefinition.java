/*
 * Module that exposes its extensions and extension points as maps keyed by their local ids.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Module;

import java.util.Map;

public interface ModuleDefinition extends Module
{

    public Map<String, ExtensionDefinition> getExtensions();
    
    public Map<String, ExtensionPointDefinition> getExtensionPoints();
    
}
