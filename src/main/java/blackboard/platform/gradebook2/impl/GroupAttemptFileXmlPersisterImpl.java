/*
 * Writes a list of GroupAttemptFile objects as a GROUPATTEMPTFILES element, with one
 * GROUPATTEMPTFILE child per item in list order. Each child holds the id, a GROUPATTEMPTID
 * element, a FILETYPE value and a nested FILE element built by the uploaded-file persister. The
 * layout matches what GroupAttemptFileXmlLoaderImpl reads. The caller supplies the Document and
 * must append the returned element itself.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.integration.GroupAttemptFileXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupAttemptFileXmlPersisterImpl extends BaseXmlPersister implements GroupAttemptFileXmlPersister, GroupAttemptFileXmlDef
{
  /**
   * @param obj
   * @param doc 
   * @return Element representing this object (to be added to the overall document)
   * @throws PersistenceException
   */
  private Element persist(GroupAttemptFile obj, Document doc)
  throws PersistenceException
  {
    // The order of these steps fixes the order of the child elements in the output.
    Element rootElement = XmlUtil.buildElement(doc, "GROUPATTEMPTFILE", null);
    persistId(obj,rootElement);
    persistGroupAttemptId(obj,doc,rootElement);
    persistFileType(obj,doc,rootElement);
    persistFile(obj,doc,rootElement);
    return rootElement;
  }

  private void persistGroupAttemptId(GroupAttemptFile attemptFile, Document doc, Element rootElement)
  throws PersistenceException
  {
    Element aiElement = XmlUtil.buildChildElement(doc, rootElement, "GROUPATTEMPTID", null);
    // The id is written into the "value" attribute, and the id that persistMappedId returns is set
    // back on the attempt file, so the object passed in can change while it is being persisted.
    attemptFile.setGroupAttemptId(persistMappedId(attemptFile.getGroupAttemptId(), aiElement, "value"));
  }
  
  private void persistFileType(GroupAttemptFile attemptFile, Document doc, Element rootElement)
  {
    AttemptFileType fileType = attemptFile.getFileType();
    // The enum constant name is written as text so the loader can map it back with valueOf.
    XmlUtil.buildChildValueElement(doc, rootElement, "FILETYPE",fileType.name());
  }
  
  private void persistFile(GroupAttemptFile attemptFile, Document doc, Element rootElement)
  throws PersistenceException
  {
    UploadedFileXmlPersister persister = (UploadedFileXmlPersister)getPersister("UploadedFileXmlPersister");
    // The FILE element is created in the same document by the uploaded-file persister and then
    // attached under this attempt file's element.
    Element fileElement = persister.persist(createFile(attemptFile), doc);
    rootElement.appendChild(fileElement);
  }
  
  private UploadedFile createFile(GroupAttemptFile attemptFile)
  {
    UploadedFile uploadedFile = new UploadedFile();
    uploadedFile.setId(attemptFile.getId());
    uploadedFile.setFileName(attemptFile.getName());
    uploadedFile.setFileSize(attemptFile.getSize());
    // The action is always LINK, and the id is copied here, but the loader's setFromFile reads
    // neither back.
    uploadedFile.setFileAction(UploadedFile.Action.LINK);
    uploadedFile.setLinkName(attemptFile.getLinkName());
    uploadedFile.setModifiedDate(attemptFile.getModifiedDate());
    return uploadedFile;
  }

  /**
   * @param list GroupAttemptFile list
   * @return Element representing this object (to be added to the overall document)
   * @throws PersistenceException
   */
  @Override
  public Element persistList(List<GroupAttemptFile> list, Document doc)
  throws PersistenceException
  {
   // An empty list yields an empty GROUPATTEMPTFILES element.
   Element rootElement = doc.createElement("GROUPATTEMPTFILES");
   Iterator<GroupAttemptFile> i = list.iterator();
   while(i.hasNext())
   {
     rootElement.appendChild(persist(i.next(),doc));
   }
   return rootElement;
  }
}
