package blackboard.platform.contentsystem.manager;

public interface NavigationManager
{
  /**
   * @return the attributes (href and the rest) of a link to an embedded file, as stored in text
   */
  String getEmbeddedXythosUrlForPersistence(String baseUrl, boolean usesPrivateDoc, boolean isFolder,
                                            boolean openInNewWindow, String resourceName, String resourceUrl,
                                            boolean isEmbedded, boolean isAttachment);
}
