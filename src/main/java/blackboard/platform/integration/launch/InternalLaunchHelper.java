package blackboard.platform.integration.launch;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.ExchangeObject;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

/**
 * A class to help with forming Inbound Launch URLs to Blackboard.
 * <p>
 * An Inbound Launch takes advantage of the Launcher system to redirect browser
 * requests in a manner supported by Blackboard.
 *
 */
public final class InternalLaunchHelper
{
  /**
   * The placeholders take the launcher type, the object id and the destination, in that order.
   * Only the destination is URL-encoded, so the first two are inserted exactly as given.
   */
  private static final String URL_STR = "/webapps/blackboard/execute/launcher?type=%s&id=%s&url=%s";

  private InternalLaunchHelper()
  {
  }

  /**
   * Get an instance of InternalLaunchHelper.
   *
   * @return an instance of this class
   */
  public static final InternalLaunchHelper getInstance()
  {
    // Holds no state, so each call returns a new instance that behaves the same as any other.
    return new InternalLaunchHelper();
  }

  /**
   * Get the URL to launch the ObjectId.
   *
   * @param xo
   *          an ExchangeObject to launch to
   * @return a browser-resolvable URL, as a String
   */
  public String getUrl(ExchangeObject xo)
      throws IntegrationException
  {
    return getUrl(LaunchHandler.Type.fromXO(xo), xo.getId(), null);
  }

  /**
   * Get the URL to launch the ObjectId.
   *
   * @param type
   *          Type of Launch handler (XO)
   * @param objectId
   *          ObjectId in Blackboard that will be launched
   * @param destinationUrl
   *          a URL destination (relative or absolute) for the request to
   *          go, typically the deeplink you want to send them to
   * @return a browser-resolvable URL, as a String
   * @throws IntegrationException
   */
  public String getUrl(LaunchHandler.Type type, Id objectId, String destinationUrl)
      throws IntegrationException
  {
    // A null id gives an empty id parameter rather than failing, for example
    // "...launcher?type=T&id=&url=...".
    return getUrl(type, (null == objectId?"":objectId.toExternalString()), destinationUrl);
  }

  /**
   * Get the URL to launch the ObjectId.
   *
   * @param type
   *          Type of resource which will be launched
   * @param objectIdExternalStr
   *          ObjectId in Blackboard that will be launched, specified as an External String or blank if not known
   * @param destinationUrl
   *          a URL destination (relative or absolute) for the request to
   *          go, typically the deeplink you want to send them to
   * @return a Deep Link URL to the object
   */
  public String getUrl(LaunchHandler.Type type, String objectIdExternalStr, String destinationUrl)
  {
    String url = destinationUrl;
    // A null or empty destination leaves the url parameter empty instead of encoding it.
    return String.format(URL_STR, type.toExternalString(),
                         objectIdExternalStr,
                         (StringUtil.notEmpty(url)?UrlUtil.encodeUrl(url):""));
  }

  /**
   * Checks whether the URL uses javascript to open a new window.
   *
   * @param url, the candidate url
   * @return true if the URL contains both "javascript" and "window.open", otherwise false.
   */
  public boolean isOpeningNewWindow(String url)
  {
    boolean result = false;

    // url must not be null. Matching ignores case and the two words may appear anywhere, so
    // "JavaScript:Window.Open(...)" counts.
    String lower = url.toLowerCase();

    if (lower.indexOf("javascript") != -1 && lower.indexOf("window.open") != -1)
    {
      result = true;
    }

    return result;
  }
}
