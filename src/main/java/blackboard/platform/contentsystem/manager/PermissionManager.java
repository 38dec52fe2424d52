package blackboard.platform.contentsystem.manager;

/**
 * Permissions on stored files; reached through the content system service.
 */
public interface PermissionManager
{
}
