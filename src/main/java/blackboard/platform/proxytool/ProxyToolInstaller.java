/*
 * Turns an XML tool-profile descriptor string into an in-memory ProxyToolDef, and passes a
 * finished definition on to the proxy tool manager. parseDescription first runs a cheap substring
 * test, then parses the DOM and fills the definition in a fixed order: vendor, tool-info, database
 * values, tool-instance, required webservices, global http-actions and finally links. Links yield
 * content handlers and navigation items, which are attached to a NavigationApplication. Warnings
 * gathered along the way in a Vector become validation errors on the definition. The shared
 * instance keeps no per-call fields, so calls do not affect one another through the installer.
 */
package blackboard.platform.proxytool;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PackageInstaller;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsToolEntitlements;
import blackboard.util.StringUtils;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts IMS LTI tool profile descriptors into in-memory ProxyToolDef objects,
 * including their navigation items and content handlers, and hands them to the
 * proxy tool manager for installation.
 */
public class ProxyToolInstaller
{
	/**
	 * Created eagerly. The class has no mutable instance fields, so this one object can serve
	 * every caller of getInstance.
	 */
	private static ProxyToolInstaller _instance = new ProxyToolInstaller();
	private static LogService LOG = LogServiceFactory.getInstance();

	/**
	 * Namespace of the "key" attribute that getLocalizedElementText checks first. An element
	 * carrying that attribute yields the key rather than its own text.
	 */
	private static final String LOCALIZATION_NS = "http://www.ims.org/lti/localization";

	/**
	 * Private so that getInstance is the only way to obtain the installer.
	 */
	private ProxyToolInstaller()
	{
	}

	/**
	 * Singleton
	 *
	 * @return the one and only ProxyToolInstaller
	 */
	public static ProxyToolInstaller getInstance()
	{
		return _instance;
	}

	/**
	 * Does this package look like it is an LTI package?
	 *
	 * @param desc
	 * @return
	 */
	private boolean feelsLikeProxyTool(String desc)
	{
		// This is a textual pre-check, not a parse. The descriptor must begin exactly with "<?xml
		// " (trailing space included), so leading whitespace before the declaration causes a
		// rejection. The tag substrings may occur anywhere in the text, so parseDescription checks
		// the real root element name again after parsing.
		if( desc == null) return false;

		if(!desc.startsWith("<?xml ")) return false;
		if(desc.indexOf("<tool-profile") == -1) return false;
		if(desc.indexOf("</tool-profile>") == -1) return false;
		if(desc.indexOf("<vendor") == -1) return false;
		if(desc.indexOf("<tool-info") == -1) return false;

		return true;
	}

	/**
	 * Extract a raw value from either the text node under the named node or the named attribute
	 *
	 * @param el
	 * @param attributeName
	 * @return
	 */
    private String getRawValue(Element el, String attributeName)
    {
    	// With a null attributeName, only the value of the first child node is returned. For a
    	// plain text element that is its text; text split across several nodes yields only the
    	// first piece. With an attribute name, the DOM returns an empty string rather than null
    	// when the attribute is absent.
    	if(el == null) return null;

        if(attributeName == null)
        {
            Node n = el.getFirstChild();
            if( n != null)
            {
                return n.getNodeValue();
            }

            return null;
        }

        return el.getAttribute(attributeName);
    }

	/**
	 * Custom method for retrieving the first value of an XML element relative to a root.  If
	 * the attributeName is null, it is assumed the data is in the text-value of the first child
	 * element otherwise it is assumed that the data is in the named attribute.
	 *
	 * @param root
	 * @param elementName
	 * @param attributeName
	 *
	 * @return
	 */
	private String getFirstValue(Element root, String elementName, String attributeName)
	{
		if(root == null) return null;

		// If no matching element is found and null comes back, getRawValue turns that into a null
		// result rather than throwing.
		Element el = XmlUtil.getFirstNamedElement(root, elementName);
        return getRawValue(el, attributeName);
	}

	/**
	 * Add all required webservice operations to the ProxyToolDef object
	 * @param def
	 * @param wslist
	 */
	private void addRequiredWebservices(ProxyToolDef def, Element wslist)
	{
		if(wslist == null) return;

		// Services under tool-login feed the tool entitlement list, and those under ticket-login
		// feed the ticket list. Either section may be absent, in which case
		// processAuthTypeWebservices simply returns.
		Element authType = XmlUtil.getFirstNamedElement(wslist, "tool-login");
		processAuthTypeWebservices(def, authType, WsToolEntitlements.UsageType.Tool);

		authType = XmlUtil.getFirstNamedElement(wslist, "ticket-login");
		processAuthTypeWebservices(def, authType, WsToolEntitlements.UsageType.Ticket);
	}

	/**
	 * Processes all elements for a single auth-type, loading
	 * the appropriate lists of ProxyToolDef.
	 * @param def
	 * @param authType
	 * @param usage
	 */
	private void processAuthTypeWebservices(ProxyToolDef def, Element authType, WsToolEntitlements.UsageType usage)
	{
		if(authType == null) return;

		// getElementsByTagName searches all descendants, not just direct children, so service
		// elements nested at any depth below the auth-type element are collected.
		NodeList services = authType.getElementsByTagName("service");
		if(services != null)
		{
			for(int i=0; i<services.getLength(); i++)
			{
				if( services.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
				Element service = (Element)services.item(i);

				String serviceName = getRawValue(service, "name");
				// A missing name attribute comes back as an empty string, which isBlank treats as
				// blank, so such a service is skipped entirely.
				if(StringUtils.isBlank(serviceName)) continue;

				// The service is recorded as required even if it lists no operations and therefore
				// contributes no entitlements.
				def.addRequiredWebservice(serviceName);

				NodeList operations = service.getElementsByTagName("operation");
				if(operations != null)
				{
					for(int opi=0; opi<operations.getLength(); opi++)
					{
						String operation = getRawValue((Element)operations.item(opi), null);

						// Each operation is joined to its service as "service:operation" before
						// conversion. For example, service "Context" with operation text "login"
						// becomes "Context:login". Every entitlement returned for it then goes to
						// the tool or ticket list, depending on usage.
						String entitlements[] = WebserviceConfiguration.convertMethodsToEntitlements(new String[]{serviceName + ":" + operation});
						if(entitlements != null)
						{
							for(String entitlement : entitlements)
							{
								// The final else branch is reached only by a usage other than Tool
								// or Ticket. addRequiredWebservices passes only those two values.
								if(usage.equals(WsToolEntitlements.UsageType.Tool))
									def.addRequiredToolEntitlement(entitlement);
								else if(usage.equals(WsToolEntitlements.UsageType.Ticket))
									def.addRequiredTicketEntitlement(entitlement);
								else
									LOG.logError("Ignoring entitlement " + entitlement + " as we do not support usage of " + usage);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Represents one parsed action element: its type, its path and its fixed arguments.
	 * getFullPath appends the arguments as a query string. For example, path "/launch" with
	 * arguments a=1 and b=2 gives "/launch?a=1&b=2". Keys and values are appended exactly as read,
	 * without URL encoding.
	 */
	private class LtiAction
	{
		public String type;
		private String path;
		private List<String> args;

		public void addArg(String key, String value)
		{
			// The list is created lazily. A null list means the path is returned with no query
			// string at all.
			if(args == null)
			{
				args = new ArrayList<String> ();
			}
			args.add(key + "=" + value);
		}

		public String getFullPath()
		{
			StringBuffer res = new StringBuffer(path);

			if(args!=null)
			{
				// The first flag chooses "?" before the first argument and "&" before each later
				// one.
				boolean first = true;
				for(String arg : args)
				{
					if(first)
					{
						res.append("?");
						first = false;
					}
					else
					{
						res.append("&");
					}
					res.append(arg);
				}
			}

			return res.toString();
		}

		public String toString()
		{
			return "Type: '" + type + "', FullPath: '" + getFullPath() + "'";
		}
	}

	/**
	 * Returns a LtiActions object representing the 'action' node passed in.
	 * @param e
	 * @return
	 */
	private LtiAction parseAction(Element e)
	{
		// Non-action elements return null so that parseActionList can drop them. A missing type or
		// path attribute becomes an empty string, so callers can call equals on type without a
		// null check.
		if(e==null) return null;
		if(!"action".equals(e.getNodeName())) return null;

		LtiAction action = new LtiAction();

		action.type = e.getAttribute("type");
		action.path = e.getAttribute("path");

		NodeList params = e.getChildNodes();
		if(params!=null)
		{
			// Only direct child elements are read as parameters, whatever their tag name. Both the
			// name and fixed attributes must be non-blank. For example, name="mode" fixed="edit"
			// adds "mode=edit", while a parameter without a fixed value is left out of the path.
			for(int i=0; i<params.getLength(); i++)
			{
				Node n = params.item(i);
				if(n instanceof Element)
				{
					String key = ((Element)n).getAttribute("name");
					String value = ((Element)n).getAttribute("fixed");
					if(!StringUtils.isBlank(key) && !StringUtils.isBlank(value))
					{
						action.addArg(key, value);
					}
				}
			}
		}

		return action;
	}

	/**
	 * Returns a list containing the parsed 'action' nodes under allActions
	 * @param allActions
	 * @return
	 */
	private List<LtiAction> parseActionList(Element allActions)
	{
		// The method always returns a list, never null, so callers can iterate it directly. A null
		// element yields an empty list. Only direct children are examined, so nested actions are
		// not found.
		List<LtiAction> ltiActions = new ArrayList<LtiAction> ();
		if(allActions == null) return ltiActions;

		NodeList actions = allActions.getChildNodes();
		for(int i=0; actions!=null && i<actions.getLength(); i++)
		{
			Node n = actions.item(i);
			if(n instanceof Element)
			{
				LtiAction action = parseAction((Element)n);
				if(action!=null) ltiActions.add(action);
			}
		}

		return ltiActions;
	}

	/**
	 * Import the HTTP actions from the proxy tool definition file.
	 * @param def
	 * @param allActions
	 */
	private void addHttpActions(ProxyToolDef def, Element allActions)
	{
		if(allActions == null) return;

		List<LtiAction> actions = parseActionList(allActions);
		if(actions != null)
		{
			for(LtiAction action : actions)
			{
				// An action of type "bundle" is not an HTTP action; its full path becomes the
				// definition's bundle. Every other type, including an empty one, is registered by
				// its type name. A repeated bundle action replaces the earlier one.
				if(action.type.equals("bundle"))
				{
					def.setBundle(action.getFullPath());
				}
				else
				{
					def.addHttpAction(action.type, action.getFullPath());
				}
			}
		}
	}

	/**
	 * Holds one icon's trimmed path and its style. An empty style marks a default icon, which is
	 * used as a fallback by both parsers of icon lists.
	 */
	private class LtiIcon
	{
		public String path;
		public String style;

		public String toString()
		{
			return "Path: '" + path + "', Style: '" + style + "'";
		}
	}

	/**
	 * Returns a LtiIcon representing this icon XML node
	 * @param e
	 * @return
	 */
	private LtiIcon parseIcon(Element e)
	{
		if(e==null) return null;
		if(!"icon".equals(e.getNodeName())) return null;

		// Icons with no platform attribute, or with platform "blackboard" in any letter case, are
		// kept. Icons for any other platform return null, and parseIconList drops them.
		String platform = e.getAttribute("platform");
		if(!StringUtils.isBlank(platform))
		{
			if(!platform.equalsIgnoreCase("blackboard"))
			{
				return null;
			}
		}

		LtiIcon icon = new LtiIcon();
		// The path comes from the icon element itself: its localization key if it has one,
		// otherwise its first text child. Trimming removes the whitespace that surrounds the text
		// in indented XML.
		icon.path = getLocalizedElementText(e, null);
		if(icon.path!=null) icon.path = icon.path.trim();

		icon.style = e.getAttribute("style");

		return icon;
	}

	/**
	 * Returns a list of icons from icons list
	 * @param iconList
	 * @return
	 */
	private List<LtiIcon> parseIconList(Element iconList)
	{
		// Follows the same contract as parseActionList: the result is never null and contains only
		// direct child elements.
		List<LtiIcon> ltiIcons = new ArrayList<LtiIcon> ();
		if(iconList == null) return ltiIcons;

		NodeList icons = iconList.getChildNodes();
		for(int i=0; i<icons.getLength(); i++)
		{
			Node n = icons.item(i);
			if(n instanceof Element)
			{
				LtiIcon icon = parseIcon((Element)n);
				if(icon!=null) ltiIcons.add(icon);
			}
		}

		return ltiIcons;
	}

	/**
	 * Create ContentHandler handlers from the XML.
	 *
	 * @param handlersElement
	 *                    - the content handlers XML element
	 * @param proxyDef
	 *                    - handle to the ProxyToolDef object being read
	 * @param warnings
	 *                    - a Vector containing current validation warnings
	 */
	private void readContentHandlerDefs(Element handlersElement, ProxyToolDef proxyDef, Vector<ValidationWarning> warnings)
	{
		if (handlersElement == null)
		{
			return;
		}

		// Matches content-handler elements at any depth below the element. The locals declared
		// inside the loop start as null for each handler, so one handler's actions cannot carry
		// over to the next.
		NodeList handlerList = handlersElement.getElementsByTagName("content-handler");
		for (int i = 0; i < handlerList.getLength(); ++i)
		{
			String actionCreate = null;
			String actionModify = null;
			String actionRemove = null;
			String actionView = null;
			String actionViewAttempt = null;
			String iconList = null;
			String iconToolbar = null;
			String actionContentCopied = null;
			String actionContentExported = null;
			String actionContentImported = null;
			String actionContentDeleted = null;
			boolean canCopy = true;

			Element handlerElem = (Element) handlerList.item(i);
			String handlerName = getLocalizedElementText(handlerElem, "name");
			String handlerHandle = XmlUtil.getValueElementValue(
					handlerElem, "handle");
			Element actionsElem = XmlUtil.getFirstNamedElement(handlerElem, "http-actions");

			List<LtiAction> actions = parseActionList(actionsElem);
			// Recognised types fill the matching slot, and a later action of the same type
			// overwrites an earlier one. Unknown types are logged and otherwise ignored.
			for(LtiAction action : actions)
			{
				if(action.type.equals("create"))
				{
					actionCreate = action.getFullPath();
				}
				else if(action.type.equals("modify"))
				{
					actionModify = action.getFullPath();
				}
				else if(action.type.equals("remove"))
				{
					actionRemove = action.getFullPath();
				}
				else if(action.type.equals("view"))
				{
					actionView = action.getFullPath();
				}
				else if(action.type.equals("viewattempt"))
				{
					actionViewAttempt = action.getFullPath();
				}
				else if(action.type.equals("content-copied"))
				{
					actionContentCopied = action.getFullPath();
				}
				else if(action.type.equals("content-exported"))
				{
					actionContentExported = action.getFullPath();
				}
				else if(action.type.equals("content-imported"))
				{
					actionContentImported = action.getFullPath();
				}
				else if(action.type.equals("content-deleted"))
				{
					actionContentDeleted = action.getFullPath();
				}
				else
				{
					LOG.logError("Unsupported content-handler action " + action);
				}
			}

			Element iconsElem = XmlUtil.getFirstNamedElement(handlerElem, "icons");
			List<LtiIcon> icons = parseIconList(iconsElem);
			if(icons!=null)
			{
				// An icon with no style is the fallback for both the list icon and the toolbar
				// icon when either is blank. For example, icons (no style, a.png) and (toolbar,
				// t.png) give a list icon of a.png and a toolbar icon of t.png. If several icons
				// have no style, the last one wins.
				String defaultIcon = null;
				for(LtiIcon icon : icons)
				{
					if(StringUtils.isBlank(icon.style)){ defaultIcon = icon.path; }
					else if(icon.style.equals("listitem")){ iconList = icon.path; }
					else if(icon.style.equals("toolbar")){ iconToolbar = icon.path; }
				}

				if(StringUtils.isBlank(iconList)) iconList = defaultIcon;
				if(StringUtils.isBlank(iconToolbar)) iconToolbar = defaultIcon;
			}

			String strCanCopy = getRawValue(XmlUtil.getFirstNamedElement(handlerElem, "can-copy"), null);
			// Copying stays allowed unless the first text child is exactly "false", ignoring case.
			// A missing can-copy element, or any other text, such as " false " with spaces around
			// it, leaves canCopy true.
			canCopy = !"false".equalsIgnoreCase(strCanCopy);

			ContentHandler contentHandler = new ContentHandler();
			contentHandler.setName(handlerName);
			contentHandler.setHandle(handlerHandle);
			// Every handler built here starts out unavailable.
			contentHandler.isAvailable(false);
			contentHandler.canCopy(canCopy);

			// Each raw path is passed to getNavigationUri together with a key naming its role,
			// such as "create" or "icon-iconList". Only the six results assigned here are stored
			// on the handler further down.
			String cookedCreate = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "create", actionCreate, null, contentHandler, false);
			String cookedModify = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "modify", actionModify, null, contentHandler, false);
			String cookedRemove = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "remove", actionRemove, null, contentHandler, false);
			String cookedIconList = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "icon-iconList", iconList, null, contentHandler, false);
			String cookedIconToolbar = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "icon-iconToolbar", iconToolbar, null, contentHandler, false);
			String cookedView = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "view", actionView, null, contentHandler, false);
			// Registered with the tool only; the results are not stored on the content handler
			ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "viewattempt", actionViewAttempt, null, contentHandler, true);
			ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-copied", actionContentCopied, null, contentHandler, true);
			ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-exported", actionContentExported, null, contentHandler, true);
			ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-imported", actionContentImported, null, contentHandler, true);
			ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "content-deleted", actionContentDeleted, null, contentHandler, true);

			// Action URIs are wrapped with formatContentHref before being stored, while the two
			// icon URIs are stored as returned.
			contentHandler.setHttpActionCreate(PackageInstaller.formatContentHref(cookedCreate));
			contentHandler.setHttpActionModify(PackageInstaller.formatContentHref(cookedModify));
			contentHandler.setHttpActionRemove(PackageInstaller.formatContentHref(cookedRemove));
			contentHandler.setHttpActionView(PackageInstaller.formatContentHref(cookedView));
			contentHandler.setIconList(cookedIconList);
			contentHandler.setIconToolbar(cookedIconToolbar);

			// A handler is added to the definition only if validation produces no warnings.
			// Otherwise its warnings are appended to the caller's vector and the handler is
			// dropped. The duplicate-handle check in addContentHandlers therefore sees only
			// handlers that passed validation.
			contentHandler.validate();
			Vector<ValidationWarning> chWarnings = contentHandler.getValidationWarnings();
			if(chWarnings.isEmpty()){ proxyDef.addContentHandler(contentHandler); }
			else{ warnings.addAll(chWarnings); }
		}
	}

	/**
	 * Determines the Blackboard specific link type from the LTI category.
	 * Currently every LTI category maps to "tool".
	 * @param ltiCategory
	 * @return
	 */
	private String resolveLinkTypeFromLtiCategory(String ltiCategory)
	{
		// The argument is ignored, so any category, including null, resolves to the "tool" link
		// type.
		return "tool";
	}

	/**
	 * Create navigation items from the XML.
	 *
	 * @param linksList
	 *                - the menu-link XML elements
	 * @param proxyDef
	 *                - handle to the ProxyToolDef object being read
	 * @param app
	 *                - NavigationApplication items will be associated with
	 * @param warnings
	 *                - a Vector containing current validation warnings
	 */
    private void readMenuLinkDefs(NodeList linksList, ProxyToolDef proxyDef, NavigationApplication app, Vector<ValidationWarning> warnings)
    {
        if(linksList != null)
        {
            for (int i = 0; i < linksList.getLength(); ++i)
            {
            	// These three values are reset for each menu-link so that nothing carries over
            	// between links.
            	String href = null;
    			String iconList = null;
    			String linkType = null;

                Element linkElem = (Element) linksList.item(i);

                Element categories = XmlUtil.getFirstNamedElement(linkElem, "category-choice");
                NodeList allCategories = categories.getChildNodes();
                String ltiCategory = null;

    			// A category without a platform attribute supplies the LTI category. One whose
    			// platform is exactly "blackboard" (case-sensitive here, unlike in parseIcon)
    			// supplies the link type directly. Other platforms are ignored, and a later choice
    			// overwrites an earlier one.
    			for(int catIndex=0; allCategories!=null && catIndex<allCategories.getLength(); catIndex++)
    			{
    				Node n = allCategories.item(catIndex);
    				if(n instanceof Element)
    				{
        				Element e = (Element)n;
        				String platform = getRawValue(e, "platform");

        				if(StringUtils.isBlank(platform))
        				{
        					ltiCategory = getRawValue(e, null);
        				} else if("blackboard".equals(platform))
        				{
        					linkType = getRawValue(e, null);
        				}
        			}
    			}

    			// Determines the Blackboard specific type from the LTI specific type..
    			if(linkType == null)
    			{
    				// Reached only when no blackboard category was given. Because the resolver
    				// always returns "tool", such a link becomes a course tools area entry.
    				linkType = resolveLinkTypeFromLtiCategory(ltiCategory);
    			}

    			Element httpActions = XmlUtil.getFirstNamedElement(linkElem, "http-actions");

    			String description =  getLocalizedElementText(linkElem, "description");
                String name =  getLocalizedElementText(linkElem, "name");
                String unrecognizedAction = null;

    			List<LtiAction> actions = parseActionList(httpActions);
        		// Only a menu-view action sets href. Any other action is logged, but its path is
        		// kept as a fallback.
        		for(LtiAction action : actions)
        		{
        			if(action.type.equals("menu-view"))
        			{
        				href = action.getFullPath();
        			}
        			else
        			{
        				unrecognizedAction = action.getFullPath();
        				LOG.logError("Unsupported action type '" + action.type + "' for menu-link '" + name + "'");
        			}
        		}

        		// Used when no menu-view action was found. For example, a single action of type
        		// "launch" with path "/x" gives href "/x" and logs an error. If several
        		// unrecognised actions exist, the last one is used, and a menu-view action always
        		// takes precedence wherever it appears.
        		if(href == null)  href = unrecognizedAction;
        		// With no action at all, the link produces only a warning and no navigation item.
        		if(href == null)
        		{
        			warnings.add(new ValidationWarning("No action found for menu-link '" + name + "'"));
        		}

        		else
        		{
    				Element iconsElem = XmlUtil.getFirstNamedElement(linkElem, "icons");
            		List<LtiIcon> icons = parseIconList(iconsElem);
            		if(icons!=null)
            		{
            			String defaultIcon = null;
            			// For menu links only the listitem style and the no-style default matter;
            			// toolbar icons are ignored here.
            			for(LtiIcon icon : icons)
            			{
            				if(StringUtils.isBlank(icon.style)){ defaultIcon = icon.path; }
            				else if(icon.style.equals("listitem")){ iconList = icon.path; }
            			}

                		if(StringUtils.isBlank(iconList)) iconList = defaultIcon;
            		}

                    String family, subGroup, entitlementUid;
                    NavigationItem.NavigationType navType;
                    NavigationItem.ComponentType componentType;
                    Mask mask;

                    // Each supported link type fixes where the item appears and which entitlement
                    // guards it. Course and group types pass href through formatCourseHref or
                    // formatGroupHref. System and user tools keep href unchanged.
                    if ("course_tool".equals(linkType))
                    {
                        family = "0";
                        subGroup = "course_tools";
                        navType = NavigationItem.NavigationType.COURSE;
                        componentType = NavigationItem.ComponentType.CP_ENTRY;
                        entitlementUid = "course.control_panel.VIEW";
                        mask = new Mask(3);
    					href = PackageInstaller.formatCourseHref(href);
                    }
                    else if ("system_tool".equals(linkType))
                    {
                        family = "admin_main";
                        subGroup = "system_tools";
                        navType = NavigationItem.NavigationType.SYSTEM;
                        componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
                        mask = new Mask(1);
                        entitlementUid = "system.admin.VIEW";
                    }
                    else if ("user_tool".equals(linkType))
                    {
                    	family = "0";
                        subGroup = "";
                        navType = NavigationItem.NavigationType.SYSTEM;
                        componentType = NavigationItem.ComponentType.SYSTEM_ENTRY;
                        mask = new Mask(1);
                        entitlementUid = "system.generic.VIEW";
                    }
                    else if ("tool".equals(linkType))
                    {
                        family = "course_tools_area";
                        subGroup = "";
                        navType = NavigationItem.NavigationType.COURSE;
                        componentType = NavigationItem.ComponentType.COURSE_ENTRY;
						href = PackageInstaller.formatCourseHref(href);
                        mask = new Mask(3);
                        entitlementUid = "course.tools.VIEW";
                    }
                    else if ("communication".equals(linkType))
                    {
                        family = "course_tools_area";
                        subGroup = "";
                        navType = NavigationItem.NavigationType.COURSE;
                        componentType = NavigationItem.ComponentType.COURSE_ENTRY;
                        href = PackageInstaller.formatCourseHref(href);
                        mask = new Mask(3);
                        entitlementUid = "course.tools.VIEW";
                    }
                    else if ("group_tool".equals(linkType))
                    {
                        family = "agroup";
                        subGroup = "";
                        navType = NavigationItem.NavigationType.GROUP;
                        componentType = NavigationItem.ComponentType.CHILD;
    					href = PackageInstaller.formatGroupHref(href);
                        mask = new Mask(3);
                        entitlementUid = "course.VIEW";
                    }
                    else
                    {
                        // Any other link type is unsupported
                        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("plugin");
                        String errMsg = bundle.getString("navigation.message.invalid", new Object[]{name, linkType});
                        String errMsg2 = bundle.getString("navigation.warning.link");
                        warnings.add(new ValidationWarning(errMsg, errMsg2));
                        return;
                    }

                    // The handle uses the 1-based position in linksList. For example, the third
                    // link of application "X" gets "X-nav-3", so reordering links in the
                    // descriptor changes the handles.
                    String handle = app.getApplication() + "-nav-" + (i + 1);
                    NavigationItem navigationItem = new NavigationItem();
                    navigationItem.setInternalHandle(handle);
                    navigationItem.setLabel(name);
                    navigationItem.setApplication(app.getApplication());
                    navigationItem.setFamily(family);
                    navigationItem.setSubGroup(subGroup);
                    navigationItem.setDescription(description);
                    navigationItem.setNavigationType(navType);
                    navigationItem.setComponentType(componentType);
                    navigationItem.setIsEnabledMask(mask);
                    navigationItem.setEntitlementUid(entitlementUid);

                    // These keys use the 0-based index, so the third link uses "href-2" and
                    // "icon-2", while its handle ends in "-3".
                    String cookedHref = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "href-" + i, href, navigationItem, null, false);
                    String cookedSrc = ProxyToolUtil.getInstance().getNavigationUri(proxyDef, "icon-" + i, iconList, navigationItem, null, false);

                    navigationItem.setHref(cookedHref);
                    navigationItem.setSrc(cookedSrc);

                    try
                    {
                        // If validate throws, the item is not added and its warnings join the
                        // shared vector. Processing then continues with the next link.
                        navigationItem.validate();
    					proxyDef.addNavigationLink(navigationItem);
                    }
                    catch (ValidationException ve)
                    {
                    	Vector<ValidationWarning> nlWarnings = ve.getWarnings();
                    	warnings.addAll(nlWarnings);
                    }
                }
            }
        }
    }

    /**
     * Extracts the resource key associated with the element if it exists or the
     * raw value otherwise.
     *
     * @param parentElement
     * @param elementName
     * @return
     */
	private String getLocalizedElementText(Element parentElement, String elementName)
	{
		// With a null elementName, the parent element itself is read. A "key" attribute in the
		// localization namespace takes precedence. The DOM returns an empty string for a missing
		// attribute, which is blank, so the method falls back to the first-child text.
		Element element = (elementName == null ? parentElement : XmlUtil.getFirstNamedElement(parentElement, elementName));
		String text = element.getAttributeNS(LOCALIZATION_NS, "key");
		if(StringUtils.isBlank(text))
		{
			text = getRawValue(element, null);
		}

		return text;
	}

	/**
	 * Create the content handlers contained in the link definitions and flag
	 * handles that are already served by another application.
	 *
	 * @param def
	 * entire ProxyToolDef
	 * @param allHandlers
	 *            - the proxy tool definition elements
	 * @param warnings
	 * a Vector containing validation warnings
	 */
	private void addContentHandlers(ProxyToolDef def, Element allHandlers, Vector<ValidationWarning> warnings)
	{
		if (allHandlers == null){ return; }
			// The handlers are built and validated first, so the loop below checks only the
			// handlers that readContentHandlerDefs actually added to the definition.
			readContentHandlerDefs(allHandlers, def, warnings);

		PlugInManager pluginMgr = PlugInManagerFactory.getInstance();
		final List<ContentHandler> pkgContentHandlers = def.getContentHandlers();
		ContentHandler existingHandler = null;
		String handle = null;

		if (null != pkgContentHandlers)
		{
			for (ContentHandler prospectiveHandler : pkgContentHandlers)
			{
				handle = prospectiveHandler.getHandle();
				existingHandler = pluginMgr.getContentHandler(handle);

				// A handle that is already registered is accepted only when its owner's proxy tool
				// id equals this definition's pk1. Any other owner, including one with a null
				// proxy tool id, records a validation error on the definition. The handler itself
				// stays in the definition's list.
				if (existingHandler != null)
				{
					Id existingPtId = existingHandler.getProxyToolId();
					if ((existingPtId != null) && existingPtId.equals(def.getPk1()))
					{
						continue;
					}
					def.addValidationError("Content handler " + handle + " is already served by another application");
				}
			}
		}
	}

    /**
     * Create the navigation items contained in the link definitions. Note,
     * the ProxyToolDef is passed in to help build the set of NavigationItems
     * representing the links contained in the proxy tool descriptor.
     *
	 * @param def
	 * entire ProxyToolDef
	 * @param allLinks
	 *            - the proxy tool definition elements
	 * @param appLoader
	 *            - database loader used to lookup the navigation
	 *            applications
	 * @param warnings
	 *            a Vector containing validation warnings
     */
    private void addLinks(ProxyToolDef def, Element allLinks, NavigationApplicationDbLoader appLoader, Vector<ValidationWarning> warnings)
    {
        if(allLinks == null) return;

        // Content handlers under the links element are processed before the menu links, and they
        // share the same warnings vector.
        addContentHandlers(def, allLinks, warnings);

        boolean isCourseTool;
        boolean isSystemTool;
        boolean isGroupTool;
        boolean isOrgTool;

        NodeList appLinks = allLinks.getElementsByTagName("menu-link");
    	if((appLinks != null) && (appLinks.getLength() > 0))
    	{
    		NavigationApplication app = null;
    		// The application name is derived from the vendor and program ids. If loading it
    		// throws, a new NavigationApplication is used instead. Either way, its name, label and
    		// application are then overwritten from the definition.
    		String application = ProxyToolUtil.getInstance().buildDefaultProxyToolApplicationName(def.getVendorId(), def.getProgramId());
    		try
    		{
    			app = appLoader.loadByApplication(application);
    		}
    		catch(Exception ignore)
    		{
    			app = new NavigationApplication();
    		}
	        app.setName(def.getProgramId());
	        app.setLabel(def.getProgramId());
	        app.setApplication(application);
	        def.addApplication(app);

        	// Once the items exist, the loop below derives the application's tool flags from every
        	// navigation link on the definition that belongs to this application.
        	readMenuLinkDefs(appLinks, def, app, warnings);

        	isCourseTool = false;
        	isSystemTool = false;
        	isGroupTool = false;
        	isOrgTool = false;
        	Iterator<NavigationItem> navlinks = def.getNavigationLinks().iterator();
        	if(null != navlinks)
        	{
        		while(navlinks.hasNext())
        		{
        			NavigationItem ni = navlinks.next() ;
        	        // Links belonging to other applications are skipped. A "course_tools" subgroup
        	        // sets both the course and org flags, "system_tools" sets the system flag, and
        	        // the "agroup" family sets the group flag. For example, course_tool and
        	        // group_tool links give course, org and group true and system false. Plain
        	        // "tool" links set no flag.
        	        if(!ni.getApplication().equals(app.getApplication()))
        	        {
        	        	continue;
        	        }

        	        if(null != ni.getSubGroup())
        	        {
            	        if(ni.getSubGroup().equals("course_tools"))
            	        {
            	        	isCourseTool = true;
            	        	isOrgTool = true;
            	        	continue;
            	        }
            	        else if(ni.getSubGroup().equals("system_tools") )
            	        {
            	        	isSystemTool = true;
            	        	continue;
            	        }
        	        }
        	        if(null != ni.getFamily() && ni.getFamily().equals("agroup"))
        	        {
        	        	isGroupTool = true;
        	        }
        		}
        		app.setIsCourseTool(isCourseTool);
        		app.setIsEnabledMask(new Mask(-1));
        		// This ties the navigation application to the definition's pk1, which was read
        		// from the database earlier in parseDescription.
        		app.setProxyToolId(def.getPk1());

        		// Set all tool flags
    	        app.setIsCourseTool(isCourseTool);
    	        app.setIsGroupTool(isGroupTool);
    	        app.setIsOrgTool(isOrgTool);
    	        app.setIsSystemTool(isSystemTool);
        	}
    	}
    }

	/**
	 * Import the information about the vendor.
	 * @param def
	 * @param el
	 */
	private void parseVendor(ProxyToolDef def, Element el)
	{
		// A missing element records a validation error, but parsing of the rest of the descriptor
		// goes on. Vendor code and url are read from the first matching child elements.
		if(el == null){ def.addValidationError("Missing <vendor> element"); return; }

		def.setVendorId(getFirstValue(el, "code", null));
		def.setVendorUrl(getFirstValue(el, "url", null));
	}

	/**
	 * Import information about the tool.
	 * @param def
	 * @param el
	 */
    private void parseToolInfo(ProxyToolDef def, Element el)
    {
        // The tool-info code becomes the program id, which addLinks later combines with the vendor
        // id to name the navigation application.
        if(el == null){ def.addValidationError("Missing <tool-info> element"); return; }

        def.setProgramId(getFirstValue(el, "code", null));
        def.setVersion(getFirstValue(el, "version", null));
        def.setDescription(getFirstValue(el, "description", null));
    }

    /**
     * Import tool instance information.
     * @param def
     * @param el
     */
    private void parseToolInstance(ProxyToolDef def, Element el)
    {
        // Besides the contact email and digest algorithm, base URLs are sorted by their exact type
        // attribute. If a type repeats, the last one wins. Unknown types are logged with their
        // value and otherwise ignored.
        if(el == null){ def.addValidationError("Missing <tool-instance> element"); return; }

		Element contact = XmlUtil.getFirstNamedElement(el, "contact");
		if(contact !=null)
		{
			def.setContactInformation(getFirstValue(contact, "email", null));
		}

		Element securityProfile = XmlUtil.getFirstNamedElement(el, "security-profile");
		if(securityProfile!=null)
		{
			def.setDigestAlgorithm(getFirstValue(securityProfile, "digest-algorithm", null));
		}

		Element baseUrls = XmlUtil.getFirstNamedElement(el, "base-urls");
		if(baseUrls!=null)
		{
			NodeList urlList = baseUrls.getElementsByTagName("base-url");
			if(urlList!=null)
			{
				for(int i=0; i<urlList.getLength(); i++)
				{
					Element baseUrl = (Element)urlList.item(i);
					String type = baseUrl.getAttribute("type");
					if("http".equals(type))
					{
						def.setBaseUrl(getRawValue(baseUrl, null));
					}
					else if("https".equals(type))
					{
						def.setSslBaseUrl(getRawValue(baseUrl, null));
					}
					else if("icon-http".equals(type))
					{
						def.setIconBaseUrl(getRawValue(baseUrl, null));
					}
					else if("icon-https".equals(type))
					{
						def.setIconSslBaseUrl(getRawValue(baseUrl, null));
					}
					else if("server-to-server".equals(type))
					{
						def.setServerToServerBaseUrl(getRawValue(baseUrl, null));
					}
					else
					{
						LOG.logError("Unknown base-url type: '" + type + "' with value '" + getRawValue(baseUrl, null) + "'");
					}
				}
			}
		}
    }

    /**
     * Parses the raw tool descriptor into a ProxyToolDef.  A raw copy of the descriptor will be saved in the
     * ProxyToolDef as well.
     * @param desc
     * @return
     */
	public ProxyToolDef parseDescription(String desc)
	{
		ProxyToolDef def = null;
		// Returns null if the text check fails, if the root element is not tool-profile, or if
		// anything throws. Otherwise it returns the definition even when validation errors were
		// recorded, so callers must inspect those errors before installing.
		if(!feelsLikeProxyTool(desc)) return null;

		try
		{
			// The persistence manager comes from the current context's virtual installation. It
			// supplies the navigation application loader that addLinks uses.
			VirtualInstallation _vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
			BbPersistenceManager bbpm = BbPersistenceManager.getInstance(_vi);

			NavigationApplicationDbLoader appLoader = (NavigationApplicationDbLoader) bbpm.getLoader("NavigationApplicationDbLoader");

			InputSource is = new InputSource(new StringReader(desc));
			NonValidatingDOMParser parser = new NonValidatingDOMParser();
			Document doc = parser.parse(is);

			def = new ProxyToolDef();

			// The raw text is stored before the root check, but if that check fails the whole
			// definition is discarded anyway.
			def.setRawDescriptor(desc);

			Element rootElem = doc.getDocumentElement();
			if(rootElem == null || rootElem.getNodeName()== null || !rootElem.getNodeName().equals("tool-profile")) return null;

	        String ltiVersion = getRawValue(rootElem, "ltiVersion");
	        if(ltiVersion!=null)
	        {
	        	if(ltiVersion.equals("2.0-July08")){}
	        }

			Element el = XmlUtil.getFirstNamedElement(rootElem, "vendor");
			parseVendor(def, el);

		    el = XmlUtil.getFirstNamedElement(rootElem, "tool-info");
			parseToolInfo(def, el);

	    	// This call sits after vendor and tool-info parsing and before the steps that read
	    	// def.getPk1() in addContentHandlers and addLinks; keep that order when moving steps.
	    	def.setValuesFromDb();

	    	el = XmlUtil.getFirstNamedElement(rootElem, "tool-instance");
			parseToolInstance(def, el);

	        el = XmlUtil.getFirstNamedElement(rootElem, "required-webservices");
	        addRequiredWebservices(def, el);

			el = XmlUtil.getFirstNamedElement(rootElem, "http-actions");
			addHttpActions(def, el);

	        // Collects warnings from content-handler and menu-link parsing. Each one is converted
	        // to a validation error string on the definition.
	        Vector<ValidationWarning> warnings = new Vector<ValidationWarning>();
	        el = XmlUtil.getFirstNamedElement(rootElem, "links");
	        addLinks(def, el, appLoader, warnings);
	        if(warnings != null && warnings.size() > 0)
	        {
	        	for(ValidationWarning warn : warnings)
	        	{
	        		def.addValidationError(warn.toString());
	        	}
	        }

			return def;
		}
		catch(Exception e)
		{
			// The log entry includes the entire descriptor text along with the exception.
			LOG.logError("Failed to install tool from '" + desc + "'", e);
		}

		return null;
	}

	/**
	 * Installs the tool through the proxy tool manager
	 * @param def
	 * @return
	 */
	public String installTool(ProxyToolDef def)
	{
		// Performs no parsing or validation of its own; it returns whatever string the proxy tool
		// manager produces for the given definition.
		return ProxyToolManagerFactory.getInstance().installTool(def);
	}
}
