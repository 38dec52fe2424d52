package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the XML structure and populates ContentStatus objects.  
 */
public class ContentStatusXmlLoaderImpl extends BaseXmlLoader implements ContentStatusXmlLoader, ContentStatusXmlDef
{
	/**
	 * Public default constructor.
	 */
	public ContentStatusXmlLoaderImpl()
  {
  }
	
	/**
	 * (Override method)
	 */
	public List<ContentStatus> loadList(InputStream inStream) throws PersistenceException
	{
		try
		{
			// Any failure here, parse or load, including the IllegalArgumentException for a wrong
			// element name, is rethrown as a PersistenceException with a localized message.
			return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
		}
		catch(Exception e)
		{
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
			throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
		}
	}

	/**
	 * Instantiates List<ContentStatus> and loads data from the XML root element, and calls private load method.
	 * 
	 * @param rootElement  Root XML <code>Element</code> Object
	 */	
	private List<ContentStatus> loadList(Element rootElement) throws PersistenceException
  {
  	// The root element must be CONTENTSTATUSES; the name check is case-sensitive.
  	if(!rootElement.getNodeName().equals(STR_XML_CONTENT_STATUSES))
      throw new IllegalArgumentException();
  	
  	List<ContentStatus> list = new ArrayList<ContentStatus>();
    
  	NodeList childList = rootElement.getChildNodes();
    
  	// Text and comment nodes between entries are skipped, and an empty root gives an empty list.
  	// Every element child must be CONTENTSTATUS, or loading stops with an exception.
  	for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      
      if(childNode instanceof Element)
      { 
      	list.add(load((Element)childNode));
      }
    }
    return list;
  }

	/**
	 * Calls loadId and sets all appropriate member variables for the ContentStatus object 
	 * with data from the XML structure. This is used in the XmlLoader described above.
	 * 
	 * @param rootElement  Root XML <code>Element</code> Object
	 */	
	private ContentStatus load(Element rootElement) throws PersistenceException
  {
  	assertIsContentStatusElement(rootElement);
  	
  	ContentStatus contentStatus = new ContentStatus();
  	contentStatus.setId(loadId(contentStatus.getDataType(), rootElement));
  	
  	String contentId = XmlUtil.getValueElementValue(rootElement, STR_XML_CONTENTID);
  	// Ids are resolved against the persistence manager's container, so the same XML can map to
  	// different ids in a different container.
  	contentStatus.setContentId(XmlUtil.parseId(_pm.getContainer(), Content.DATA_TYPE, contentId));
  	
  	String userId = XmlUtil.getValueElementValue(rootElement, STR_XML_USERID);
  	contentStatus.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, userId));
  	
  	contentStatus.setReviewedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, STR_XML_REVIEW_DATE)));
  	
  	return contentStatus;
  }
  
	private void assertIsContentStatusElement(Element rootElement) throws IllegalArgumentException
  {
  	if(!rootElement.getNodeName().equals(STR_XML_CONTENT_STATUS))
      throw new IllegalArgumentException();
  }

}
