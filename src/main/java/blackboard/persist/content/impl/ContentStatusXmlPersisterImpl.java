/*
 * Turns a list of ContentStatus objects into a CONTENTSTATUSES element that holds one
 * CONTENTSTATUS child per item, in list order. Each child carries the item's id, CONTENTID and
 * USERID elements, and a REVIEWDATE value element; these are the names ContentStatusXmlLoaderImpl
 * reads back.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ContentStatus;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML persister for ContentStatus object.
 *
 */
public class ContentStatusXmlPersisterImpl extends BaseXmlPersister implements ContentStatusXmlPersister, ContentStatusXmlDef
{

	public Element persistList(List<ContentStatus> list, Document doc) throws PersistenceException
	{
		  // An empty list still yields the root element, with no children.
		  Element rootElement = doc.createElement(STR_XML_CONTENT_STATUSES);
		  
		  Iterator<ContentStatus> i = list.iterator();
		  while ( i.hasNext()) 
		  {
		    rootElement.appendChild(persist(i.next(), doc));
		  }
		  
		  return rootElement;
	}

	private Node persist(ContentStatus contentStatus, Document doc) throws PersistenceException
	{
		  Element rootElement = createRootElement(contentStatus, doc);
		  
		  Element ciElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_CONTENTID, null);
		  // persistMappedId writes the id into the element's value attribute, and its result is
		  // set back on the passed ContentStatus, so the caller's object is updated.
		  contentStatus.setContentId(persistMappedId( contentStatus.getContentId(), ciElement, STR_XML_ATTR_VALUE));
		  
		  Element uiElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_USERID, null);
		  contentStatus.setUserId(persistMappedId( contentStatus.getUserId(), uiElement, STR_XML_ATTR_VALUE));
		  
		  XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_REVIEW_DATE, XmlUtil.formatDate(contentStatus.getReviewedDate()));
		  
		  return rootElement;
	}
	    
	private Element createRootElement(ContentStatus contentStatus, Document doc) throws PersistenceException
	{
		Element rootElement = doc.createElement(STR_XML_CONTENT_STATUS);
		// persistId puts the object's own id on the CONTENTSTATUS element, which the loader reads
		// back through loadId.
		persistId(contentStatus, rootElement);
		
		return rootElement;
	}

}
