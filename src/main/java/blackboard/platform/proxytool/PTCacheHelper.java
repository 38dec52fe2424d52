package blackboard.platform.proxytool;

import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.ws.WsClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps proxy tools of this node in memory, found by their own id, by the id of their web
 * service client and by the navigation application they serve; and the locales whose resource
 * bundles were fetched from each tool, so that those bundles can be flushed.
 */
public class PTCacheHelper
{
  private static final Map<Object, ProxyTool> _tools = new ConcurrentHashMap<Object, ProxyTool>();
  private static final Map<Id, List<BbLocale>> _locales = new ConcurrentHashMap<Id, List<BbLocale>>();

  /**
   * Caches the tool under its id and its client id, and under the application when one is given.
   * A null tool is not cached.
   */
  public static void addToCache(String application, ProxyTool pt)
  {
    if (pt == null)
    {
      return;
    }
    if (pt.getId() != null)
    {
      _tools.put(pt.getId(), pt);
    }
    Id clientId = getClientId(pt);
    if (clientId != null)
    {
      _tools.put(clientId, pt);
    }
    if (application != null)
    {
      _tools.put(application, pt);
    }
  }

  /**
   * Replaces every cached entry of the tool with the given state.
   */
  public static void updateCache(ProxyTool pt)
  {
    for (Map.Entry<Object, ProxyTool> entry : _tools.entrySet())
    {
      if (isSameTool(entry.getValue(), pt))
      {
        _tools.put(entry.getKey(), pt);
      }
    }
    addToCache(null, pt);
  }

  public static void removeFromCache(ProxyTool pt)
  {
    for (Map.Entry<Object, ProxyTool> entry : _tools.entrySet())
    {
      if (isSameTool(entry.getValue(), pt))
      {
        _tools.remove(entry.getKey());
      }
    }
    if (pt.getId() != null)
    {
      _locales.remove(pt.getId());
    }
  }

  /**
   * @param id the tool's id or its web service client's id
   */
  public static ProxyTool getFromCache(Id id)
  {
    return id == null ? null : _tools.get(id);
  }

  public static ProxyTool getFromCache(String application)
  {
    return application == null ? null : _tools.get(application);
  }

  public static void addBbLocaleToCache(Id ptId, BbLocale locale)
  {
    List<BbLocale> locales;
    synchronized (_locales)
    {
      locales = _locales.get(ptId);
      if (locales == null)
      {
        locales = new ArrayList<BbLocale>();
        _locales.put(ptId, locales);
      }
    }
    synchronized (locales)
    {
      if (!locales.contains(locale))
      {
        locales.add(locale);
      }
    }
  }

  /**
   * @return a copy of the locales whose bundles were fetched from the tool; empty when none were
   */
  public static List<BbLocale> getBbLocalesForPt(Id ptId)
  {
    List<BbLocale> locales = _locales.get(ptId);
    if (locales == null)
    {
      return new ArrayList<BbLocale>();
    }
    synchronized (locales)
    {
      return new ArrayList<BbLocale>(locales);
    }
  }

  public static void flushBbLocaleToCache(Id ptId)
  {
    _locales.remove(ptId);
  }

  private static Id getClientId(ProxyTool pt)
  {
    if (pt.get_ws_client_pk1() == null)
    {
      return null;
    }
    try
    {
      return Id.generateId(WsClient.DATA_TYPE, pt.get_ws_client_pk1().intValue());
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private static boolean isSameTool(ProxyTool cached, ProxyTool pt)
  {
    return cached == pt || (cached.getId() != null && cached.getId().equals(pt.getId()));
  }
}
