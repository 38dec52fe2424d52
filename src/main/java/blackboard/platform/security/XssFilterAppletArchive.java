package blackboard.platform.security;

/**
 * An xss filter archive declares a URL pattern for applet archives.
 */
public interface XssFilterAppletArchive
{
  /**
   * Extension point name
   */
  public static final String EXTENSION_POINT = "blackboard.platform.xssFilterAppletArchive";

    /**
     * This pattern is applied to the URL of an applet archive (jar or cab).
     *
     * @return the archive URL pattern
     */
  public String getArchiveUrlPattern();
  
}
