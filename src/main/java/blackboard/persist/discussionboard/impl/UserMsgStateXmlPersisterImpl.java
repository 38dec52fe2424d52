/*
 * Writes UserMsgState objects as XML, using the same element names the loader expects so the
 * output can be read back. persist builds one USERMSGSTATE element in the caller's document and
 * returns it unattached, leaving the caller to append it. persistList wraps one such element per
 * object, in list order, under a USERMSGSTATES element.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @see blackboard.persist.discussionboard.UserMsgStateXmlPersister
 */
public class UserMsgStateXmlPersisterImpl extends BaseXmlPersister
  implements UserMsgStateXmlDef, UserMsgStateXmlPersister {

  /**
   * Constructor
   */
  public UserMsgStateXmlPersisterImpl() {
    super();
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateXmlPersister#persist(blackboard.data.discussionboard.UserMsgState, org.w3c.dom.Document)
   */
  public Element persist(UserMsgState obj, Document doc)
      throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_USERMSGSTATE);
    
    persistId(obj, rootElement);
    Element userIdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_USERID, null);
    // Mapped ids go into the value attribute of an empty child element rather than into its text.
    persistMappedId(obj.getUserId(), userIdElement, STR_XML_ATTR_VALUE);
    Element msgMainIdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_MESSAGEMAINID, null);
    persistMappedId(obj.getMsgMainId(), msgMainIdElement, STR_XML_ATTR_VALUE);
    // Counts are written as decimal strings, and the loader falls back to 0 if one can't be
    // parsed.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_MSGREADCOUNT, String.valueOf(obj.getMsgReadCount()));
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_RATING, String.valueOf(obj.getRating()));
    // Indicators are written as they are; if one is empty, the loader keeps its own default on
    // reading.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ISIMPORTANT, obj.getImportantInd());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ISSUBSCRIBED, obj.getSubscribedInd());
  
    return rootElement;
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateXmlPersister#persistList(java.util.List, org.w3c.dom.Document)
   */
  public Element persistList(List<UserMsgState> list, Document doc)
      throws PersistenceException
  {
    // An empty list still yields an empty USERMSGSTATES element.
    Element rootElement = doc.createElement(STR_XML_USERMSGSTATES);

    for(int i = 0, iMax = list.size(); i<iMax; i++) {
      rootElement.appendChild(persist(list.get(i), doc));
    }
    return rootElement;
  }

}
