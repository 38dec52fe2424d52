package blackboard.platform.rest.file.attachment;

/**
 * Integration points of file usage tracking that other products call; the implementation is
 * loaded by name by UltraFileUsageManagerFactory.
 */
public interface UltraFileUsageManagerExtension
{
}
