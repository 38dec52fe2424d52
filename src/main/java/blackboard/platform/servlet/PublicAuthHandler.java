package blackboard.platform.servlet;

/**
 * Any custom [A]uthentication [H]andler can optionally implement this interface
 * to be able to expose whether a resource is considered public.
 *
 */
public interface PublicAuthHandler extends AuthHandler
{
  /**
   * An authentication handler that implements this method has the opportunity
   * to indicate whether a resource is public or not. Consumers of the handler
   * should rely on the return value as truth about whether the resource is public
   * to the extent that no authentication is to be expected by this type of resource.
   *
   * @param uri The URI to test for being considered public.
   * @return {@code true} if the URI is known to be public by this handler, otherwise {@code false}.
   */
  public boolean isPublic( String uri );
}
