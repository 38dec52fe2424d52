package blackboard.portal.servlet;

/**
 * A "marker" interface for objects that a module would like to share
 * with other modules.
 *
 */
public interface InterModuleCacheData 
{
}
