/*
 * Marker type for extension points in this package; it adds no members.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionPoint;

public interface ExtensionPointDefinition extends ExtensionPoint {

}
