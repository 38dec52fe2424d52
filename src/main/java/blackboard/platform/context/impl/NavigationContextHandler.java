/*
 * Builds the request context for navigation. resolveKeys loads the navigation items named by the
 * repeated "nav_bridge" request parameters into a single "nav_bridge_list" entry, then attaches a
 * navigation resolver and a request-parameter resolver. The static getParameterMap works on one
 * bridge at a time. It first takes the parameters from the bridge's own href query, then adds
 * parameters from its parent item's href, but only those whose names the current context already
 * holds as attributes. The entitlement methods return an empty entitlement list and an empty
 * security-context list, and null for restricted entitlements.
 */
package blackboard.platform.context.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.NavigationResolver;
import blackboard.util.resolver.RequestParamterResolver;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class NavigationContextHandler implements ContextHandler
{
  public List<ContextEntry> resolveKeys(HttpServletRequest request, 
                                        BbPersistenceManager bpm)
  {
    List<ContextEntry> entries = new LinkedList<ContextEntry>();
    
    // The entry is added even when no nav_bridge parameter is sent, so readers get an empty list
    // instead of a missing key.
    entries.add(new ContextEntry("nav_bridge_list", 
                                 loadNavigationBridges(request)));
    
    // Both resolvers are attached whether or not any bridge loaded.
    Resolver.attachResolverToContext(new NavigationResolver(request));
    Resolver.attachResolverToContext(new RequestParamterResolver(request));
    return entries;
  }

  private List<NavigationItem> loadNavigationBridges(HttpServletRequest request)
  {
    try
    {
      List<NavigationItem> bridges = new LinkedList<NavigationItem>();
      NavigationItemDbLoader l = NavigationItemDbLoader.Default.getInstance();
      
      // Request order is kept: nav_bridge=a&nav_bridge=b yields [item a, item b].
      String[] params = request.getParameterValues("nav_bridge");
      if (params != null)
      {
        for (String item : params)
        {
          bridges.add(l.loadByInternalHandle(item));
        }
      }
      return bridges;
    }
    catch (Exception err)
    {
      // Any failure, such as one unknown handle, throws away the items already loaded and returns
      // an empty list.
      LogServiceFactory.getInstance().logError(err.getMessage(), err);
      return new LinkedList<NavigationItem>();
    }
  }
  
  public Entitlements getEffectiveEntitlements(Context ctx)
  {
    return new EntitlementList();
  }

  public List<SecurityContext> getSecurityContexts(Context ctx)
  {
    return new ArrayList<SecurityContext>(0);
  }

  /**
   * Returns any parameters (key/value pairs) that must be appended to
   * the bridge as it is displayed on the page.
   * @param bridge
   * @return A Map containing the parameters to append.  Any existing parameters with the same name should be overridden
   * otherwise no action should be taken.
   */
  public static final Map<String, String> getParameterMap(NavigationItem bridge)
  {
    Map<String, String> paramMap = new HashMap<String, String>();
    try
    {
      // merge in NavigationBridge parameters to allow them to over-ride any other default values.
      String bridgeHref = bridge.getRealHref();
      // Only the text after the first '?' is parsed, so "page.jsp?a=1&b=2" gives a=1 and b=2. An
      // href without '?' adds no bridge parameters.
      int index = bridgeHref.indexOf('?');
      if (index != -1)
      {
        bridgeHref = bridgeHref.substring(index+1);
        String resolved = Resolver.getDefaultResolver().resolve(bridgeHref);
        Map<String, List<String>> parsedParams = UrlUtil.getParameterMapping(resolved);
        for (Map.Entry<String, List<String>> entry : parsedParams.entrySet())
        {
          // Only the first value of a repeated parameter is kept.
          paramMap.put(entry.getKey(), entry.getValue().get(0));
        }
      }

      // Now merge in the parent data

      NavigationItem parent = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(bridge.getFamily());
      // A KeyNotFoundException from the parent lookup is swallowed below, so the map then holds
      // only the bridge's own parameters. Other persistence errors surface as
      // IllegalStateException.
      String resolved = Resolver.getDefaultResolver().resolve(parent.getHref());
      Map<String, List<String>> parsedParams = UrlUtil.getParameterMapping(resolved);
      
      Context ctx = ContextManagerFactory.getInstance().getContext();
      
      for (Map.Entry<String, List<String>> entry : parsedParams.entrySet())
      {
        // A parent parameter is used only if the context already has an attribute of that name and
        // the parent's value is non-empty.
        Object value = ctx.getAttribute(entry.getKey());
        
        if (value != null)
        {
          String paramValue = entry.getValue().get(0);
          
          if (StringUtil.notEmpty(paramValue))
          {
            // This loop runs after the bridge loop, so a parent value replaces a bridge value
            // under the same key.
            paramMap.put(entry.getKey(), paramValue);            
          }
        }
      }
    }
    catch (KeyNotFoundException err)
    {
      // No need to log this error...
    }
    catch (PersistenceException err)
    {
      throw new IllegalStateException("Invalid family code for navigation item " + bridge.getInternalHandle(), err);
    }
    return paramMap;
  }

  public Entitlements getRestrictedEntitlements(Context ctx)
  {
    return null;
  }


}
