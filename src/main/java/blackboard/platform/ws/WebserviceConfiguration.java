package blackboard.platform.ws;

import blackboard.data.registry.SystemRegistryUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Settings of the web service framework shared by all nodes. The settings live in the system
 * registry; this node keeps them until the registry's change marker (written by every change,
 * on any node) differs from the one it read them with.
 */
public class WebserviceConfiguration
{
  private static final String KEY_LAST_CHANGE = "webservices_last_config_change";
  private static final String KEY_SESSION_SECRET = "webservices_session_secret";
  private static final String KEY_ALLOW_UNKNOWN_CLIENTS = "webservices_allow_unknown_clients";
  private static final String MAC_ALGORITHM = "HmacSHA256";

  private static String _lastChange;
  private static String _sessionSecret;
  private static boolean _allowUnknownClients;

  /**
   * Operation definitions of the services created on this node, by service name.
   */
  private static final Map<String, PerService> _services = new ConcurrentHashMap<String, PerService>();

  /**
   * Makes the next read reload the settings from the registry.
   */
  public static synchronized void clearLastChange()
  {
    _lastChange = null;
  }

  private static synchronized void refresh()
  {
    String lastChange = SystemRegistryUtil.getString(KEY_LAST_CHANGE, "0");
    if (_lastChange != null && _lastChange.equals(lastChange))
    {
      return;
    }
    _allowUnknownClients = SystemRegistryUtil.getBoolean(KEY_ALLOW_UNKNOWN_CLIENTS, false);
    String secret = SystemRegistryUtil.getString(KEY_SESSION_SECRET, null);
    if (secret == null || secret.length() == 0)
    {
      // Every node signs with the same secret, so the first node to need one stores it.
      byte[] bytes = new byte[32];
      new SecureRandom().nextBytes(bytes);
      secret = toHex(bytes);
      SystemRegistryUtil.setString(KEY_SESSION_SECRET, secret);
      // Changing the marker makes every node, this one included, read back the stored secret.
      SystemRegistryUtil.setString(KEY_LAST_CHANGE, String.valueOf(System.currentTimeMillis()));
    }
    _sessionSecret = secret;
    _lastChange = lastChange;
  }

  public static boolean getAllowUnknownClients()
  {
    refresh();
    return _allowUnknownClients;
  }

  /**
   * Signs the data with the shared session secret.
   *
   * @return the signature as lower-case hex (so it never holds the ':' that tickets are split on)
   */
  public static String getMac(String data)
  {
    refresh();
    try
    {
      Mac mac = Mac.getInstance(MAC_ALGORITHM);
      mac.init(new SecretKeySpec(_sessionSecret.getBytes(StandardCharsets.UTF_8), MAC_ALGORITHM));
      return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException("Unable to sign web service data", e);
    }
  }

  /**
   * @return the client program with the given id, or null
   */
  public static WsClient getWsClient(Integer clientId)
  {
    return clientId == null ? null : WsServiceManagerFactory.getInstance().getClientByIntId(clientId);
  }

  /**
   * @return the client program registered under the vendor and program id, or null
   */
  public static WsClient getClientByName(String vendorId, String programId)
  {
    return WsServiceManagerFactory.getInstance().getClientByName(vendorId, programId);
  }

  /**
   * Keeps the operation definitions of a created service, for convertMethodsToEntitlements.
   */
  public static void registerService(PerService service)
  {
    _services.put(service.name, service);
  }

  /**
   * Finds the entitlements that the given operations require.
   *
   * @param methods operations named "service:operation"
   * @return the entitlements the known operations require, or null when none of the operations
   *         is known on this node
   */
  public static String[] convertMethodsToEntitlements(String[] methods)
  {
    List<String> result = new ArrayList<String>();
    boolean found = false;
    for (String method : methods)
    {
      int sep = method.indexOf(':');
      if (sep < 0)
      {
        continue;
      }
      PerService service = _services.get(method.substring(0, sep));
      if (service == null || service.allOperations == null)
      {
        continue;
      }
      String operation = method.substring(sep + 1);
      for (OperationIdentifier op : service.allOperations)
      {
        if (operation.equals(op.name))
        {
          found = true;
          if (op.requiredEntitlements != null)
          {
            for (String ent : op.requiredEntitlements)
            {
              if (!result.contains(ent))
              {
                result.add(ent);
              }
            }
          }
        }
      }
    }
    return found ? result.toArray(new String[result.size()]) : null;
  }

  private static String toHex(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes)
    {
      sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return sb.toString();
  }
}
