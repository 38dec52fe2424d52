package blackboard.persist.message.impl;

import blackboard.data.message.Message;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.message.MessageEntryXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>MessageEntryXmlPersisterImpl</code> is an implementation of
 * {@link MessageEntryXmlPersister} that writes the id, file name, title,
 * folder and sender of a message as child elements of a message element.
 */
public class MessageEntryXmlPersisterImpl extends BaseXmlPersister implements MessageEntryXmlPersister, MessageEntryXmlDef  {
  
  /**
   * Persists a given Message as a XML tree. The given
   * <code>docToBuildOff</code> is used as the <code>Document</code> for
   * creating nodes. The return object is the root <code>Element</code> of the
   * final tree.
   * @param obj Message object to output as a XML tree
   * @param docToBuildOff <code>Document</code> to use to create nodes
   * @return Element Root of output tree.
   */
  public Element persist(Message obj, Document docToBuildOff ) {

    // The root is a MESSAGE element with no value; each field is added as a child value element.
    Element eltParent = XmlUtil.buildElement(docToBuildOff, STR_XML_MSG, null);

    // This needs a non-null id, folder and sender, since each is dereferenced here. The loader
    // reads "id" back as this external string.
    XmlUtil.buildChildValueElement(docToBuildOff,
                                   eltParent,
                                   "id",
                                   obj.getId().toExternalString() );
    // The message id is stored under FILENAME, and MessageEntryXmlLoader reads it back as the file
    // name.
    XmlUtil.buildChildValueElement(docToBuildOff,
                                   eltParent,
                                   STR_XML_FILENAME,
                                   obj.getMessageId() );
    XmlUtil.buildChildValueElement(docToBuildOff,
                                   eltParent,
                                   STR_XML_TITLE,
                                   obj.getSubject() );
    XmlUtil.buildChildValueElement(docToBuildOff,
                                   eltParent,
                                   STR_XML_FOLDER,
                                   obj.getFolder().getName() );
    // FROM is written but MessageEntryXmlLoader does not read it back.
    XmlUtil.buildChildValueElement(docToBuildOff,
                                   eltParent,
                                   STR_XML_FROM,
                                   obj.getFrom().getUserName() );
    return eltParent;
  }
}
