package blackboard.platform.filesystem.manager;

import blackboard.platform.rest.file.attachment.UltraFileUsageManagerExtension;

/**
 * An extension of the internal {@link BaseFileUsageManager} to provide additional integration points
 * for cross-product interaction.
 */
public interface UltraFileUsageManager extends BaseFileUsageManager, UltraFileUsageManagerExtension
{

}
