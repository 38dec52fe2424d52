/*
 * Static helpers for the portal servlets and JSPs. They store and fetch per-request objects
 * (module, module layout, module type, request context, customization context, cached data) under
 * fixed attribute keys, load and save portal extra info, fetch remote URLs, resolve the servlet
 * context that serves a module type, and render modules. displayPleaseWait writes a placeholder
 * and a script that posts modId and tabId to the tab action. getModuleViewContents renders a
 * module from those parameters, and buildXMLForModuleBody wraps a body in the XML that the script
 * reads. The admin module helper loads navigation items for a subgroup and drops those whose
 * feature is unavailable.
 */
package blackboard.portal.servlet;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.navigation.Tab;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.adminconsole.AdminConsoleManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.lor.LorClientFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.platform.telephony.SmsManagerFactory;
import blackboard.platform.tinymce.TinyMceServiceFactory;
import blackboard.portal.data.Channel;
import blackboard.portal.data.Layout;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;
import blackboard.portal.persist.ModuleTypeDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbPersister;
import blackboard.util.Base64Codec;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class PortalUtil
{

    /**
     * Request attribute keys; each set method and its matching get method must use the same key
     * for the value to round-trip.
     */
    private static final String MODULE_LAYOUT_REQUEST_TOKEN = "blackboard.portal.data.ModuleLayout";
    public static final String MODULE_REQUEST_TOKEN = "blackboard.portal.data.Module";
    private static final String MODULE_TYPE_REQUEST_TOKEN = "blackboard.portal.data.ModuleType";
    private static final String MODULE_REQUEST_CACHED_DATA = "blackboard.portal.data.CachedData";
    private static final String PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN = "blackboard.portal.servlet.PortalRequestContext";
    private static final String MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN = "blackboard.portal.servlet.ModuleCustomizationContext";
    /**
     * Connect and read timeout in milliseconds, applied only by loadStreamForUrl.
     */
    private static final int CONNECTION_TIMEOUT = 5000; // ms


    public static void savePortalExtraInfo(final PortalExtraInfo pei)
            throws PersistenceException {

        // The persist runs inside a named database transaction; any failure, including a
        // ValidationException from the persister, reaches the caller as a PersistenceException
        // with the cause attached.
        try {
            ConnectionManager connMgr = ConnectionManager.getDefaultInstance();
            connMgr.performTransaction(
                    new DatabaseTransaction("PortalUtil.savePortalExtraInfo") {

                        @Override
                        public void run(Connection con)
                                throws PersistenceException, ValidationException {

                            PortalExtraInfoDbPersister.Default.getInstance().persist(pei, con);
                        }
                    });
        } catch (Exception e) {
            throw new PersistenceException("Error persisting portal item.", e);
        }
    }

    public static PortalExtraInfo loadPortalExtraInfo(Id moduleId, Id portalViewerId)
            throws PersistenceException {

        PortalExtraInfo pei;
        try {
            // Lookup falls back in three steps: the viewer's own record, then the module-wide
            // record stored with a null viewer id, and finally a new empty record. For example, a
            // viewer with no saved settings on a module that has module-wide settings gets an
            // object built from those settings under the viewer's own id.
            pei = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(moduleId, portalViewerId);
        } catch (KeyNotFoundException e) {
            // With a null viewer id the first lookup already was the module-wide one, so there is
            // no second level to try.
            if (portalViewerId != null) {
                try {
                    PortalExtraInfo peiModule;
                    peiModule = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(moduleId, null);
                    // The new object is built from the module-wide record and given this viewer's
                    // id; nothing is stored until savePortalExtraInfo is called.
                    pei = new PortalExtraInfo(peiModule);
                    pei.setPortalViewerId(portalViewerId);
                } catch (KeyNotFoundException e1) {
                    //Does not already exist.
                    pei = new PortalExtraInfo();
                    pei.setModuleId(moduleId);
                    pei.setPortalViewerId(portalViewerId);
                }
            } else {
                //Does not already exist.
                pei = new PortalExtraInfo();
                pei.setModuleId(moduleId);
                pei.setPortalViewerId(portalViewerId);
            }
        }

        return pei;
    }


    public static PortalExtraInfo loadPortalExtraInfo(Id moduleId, Id portalViewerId, String folderName)
            throws PersistenceException {

        PortalExtraInfo pei;
        try {
            // Unlike the two-argument overload, a miss here does not fall back to a module-wide
            // record; it yields a new record keyed by module, viewer and folder name.
            pei = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(moduleId, portalViewerId, folderName);
        } catch (KeyNotFoundException e) {
            //Does not already exist.
            pei = new PortalExtraInfo();
            pei.setModuleId(moduleId);
            pei.setPortalViewerId(portalViewerId);
            pei.setFolderName( folderName );
        }

        return pei;
    }


    public static boolean isModuleCustomizable(Module m, ModuleType mt) {

        // Customizable only when the module type names a non-empty admin JSP and the module's
        // admin flag is set; a module with the flag but an empty admin JSP is not.
        boolean val = !mt.getAdminJsp().equals("") && m.getAdminInd();
        return val;
    }


    public static void setModuleLayout(ModuleLayout ml, PageContext pageContext) {

        // Request scope on the PageContext and setAttribute on the ServletRequest reach the same
        // request attributes, so a value set through one overload can be read through the other;
        // this holds for every pair below.
        pageContext.setAttribute(MODULE_LAYOUT_REQUEST_TOKEN, ml, PageContext.REQUEST_SCOPE);
    }

    public static void setModuleLayout(ModuleLayout ml, ServletRequest req) {
        req.setAttribute(MODULE_LAYOUT_REQUEST_TOKEN, ml);
    }

    public static ModuleLayout getModuleLayout(PageContext pageContext) {
        return (ModuleLayout) pageContext.getAttribute(
                MODULE_LAYOUT_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
    }

    /**
     * Set the Module instance that will be shown on the tab contents servlet
     *
     * @param md
     * @param pageContext
     */
    public static void setModule(Module md, PageContext pageContext) {
        pageContext.setAttribute(MODULE_REQUEST_TOKEN, md, PageContext.REQUEST_SCOPE);
    }

    /**
     * Set the Module instance that will be shown on the tab contents servlet
     *
     * @param md
     * @param req
     */
    public static void setModule(Module md, ServletRequest req) {
        req.setAttribute(MODULE_REQUEST_TOKEN, md);
    }

    /**
     * Get the Module instance to display on the tab contents servlet.
     *
     * @param pageContext
     */
    public static Module getModule(PageContext pageContext) {
        return (Module) pageContext.getAttribute(MODULE_REQUEST_TOKEN,
                PageContext.REQUEST_SCOPE);
    }

    /**
     * Get the Module instance to display on the tab contents servlet.
     *
     * @param request
     */
    public static Module getModule(ServletRequest request) {
        return (Module) request.getAttribute(MODULE_REQUEST_TOKEN);
    }

    public static HashMap<String, IntegratedModuleCacheData> getCachedData(ServletRequest request) {
        // Created lazily and stored on the request, so every later call during the same request
        // returns the same map, and entries added by one caller are visible to the rest.
        HashMap<String, IntegratedModuleCacheData> cache =
                (HashMap<String, IntegratedModuleCacheData>) request.getAttribute(
                MODULE_REQUEST_CACHED_DATA);

        if (cache == null) {
            cache = new HashMap<String, IntegratedModuleCacheData>();
            request.setAttribute(MODULE_REQUEST_CACHED_DATA, cache);
        }

        return cache;
    }

    public static void setModuleType(ModuleType mt, PageContext pageContext) {
        pageContext.setAttribute(MODULE_TYPE_REQUEST_TOKEN, mt, PageContext.REQUEST_SCOPE);
    }

    public static void setModuleType(ModuleType mt, ServletRequest req) {
        req.setAttribute(MODULE_TYPE_REQUEST_TOKEN, mt);
    }

    public static ModuleType getModuleType(PageContext pageContext) {
        return (ModuleType) pageContext.getAttribute(MODULE_TYPE_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
    }

    public static void setPortalRequestContext(PortalRequestContext prc, PageContext pageContext) {
        pageContext.setAttribute(PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN, prc, PageContext.REQUEST_SCOPE);
    }

    public static void setPortalRequestContext(PortalRequestContext prc, ServletRequest req) {
        req.setAttribute(PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN, prc);
    }

    public static PortalRequestContext getPortalRequestContext(PageContext pageContext) {
        return (PortalRequestContext) pageContext.getAttribute(
                PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
    }

    public static PortalRequestContext getPortalRequestContext(ServletRequest req) {
        return (PortalRequestContext) req.getAttribute(PORTAL_REQUEST_CONTEXT_REQUEST_TOKEN);
    }

    public static void setModuleCustomizationContext(ModuleCustomizationContext mc,
            PageContext pageContext) {
        pageContext.setAttribute(MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN, mc, PageContext.REQUEST_SCOPE);
    }

    public static void setModuleCustomizationContext(ModuleCustomizationContext mc,
            HttpServletRequest req) {
        req.setAttribute(MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN, mc);
    }

    public static ModuleCustomizationContext getModuleCustomizationContext(PageContext pageContext) {
        return (ModuleCustomizationContext) pageContext.getAttribute(MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN, PageContext.REQUEST_SCOPE);
    }

    public static ModuleCustomizationContext getModuleCustomizationContext(ServletRequest request) {
        return (ModuleCustomizationContext) request.getAttribute(MODULE_CUSTOMIZATION_CONTEXT_REQUEST_TOKEN);
    }

    public static String loadUrlBody(String strUrl) {

        // Any failure, including a malformed URL, is logged rather than thrown, and whatever was
        // read before it is returned, so callers can get an empty or partial body.
        StringBuilder sb = new StringBuilder(8192);
        BufferedReader br = null;
        char[] cText = new char[8192];
        try {
            URL u = new URL(strUrl);
            // The reader decodes with the platform default charset, as no charset is given.
            br = new BufferedReader(new InputStreamReader(u.openStream()));

            int len = 0;
            while ((len = br.read(cText)) != -1) {
                sb.append(cText,0,len);
            }
        } catch (Exception e) {
            LogServiceFactory.getInstance().logError("There is an exception in loadUrlBody="+e);
        } finally {
            IOUtil.silentClose(br);
        }

        return sb.toString();
    }

    /**
     * Load a stream for this url
     *
     * @param url
     * @return InputStream to read from
     */
    public static InputStream loadStreamForUrl(String url)
            throws IOException, MalformedURLException {
        // Spaces are replaced with '+' before parsing; the caller owns the returned stream and
        // must close it.
        URLConnection conn = new URL(url.replace(' ','+')).openConnection();
        conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(CONNECTION_TIMEOUT);
        return conn.getInputStream();
    }

    public static String loadUrlBodyWithBasicAuth(String strUrl, String strUser, String strPass)
            throws IOException, MalformedURLException {

        StringBuilder sb = new StringBuilder(8192);
        BufferedReader br = null;
        char[] cText = new char[8192];
        try {
            URL u = new URL(strUrl);
            URLConnection uConnection = u.openConnection();
            // Credentials are joined as user:password and Base64-encoded in UTF-8 for the HTTP
            // Basic Authorization header.
            final String unencodedString = strUser+":"+strPass;

            String strRequestValue = (String) AccessController.doPrivileged(new PrivilegedAction<Object>() {

                public Object run() {
                    return "Basic " + Base64Codec.encode(unencodedString, "UTF-8");
                }
            });

            uConnection.setRequestProperty("Authorization", strRequestValue);

            // Unlike loadUrlBody, connection and read errors propagate to the caller; the reader
            // is still closed in the finally block.
            br = new BufferedReader(new InputStreamReader(uConnection.getInputStream()));

            int len = 0;
            while ((len = br.read(cText)) != -1) {
                sb.append(cText,0,len);
            }
        } finally {
            IOUtil.silentClose(br);
        }

        return sb.toString();
    }

    public static ServletContext getTargetContext(ServletContext ctx, ModuleType mt)
            throws ServletException {

        String webappContext = mt.getWebappContext();

        // The context is chosen in order: a plug-in module type uses its plug-in's URI stem, built
        // from vendor id and handle; otherwise a non-empty webapp context from the module type;
        // otherwise the portal webapp. ServletContext.getContext can return null when the
        // container does not allow cross-context access.
        if (mt.getPlugInId().isSet()) {
            // INTEGRATED MODULE, go to the web server where the webapp is hosted (plugin webapp)
            // Getting the pluginId - need to go from plugin to plugin  manager and then to
            // get the uri stem and then context.
            PlugInManager pluginMngr;
            try {
                pluginMngr = PlugInManagerFactory.getInstance();
            } catch (Exception e) {
                throw new ServletException("Could not retrieve PlugInManager", e);
            }
            PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());
            String strPlugInCtx = PlugInUtil.getUriStem(pi.getVendorId(), pi.getHandle());
            ctx = ctx.getContext(strPlugInCtx);
            return ctx;
        } else if (null != webappContext && webappContext.length() > 0) {
            // web app context is set, use it
            ctx = ctx.getContext(mt.getWebappContext());
            return ctx;
        } else {
            ctx = ctx.getContext("/webapps/portal");
            return ctx;

        }

    }
    
    /**
     * Retrieve the html content of a single module on a portal tab
     * @param sCtx
     * @param ctx
     * @param req
     * @param res
     * @return
     */
    public static String getModuleViewContents(ServletContext sCtx, Context ctx, HttpServletRequest req, HttpServletResponse res) {

        String contents = "";
        
        try {
            // Module and tab ids come from the modId and tabId parameters, the names
            // displayPleaseWait puts into its post.
            String modIdIn = req.getParameter("modId");
            String tabIdIn = req.getParameter("tabId");
            Id moduleId = Id.generateId(Module.DATA_TYPE, modIdIn);
            
            // An empty tabId is given a fixed default id before parsing.
            if ( tabIdIn.equals( "" ) ) {
                tabIdIn = "_1_1"; //just something safe...
            }    
            
            Id tabId = Id.generateId(Tab.DATA_TYPE, tabIdIn);
    
            LayoutDbLoader ll = LayoutDbLoader.Default.getInstance();
            ModuleDbLoader mdl = ModuleDbLoader.Default.getInstance();
            ModuleLayoutDbLoader mlLoader = ModuleLayoutDbLoader.Default.getInstance();
            ModuleTypeDbLoader mtLoader = ModuleTypeDbLoader.Default.getInstance();
    
            Layout layout = null;
    
            // The user's own layout for the tab is tried first. If that load throws, the tab's
            // default layout is used, and a failure there ends the call with a RuntimeException
            // that carries the second failure's message and the first failure as cause.
            try {
                layout = ll.loadByUserIdAndTabId(ctx.getUserId(), tabId);
            } catch (Exception e) {
                if ( layout == null ) {
                    // use stockLayout
                    try {
                        layout = ll.loadDefaultByTabId(tabId);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage(), e);
                    }
                }
            }
    
            Module m = mdl.heavyLoadById(moduleId);
            ModuleType mt = mtLoader.loadByExtRef( m.getModuleTypeExtRef() );
            ModuleLayout ml = null;
            // A module that is not placed in the layout has no module layout; the failure is
            // logged at debug level, and rendering goes on with a null module layout.
            try {
                ml = mlLoader.loadByLayoutIdAndModuleId(layout.getId(), m.getId());
            } catch (Exception e) {
                LogServiceFactory.getInstance().logDebug("Asynchronously loading module not in a layout", e);
            }
    
            // The module type names the rendering class, which is created through its no-argument
            // constructor and must be a ModuleClass; layout, module and type are set before
            // getModuleBody is called.
            ModuleClass moduleClass = (ModuleClass) Class.forName(mt.getClassName()).newInstance();
            moduleClass.setModuleLayout(ml);
            moduleClass.setModule(m);
            moduleClass.setModuleType(mt);
    
            contents = moduleClass.getModuleBody(sCtx, req, res);
        } catch ( Exception e ) {
            // Every failure, checked or not, is rethrown as a RuntimeException that keeps the
            // original message and cause.
            throw new RuntimeException( e.getMessage(), e );
        }
        
        return contents;
    }
    
    /**
     * Display a "Please Wait..." message, and an ajax call to fetch the DOM of the requested module when it returns
     * @param out  Writer to write content to
     * @param moduleClass  The module to display on the tab page
     * @param request (jsp page request)
     * @param tabId ID of the current tab
     * @throws IOException
     */
    public static void displayPleaseWait(Writer out, ModuleClass moduleClass, HttpServletRequest request, String tabId) throws IOException {
        Module m = moduleClass.getModule();
        String requestQueryString = request.getQueryString();
        // The request's own query string is appended after the fixed parameters. The result is
        // then escaped for a single-quoted script string: backslashes are doubled first so the
        // ones added before quotes are not doubled again, and '<' becomes \x3c so no closing
        // script tag can appear. For example, q=it's ends up as q=it\'s.
        StringBuilder parameters = new StringBuilder("action=refreshAjaxModule&modId=")
            .append(m.getId().toExternalString())
            .append("&tabId=").append(tabId);
        if ( StringUtil.notEmpty(requestQueryString) ) {
            parameters.append("&").append(requestQueryString);
        }
        // the parameters end up inside a single-quoted JavaScript string in a script block
        String jsParameters = parameters.toString().replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
        // The same id names the placeholder div and is looked up by both handlers, so the loaded
        // content or error text replaces the wait message in place.
        String divId = "div"+m.getId().toExternalString();
        // All messages come from the portal_view bundle: the wait text here and, escaped with
        // TextFormat.escape, the interrupted and failed texts inside the script.
        BbResourceBundle bundle = getBundle("portal_view");
        String waitMsg = bundle.getString("portalUtil.pleaseWaitMsg");

        // The success handler reads the first child of the <contents> element, which
        // buildXMLForModuleBody produces. The error text goes inside an HTML comment, so its
        // dashes become &#045; and it can never contain "-->".
        String output = new StringBuilder()
            .append("<div id=\"").append(divId).append("\">")
            .append(waitMsg)
            .append("</div>")
            .append("<script type=\"text/javascript\">")
            .append("Event.observe(window, 'load', function() { new Ajax.Request('/webapps/portal/execute/tabs/tabAction', {")
            .append("method: 'post', parameters: '").append(jsParameters)
            .append("', onSuccess: function(transport) {")
            .append("try { var res = transport.responseXML.getElementsByTagName('contents')[0].firstChild.nodeValue;")
            .append("$('").append(divId).append("').innerHTML = res.stripScripts();")
            .append("page.globalEvalScripts( res,true ); } catch ( e ) { $('").append(divId).append("').innerHTML = '")
            .append(TextFormat.escape(bundle.getString("portalUtil.module.load.interrupted"))).append(" <!--'")
            .append(" + e.toString().escapeHTML().gsub( '-', '&#045;' ) + ")
            .append("'-->'; }")
            .append("}, onFailure: function(transport) {$('").append(divId).append("').innerHTML = '")
            .append(TextFormat.escape(bundle.getString("portalUtil.module.load.failed"))).append("';}}); });</script>")
            .toString();
        
        // The request starts on window load. On success the handler inserts the text with scripts
        // stripped and then evaluates them through page.globalEvalScripts; on any exception it
        // shows the interrupted message with the error inside a comment; on HTTP failure it shows
        // the failed message.
        out.write(output);
    }
    
    /**
     * Wraps the body, XML-escaped as text, inside <contents>, padded with a space on each side. The
     * client unwraps it in displayPleaseWait.
     */
    public static String buildXMLForModuleBody(String string) {
                
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\"?>\n");    
    sb.append("<contents>");
    // Ampersands are escaped first so the entities made for '<' and '>' are not escaped again. For
    // example, a<b&c becomes <contents> a&lt;b&amp;c </contents>, which an XML parser turns back
    // into the text ' a<b&c '. The padding also gives an empty body a text child.
    String escaped = string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    sb.append(" " + escaped + " ");
    sb.append("</contents>");    
    return sb.toString();  
  }
    
    /**
     * Get the BbResourceBundle with the given name, if available
     * @param bundleName
     * @return
     */
    public static BbResourceBundle getBundle(String bundleName) {
        // Returns null, after logging, when the bundle manager or the bundle cannot be obtained,
        // so callers receive null rather than an exception.
        try {
            BundleManager bMgr = BundleManagerFactory.getInstance();
        
            return bMgr.getBundle(bundleName);
        } catch (Exception e) {
            LogServiceFactory.getInstance().logError("", e);
            return null;
        }
    }
    
    public static List<Channel> getAvailableChannels(){
        
        List<Channel> channels = null;
        PlugInManager pluginMngr = null;
        
        // A failure loading the channels or the plug-in manager is logged and yields null instead
        // of a list.
        try {
            channels = ChannelDbLoader.Default.getInstance().loadAll();
            pluginMngr = PlugInManagerFactory.getInstance();
        } catch (Exception e) {
            LogServiceFactory.getInstance().logError("In PortalUtil ", e);
            return null;
        }
        List<Channel> displayChannels = new ArrayList<Channel>();
        for(int i=0; i< channels.size(); i++){
            Channel currentChannel = channels.get(i);
            Id currentId = currentChannel.getPlugInId();
            // A channel with no plug-in id, null or unset, is always listed; a plug-in channel is
            // listed only while its plug-in's status is AVAILABLE.
            if((currentId == null) || currentId.equals(Id.UNSET_ID)){
                displayChannels.add(currentChannel);
                continue;
            }
            else{
                PlugIn pin = pluginMngr.getPlugIn(currentId);
                if(pin.getStatus().equals(PlugIn.Status.AVAILABLE))
                    displayChannels.add(currentChannel);                
            }
            
        }        
         
        return displayChannels;
    }

    public static void getAdminModuleContent(PageContext pageContext) throws PersistenceException {
        Module m = getModule(pageContext);
        PortalExtraInfo pei = m.getPortalExtraInfo();
        // The module's extra info names the navigation subgroup; its items are turned into
        // controls by createAccessibleList and then filtered.
        String subgroup = pei.getExtraInfo().getValue("subgroup");
        
        List<NavigationItem> navItemList = NavigationItemDbLoader.Default.getInstance().loadBySubgroup(subgroup);
        List<NavigationItemControl> availableList =  NavigationItemControl.createAccessibleList(navItemList);
        
        // Each call removes the named items when its condition is true: user sync without an
        // integrated SMS provider, bb-lor-nav-setting when LorClientFactory reports not installed,
        // the text editor item while the TinyMCE service is available, the admin console item
        // without an admin console, and the session fingerprint and SSL choice items without the
        // enterprise learning license.
        filterList(availableList, ! SmsManagerFactory.getInstance().isSmsProviderIntegrated(), "bb_connect_user_sync");
        filterList(availableList, ! LorClientFactory.getInstance().isInstalled(), "bb-lor-nav-setting");       
        filterList(availableList, TinyMceServiceFactory.getInstance().isAvailable(), "texteditor");       
        filterList(availableList, ! AdminConsoleManagerFactory.getInstance().isAdminConsoleAvailable(), "bb-admin-console");
          
        String[] enterPriseCheckHandles = {"session_fingerprint", "ssl_choice"};
        filterList(availableList, ! LicenseComponent.ENTERPRISE_LEARNING.isAvailable(), enterPriseCheckHandles);        

        // The filtered list is stored as the page attribute availableList, since the two-argument
        // setAttribute uses page scope.
        pageContext.setAttribute("availableList",availableList);
    }
    
    private static void filterList(List<NavigationItemControl> availableList, boolean doFilter, String... internalHandles){   
        if(doFilter){
            // Removal goes through the iterator, so the list can shrink during the loop without a
            // ConcurrentModificationException. After a match the inner loop stops, since the item
            // is already gone. With doFilter false the list is left unchanged.
            for(Iterator<NavigationItemControl> it = availableList.iterator(); it.hasNext();){
                NavigationItemControl nic = it.next();
                for(String internalHandle : internalHandles){
                    if(StringUtil.isEqual(nic.getNavigationItem().getInternalHandle(), internalHandle)){
                        it.remove();
                        break;
                    }
                }
            }
        }        
    }
}
