/*
 * Writes collaboration sessions as XML in the layout that the session XML loader reads back.
 * persist builds one COLLABSESSION element holding id, title, tool type and group ids, a dates
 * block and a FLAGS block. persistList wraps the elements from persist under a COLLABSESSIONS
 * element.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabSessionXmlPersister;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CollabSessionXmlPersisterImpl extends BaseXmlPersister implements CollabSessionXmlPersister, CollabSessionXmlDef
{
	public Element persist(CollabSession obj, Document doc)
	throws PersistenceException
	{
		// The element is created from doc but not attached to it; the caller must append the
		// returned element.
		Element rootElement = doc.createElement("COLLABSESSION");

	    persistId(obj, rootElement);
	    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getTitle());
	    // Ids are written in external string form, which the loader turns back into Ids; there is
	    // no null check, so the tool type and group Ids must be set.
	    XmlUtil.buildChildValueElement(doc, rootElement, "TOOLTYPEID", obj.getToolTypeId().toExternalString());
	    XmlUtil.buildChildValueElement(doc, rootElement, "GROUPID", obj.getGroupId().toExternalString());

	    Element datesElement = persistDates(obj, doc, rootElement);
	    // Start and end dates go inside the element returned by persistDates.
	    XmlUtil.buildChildValueElement(doc, datesElement, "STARTDATE", XmlUtil.formatDate(obj.getStartDate()));
		XmlUtil.buildChildValueElement(doc, datesElement, "ENDDATE", XmlUtil.formatDate(obj.getEndDate()));

		Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
		// Booleans are written through String.valueOf, giving "true" or "false".
		XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.getIsAvailable()));
		XmlUtil.buildChildValueElement(doc, flagsElement, "HASARCHIVES", String.valueOf(obj.getHasArchives()));

	    return rootElement;
	}

	public Element persistList(List<CollabSession> list, Document doc) throws PersistenceException
	{
		Element rootElement = doc.createElement("COLLABSESSIONS");
		// Sessions are appended in list order; an empty list yields an empty COLLABSESSIONS
		// element.
		Iterator<CollabSession> i = list.iterator();
		while(i.hasNext())
			rootElement.appendChild(persist(i.next(),doc));

		return rootElement;
	}
}
