package blackboard.blti.message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.oauth.OAuthMessage;

/**
 * A basic LTI launch as received: the signed OAuth message, and its parameters sorted into the
 * parts of the launch.
 */
public class BLTIMessage
{
  private final OAuthMessage _oauthMessage;
  private String _messageType;
  private String _ltiVersion;
  private final ResourceLink _resourceLink = new ResourceLink();
  private final BltiUser _user = new BltiUser();
  private final Context _context = new Context();
  private final LaunchPresentation _launchPresentation = new LaunchPresentation();
  private final ToolConsumerInfo _toolConsumerInfo = new ToolConsumerInfo();
  private final Map<String, String> _customParameters = new HashMap<String, String>();

  public BLTIMessage(OAuthMessage oauthMessage)
  {
    _oauthMessage = oauthMessage;
  }

  public OAuthMessage getOAuthMessage()
  {
    return _oauthMessage;
  }

  /**
   * @return the OAuth consumer key the launch was signed with, or null when it has none
   */
  public String getKey()
  {
    try
    {
      return _oauthMessage.getParameter("oauth_consumer_key");
    }
    catch (IOException e)
    {
      return null;
    }
  }

  public String getMessageType()
  {
    return _messageType;
  }

  public void setMessageType(String messageType)
  {
    _messageType = messageType;
  }

  public String getLtiVersion()
  {
    return _ltiVersion;
  }

  public void setLtiVersion(String ltiVersion)
  {
    _ltiVersion = ltiVersion;
  }

  public ResourceLink getResourceLink()
  {
    return _resourceLink;
  }

  public BltiUser getUser()
  {
    return _user;
  }

  public Context getContext()
  {
    return _context;
  }

  public LaunchPresentation getLaunchPresentation()
  {
    return _launchPresentation;
  }

  public ToolConsumerInfo getToolConsumerInfo()
  {
    return _toolConsumerInfo;
  }

  /**
   * @return the custom_ parameters of the launch, by name without the prefix
   */
  public Map<String, String> getCustomParameters()
  {
    return _customParameters;
  }
}
