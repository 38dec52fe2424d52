package blackboard.platform.proxytool.impl;

import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.PaletteItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.NavigationItemDbPersister;
import blackboard.persist.navigation.PaletteItemDbLoader;
import blackboard.persist.navigation.PaletteItemDbPersister;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleCache;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.ContentHandlerDbPersister;
import blackboard.platform.proxytool.PTCacheHelper;
import blackboard.platform.proxytool.ProxyToolDef;
import blackboard.platform.proxytool.ProxyToolManager;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyLinkDAO;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsServiceManagerFactory;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is js Proxy Tool Manager Class Implementation, which implements
 * ProxyToolManager Interface.
 */
public class ProxyToolManagerImpl implements ProxyToolManager
{
  private static LogService LOG = LogServiceFactory.getInstance();

  /**
   * Install a new Proxy Tool into the System
   *
   *
   * @param def The Proxy Tool Definition of the Proxy Tool we are Installing
   *
   * @return our Assigned Tool's GUID as a String
   */
  public String installTool(ProxyToolDef def)
  {
    // A null definition installs nothing and returns null instead of a GUID.
    if(def == null)
    {
      return(null);
    }

    //Set up the Gross parts of the proxy tool
    ProxyTool pt = new ProxyTool();
    // A new tool is always stored as inactive, unavailable and without click-through, whatever the
    // definition says; makeToolAvailable sets the flags later.
    pt.setId(def.getPk1());
    pt.set_active_ind(false);
    pt.set_available_ind(false);
    pt.set_ssl_ind(false);
    pt.set_baseurl(def.getBaseUrl());
    pt.set_ssl_baseurl(def.getSslBaseUrl());
    pt.set_icon_baseurl(def.getIconBaseUrl());
    pt.set_icon_ssl_baseurl(def.getIconSslBaseUrl());
    pt.set_server_to_server_baseurl(def.getServerToServerBaseUrl());
    pt.set_bundle(def.getBundle());
    pt.set_click_req_ind(false);
    pt.set_click_through_message(def.getClickThroughMessage());
    pt.set_our_guid(def.getOurGuid());
    pt.set_version(def.getVersion());
    pt.set_ws_client_pk1(ProxyToolUtil.getInstance().idToInteger(
        def.getWsClientPk1()));
    pt.set_course_org_def_avail_ind(false); // off

    pt.setDigestAlgorithm(def.getDigestAlgorithm()); // match the definition
    pt.setPendingEventsInd(false);                   // default to false

    //update the object in the DB
    ProxyToolDAO.get().persist(pt);
    // A non-null id after persist means the tool has a database row, so the cache entry keyed by
    // that id is refreshed. The tool is then added to the cache in every case.
    if(null != pt.getId())
    {
      PTCacheHelper.updateCache(pt);
    }
    PTCacheHelper.addToCache(null,pt);

    return(pt.get_our_guid());
  }

  /**
   * Make a tool available and enable all of this tool's tabs and modules.
   * This is accompished by these steps:
   * 1.  state-change
   * 2.  register the tool's actions
   * 3.  enable all tool's content handlers, applications and links
   * 4.  send the deferred events
   *
   */
  public int makeToolAvailable(Id id)
      throws ValidationException, PersistenceException,
             InitializationException
  {
    // Result codes used by these state methods: 0 means success (including when nothing had to
    // change), 1 means a null id or an unknown tool, and 2 means the local change was made but the
    // remote state-change request failed.
    int result = 0;
    if(id == null)
    {
      return(1);
    }

    //Get our proxy tool from the DB via the input id
    ProxyTool pt = loadToolById(id);
    if(pt == null)
    {
      return(1);
    }

    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    // A null definition or a tool that is already active and available skips the remote call and
    // all registration; only the locale bundles are flushed and, when a definition exists, the
    // deferred events are sent. The method still returns 0.
    if(def == null
      || (def.isActive() && def.isAvailable())  )
    {
      // already available (or no definition): only refresh bundles and events
      flushPTBundles(pt);
      if(def != null)
      {
        ProxyToolUtil.getInstance().sendDeferredEvents(def.getVendorId(),
                             def.getProgramId());
      }
      return(result);
    }

    //Hit our state-change action to let the remote app know, and fail if there
    //is no connectivity
    String makeAvailableAction = def.getRawHttpActionUrl("state-change");
    // Activation is refused when the remote server cannot be reached, and this check runs before
    // any local state changes. A tool that defines no state-change action is made available
    // without contacting it.
    if(makeAvailableAction != null)
    {
      makeAvailableAction += "?state=available";
      boolean stateChangeResult = ProxyToolUtil.getInstance().sendSimpleRequest(
          pt, makeAvailableAction, null, null, null);
      if(!stateChangeResult)
      {
        throw (new ValidationException("Cannot make a tool available if we "
                                       + "cannot communicate with the "
                                       + "proxy tool server"));
      }
    }//if MAKE AVAILABLE_ACTION

    //Looks good, make it available!
    pt.set_active_ind(true);
    pt.set_available_ind(true);

    //update the object in the DB
    ProxyToolDAO.get().persist(pt);
    PTCacheHelper.updateCache(pt);

    //Add all PT actions
    def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    Hashtable<String,String> actions = def.getHttpActions();
    if(actions != null)
    {
      for(Map.Entry<String,String> entry : actions.entrySet())
      {
       String key = entry.getKey();
       String value = entry.getValue();
       // The remove and config actions are stored with the return type "returntolist"; every other
       // action gets a null return type.
       if (key.equals("remove"))
       {
         addProxyLink(pt, key, value, "returntolist");
       }
       else if (key.equals("config"))
       {
         addProxyLink(pt, key, value, "returntolist");
       }
       else
       {
         addProxyLink(pt, key, value, null);
       }
      }
    }

    //Enable content handlers
    //Enable all modules for the content handlers and add Id's from db to the object
    VirtualInstallation _vi = ContextManagerFactory.getInstance().getContext()
        .getVirtualInstallation();
    BbPersistenceManager bbpm =
        BbPersistenceManager.getInstance(_vi);
    NavigationItemDbPersister navPersister =
        (NavigationItemDbPersister) bbpm
        .getPersister("NavigationItemDbPersister");
    NavigationItemDbLoader navLoader =
        (NavigationItemDbLoader) bbpm.getLoader("NavigationItemDbLoader");
    NavigationApplicationDbPersister appPersister =
        (NavigationApplicationDbPersister)
        bbpm.getPersister("NavigationApplicationDbPersister");
    ContentHandlerDbPersister chp =
        (ContentHandlerDbPersister) bbpm
        .getPersister("ContentHandlerDbPersister");
    ContentHandlerDbLoader chLoader =
        (ContentHandlerDbLoader)bbpm.getLoader("ContentHandlerDbLoader");
    List<ContentHandler> allContentHandlers = def.getContentHandlers();
    if(allContentHandlers != null && allContentHandlers.size() > 0)
    {
      Iterator<ContentHandler> chs = allContentHandlers.iterator();
      while(chs.hasNext())
      {
        ContentHandler ch = chs.next();
        //check that this content handler hasn't already been used by a
        //different proxy tool
        try
        {
          ContentHandler oldHandler = chLoader.loadByHandle(ch.getHandle());
          if (oldHandler != null)
          {
            // Reuse the existing row's id so the persist below updates that handler instead of
            // inserting a second row with the same handle.
            ch.setId(oldHandler.getId());
            //if the old handler is used by some OTHER proxy tool, bail
            if (!oldHandler.getProxyToolId().equals(def.getPk1()))
            {
              throw (
                  new ValidationException(
                      "Attempting to use an already registered content "
                      + "handler by a different proxy tool (" + ch.getHandle()
                      + "," + def.getPk1() + ")"));
            }
          }
        }
        catch (KeyNotFoundException knfe)
        {
          //we don't care, means this is a first-time addition
        }
        //register this content handler
        ch.setProxyToolId(def.getPk1());
        ch.isAvailable(true);
        // The handler is persisted once here so that a new handler has an id before the
        // @X@ContentHandlerID@X@ placeholders are replaced with it; the second persist below
        // stores the rewritten URLs.
        chp.persist(ch);

        String action = ch.getHttpActionCreate();
        if(action != null)
        {
          // Every occurrence of the placeholder is replaced with the handler's external id string;
          // a null action or icon is left as null.
          action = action.replace("@X@ContentHandlerID@X@",
                                  ch.getId().toExternalString());
          ch.setHttpActionCreate(action);
        }
        action = ch.getHttpActionModify();
        if(action != null)
        {
          action = action.replace("@X@ContentHandlerID@X@",
                                  ch.getId().toExternalString());
          ch.setHttpActionModify(action);
        }
        action = ch.getHttpActionRemove();
        if(action != null)
        {
          action = action.replace("@X@ContentHandlerID@X@",
                                  ch.getId().toExternalString());
          ch.setHttpActionRemove(action);
        }
        action = ch.getHttpActionView();
        if(action != null)
        {
          action = action.replace("@X@ContentHandlerID@X@",
                                  ch.getId().toExternalString());
          ch.setHttpActionView(action);
        }

        action = ch.getIconList();
        if(action != null)
        {
          action = action.replace("@X@ContentHandlerID@X@",
                                  ch.getId().toExternalString());
          ch.setIconList(action);
        }
        action = ch.getIconToolbar();
        if(action != null)
        {
          action = action.replace("@X@ContentHandlerID@X@",
                                  ch.getId().toExternalString());
          ch.setIconToolbar(action);
        }

        chp.persist(ch);
      }
    }

    List<NavigationApplication> applications = def.getApplications();
    if(applications != null)
    {
      Iterator<NavigationApplication> i = applications.iterator();
      while(i.hasNext())
      {
        NavigationApplication ap = i.next();
        appPersister.persist(ap);
      }
    }

    // Enable links
    List<NavigationItem> navLinks = def.getNavigationLinks();
    if(navLinks != null)
    {
      Iterator<NavigationItem> i = navLinks.iterator();
      while(i.hasNext())
      {
        NavigationItem ni = i.next();
        ni.setIsVisible(true);
        //add navigation item to db
        //if it's already there in the db, update accordingly
        try
        {
          navPersister.persist(ni);
        }
        catch (PersistenceException pe)
        {
          //then it's already there, load and set properly
          NavigationItem niInDb = navLoader.loadByInternalHandle
              (ni.getInternalHandle());
          if (niInDb == null)
          {
            throw (pe);
          }
          ni.setId(niInDb.getId());
          navPersister.persist(ni);
        }
      }
    }

    //register the proxy links
    List<ProxyLink> navProxyLinks = def.getProxyNavigationLinks();

    if (navProxyLinks != null) {
      Iterator<ProxyLink> pls = navProxyLinks.iterator();
      while(pls.hasNext()) {
        ProxyLink pl = pls.next();
        // The content handler id must be resolved before the lookup below, because existing links
        // are matched on tool pk1, link type and content handler pk1.
        pl.setResolvedContentHandlerId();
        //see if this proxyLink already exists in the DB, if so, use its Id
        ProxyLink oldPl = ProxyLinkDAO.get()
            .load_by_type(pl.get_proxy_tools_pk1(), pl.get_link_type(),
            pl.get_content_handlers_pk1());
        // Reusing the stored id makes this an update, so activating a tool again does not
        // duplicate its proxy links.
        if (oldPl != null)
        {
          pl.setId(oldPl.getId());
        }

        ProxyLinkDAO.get().persist(pl);
      }
    }

    // update ProxytoolBbLocales cache
    flushPTBundles(pt);

    // update the content avail flag
    updateContentAvail(def, true);

    //invalidate various caches so that the javascript commands catch the changes
    invalidateCaches();

   /*
    * send all the deferred messages
    */
    ProxyToolUtil.getInstance().sendDeferredEvents(def.getVendorId(),
                         def.getProgramId());

    return(result);
  } //makeToolAvailable

  /**
   * Flushes every cached resource bundle for this tool's locales, keyed by the tool's GUID, and
   * then drops the tool's cached locale list so it is rebuilt on next use.
   */
  private void flushPTBundles(ProxyTool pt)
  {
    List<BbLocale> bundles = PTCacheHelper.getBbLocalesForPt(pt.getId());

    Iterator<BbLocale> it = bundles.iterator();

    while (it.hasNext())
    {
      BbLocale locale = it.next();
      BundleCache.getInstance().flushBundleByLocale(locale.getLocale(),
        pt.get_our_guid());
    }
    PTCacheHelper.flushBbLocaleToCache(pt.getId());
  }

  /**
   * adds a proxy link to the db
   */
  public void addProxyLink(ProxyTool pt, String linkType, String url,
 String return_type)
  {
    // A null URL means the action is not defined, so no link is created.
    if (url == null)
    {
      return;
    }
    // An existing link of the same type with no content handler is overwritten, so each tool keeps
    // at most one such link per action type.
    ProxyLink link = loadLinkByType(pt.getId(), linkType, null);
    if (link == null)
    {
      link = new ProxyLink();
    }
    link.set_link_type(linkType);
    link.set_proxy_tools_pk1(ProxyToolUtil.getInstance()
        .idToInteger(pt.getId()));
    link.set_submit_method(ProxyLink.SubmitMethodType.POST);
    link.set_target_location(null);
    link.set_url(url);
    // this is the return-type for execute-type action
    link.set_return_type(return_type);
    ProxyLinkDAO.get().persist(link);
  }//addProxyLink

  /**
   * Make a Tool Inactive and disable all of this tools tabs and modules.
   * Flushes all of a tool's Content Handlers
  */
  public int makeToolInactive(Id id)
      throws ValidationException, PersistenceException,
  InitializationException
  {
    int result = 0;
    if(id == null)
    {
      return(1);
    }

    //Get our proxy tool from the DB via the input id
    ProxyTool pt = loadToolById(id);
    if(pt == null)
    {
      return(1);
    }

    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    // A tool with no definition, or one that is already neither active nor available, returns 0
    // with no side effects.
    if(def == null || (!def.isActive() && !def.isAvailable()))
    {
      return result; //failing when you don't need to seems wrong
    }

    //the tool is currently marked as active to make sure the cache refreshes
    //when we try to retrieve it later, we need to mark it as inactive
    //(this is caused by the PTCacheHelper.isActive function returning false
    //if/when pt.get_active_ind() is false

    pt.set_active_ind(false);
    pt.set_available_ind(false);

    //update the object in the DB
    ProxyToolDAO.get().persist(pt);
    PTCacheHelper.updateCache(pt);

    //Looks good, make it inactive!
    def = ProxyToolUtil.getInstance().loadDefFromTool(pt);

    //Hit our state-change action to let the remote app know; a failed
    //request is reported through the result
    String makeAvailableAction = def.getRawHttpActionUrl("state-change");
    // Unlike activation, a failed remote notice does not stop deactivation; it only sets the
    // result to 2 and the local disabling continues.
    if(makeAvailableAction != null)
    {
      makeAvailableAction += "?state=inactive";
      boolean stateChangeResult = ProxyToolUtil.getInstance().sendSimpleRequest(
          pt, makeAvailableAction, null, null, null);
      if(!stateChangeResult)
      {
        //TODO: Need a result constant
        result = 2;
      }
    } //if makeAvailableAction

    //Disable applicaitons for the course
    VirtualInstallation _vi = ContextManagerFactory.getInstance()
    .getContext().getVirtualInstallation();
    BbPersistenceManager bbpm =
        BbPersistenceManager.getInstance(_vi);
    NavigationApplicationDbPersister appPersister =
        (NavigationApplicationDbPersister) bbpm.getPersister
        ("NavigationApplicationDbPersister");
    List<NavigationApplication> applications = def.getApplications();
    if(applications != null)
    {
      Iterator<NavigationApplication> i = applications.iterator();
      while(i.hasNext())
      {
        NavigationApplication ap = i.next();
        Id apId = ap.getId();
        // Applications that were never persisted have no row to disable and are skipped.
        if (apId == null || apId.equals(Id.UNSET_ID)) {
          // no point disabling if not there yet
          continue;
        }
        // A mask of 0 clears every enabled bit for the application.
        ap.setIsEnabledMask(new Mask(0));
        //this shouldn't affect the mask, since this should already be
        //set on the object, but just to be sure, we set it manually
        ap.setProxyToolId(def.getPk1());
        appPersister.persist(ap);
      }
    }

    // Disable links
    List<NavigationItem> navLinks = def.getNavigationLinks();
    if(navLinks != null)
    {
      Iterator<NavigationItem> i = navLinks.iterator();
      while(i.hasNext())
      {
        NavigationItem ni = i.next();
        try{
          // The navigation items are disabled through their palette entries, found by internal
          // handle; a lookup or persist failure is ignored so one missing entry does not stop the
          // rest.
          PaletteItem pi = PaletteItemDbLoader.Default.getInstance().
              loadByInternalHandle(ni.getInternalHandle());
          pi.setIsEnabled(false);
          PaletteItemDbPersister.Default.getInstance().persist(pi);
        }
        catch(PersistenceException pe)
        {
          // who cares? it's already gone
        }
      }
    }

    //Flush all Content Handlers
    //Disable all modules for the content handlers* and add Id's from db to the object
    ContentHandlerDbPersister chp =
        (ContentHandlerDbPersister) bbpm
        .getPersister("ContentHandlerDbPersister");
    ContentHandlerDbLoader chLoader =
        (ContentHandlerDbLoader)bbpm.getLoader("ContentHandlerDbLoader");
    List<ContentHandler> allContentHandlers = def.getContentHandlers();
    if(allContentHandlers != null && allContentHandlers.size() > 0)
    {
      Iterator<ContentHandler> chs = allContentHandlers.iterator();
      while(chs.hasNext())
      {
        ContentHandler ch = chs.next();
        //try to load the content handler from the DB
        try
        {
          // Only handlers that already exist in the database are marked unavailable; unknown
          // handles are skipped.
          ContentHandler chInDb = chLoader.loadByHandle(ch.getHandle());
          chInDb.isAvailable(false);
          chp.persist(chInDb);
        }
        catch (KeyNotFoundException knfe) {
          //we don't care
        }
      }
    }

    // need to update
    updateContentAvail(def, false);

    //invalidate various caches so that the javascript commands catch the changes
    invalidateCaches();


    return(result);
  }

  /**
   * Make a Tool Unavailable
   * This is accompished by these steps:
   * 1.  make active
   * 2.  state-change
   * 3.  (refresh cache)
   * 4.  disable all of this tool's tabs and modules
   * 5.  disable all of this tool's content handlers' tabs and modules
   *
   */
  public int makeToolUnavailable(Id id)
      throws ValidationException,
      PersistenceException, InitializationException
  {
    int result = 0;
    if(id == null)
    {
      return(1);
    }

    //Get our proxy tool from the DB via the input id
    ProxyTool pt = loadToolById(id);
    if(pt == null)
    {
      return(1);
    }

    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    // A tool that is already active but unavailable is left unchanged and returns 0, as is one
    // with no definition.
    if(def == null || (def.isActive() && !def.isAvailable()) )
    {
      return(result);
    }

    //when we try to retrieve it later, we need it marked as unavailable
    //(this is caused by the PTCacheHelper.isActive function returning false
    //if/when pt.get_active_ind() is false

    pt.set_available_ind(false);
    pt.set_active_ind(true);

    //update the object in the DB
    ProxyToolDAO.get().persist(pt);
    PTCacheHelper.updateCache(pt);

    //Looks good, make it unavailable!
    def = ProxyToolUtil.getInstance().loadDefFromTool(pt);

    //Hit our state-change action to let the remote app know; a failed
    //request is reported through the result
    String makeAvailableAction = def.getRawHttpActionUrl("state-change");
    if(makeAvailableAction != null)
    {
      makeAvailableAction += "?state=unavailable";
      boolean stateChangeResult = ProxyToolUtil.getInstance().sendSimpleRequest(
          pt, makeAvailableAction, null, null, null);
      if(!stateChangeResult)
      {
        //TODO: Need a result constant
        result = 2;
      }
    } //if makeAvailableAction

    // Disable applications for the course
    VirtualInstallation _vi = ContextManagerFactory.getInstance().getContext()
    .getVirtualInstallation();
    BbPersistenceManager bbpm =
        BbPersistenceManager.getInstance(_vi);
    NavigationApplicationDbPersister appPersister =
        (NavigationApplicationDbPersister) bbpm.getPersister
        ("NavigationApplicationDbPersister");
    ContentHandlerDbPersister chp =
        (ContentHandlerDbPersister) bbpm
        .getPersister("ContentHandlerDbPersister");
    List<NavigationApplication> applications = def.getApplications();
    if(applications != null)
    {
      Iterator<NavigationApplication> i = applications.iterator();
      while(i.hasNext())
      {
        NavigationApplication ap = i.next();
        Id apId = ap.getId();
        if (apId == null || apId.equals(Id.UNSET_ID)) {
          // no point disabling if not there yet
          continue;
        }
        ap.setIsEnabledMask(new Mask(0));
        //this shouldn't affect the mask, since this should already be
        //set on the object, but just to be sure, we set it manually
        ap.setProxyToolId(def.getPk1());
        appPersister.persist(ap);
      }
    }

    // Disable links
    List<NavigationItem> navLinks = def.getNavigationLinks();
    if(navLinks != null)
    {
      Iterator<NavigationItem> i = navLinks.iterator();
      while(i.hasNext())
      {
        NavigationItem ni = i.next();
        try{
          PaletteItem pi = PaletteItemDbLoader.Default.getInstance().
              loadByInternalHandle(ni.getInternalHandle());
          pi.setIsEnabled(false);
          PaletteItemDbPersister.Default.getInstance().persist(pi);
        }
        catch(PersistenceException pe)
        {
          // who cares? it's already gone
        }
      }
    }//if there are nav links for the ProxyTool ProxyToolDef

    //Flush all Content Handlers
    ContentHandlerDbLoader chLoader =
        (ContentHandlerDbLoader)bbpm.getLoader("ContentHandlerDbLoader");
    List<ContentHandler> allContentHandlers = def.getContentHandlers();
    if(allContentHandlers != null && allContentHandlers.size() > 0)
    {
      Iterator<ContentHandler> chs = allContentHandlers.iterator();
      while(chs.hasNext())
      {
        ContentHandler ch = chs.next();
        //try to load the content handler from the DB
        try
        {
          ContentHandler chInDb = chLoader.loadByHandle(ch.getHandle());
          chInDb.isAvailable(false);
          chp.persist(chInDb);
        }
        catch (KeyNotFoundException knfe)
        {
          //we don't care,
        }
      }
    }

    // need to update the content avail flag
    updateContentAvail(def, false);

    //invalidate various caches so that the javascript commands catch the changes
    //TODO:For efficiency, need to add specific flushing for these caches
    invalidateCaches();

    return(result);
  } //makeToolUnavailable

  /**
   * Tell the Proxy Tool specified by id to reregister.
   * The tool is made unavailable first, then its ws client is allowed to
   * reregister and the reregister action is sent to the tool.
   *
   * @return true if success
   */
  public boolean reregisterTool(Id id, boolean isSecure)
      throws InitializationException, ValidationException,
             PersistenceException
  {

    // The call goes through the factory rather than this, so any implementation the factory
    // returns handles the unavailable step. A nonzero result, including 2 for a failed remote
    // notice, aborts reregistration.
    ProxyToolManager ptm = ProxyToolManagerFactory.getInstance();
    int result = ptm.makeToolUnavailable(id);
    if (result != 0)
    {
      throw new ValidationException("Failed to make tool unavailable prior to " +
        "reregistering.  Status: " + result);
    }

    //Get our proxy tool from the DB via the input id
    ProxyTool pt = loadToolById(id);
    ProxyToolDef ptd = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    // Without a definition or a reregister action the tool stays unavailable and false is
    // returned; the ws client flag is not set in that case.
    String reregisterAction = ptd == null ? null : ptd.getRawHttpActionUrl("reregister");
    if(reregisterAction == null)
    {
      return(false);
    }

    //If the action already contains ? then we must use & to add
    //params, else we must use ? for, you know, URL standards.
    String div;
    // The separator depends on whether the URL already has a query string, so the one-time
    // password and profile URL are appended as valid parameters.
    if(reregisterAction.indexOf('?') == -1)
    {
      div = "?";
    }
    else
    {
      div = "&";
    }
    WsServiceManager wsServiceManager = WsServiceManagerFactory.getInstance();
    reregisterAction += div
                        + "regpass"
                        + "="
                        + wsServiceManager.generateOnetimePassword()
                        + "&"
                        + "tcprofileurl"
                        + "="
                        + UrlUtil.calculateFullUrl(null,isSecure,
                            "webapps/ws/wsadmin/tcprofile", false);

    //Flip the soft bit, so this ws client can go to town on a re-reg!
    WsClient cl = wsServiceManager.getClientById(ptd.getWsClientPk1());
    cl.set_allow_reregister_ind(true);
    wsServiceManager.updateClient(cl);

    return ProxyToolUtil.getInstance().sendSimpleRequest(pt, reregisterAction, null, null, null);
  } //reregisterTool

  /**
   * Returns a ProxyTool object by looking it up by the client Id field
   */
  public ProxyTool loadToolByWsClientId(Id wsClientId)
  {
    // The cache is checked first; a database miss returns null without caching anything.
    ProxyTool pt = PTCacheHelper.getFromCache(wsClientId);
    if (pt != null)
    {
      return pt;
    }

    try
    {
      pt = ProxyToolDAO.get().loadByWsClientId(
          ProxyToolUtil.getInstance().idToInteger(wsClientId));
      if (pt != null)
      {
        PTCacheHelper.addToCache(null,pt);
      }
      return (pt);
    }
    catch(PersistenceException pe)
    {
      LOG.logError("Failed to load tool by WsClientId " + wsClientId, pe);
      return(null);
    }
  }

  /**
   * Returns a ProxyTool object by looking it up by the Id field (e.g.75_5)
   */
  public ProxyTool loadToolById(Id ptId)
  {
    ProxyTool pt = PTCacheHelper.getFromCache(ptId);
    if(pt != null)
    {
      return pt;
    }

    try
    {
      pt = ProxyToolDAO.get().loadById(ptId);
      // The loaded result is cached even when it is null; it is only checked for null in
      // loadToolByWsClientId.
      PTCacheHelper.addToCache(null,pt);

      return (pt);
    }
    catch(PersistenceException pe)
    {
      LOG.logError("Failed to load tool by Id " + ptId, pe);
      return(null);
    }
  }

  /**
   *  Finds and returns the proxy tool that uses the application
   */
  public ProxyTool loadToolByApplication(String application)
  {
    ProxyTool pt = PTCacheHelper.getFromCache(application);
    if (pt != null)
    {
      return pt;
    }
    LOG.logDebug("Failed to load proxy tool by application: " + application + " from cache.");

    try
    {
      pt = ProxyToolDAO.get().loadByApplication(application);
      // The application name is passed as a cache key, so later lookups by this name hit the
      // cache.
      PTCacheHelper.addToCache(application,pt);

      return (pt);
    }
    catch(PersistenceException pe)
    {
      LOG.logError("Failed to load tool by application('" + application + "')",
          pe);
      return(null);
    }
  }

  /**
   * Get a List of ALL Proxy Tool Definitions installed in the DB
   */
  public List<ProxyToolDef> getAllTools()
  {
    try
    {
      List<ProxyTool> tools = ProxyToolDAO.get().loadAll();
      // Definitions that fail to load are left out, so the list can be shorter than the number of
      // tool rows. A null from the DAO or a runtime persistence failure yields null rather than an
      // empty list.
      if(tools == null)
      {
        return(null);
      }

      List<ProxyToolDef> allTools = new ArrayList<ProxyToolDef>();

      Iterator<ProxyTool> i = tools.iterator();
      while(i.hasNext())
      {
        ProxyToolDef def = ProxyToolUtil.getInstance().
            loadDefFromTool(i.next());
        if(def != null)
        {
          allTools.add(def);
        }
      }

      return(allTools);
    }
    catch(PersistenceRuntimeException pe)
    {
      LOG.logError("Failed to retrieve all proxy tools", pe);
      return(null);
    }
  }

  /**
   * Get a List of ALL Proxy Tools installed in the DB
   */
  public List<ProxyTool> getAllRawTools()
  {
    return(ProxyToolDAO.get().loadAll());
  }

  /**
   * Flush certain caches as to make the proxy tool's tab and modules disappear
   */
  private void invalidateCaches()
  {
    BbPersistenceManager pm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();

    // One refresh failure is logged and the remaining loaders in this block are skipped, but the
    // caller's state change still completes.
    try
    {
      pm.refreshLoader("NavigationItemDbLoader");
      pm.refreshLoader("NavigationApplicationDbLoader");
      pm.refreshLoader("ModuleDbLoader");
      pm.refreshLoader("ModuleTypeDbLoader");
      pm.refreshLoader("TabDbLoader");
      pm.refreshLoader("TabLinkDbLoader");
      pm.refreshLoader("SponsorshipDbLoader");
      pm.refreshLoader("PaletteItemDbLoader");
      pm.refreshLoader("PlugInDbLoader");
    }
    catch(Exception e)
    {
      //If we fail on a refresh do not allow the process to stop
      LOG.logError("Failed to invalidate caches", e);
    }
  }

  //Delete a tool's information from the db
  public int deleteTool(Id ptId)
  {
    int result = 0;
    if(ptId == null)
    {
      return(1);
    }

    //Get our proxy tool from the DB via the input id
    ProxyTool pt = loadToolById(ptId);
    if(pt == null)
    {
      return(1);
    }

    ProxyToolDef def = ProxyToolUtil.getInstance().loadDefFromTool(pt);
    // A tool with no definition has no remove action. A failed remote remove only sets the result
    // to 2; the local delete still happens.
    String removeAction = def == null ? null : def.getRawHttpActionUrl("remove");

    // a missing remove action is not an error; the tool is removed anyway
    if(removeAction != null)
    {
      boolean remoteRemoveResult = ProxyToolUtil.getInstance().sendSimpleRequest(
          pt, removeAction, null, null, null);
      if(!remoteRemoveResult)
      {
        //TODO: Need a result constant
        result = 2;
      }
    } //if remoteRemoveResult

    //Remove proxy tool-related stuff from DB
    ProxyToolDAO.get().deleteById(ptId);

    //flush cache
    invalidateCaches();
    PTCacheHelper.removeFromCache(pt);

    // update the content avail flag
    if(def != null)
    {
      updateContentAvail(def, false);
    }

    return(result);
  }

  /**
   * Gets a ProxyLink object from the DB by looking up a ProxyLink object by
   * Pk1, linkType and contentHandlerId.  Returns null if no link exists
   * @param proxyToolId the proxyTool pk1
   * @param linkType the linkType of the Link you want to know of
   * @param contentHandlerId Id Id for the Content Handler if the link is related
   *                         to a Content Handler
   * @returns the Link for the input proxyToolId, linkType while taking into
   * account having a contentHandlerId
   */
  public ProxyLink loadLinkByType(Id proxyToolId,
                                                  String linkType,
                                                  Id contentHandlerId)
  {
    try
    {
      ProxyLink link =
          ProxyLinkDAO.get().load_by_type(
              ProxyToolUtil.getInstance().idToInteger(proxyToolId), linkType,
              (
                  contentHandlerId == null
                  ? null :
                  Integer.valueOf(ProxyToolUtil.getInstance().idToInteger(
                      contentHandlerId)))
          );

      return(link);
   }
   catch(PersistenceException pe)
   {
     LOG.logError("Failed to load proxy link by linktype", pe);
     return(null);
   }
  }

  /**
   * Set the user acknowledgement for the Proxy Tool specified by the
   * Proxy Id field in the DB
   */
  public boolean editUserAckSettings(
      boolean userAckRequired,
      String userAckMsgText,
      Id ptId)
  {
    try
    {
      // An unknown id gives a null tool, and nothing is saved.
      ProxyTool pt = loadToolById(ptId);
      if(pt == null)
      {
        return(false);
      }
      pt.set_click_req_ind(userAckRequired);
      // A null message is stored as an empty string.
      if(userAckMsgText == null)
      {
        userAckMsgText = "";
      }
      pt.set_click_through_message(userAckMsgText);

      ProxyToolDAO.get().persist(pt);
      PTCacheHelper.updateCache(pt);

      return(true);
    }
    catch(PersistenceRuntimeException pe)
    {
      LOG.logError("Failed to save proxy tool - user acknowledgement message", pe);
      return(false);
    }
  }

  /**
   * Essentially this is used to save the existing ProxyTool (possibily
   * modified)
   *
   * @param pt the updated ProxyTool
   */
  public void updateTool(ProxyTool pt)
  {
    ProxyToolDAO.get().persist(pt);
    PTCacheHelper.updateCache(pt);
  }

  /*
   * Updates the content_avail flag for the content handlers by matching on the
   * handle
   */
  private void updateContentAvail(ProxyToolDef def, boolean avail)
  {
    List<ContentHandler> allContentHandlers = def.getContentHandlers();
    if(allContentHandlers != null && allContentHandlers.size() > 0)
    {
      Iterator<ContentHandler> chs = allContentHandlers.iterator();
      while(chs.hasNext())
      {
        ContentHandler ch = chs.next();
        String handle = ch.getHandle();
        // Availability is updated by handle through the DAO, so every stored handler sharing the
        // handle is affected, whether or not it is in the database's handler table under this
        // tool.
        ProxyToolDAO.get().updateContentAvailabilityForHandle(handle, avail);
      }
    }

  }

  /**
   * Given a pt id, this will return the status of that pt
   *
   * Parameters: ptId
   * Returns: one of the strings doesnotexists / inactive / available / unavailable,
   * or null if ptId is null
   */
  public String getState(Id ptId)
  {
    if(ptId == null) return null;
    ProxyTool pt = loadToolById(ptId);

    String state = null;
    // The checks run in order: a missing tool, then the active flag, then the available flag. A
    // tool marked available but not active is therefore reported as inactive.
    if(pt == null)
    {
      state = "doesnotexists";
    }
    else if(pt.get_active_ind() == false)
    {
      state = "inactive";
    }
    else if(pt.get_available_ind() == true)
    {
      state = "available";
    }
    else
    {
      state = "unavailable";
    }

    return state;
  }
}
