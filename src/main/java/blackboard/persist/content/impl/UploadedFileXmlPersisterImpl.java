/*
 * Turns an UploadedFile into a FILE element built from the given document, with id, name, size,
 * action and link name as children, followed by the dates; UploadedFileXmlLoaderImpl reads the
 * same layout back.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an uploaded file as a FILE element, as content files are written.
 */
public class UploadedFileXmlPersisterImpl extends BaseXmlPersister implements UploadedFileXmlPersister
{
  public Element persist(UploadedFile file, Document doc) throws PersistenceException
  {
    Element element = doc.createElement("FILE");
    persistId(file, element);
    // NAME is written as a plain child element and the rest as value elements; the loader reads
    // each one the same way, so the two classes must change together.
    XmlUtil.buildChildElement(doc, element, "NAME", file.getFileName());
    XmlUtil.buildChildValueElement(doc, element, "SIZE", Long.toString(file.getFileSize()));
    XmlUtil.buildChildValueElement(doc, element, "FILEACTION", XmlUtil.writeBbEnum(file.getFileAction()));
    XmlUtil.buildChildValueElement(doc, element, "LINKNAME", file.getLinkName());
    persistDates(file, doc, element);
    return element;
  }
}
