/*
 * Builds an UploadedFile from a FILE element, reading the same children that
 * UploadedFileXmlPersisterImpl writes.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Element;

/**
 * Reads an uploaded file from its FILE element, written as content files are written.
 */
public class UploadedFileXmlLoaderImpl extends BaseXmlLoader implements UploadedFileXmlLoader
{
  public UploadedFile load(Element element) throws PersistenceException
  {
    // Any other element name is rejected with IllegalArgumentException before any field is read.
    if (!element.getNodeName().equals("FILE"))
    {
      throw new IllegalArgumentException();
    }
    UploadedFile file = new UploadedFile();
    file.setId(loadId(file.getDataType(), element));
    // NAME is read as the element's own text, while the other fields go through
    // getValueElementValue, matching how the persister writes each one.
    file.setFileName(XmlUtil.getElementValue(element, "NAME"));
    // The second argument is the new object's own size, so the fallback comes from UploadedFile
    // rather than from a literal here.
    file.setFileSize(XmlUtil.parseLong(XmlUtil.getValueElementValue(element, "SIZE"), file.getFileSize()));
    file.setFileAction((UploadedFile.Action) XmlUtil.parseBbEnum(XmlUtil.getValueElementValue(element, "FILEACTION"),
        UploadedFile.Action.class, UploadedFile.Action.DEFAULT));
    file.setLinkName(XmlUtil.getValueElementValue(element, "LINKNAME"));
    loadDates(file, element);
    return file;
  }
}
