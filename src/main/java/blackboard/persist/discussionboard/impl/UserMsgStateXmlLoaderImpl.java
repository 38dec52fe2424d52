/*
 * Builds UserMsgState objects from XML, either one USERMSGSTATE element or every USERMSGSTATE
 * child of a USERMSGSTATES element. The InputStream variants first parse the stream into a DOM
 * document and then hand its root element to the matching Element variant, so all field mapping
 * happens in load(Element). User and message ids are resolved through the persistence manager's
 * container against the User and Message data types.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @see blackboard.persist.discussionboard.UserMsgStateXmlLoader
 */
public class UserMsgStateXmlLoaderImpl extends BaseXmlLoader
  implements UserMsgStateXmlDef, UserMsgStateXmlLoader
{
  /**
   * Constructor
   */
  public UserMsgStateXmlLoaderImpl() {
    super();
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateXmlLoader#load(org.w3c.dom.Element)
   */
  public UserMsgState load(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    // The root must be exactly USERMSGSTATE; any other element name is rejected with an
    // IllegalArgumentException that carries no message.
    if(!rootElement.getNodeName().equals(STR_XML_USERMSGSTATE))
      throw new IllegalArgumentException();

    UserMsgState obj = new UserMsgState();
    
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,STR_XML_USERID)));
    obj.setMsgMainId(XmlUtil.parseId(_pm.getContainer(), Message.DATA_TYPE, XmlUtil.getValueElementValue(rootElement,STR_XML_MESSAGEMAINID)));
    String impInd = XmlUtil.getElementValue(rootElement,STR_XML_ISIMPORTANT);
    // A missing or empty ISIMPORTANT element keeps the indicator the new object already holds, so
    // absent XML never overwrites the default with an empty string.
    obj.setImportantInd((impInd!=null && !impInd.equals("") ? impInd : obj.getImportantInd()));
    // Read count and rating use 0 as the fallback value passed to parseInteger, and the same
    // fallback is used for both fields.
    obj.setMsgReadCount(XmlUtil.parseInteger(XmlUtil.getElementValue(rootElement,STR_XML_MSGREADCOUNT), 0));
    obj.setRating(XmlUtil.parseInteger(XmlUtil.getElementValue(rootElement,STR_XML_RATING), 0));
    String subInd = XmlUtil.getElementValue(rootElement,STR_XML_ISSUBSCRIBED);
    obj.setSubscribedInd((subInd!=null && !subInd.equals("") ? subInd : obj.getSubscribedInd()));

    return obj;
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateXmlLoader#load(java.io.InputStream)
   */
  public UserMsgState load(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try {
      // Every exception is caught here, including the IllegalArgumentException from a wrong root
      // name, so stream callers always see a PersistenceException with the localized parse message
      // and the cause attached.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch(Exception e) {
      // Get the common bundle for localized messages
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
   }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateXmlLoader#loadList(org.w3c.dom.Element)
   */
  public BbList<UserMsgState> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if(!rootElement.getNodeName().equals(STR_XML_USERMSGSTATES))
      throw new IllegalArgumentException();

    BbList<UserMsgState> list = new BbList<UserMsgState>();

    NodeList childList = rootElement.getChildNodes();
    // Text, whitespace and comment nodes are skipped, as are elements with other names, and input
    // order is kept. An error in one child's load aborts the whole list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++ ) {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element) {
        if (childNode.getNodeName().equals(STR_XML_USERMSGSTATE)) {
          list.add(load((Element)childNode));
        }
      }
    }

    return list;
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateXmlLoader#loadList(java.io.InputStream)
   */
  public BbList<UserMsgState> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try {
      // As with the single load, a wrong root element arrives here as a PersistenceException
      // rather than an IllegalArgumentException.
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch(Exception e) {
      // Get the common bundle for localized messages
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

}
