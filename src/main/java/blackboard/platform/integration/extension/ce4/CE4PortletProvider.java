/*
 * Builds the entries for three portal portlets (course list, announcements and my settings) from
 * data fetched from a remote server for the current user. getPortalData checks that the user is
 * integrated and resolves the remote user name, front end URL and a trusted session. It then
 * stores the caller's cache map in a field and dispatches by portlet type. Each portlet builder
 * fetches module XML through getModuleXML, which reuses one cached document per cache map, parses
 * it with a DOM builder that skips external DTDs and entities, and turns selected elements into
 * portlet data entries. Link labels from the remote side are mapped to localized bundle strings
 * through a fixed lookup table.
 */
package blackboard.platform.integration.extension.ce4;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.extension.IntegratedPortletDataImpl;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;
import blackboard.platform.integration.portlet.PortletIconData;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.integration.service.IntegrationSession;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.UrlUtil;

import com.webct.cms.pdk.context.gen.Session;
import com.webct.cms.pdk.integration.client.IntegrationPDK;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides the course list, announcements and my settings portlets for the configured external server.
 */
public class CE4PortletProvider  extends IntegrationProviderImpl implements PortletProvider
{
    /**
     * Cache map handed in by the caller on each getPortalData call and read by getModuleXML; a
     * null map turns caching off. Because it is an instance field, each call must set it before
     * any portlet builder runs.
     */
    private Map<String, IntegratedModuleCacheData> portalTabCache = null;
    /**
     * Key under which the fetched module XML is stored in the cache map.
     */
    private static final String CE4PORTALXML = "CE4.portal.xml";
    /**
     * Label constants are keys in the ce4_integration bundle; link constants are paths appended to
     * the front end URL.
     */
    private static final String MY_FEATURES_ADMIN_LABEL = "webserviceMyFeatures.administration";
    private static final String MY_FEATURES_ADMIN_LINK = "/webct/admin/admin.pl";
    private static final String MY_FEATURES_SERVER_MGMT_LABEL = "webserviceMyFeatures.serverManagement";
    private static final String MY_FEATURES_SERVER_MGMT_LINK = "/webct/admin/admin_server.pl";
    private static final String MY_FEATURES_PASSWORD_LABEL = "webserviceMyFeatures.changePassword";
    private static final String MY_FEATURES_PASSWORD_LINK = "/webct/admin/admin.pl?action=CHANGE_ADMIN_PASSWD";
    private static final String MY_FEATURES_ADMIN_HELP_LABEL = "webserviceMyFeatures.adminHelp";
    /**
     * The prefix and suffix wrap the help URL in a window.open call, so the link opens a named,
     * sized window instead of navigating the portal page.
     */
    private static final String MY_FEATURES_ADMIN_HELP_LINK_JAVASCRIPT_PREFIX = "javascript:void(window.open('";
    private static final String MY_FEATURES_ADMIN_HELP_LINK = "/web-ct/help/en8/admin/admin_indexI.html";
    private static final String MY_FEATURES_ADMIN_HELP_LINK_JAVASCRIPT_SUFFIX = "','help_frame','width=730,height=414,menubar=1,toolbar=1,scrollbars=1,status=1,location=1,resizable=1'))";

    /**
     * Returns an empty list, not null, when the user is not integrated, the integration lookup
     * fails, no trusted session can be obtained, or the type is not one of the three handled here.
     */
    @Override
    public List<PortletDataElement> getPortalData(PortletType portletType, Map<String, IntegratedModuleCacheData> cache)
    {
        IntegrationSession iSess = null;
        String remoteUserId = null;

        // check whether the current user is integrated
        try
        {
            if (!UserLmsIntegrationDbLoader.Default.getInstance().isIntegrated(IntegrationUtils.getCurrentUserId()))
            {
                // if the user isn't integrated then return an empty vector
                return new Vector<PortletDataElement>();
            }

            // The remote user name may be null; the builders pass it on, and getMySettingsPortlet
            // treats null as a user not mapped on the remote server.
            iSess = _integrationService.getIntegrationSession();
            remoteUserId = iSess.getRemoteUserName(_integrationId);

        } catch (PersistenceException pe) {
            BbServiceManager.getLogService().logError("Failed to check is user integrated", pe);
            return new Vector<PortletDataElement>();
        }

        String frontEndUrl = CE4Helper.getFrontEndUrl(_integrationId);

        // initialize the portal data structures
        portalTabCache = cache;

        Session sessionVo = null;
        try {
            // Any failure getting the trusted session is logged and yields an empty list, so the
            // portlet renders empty instead of failing the page.
            sessionVo = CE4Helper.getTrustedSession(_integrationId);
        } catch (Exception e) {
            BbServiceManager.getLogService().logError("Failed to get trusted session", e);
            return new Vector<PortletDataElement>();
        }

        // The three types here match getSupportedPortletTypes; each builder returns whatever
        // entries it collected, possibly none.
        if (portletType == PortletProvider.PortletType.CourseList)
            return getCoursePortlet (remoteUserId, frontEndUrl, sessionVo);
        else if (portletType == PortletProvider.PortletType.Announcements)
            return getAnnouncementsPortlet(remoteUserId, frontEndUrl, sessionVo);
        else if (portletType == PortletProvider.PortletType.MySettings)
            return getMySettingsPortlet(remoteUserId, frontEndUrl, sessionVo);

        // something went wrong
        BbServiceManager.getLogService().logError("PortletType not found: " + portletType.name());
        return new Vector<PortletDataElement>();
    }

    /* called to retrieve the sub-elements of a node */
    private HashMap<String, String> getChildStrings(Node parentNode)
    {
        // Maps each direct child element's tag name to its full text content, skipping text,
        // comment and other non-element nodes. If a tag repeats, the later child overwrites the
        // earlier one, and a lookup of an absent tag gives null.
        HashMap<String, String> elements = new HashMap<String, String>();

        // get a list of the link attributes
        NodeList linkElements = parentNode.getChildNodes();

        // loop through the child nodes of the link
        for (int linkElementCounter = 0; linkElementCounter < linkElements.getLength(); linkElementCounter++)
        {
            Node linkNode = linkElements.item(linkElementCounter);

            if (linkNode.getNodeType() == Node.ELEMENT_NODE) // we only care about the elements
            {
                String linkNodeName = linkNode.getNodeName();
                String value = ((Element)linkNode).getTextContent();
                elements.put(linkNodeName, value);
            }
        }

        return elements;
    }

    private List<PortletIconData> getNewDataIcons(Element linkListNode)
    {
        // load the links

        NodeList iconLinks = linkListNode.getElementsByTagName("link");
        List<PortletIconData> icons = new ArrayList<PortletIconData>();

        // getElementsByTagName matches link elements at any depth under the linklist, in document
        // order, and each match becomes one icon.
        for (int i = 0; i < iconLinks.getLength(); i++)
        {
            Node link = iconLinks.item(i);
            HashMap <String, String> elements = getChildStrings(link);

            // attempt to find the icon that this link should use
            PortletIconData icon = new PortletIconData();
            // The name text becomes localized alt text, while icon and href are taken as given and
            // are null when the link has no such child.
            icon.setAltDisplayText(lookupCE4LanguageString(elements.get("name")));
            icon.setSourceUrl(elements.get("icon"));
            icon.setLinkUrl(elements.get("href"));
            icons.add(icon);
        }
        return icons;
    }

    private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory docBuilderFactory =
            DocumentBuilderFactory.newInstance();
        // The parser is non-validating and namespace-unaware, and the Apache parser attribute
        // below stops it from loading an external DTD.
        docBuilderFactory.setValidating(false);
        docBuilderFactory.setNamespaceAware(false);
        docBuilderFactory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // do not resolve external entities in the XML returned by the remote server
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A new factory and builder are created on every call, so no parser state is shared
        // between calls.
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        return docBuilder;
    }

    /**
     * Cache entry holding the fetched XML string and the options bitmask it was fetched with.
     */
    private class CachedPortletXML extends IntegratedModuleCacheData
    {
        public String xml;
        public int options;
    }

    private String getModuleXML(Session sessionVo, String remoteUserId, String frontEndUrl, int options) throws Exception
    {
        // A cached entry is reused when its options include every requested bit. With 22 requested
        // and 22 stored, 22 & 22 equals 22, so it hits; a stored entry missing some requested bits
        // fails the test and forces a new fetch. The cast assumes only this class stores entries
        // under this key.
        if (portalTabCache != null)
        {
            CachedPortletXML cpXml = (CachedPortletXML)portalTabCache.get(CE4PORTALXML);
            if ((cpXml != null) && ((options & cpXml.options) == options))
                return cpXml.xml;
        }

        // On a miss, the XML is requested from the remote server for this session, user and front
        // end URL.
        IntegrationPDK intsvc = CE4Helper.getIntegrationPDK(_integrationId);
        CachedPortletXML cpXml = new CachedPortletXML();
        cpXml.xml = intsvc.getModuleXML(sessionVo, remoteUserId, frontEndUrl, options);
        // Options are recorded only when there is a cache to store into; without one, the XML is
        // fetched again on every call. Every builder here requests 22, so once one portlet has
        // filled a given cache map, the other two reuse that document.
        if (portalTabCache != null)
        {
            cpXml.options = options;
            portalTabCache.put(CE4PORTALXML, cpXml);
        }
        return cpXml.xml;
    }


    private List<PortletDataElement> getCoursePortlet(String remoteUserId, String frontEndUrl,
                                                      Session sessionVo)
    {
        Vector<PortletDataElement> list = new Vector<PortletDataElement>();
        try {
            String xml = getModuleXML(sessionVo, remoteUserId, frontEndUrl, 22);
            DocumentBuilder docBuilder = getDocumentBuilder();
            // The string is re-encoded as UTF-8 bytes for the parser.
            ByteArrayInputStream bas = new ByteArrayInputStream(xml.getBytes("UTF8"));
            Document doc = docBuilder.parse(bas);
            bas.close();

            Element root = doc.getDocumentElement();

            // Every course element inside every courses element yields exactly one entry, even
            // when none of its children are recognised.
            NodeList courses = root.getElementsByTagName("courses");
            for (int ci=0;ci<courses.getLength();ci++)
            {
                Element thisNode = (Element)courses.item(ci);
                NodeList theCourses = thisNode.getElementsByTagName("course");
                for (int allc=0;allc<theCourses.getLength();allc++)
                {
                    IntegratedPortletDataImpl pde = new IntegratedPortletDataImpl();
                    Element aCourse = (Element)theCourses.item(allc);
                    // Only direct children of the course element are inspected; unrecognised tags
                    // are ignored.
                    NodeList courseInfo = aCourse.getChildNodes();

                    for (int courseInfoCounter = 0; courseInfoCounter < courseInfo.getLength(); courseInfoCounter++)
                    {
                        Node courseInfoNode = courseInfo.item(courseInfoCounter);
                        if (courseInfoNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            // get the element name
                            String name = courseInfoNode.getNodeName();
                            // coursename and link both set the link text, so whichever comes later
                            // in the course element wins; only link supplies a URL.
                            if (name.equals("coursename")) // coursename is a link
                            {
                                String value = ((Element)courseInfoNode).getTextContent();
                                pde.setLinkText(value);
                            }
                            else if (name.equals("link"))
                            {
                                HashMap <String, String> elements = getChildStrings(courseInfoNode);
                                pde.setLinkText(elements.get("name"));
                                pde.setLinkUrl(elements.get("href"));
                            }
                            else if (name.equals("instructor"))
                            {
                                String value = ((Element)courseInfoNode).getTextContent();
                                // The instructor text is appended to the
                                // "ce4_integration|instructor|" key and resolved as an embedded
                                // bundle string.
                                pde.setDisplayText(LocalizationUtil.getEmbeddedBundleString(
                                    "ce4_integration|instructor|" + value));
                            }
                            else if (name.equals("linklist"))
                            {
                                // linklist children become the entry's icons, each label localized
                                // through lookupCE4LanguageString.
                                List <PortletIconData> icons = getNewDataIcons((Element)courseInfoNode);
                                pde.setIcons(icons);
                            }
                        }
                    }
                    list.add(pde);
                }
            }
        } catch (Exception e) {
            // Any fetch or parse error is logged, and the entries gathered before the failure are
            // still returned.
            BbServiceManager.getLogService().logError("Failed to generate course portlet", e);
        }


        return list;
    }

    private List<PortletDataElement> getAnnouncementsPortlet(String remoteUserId, String frontEndUrl, Session sessionVo)
    {
        Vector<PortletDataElement> list = new Vector<PortletDataElement>();
        try {
            String xml = getModuleXML(sessionVo, remoteUserId, frontEndUrl, 22);
            DocumentBuilder docBuilder = getDocumentBuilder();
            ByteArrayInputStream bas = new ByteArrayInputStream(xml.getBytes("UTF8"));
            Document doc = docBuilder.parse(bas);
            bas.close();

            Element root = doc.getDocumentElement();

            // Only the first announcements element is read; each announce element under its
            // announcelist elements yields one entry.
            NodeList announcements = root.getElementsByTagName("announcements");
            Element theAnnouncements = (Element)announcements.item(0);
            NodeList announcelist = theAnnouncements.getElementsByTagName("announcelist");
            for (int ci=0;ci<announcelist.getLength();ci++)
            {
                Element thisNode = (Element)announcelist.item(ci);
                NodeList rawAnnouncements = thisNode.getElementsByTagName("announce");
                for (int allc=0;allc<rawAnnouncements.getLength();allc++)
                {
                    IntegratedPortletDataImpl pde = new IntegratedPortletDataImpl();
                    Element anAnnouncement = (Element)rawAnnouncements.item(allc);
                    NodeList announcementInfo = anAnnouncement.getChildNodes();
                    // Defaults used when the announce element lacks the matching child; linkUrl
                    // stays null unless a link child is present.
                    String title = "";
                    String linkText= "";
                    String linkUrl = null;
                    String description = "";
                    for (int anInfoCounter = 0; anInfoCounter < announcementInfo.getLength(); anInfoCounter++)
                    {
                        Node announcementInfoNode = announcementInfo.item(anInfoCounter);
                        if (announcementInfoNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            String name = announcementInfoNode.getNodeName();
                            if (name.equals("title"))
                            {
                                title = ((Element)announcementInfoNode).getTextContent();
                            }
                            else if (name.equals("link"))
                            {
                                HashMap <String, String> elements = getChildStrings(announcementInfoNode);
                                linkText = elements.get("name");
                                linkUrl = elements.get("href");
                            }
                            else if (name.equals("description"))
                            {
                                description = ((Element)announcementInfoNode).getTextContent();
                                // The literal text "&nbsp;" counts as no description.
                                if ("&nbsp;".equals(description))
                                    description = null;
                            }
                        }
                    }

                    // Without a link, the description moves to secondary text and the title
                    // becomes the display text. With a link, the title replaces the link's own
                    // name as link text and the description stays the display text. Example: title
                    // "Exam" and description "Room 4" with no link give display "Exam", secondary
                    // "Room 4" and empty link text. Adding a link gives link text "Exam" and
                    // display "Room 4".
                    if (linkUrl == null)
                    {
                        pde.setSecondaryDisplayText(description);
                        description = title;
                    }
                    else
                    {
                        linkText = title;
                    }
                    pde.setDisplayText(description);
                    pde.setLinkText(linkText);
                    pde.setLinkUrl(linkUrl);
                    list.add(pde);
                }
            }
        } catch (Exception e) {
            BbServiceManager.getLogService().logError("Failed to generate course portlet", e);
        }

        return list;
    }

    /**
     * Maps exact, case-sensitive label texts from the remote XML to keys in the ce4_integration
     * bundle; it is filled once at class load and only read afterwards.
     */
    private static HashMap<String, String> ce4Strings = new HashMap<String, String>();
    static {
        ce4Strings.put("Global calendar", "global.calendar");
        ce4Strings.put("Password settings", "password.settings");
        ce4Strings.put("Preferences", "preferences");
        ce4Strings.put("WebDAV info", "webdav.info");
        ce4Strings.put("Course functions", "course.functions");
        ce4Strings.put("Add course", "add.course");
        ce4Strings.put("Remove course", "remove.course");
        ce4Strings.put("There are new calendar postings", "new.calendar");
        ce4Strings.put("There are new discussion postings", "new.discussion");
        ce4Strings.put("There are new grades available", "new.grades");
        ce4Strings.put("There are new mail messages", "new.mail");
        ce4Strings.put("Check Browser", "check.browser");
        ce4Strings.put("Help", "help");
    }

    private String lookupCE4LanguageString(String ce4text)
    {
        String key = ce4Strings.get(ce4text);
        // Example: "Help" resolves the bundle key help, while "Calendar" comes back as
        // "L10N:Calendar". A missing name child arrives as null and returns "L10N:null".
        if (key == null) // if the text is unknown then just return the original string
            return "L10N:" + ce4text;
        return LocalizationUtil.getBundleString("ce4_integration", key);
    }

    /**
     * Helper function to create a PortletDataElement for 'MySettings' portlet
     * @param displayText
     * @param linkUrl
     * @return PortletDataElement The data element with display text and link url
     */
    private PortletDataElement createMySettingsElement(String displayText, String linkUrl)
    {
        // The same text serves as both display text and link text.
        IntegratedPortletDataImpl pde = new IntegratedPortletDataImpl();
        pde.setDisplayText(displayText);
        pde.setLinkText(displayText);
        pde.setLinkUrl(linkUrl);

        return pde;
    }

    /**
     * Generates 'MySettings' portlet data
     * @param remoteUserId
     * @param frontEndUrl
     * @param sessionVo
     * @return List<PortletDataElement> The list of server management links.
     */
    private List<PortletDataElement> getMySettingsPortlet(String remoteUserId, String frontEndUrl, Session sessionVo)
    {
        Vector<PortletDataElement> list = new Vector<PortletDataElement>();

        // Users holding this entitlement get four fixed links built from the front end URL ahead
        // of any remote links; other users get only the remote links.
        if (SecurityUtil.userHasEntitlement("system.lmsintegration.admin.VIEW"))
        {
            StringBuffer adminUrl = new StringBuffer();
            adminUrl.append(frontEndUrl).append(MY_FEATURES_ADMIN_LINK);
            list.add(createMySettingsElement(
                LocalizationUtil.getBundleString("ce4_integration", MY_FEATURES_ADMIN_LABEL),
                adminUrl.toString()));

            StringBuffer serverManagementUrl = new StringBuffer();
            serverManagementUrl.append(frontEndUrl).append(MY_FEATURES_SERVER_MGMT_LINK);
            list.add(createMySettingsElement(
                LocalizationUtil.getBundleString("ce4_integration", MY_FEATURES_SERVER_MGMT_LABEL),
                serverManagementUrl.toString()));

            // The password page receives a return URL pointing back at the current portal tab. For
            // a tab whose external string is T, the path /webapps/portal/tab/T/index.jsp is made
            // absolute with the context host name and the system SSL setting.
            Context context = ContextManagerFactory.getInstance().getContext();
            Id tabId = context.getTabId();
            StringBuffer passwordUrl = new StringBuffer();
            passwordUrl.append(frontEndUrl).append(MY_FEATURES_PASSWORD_LINK);
            passwordUrl.append("&returnUrl=");
            StringBuffer returnUrl = new StringBuffer();
            returnUrl.append("/webapps/portal/tab/").append(tabId.getExternalString()).append("/index.jsp");
            passwordUrl.append(UrlUtil.calculateFullUrl(context.getHostName(), UrlUtil.isSystemSSL(), returnUrl.toString()));
            list.add(createMySettingsElement(
                LocalizationUtil.getBundleString("ce4_integration", MY_FEATURES_PASSWORD_LABEL),
                passwordUrl.toString()));

            StringBuffer adminHelpUrl = new StringBuffer();
            // Unlike the other fixed links, the help URL is wrapped in the javascript prefix and
            // suffix.
            adminHelpUrl.append(MY_FEATURES_ADMIN_HELP_LINK_JAVASCRIPT_PREFIX).append(frontEndUrl).append(MY_FEATURES_ADMIN_HELP_LINK).append(MY_FEATURES_ADMIN_HELP_LINK_JAVASCRIPT_SUFFIX);
            list.add(createMySettingsElement(
                LocalizationUtil.getBundleString("ce4_integration", MY_FEATURES_ADMIN_HELP_LABEL),
                adminHelpUrl.toString()));

            // Entitled users not mapped on the remote server stop here with only the fixed links.
            // Users without the entitlement continue to the remote fetch even when the remote name
            // is null.
            if (remoteUserId == null) // user isn't mapped on the remote server
                return list;
        }

        try {
            String xml = getModuleXML(sessionVo, remoteUserId, frontEndUrl, 22);
            DocumentBuilder docBuilder = getDocumentBuilder();
            ByteArrayInputStream bas = new ByteArrayInputStream(xml.getBytes("UTF8"));
            Document doc = docBuilder.parse(bas);
            bas.close();

            Element root = doc.getDocumentElement();

            // Only the first linkbar element is read; every link under each of its linklist
            // elements becomes one entry, appended after any fixed admin links.
            NodeList mySettingsLinkBarList = root.getElementsByTagName("linkbar");
            Element mySettingsElement = (Element)mySettingsLinkBarList.item(0);
            NodeList mySettingsLinkList = mySettingsElement.getElementsByTagName("linklist");

            for (int ci = 0; ci < mySettingsLinkList.getLength(); ci++)
            {
                Element mySettingsLinkListElement = (Element)mySettingsLinkList.item(ci);
                NodeList mySettingsNodes = mySettingsLinkListElement.getElementsByTagName("link");
                for (int allc = 0; allc < mySettingsNodes.getLength(); allc++)
                {
                    IntegratedPortletDataImpl pde = new IntegratedPortletDataImpl();
                    Element mySettings = (Element)mySettingsNodes.item(allc);
                    // get all child nodes of link element
                    HashMap <String, String> elements = getChildStrings(mySettings);
                    // set server management link text to L10N or CE4 version
                    String linkText = lookupCE4LanguageString(elements.get("name"));
                    // set server management link url
                    StringBuffer linkUrlBuffer = new StringBuffer(elements.get("href"));
                    // The display text and link text are the localized label, and href is used
                    // unchanged.
                    pde.setDisplayText(linkText);
                    pde.setLinkText(linkText);
                    pde.setLinkUrl(linkUrlBuffer.toString());
                    list.add(pde);
                }
            }
        }
        catch (Exception e)
        {
            // On failure, the list still holds the fixed admin links and any remote links added
            // before the error.
            BbServiceManager.getLogService().logError("Failed to generate mysettings portlet", e);
        }

        return list;
    }

    public List<PortletProvider.PortletType> getSupportedPortletTypes()
    {
        // These are the same three types getPortalData dispatches on; Arrays.asList returns a
        // fixed-size list backed by this array.
        PortletProvider.PortletType[] supportedPortletTypes = new PortletProvider.PortletType[] {
            PortletProvider.PortletType.CourseList,
            PortletProvider.PortletType.Announcements,
            PortletProvider.PortletType.MySettings
        };

        return Arrays.asList(supportedPortletTypes);
    }
}
