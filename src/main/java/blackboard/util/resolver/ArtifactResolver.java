package blackboard.util.resolver;

import blackboard.platform.LicenseComponent;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

/**
 * If the artifact content system has been enabled, this class will return
 * the actual known to exist artifact content for a learning object, else we
 * will return the actual string that was typed, which will flow out to
 * convert advanced text functionality.
 *
 */
public class ArtifactResolver implements ResolverComponent
{
  /** Key */
  private static final String ARTIFACT_KEY = "artifact";

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getKeys()
  {
    return new String[]{ARTIFACT_KEY};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String resolve(final String type, final String[] args)
  {
    // Build the literal string key that will flow out if the content
    // artifact system is not enabled or cannot be found
    final StringBuffer sb = new StringBuffer("@X@");
    // Example: type "intro" builds "@X@artifact_intro@X@", the literal token that is returned when
    // no artifact is loaded.
    sb.append(ARTIFACT_KEY);
    sb.append("_");
    sb.append(type);
    sb.append("@X@");

    final String strHTMLData = sb.toString();

    // If the content artifact system is enabled, check to see if the known
    // to exist artifact content for this string key can be found, if so, get
    // it out from storage
    String strResult = strHTMLData;

    // The built string always holds the markers, so the empty check never fails; the
    // stored-as-artifact lookup runs on every call.
    if(!StringUtil.isEmpty(strHTMLData) && ContentSystemServiceFactory.getInstance().getArtifactDocumentManager().getIsStoredAsArtifact(strHTMLData))
    {
      // Content is fetched only under the content system license; otherwise the literal token is
      // returned even for stored artifacts.
      if(LicenseComponent.ENTERPRISE_CONTENT_SYSTEM.isAvailable())
      {
        try
        {
          final ArtifactFile artifact = ContentSystemServiceFactory.getInstance().getArtifactDocumentManager().getArtifactContentForLearningObject(strHTMLData, false);

          // A null artifact leaves the literal token as the result.
          if(artifact != null)
          {
            strResult = artifact.getContent();
          }
        }
        catch(final Exception e)
        {
          // Load failures are logged as warnings and the literal token is returned, so rendering
          // continues.
          LogServiceFactory.getInstance().log("Error in loading Content Artifact file associated with Learning Object with content " + strHTMLData +
                                              ", and exception message: " + e.getMessage(), LogService.Verbosity.WARNING);
        }
      }
    }

    return strResult;
  }
}
