package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugInConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * Title: DatatelAuthModule
 * </p>
 * <p/>
 * Description: Datatel implementation of authentication
 * </p>
 */
public class DatatelAuthModule extends BaseAuthenticationModule
{
  private static final String DATATEL_AUTH_TYPE = "datatel";
  private static final String SHAREDKEYPROP = "datatal.sharedkey";
  protected static String _authTypeDisplayStr = null;

  /** The required registration property keys */
  private static final String[] DATATEL_PROP_KEYS =
  {
    "impl"
  };

  /**
   * @see blackboard.platform.security.authentication.AuthenticationModule#getPropKeys()
   */
  @Override
  public String[] getPropKeys()
  {
    return DATATEL_PROP_KEYS;
  }

  @Override
  public boolean isExternalAuth()
  {
   return false;
  }

  /**
   * Attempts to authenticate the specified request. Return the associated
   * Blackboard username as a normalized String if the type check(s) are able
   * to (and successfully) authenticate the request. Return null in the event
   * the checks are unable to perform the authentication (for example, because
   * the credentials have not been set). Throw a
   * BbAuthenticationFailedException if the checks fail (unsuccessfully)
   * authenticate the request. Throw a BbSecurityException if the checks are
   * unable to complete the authentication operation due to an unrecoverable
   * system error.
   * 
   * @param request
   * @param response
   * @return
   * @throws BbAuthenticationFailedException
   * @throws BbSecurityException
   */
  @Override
  public String doAuthenticate(HttpServletRequest request, HttpServletResponse response)
    throws BbAuthenticationFailedException, BbSecurityException, BbCredentialsNotFoundException
  {
    String authUser = null;
    String secretKey = null;
    Map<String, String> authenticateParams = null;

    if (request.getParameter("MAC") != null)
    {
      _logger.logDebug("Attempting Datatel authentication");
      authenticateParams = getDatatelAuthParams(request);
      if (authenticateParams == null)
        throw new BbCredentialsNotFoundException();

      String strCollId = (String) authenticateParams.get("coll_id");
      String strClassId = (String)authenticateParams.get("class_id");
      String strMAC = (String)authenticateParams.get("MAC");
      try
      {
        secretKey = getSecretKey();
      }
      catch (Exception ex)
      {
        _logger.logError("DatatelAuthModule: Error loading config file", ex);
        throw new BbSecurityException(getBundle().getString("auth.impl.general.error"));
      }
      authUser = this.authenticateDatatel(strCollId, strClassId, strMAC,secretKey);
    }
    else
    {
      _logger.logDebug("Attempting BB Database authentication");
      getUseChallenge();
      authUser = super.doAuthenticate(request, response);
    }
    return authUser;
  }

  /**
   * This method will validate the incoming credentials in the secure
   * MAC using the Collegeid, classid and shared secret.
   * 
   * @return
   */
  protected String authenticateDatatel(String strCollId, String strClassId, String strMAC, String secretKey)
    throws BbAuthenticationFailedException, BbSecurityException
  {
    _logger.logDebug("Entering authenticateDatatel");
    String userName = strCollId;
    boolean goodCredentials = false;
    UserDbLoader userDbLoader = null;
    User user = null;

    try
    {
      goodCredentials = validateCredentials(strCollId, strClassId, strMAC, secretKey );
      userDbLoader = (UserDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(
          "UserDbLoader");
      user = userDbLoader.loadByBatchUid(userName);
      if (null == user)
      {
        throw new BbAuthenticationFailedException(getBundle().getString("auth.impl.invalid.username"));
      }
    }
    catch (BbAuthenticationFailedException afe)
    {
      throw afe;
    }
    catch (PersistenceException pe)
    {
      _logger.logError("Error processing authentication request: ", pe);
      throw new BbAuthenticationFailedException(getBundle().getString("auth.impl.general.error"), pe);
    }
    catch (Exception ve)
    {
      _logger.logError("Error processing external credentials: ", ve);
      throw new BbSecurityException(getBundle().getString("auth.impl.general.error"));
    }

    if (!goodCredentials)
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }

    _logger.logDebug("Leaving authenticateDatatel");
    return user.getUserName();
  }

  /**
   * This method obtains shared secret key from the config file
   * 
   * @return String
   */

  private String getSecretKey() throws IOException
  {
    File _configFile = null;
    String sharedKey = "";
    PlugInConfig pic = null;
    // plugin config of the datatel-gateway plug-in
    try
    {
      pic = new PlugInConfig("bb", "datatel-gateway");
    }
    catch (Exception ex)
    {
      _logger.logError("DatatelAuthModule:getSecretKey: Error loading plugin config file" + ex.toString());
      throw new IOException("Unable to load plugin config", ex);
    }

    if (_configFile == null)
    {
      _configFile = new File(pic.getConfigDirectory(), "config.properties");
    }
    // Read the secret key from the properties file.
    Properties props = new Properties();
    if (_configFile.exists())
    {
      FileInputStream fis = new FileInputStream(_configFile);
      props.load(fis);
      sharedKey = props.getProperty(SHAREDKEYPROP);
      fis.close();
    }
    else
    {
      _logger.logError("Unable to find config file");
    }
    if (sharedKey != null && sharedKey.length() > 0)
    {
      return sharedKey;
    }
    else
      throw new IOException("Shared key is not configured");
  }

  /**
   * This method gets datatel auth params from the request and returns a Hashtable containing them.
   * 
   * @return Hashtable
   * @param HttpServletRequest
   *          request
   */
  private Map<String, String> getDatatelAuthParams(HttpServletRequest request)
  {
    _logger.logDebug("Entering getDatatelAuthParams");
    Map<String, String> authParams = null;
    String collId = null;
    String classId = null;
    String mac = null;

    collId = (String) request.getParameter("coll_id");
    classId = (String) request.getParameter("class_id");
    mac = (String) request.getParameter("MAC");

    if (classId==null || classId.length() == 0)
      classId = "NOCOURSE";
    
    if (collId == null || collId.length() == 0)
    {
        return null;
    }
    
    if (mac == null || mac.length() == 0)
    {
      return null;
    }

    authParams = new Hashtable<String, String>();

    authParams.put("class_id", (String )classId);
    authParams.put("coll_id", (String )collId);
    authParams.put("MAC", (String )mac);

    _logger.logDebug("Exiting getDatatelAuthParams");
    return authParams;
  }

  /**
   * This method will validate the incoming credentials in the secure
   * MAC using the Collegeid, classid and shared secret.
   * 
   * @return boolean
   * @param String collId
   * @param String classId
   * @param String mac
   * @param String sharedSecret
   */
  private boolean validateCredentials(String collId, String classId, String mac, String sharedSecret)
    throws UnsupportedEncodingException
  {
    byte[] macDigest = null;
    byte[] key = null;
    byte[] authString = null;
    String macString = null;

    if (sharedSecret == null || sharedSecret.length() == 0 || mac == null)
    {
      return false;
    }

    key = sharedSecret.getBytes("UTF-8");

    authString = (collId+classId).getBytes("UTF-8");

    macDigest = getKeyedDigest(authString, key);

    macString = getHexStringFromByteArray(macDigest);

    if (MessageDigest.isEqual(macString.toLowerCase(Locale.ENGLISH).getBytes("UTF-8"),
                              mac.toLowerCase(Locale.ENGLISH).getBytes("UTF-8"))) {
      return true;
    }

    else {
      return false;
    }

  } // end validateCredentials

  /**
   * This method The getKeyedDigest method generates the digest (MD5 algorithm) for the collid, classid and shared
   * secret.
   * 
   * @return byte[]
   * @param byte[] buffer
   * @param byte[] key
   */
  private byte[] getKeyedDigest(byte[] buffer, byte[] key)
  {

    MessageDigest md5;

    try {
      md5 = MessageDigest.getInstance("MD5");
      md5.update(buffer);

    } catch (NoSuchAlgorithmException e) {
      throw new SecurityException("DatatelAuthModule: No such Algorithm (md5)");
    }
    return md5.digest(key);

  } // end getkeyeddigest

  /**
   * This method returns the hex digest string from the byte array
   * 
   * @return String
   * @param byte[] digest
   */
  private String getHexStringFromByteArray(byte digest[])
  {
    String hex = null;
    StringBuffer hexString = new StringBuffer();

    for (int i = 0; i < digest.length; i++) {
      hex = Integer.toHexString(0xFF & digest[i]);
      if (hex.length() == 1)
        hexString.append("0" + hex);
      else
        hexString.append(hex);
    }
    return hexString.toString();
  }

  /**
   * Return the auth type defined for this module
   * 
   * @return
   */
  @Override
  public String getAuthType()
  {
    return DATATEL_AUTH_TYPE;
  }

}
