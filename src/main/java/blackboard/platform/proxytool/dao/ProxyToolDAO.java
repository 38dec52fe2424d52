/*
 * Data access for ProxyTool records, built on SimpleDAO with the annotation-derived column map. It
 * runs named external select queries to find a tool by web-service client key or by navigation
 * application. It also sets the availability of course content rows that share a content handler
 * handle, through a direct JDBC update. For export, each tool is combined with its client's vendor
 * and program ids, its tool-provision link and its content handles into a ProxyToolExportVO, then
 * written as a proxy-tool-locator element under a PROXYTOOLS root. Import reads such XML back into
 * a set of export VOs.
 */
package blackboard.platform.proxytool.dao;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.navigation.impl.NavigationApplicationDbMap;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.proxytool.ProxyToolDef;
import blackboard.platform.proxytool.ProxyToolManager;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.impl.WsClientDAO;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProxyToolDAO extends SimpleDAO<ProxyTool> {
	/**
	 * Parameter 1 is the Y/N availability value and parameter 2 is the handle; every matching
	 * course_contents row is updated.
	 */
	private static String UPDATE_CONTENT_AVAILABILITY = "UPDATE course_contents SET available_ind =? " +
			" WHERE cnthndlr_handle =?";
	 public static ProxyToolDAO get()
	  {
	    return new ProxyToolDAO();
	 }

	public ProxyToolDAO() {
		super(ProxyTool.class);
		getDAOSupport().setPermissionTarget("ProxyTool");
	}
	/**
	 * Column map built from ProxyTool's annotations; the load queries pass it so their single
	 * result can be cast to ProxyTool.
	 */
	public DbObjectMap getMap()
	  {
	    DbObjectMap map = AnnotationMappingFactory.getMap(ProxyTool.class);
	    return map;
	  }

	/**
	 * Load a proxy tool by its ws_client_pk1 (vendor/program)
	 * @param wsClientId
	 * @return ProxyTool or null.
	 * @throws PersistenceException
	 */
	public ProxyTool loadByWsClientId(int wsClientId) throws PersistenceException 
	{
	     ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/proxytool/load.by.wsclient.id",getMap());
	     query.setValue(ProxyToolColumnDef.WS_CLIENT_PK1, wsClientId);

	     query.run();

	     if (null==query.getResult()) { return null; }
	     
	     return (ProxyTool) query.getResult();
	}
	
	/**
	 * Load a proxy tool by its application id
	 * @param application
	 * @return ProxyTool or null.
	 * @throws PersistenceException 
	 */
	public ProxyTool loadByApplication(String application) throws PersistenceException 
	{
	     ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/proxytool/load.by.application",getMap());
	     // The navigation application map is added so the query can use that table, and the
	     // application id is bound under that table's name as the parameter key.
	     String applTablename = NavigationApplicationDbMap.MAP.getTableName();
	     query.addMap(NavigationApplicationDbMap.MAP);

	     query.setValue(applTablename, application);
	     
	     query.run();
	     
	     if (null==query.getResult()) { return null; }
	     
	     return (ProxyTool) query.getResult();
	}


	/**
	 * Writes 'Y' or 'N' into every course_contents row whose handle matches; a handle that matches
	 * no rows changes nothing. Runtime failures are rethrown wrapped in
	 * PersistenceRuntimeException.
	 */
	public void updateContentAvailabilityForHandle(String handle,boolean available) throws PersistenceRuntimeException 
	{
		try
		{
			JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_CONTENT_AVAILABILITY);
			query.setString(1, (available ? "Y" : "N"));
			query.setString(2, handle);
			query.executeUpdate();
		}
		catch (RuntimeException re)
		{
			throw new PersistenceRuntimeException(re);
		}
		
	}

	/**
	 * Implementation methods to represent the proxy tool as XML
	 */
	private String STR_XML_PROXYTOOLS = "PROXYTOOLS";

	/**
	 * Throws PersistenceException when no WsClient exists for the tool's ws_client_pk1. The
	 * registration URL comes from the tool's link of type tool-provision and stays null when there
	 * is no such link.
	 */
	public Element saveAsXML(ProxyTool pt, Document doc) throws PersistenceException {
		// Attempt to locate the expected WsClient
		WsClient cl = WsClientDAO.get().loadById(Id.generateId(WsClient.DATA_TYPE, pt.get_ws_client_pk1().intValue()));
		if(cl == null) throw new PersistenceException("Failed to load WsClient for " + pt);
		
		// Get the available registration url
		String registrationUrl = null;
		ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
		ProxyLink link = ptManager.loadLinkByType(pt.getId(), "tool-provision", null);	  
		if (link != null) registrationUrl = link.get_url();

		// Create our export VO
		ProxyToolExportVO exp = new ProxyToolExportVO();
		exp.setBaseUrl(pt.get_baseurl());
		exp.setProgram(cl.get_program_id());
		exp.setVendor(cl.get_vendor_id());
		exp.setRegistrationUrl(registrationUrl);
		exp.setVersion(pt.get_version());
		
		// Try to locate our content handles
		ProxyToolDef ptDef = ProxyToolUtil.getInstance().loadDefFromTool(pt);
		List<ContentHandler> contentHandlers = ptDef.getContentHandlers();
		// loadDefFromTool must return a definition here; a null handler list leaves the VO's
		// handles unset, so no content-handles element is written.
		if(contentHandlers != null) {
			List<String> handles = new ArrayList<String>();
			for(ContentHandler ch : contentHandlers) handles.add(ch.getHandle());
			exp.setContentHandles(handles);
		}
		
		// Build the document
		Element rootElement = buildProxyServerLocatorXML(doc, exp);
		return rootElement;
	}
	
	/**
	 * Builds an XML element of proxy server locator information.
	 * 
	 * @param doc XML document to be built
	 * @param exp VO object containing the information to be put into the XML document
	 * @return the built proxy-tool-locator element
	 */
	public Element buildProxyServerLocatorXML(Document doc, ProxyToolExportVO exp) {

		Element rootElement = doc.createElement("proxy-tool-locator");			
		XmlUtil.buildChildValueElement(doc, rootElement, "base-url", exp.getBaseUrl());
		XmlUtil.buildChildValueElement(doc, rootElement, "registration-url", exp.getRegistrationUrl());
		XmlUtil.buildChildValueElement(doc, rootElement, "tool-version", exp.getVersion());
		XmlUtil.buildChildValueElement(doc, rootElement, "vendor-code", exp.getVendor());
		XmlUtil.buildChildValueElement(doc, rootElement, "tool-code", exp.getProgram());
		
		List<String> handles = exp.getContentHandles();
		// A null or empty handle list writes no content-handles element, and
		// parseProxyServerLocator then leaves the handle list unset.
		if(handles != null && handles.size() > 0) {
			Element contentHandles = XmlUtil.buildElement(doc, "content-handles", null);
			for(String handle : handles) XmlUtil.buildChildElement(doc, contentHandles, "content-handle", handle);
			rootElement.appendChild(contentHandles);
		}

		return rootElement;
	}
	
	/**
	 * Tools are appended in the set's iteration order, and the first tool that fails to export
	 * aborts the whole call.
	 */
	public Element saveAsXML(Set<ProxyTool> pts, Document doc) throws PersistenceException {

		Element rootElement = (Element)doc.createElement(STR_XML_PROXYTOOLS);

		Iterator<ProxyTool> i = pts.iterator();
		while (i.hasNext()) {
			ProxyTool pt = i.next();
			rootElement.appendChild(saveAsXML(pt, doc));
		}
		return rootElement;
	}

	/**
	 * Any failure while parsing or reading, including the IllegalArgumentException for a wrong
	 * root name, is rethrown as PersistenceException.
	 */
	public Set<ProxyToolExportVO> loadListFromXMLStream(InputStream inStream) throws PersistenceException {
		Document doc;
		try {
			doc = XmlUtil.createDocFromInputStream(inStream);
			return loadListFromXML(doc.getDocumentElement());
		}
		catch (Exception e) {
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}
	}
	
	private Set<ProxyToolExportVO> loadListFromXML(Element rootElement) {
		// The root must be named PROXYTOOLS, which is what the set export writes.
		if(!rootElement.getNodeName().equals(STR_XML_PROXYTOOLS)) throw new IllegalArgumentException();
		
		HashSet<ProxyToolExportVO> tools = new HashSet<ProxyToolExportVO>();
		
		NodeList childList = rootElement.getChildNodes();
		for (int nLoop=0; nLoop<childList.getLength(); nLoop++)
		{
		    Node childNode = childList.item(nLoop);
		    // Only element children are parsed, so whitespace text between locators is skipped.
		    if (childNode instanceof Element) {  
		    	tools.add(parseProxyServerLocator((Element)childNode));
		    }
		}

		return tools;
	}
	
	/**
	 * Parses an XML element of proxy server locator information into a VO object.
	 * 
	 * @param el XML element to be parsed
	 * @return object with the parsed data
	 */
	public ProxyToolExportVO parseProxyServerLocator(Element el) {

		ProxyToolExportVO pt = new ProxyToolExportVO();
		pt.setBaseUrl(XmlUtil.getValueElementValue(el, "base-url"));
		pt.setRegistrationUrl(XmlUtil.getValueElementValue(el, "registration-url"));
		pt.setProgram(XmlUtil.getValueElementValue(el, "tool-code"));
		pt.setVendor(XmlUtil.getValueElementValue(el, "vendor-code"));
		pt.setVersion(XmlUtil.getValueElementValue(el, "tool-version"));

		Element handles = XmlUtil.getFirstNamedElement(el,"content-handles");
		if(handles != null) {
			List<String> content_handles = new ArrayList<String>();
			// getElementsByTagName searches all descendants of content-handles, not only its
			// direct children.
			NodeList childList = handles.getElementsByTagName("content-handle");
			for (int nLoop=0; nLoop<childList.getLength(); nLoop++)
			{
			    Node childNode = childList.item(nLoop);
			    if (childNode instanceof Element) {
			    	content_handles.add(XmlUtil.getElementValue((Element)childNode));
			    }
			}
			pt.setContentHandles(content_handles);
		}
		
		return pt;
	}

	

}
