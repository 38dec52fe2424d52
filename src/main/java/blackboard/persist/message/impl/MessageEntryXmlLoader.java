/*
 * Rebuilds a MessageLight from a MESSAGE element like the one MessageEntryXmlPersisterImpl writes,
 * copying the text of its TITLE, id, FOLDER and FILENAME children into the subject, id, folder and
 * file name; other children such as FROM are skipped.
 */
package blackboard.persist.message.impl;

import blackboard.data.message.MessageLight;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageEntryXmlLoader extends BaseXmlLoader implements MessageEntryXmlDef  {
/**
  * loads the message
  * @param eltRoot Element
  * @exception IllegalArgumentException
  * @return MessageLight
  */
public MessageLight load ( Element eltRoot )
                            throws IllegalArgumentException{

    Node nodeChild=null;
    Element eltChild=null;
    String strEltName=null;

    // Any other root name is rejected before a result object is made, so callers must pass the
    // MESSAGE element itself, not an ancestor.
    if ( !eltRoot.getNodeName().equals(STR_XML_MSG )) {
      throw new IllegalArgumentException();
    }


    MessageLight obj = new MessageLight();

    NodeList listChildNodes = eltRoot.getChildNodes();
    for (  int nLoop=0;nLoop < listChildNodes.getLength() ;nLoop++) {
      nodeChild = listChildNodes.item(nLoop);
      // Only element children are read, so text and whitespace nodes between them are skipped; if
      // a name repeats, the last one wins.
      if ( nodeChild instanceof Element ) {
         eltChild = (Element)nodeChild;
         strEltName = eltChild.getNodeName();
        if ( strEltName.equals( "TITLE" ) ) {
          obj.setSubject( XmlUtil.getValueElementValue(eltChild) );
        }
        if ( strEltName.equals( "id" ) ) {
          obj.setId( XmlUtil.getValueElementValue(eltChild) );
        }
        if ( strEltName.equals( "FOLDER" ) ) {
          obj.setFolder( XmlUtil.getValueElementValue(eltChild) );
        }
        if ( strEltName.equals( "FILENAME" ) ) {
          obj.setFileName( XmlUtil.getValueElementValue(eltChild) );
        }
      }
    }
    return obj;
  }

}
