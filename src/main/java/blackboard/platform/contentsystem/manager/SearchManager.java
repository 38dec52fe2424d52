package blackboard.platform.contentsystem.manager;

/**
 * Search over stored files; reached through the content system service.
 */
public interface SearchManager
{
}
