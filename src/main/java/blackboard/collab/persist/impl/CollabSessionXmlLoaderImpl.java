/*
 * Reads collaboration sessions back out of XML trees or streams. A single COLLABSESSION element is
 * turned into a new CollabSession: its id, title, tool type and group ids come from child value
 * elements, and its dates and flags come from optional sub-elements. loadList applies the same
 * per-element load to each matching child of a COLLABSESSIONS root. The InputStream overloads
 * parse a DOM document first and then delegate to the Element forms.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabSession;
import blackboard.collab.data.CollabTool;
import blackboard.collab.persist.CollabSessionXmlLoader;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollabSessionXmlLoaderImpl extends BaseXmlLoader implements CollabSessionXmlLoader, CollabSessionXmlDef
{
	public CollabSession load(Element rootElement)
	throws IllegalArgumentException, PersistenceException
	{
		// A wrong root name is rejected with an IllegalArgumentException that carries no message.
		if(!rootElement.getNodeName().equals("COLLABSESSION"))
			throw new IllegalArgumentException();

		CollabSession obj = new CollabSession();
		obj.setId(loadId(obj.getDataType(),rootElement));
		obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
		// Both ids are read as external strings and rebuilt into typed Ids through the inherited
		// _pm, using the data type of the object they refer to.
		obj.setToolTypeId(_pm.generateId(CollabTool.DATA_TYPE,
										 XmlUtil.getValueElementValue(rootElement, "TOOLTYPEID")));
		obj.setGroupId(_pm.generateId(Group.DATA_TYPE,
									  XmlUtil.getValueElementValue(rootElement, "GROUPID")));

		Element datesElement = loadDates(obj, rootElement);

		// Start and end dates are read only when loadDates returns an element; otherwise they keep
		// the values of a freshly built CollabSession.
		if(datesElement != null)
		{
			obj.setStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "STARTDATE"), null));
			obj.setEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "ENDDATE"), null));
		}


		// FLAGS is optional, and each flag passes its current value as the parse fallback, so a
		// missing element keeps the object's default.
		Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS");
		if(flagsElement != null)
		{
			obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), 
					                                obj.getIsAvailable()));
			obj.setHasArchives(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "HASARCHIVES"), 
         		                                	obj.getHasArchives()));
		}

		return obj;
	}

	public CollabSession load(InputStream is)
	throws IllegalArgumentException, PersistenceException
	{
		try
		{
			// Every exception is caught here, including the IllegalArgumentException for a wrong
			// root, so callers of this overload only see PersistenceException.
			return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
		}
		catch(Exception e)
		{
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}
	}

	public List<CollabSession> loadList(Element rootElement)
	throws IllegalArgumentException, PersistenceException
	{
		if(!rootElement.getNodeName().equals("COLLABSESSIONS"))
			throw new IllegalArgumentException();

		List<CollabSession> list = new ArrayList<CollabSession>();

		NodeList childList = rootElement.getChildNodes();
		// Only element children named COLLABSESSION are loaded, in document order; whitespace text
		// and other elements are skipped, and a root without them gives an empty list.
		for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
		{
			Node childNode = childList.item(nLoop);
			if(childNode instanceof Element && childNode.getNodeName().equals("COLLABSESSION"))
				list.add(load((Element)childNode));
		}

		return list;
	}

	public List<CollabSession> loadList(InputStream is)
	throws IllegalArgumentException, PersistenceException
	{
		try
		{
			// The same catch-all wrapping applies, so any root-name error reaches the caller as a
			// PersistenceException.
			return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
		}
		catch(Exception e)
		{
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}
	}
}
