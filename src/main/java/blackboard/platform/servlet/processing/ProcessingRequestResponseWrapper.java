/*
 * Holds the data needed to replay a request later, inside a long-running task. ProcessingPageUtil
 * fills it from an incoming request and reads it back to repost that request over HTTP. The data
 * covers params, attributes, cookies, host, port, protocol, user context, product, receipt options
 * and response bytes. Most members are plain accessors. The exceptions are setParamsIn, which
 * merges, and the add methods, which create their maps on first use. Product maps each product to
 * its progress image file name.
 */
package blackboard.platform.servlet.processing;

import blackboard.data.ReceiptOptions;
import blackboard.platform.context.Context;
import blackboard.platform.intl.BbResourceBundle;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

/*
 * Simple data object holding the request data for the processing page.
 */
public class ProcessingRequestResponseWrapper
{
  private boolean _isSimpleForward = false;
  private boolean _isRedirect = false;
  /**
   * ProcessingPageUtil stores the request URI here and uses it as the path of the reposted POST.
   */
  private String _contextPath = "";
  /**
   * This names the param whose value is swapped for _newAction when params are marshalled or
   * reposted.
   */
  private String _actionParameter = "";
  private String _contextName = "";
  private String _newAction = "";

  // products and their progress images
  public enum Product
  {
    Caliper("progress_outcomesSystem.gif"),
    LS("progress_learningSystem.gif"),
    Community("progress_communitySystem.gif"),
    Content("progress_contentSystem.gif"),
    /**
     * Transaction shares the learning system image.
     */
    Transaction("progress_learningSystem.gif"),
    ;

    /**
     * Each constant's constructor overwrites this default with its own name.
     */
    String imageName = "progress_learningSystem.gif";

    Product(String imgName)
    {
      this.imageName = imgName;
    }

    public String getImageName()
    {
      return imageName;
    }
  }

  /**
   * sendPleaseWaitRequest calls getProduct().name(), so this must be set before that call.
   */
  private Product _product = null;
  private Map<String,Object> _paramsIn = null;
  private Map<String, Object> _attributesIn = null;
  private Cookie[] _cookies = null;
  private Context _userCtx = null;
  /**
   * pullRequestData overwrites the port with the request's local port and the protocol with http
   * or https, based on isSecure.
   */
  private int _port = 80;
  private String _protocol = "http";
  private String _host = null;

  private BbResourceBundle[] _bundles = null;
  private ReceiptOptions _receiptOptions = null;

  private byte[] _responseBytes = null;

  public Product getProduct()
  {
    return _product;
  }

  public void setProduct(Product prod)
  {
    _product = prod;
  }

  public void setNewAction(String name)
  {
    _newAction = name;
  }

  public String getNewAction()
  {
    return _newAction;
  }

  public void setContextName(String name)
  {
    _contextName = name;
  }

  public String getContextName()
  {
    return _contextName;
  }

  public void setActionParameter(String param)
  {
    _actionParameter = param;
  }

  public String getActionParameter()
  {
    return _actionParameter;
  }

  public void setIsSimpleForward(boolean simple)
  {
    _isSimpleForward = simple;
  }

  public boolean getIsSimpleForward()
  {
    return _isSimpleForward;
  }

  public void setIsRedirect(boolean redirect)
  {
    _isRedirect = redirect;
  }

  public boolean getIsRedirect()
  {
    return _isRedirect;
  }

  public ReceiptOptions getReceiptOptions()
  {
    return _receiptOptions;
  }

  public void setReceiptOptions(ReceiptOptions ro)
  {
    _receiptOptions = ro;
  }

  public String getContextPath()
  {
    return _contextPath;
  }

  public void setContextPath(String path)
  {
    _contextPath = path;
  }

  public String getHost()
  {
    return _host;
  }

  public void setHost(String host)
  {
    _host = host;
  }

  public int getPort()
  {
    return _port;
  }

  public void setPort(int port)
  {
    _port = port;
  }

  public String getProtocol()
  {
    return _protocol;
  }

  public void setProtocol(String protocol)
  {
    _protocol = protocol;
  }

  public byte[] getResponseBytes()
  {
    return _responseBytes;
  }

  public void setResponseBytes(byte[] bytes)
  {
    _responseBytes = bytes;
  }

  public Context getUserCtx()
  {
    return _userCtx;
  }

  public void setUserCtx(Context ctx)
  {
    _userCtx = ctx;
  }

  public Cookie[] getCookies()
  {
    return _cookies;
  }

  public void setCookies(Cookie[] cookies)
  {
    _cookies = cookies;
  }

  public Map<String, Object> getAttributesIn()
  {
    return _attributesIn;
  }

  public void setAttributesIn(Map<String, Object> in)
  {
    _attributesIn = in;
  }
  
  /**
   * The map is created on first use, so attributes can be added before any setAttributesIn.
   */
  public void addAttributeIn(String key, Object value)
  {
    if(_attributesIn == null)
    {
      _attributesIn = new HashMap<String, Object>();
    }
    
    _attributesIn.put(key, value);
  }
  
  public BbResourceBundle[] getBundles()
  {
    return _bundles;
  }

  /**
   * The parameter shares the field's name, so the assignment needs "this." to reach the field.
   */
  public void setBundles(BbResourceBundle[] _bundles)
  {
    this._bundles = _bundles;
  }

  public Map<String,Object> getParamsIn()
  {
    return _paramsIn;
  }

  /**
   * The first call keeps the given map itself. Later calls copy its entries into that kept map,
   * replacing equal keys, so {a=1} followed by {a=2,b=3} gives {a=2,b=3}, and the first caller's
   * map sees the change.
   */
  public void setParamsIn(Map<String,Object> in)
  {
    if(_paramsIn == null)
    {
      _paramsIn = in;
    }
    else
    {
      _paramsIn.putAll(in);
    }
  }
  
  /**
   * Like addAttributeIn, this creates the map lazily, but it only takes String values.
   */
  public void addParamIn(String key, String value)
  {
    if(_paramsIn == null)
    {
      _paramsIn = new HashMap<String, Object>();
    }
    
    _paramsIn.put(key, value);
  }
}
