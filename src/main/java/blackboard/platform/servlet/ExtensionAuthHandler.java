package blackboard.platform.servlet;

public interface ExtensionAuthHandler
{
  /**
   * Identifier for registering handlers. Unlike AuthHandler, both methods here are given the
   * request URI.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.extensionAuthHandler";

  /**
   * @return if this handler can process this URI
   */
  public boolean handlesRequest(String requestUri);
  /**
   * @return if this request is authorized 
   */
  public boolean isAuthorized(String requestUri);
}
