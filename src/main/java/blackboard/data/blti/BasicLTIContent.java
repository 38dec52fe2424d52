package blackboard.data.blti;

import blackboard.data.content.Content;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A course link to a basic LTI tool. Besides the launch URL of every content item it keeps an
 * alternate (non-secure) URL, the vendor of the tool and the custom parameters sent with each
 * launch.
 */
public class BasicLTIContent extends Content
{
  /**
   * The vendor of a tool as its descriptor gives it; code and name are required.
   */
  public static class VendorInfo
  {
    private final String _code;
    private final String _name;
    private final String _description;
    private final String _url;
    private final String _email;

    public VendorInfo(String code, String name, String description, String url, String email)
    {
      _code = code;
      _name = name;
      _description = description;
      _url = url;
      _email = email;
    }

    public String getCode()
    {
      return _code;
    }

    public String getName()
    {
      return _name;
    }

    public String getDescription()
    {
      return _description;
    }

    public String getUrl()
    {
      return _url;
    }

    public String getEmail()
    {
      return _email;
    }
  }

  public BasicLTIContent()
  {
    super();
    setContentHandler(ContentHandlerInfo.BasicLTI.getHandle());
    _bbAttributes.setString("AlternateUrl", null);
    _bbAttributes.setObject("VendorInfo", null);
    _bbAttributes.setObject("CustomParameters", new HashMap<String, String>());
  }

  /**
   * @return the URL to launch with when the secure one cannot be used, or null
   */
  public String getAlternateUrl()
  {
    return _bbAttributes.getString("AlternateUrl");
  }

  public void setAlternateUrl(String alternateUrl)
  {
    _bbAttributes.setString("AlternateUrl", alternateUrl);
  }

  public VendorInfo getVendorInfo()
  {
    return (VendorInfo) _bbAttributes.getObject("VendorInfo");
  }

  public void setVendorInfo(VendorInfo vendorInfo)
  {
    _bbAttributes.setObject("VendorInfo", vendorInfo);
  }

  @SuppressWarnings("unchecked")
  public Map<String, String> getCustomParameters()
  {
    return (Map<String, String>) _bbAttributes.getObject("CustomParameters");
  }

  public void setCustomParameters(Map<String, String> customParameters)
  {
    _bbAttributes.setObject("CustomParameters", customParameters);
  }
}
