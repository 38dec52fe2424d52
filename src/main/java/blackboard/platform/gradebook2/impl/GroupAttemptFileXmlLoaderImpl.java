/*
 * Reads a GROUPATTEMPTFILES XML element back into a list of GroupAttemptFile objects, using the
 * same layout that GroupAttemptFileXmlPersisterImpl writes. The stream entry point parses the
 * document and passes its root to the private loadList, which checks the root name and calls load
 * on each child element. load checks the element name, then fills the id, group attempt id, file
 * type and file fields in that order. The file fields come from the nested FILE element, which is
 * handed to the uploaded-file loader and copied across.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.integration.GroupAttemptFileXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupAttemptFileXmlLoaderImpl extends BaseXmlLoader implements GroupAttemptFileXmlLoader, GroupAttemptFileXmlDef
{

  /**
   * @param inStream
   * @return attempt file list
   * @throws PersistenceException if the stream cannot be parsed or loaded
   */
  @Override
  public List<GroupAttemptFile> loadList(InputStream inStream) throws PersistenceException
  {
    // Every failure is wrapped into one checked PersistenceException, including the
    // IllegalArgumentException for a wrong root name and errors from loading a child.
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch(Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.",e);
    }
  }

  private List<GroupAttemptFile> loadList(Element rootElement)
  throws PersistenceException
  {
    if(!rootElement.getNodeName().equals("GROUPATTEMPTFILES"))
    {
      throw new IllegalArgumentException();      
    }

    List<GroupAttemptFile> list = new ArrayList<GroupAttemptFile>();
    NodeList childList = rootElement.getChildNodes();
    // Only Element children are loaded, so whitespace text and comments between entries are
    // skipped. One element child with another name fails the whole list, because load rejects it.
    for(int index = 0; index < childList.getLength(); index++)
    {
      Node childNode = (Node)childList.item(index);
      if(childNode instanceof Element)
      {//add it to the list
        list.add(load((Element)childNode));
      }
    }//for
    return list;    
  }
 
  /**
   * @param rootElement
   * @return GroupAttemptFile
   * @throws IllegalArgumentException if rootElement is not the correct element
   * @throws PersistenceException
   */
  public GroupAttemptFile load(Element rootElement)
  throws IllegalArgumentException, PersistenceException
  {
    // Called directly, rather than through loadList, a wrong element name reaches the caller as an
    // unchecked IllegalArgumentException.
    if(!rootElement.getNodeName().equals("GROUPATTEMPTFILE"))
    {
      throw new IllegalArgumentException();      
    }
    GroupAttemptFile obj = new GroupAttemptFile();
    loadId(obj,rootElement);
    loadGroupAttemptId(obj,rootElement);
    loadFileType(obj,rootElement);
    loadFile(obj,rootElement);
    return obj;
  }

  private void loadId(GroupAttemptFile attemptFile, Element rootElement)
  throws PersistenceException
  {
    attemptFile.setId(loadId(attemptFile.getDataType(), rootElement));
  }

  private void loadGroupAttemptId(GroupAttemptFile attemptFile, Element rootElement)
  throws PersistenceException
  {
    String attemptId = XmlUtil.getValueElementValue(rootElement,"GROUPATTEMPTID");
    // The text of GROUPATTEMPTID is parsed as a GroupAttempt id against the container held in _pm.
    attemptFile.setGroupAttemptId(XmlUtil.parseId(_pm.getContainer(), GroupAttempt.DATA_TYPE, attemptId));   
  }
  
  private void loadFileType(GroupAttemptFile attemptFile, Element rootElement)
  {
    String fileTypeName = XmlUtil.getValueElementValue(rootElement,"FILETYPE");
    // The FILETYPE text must be the exact constant name that the persister writes with name(); any
    // other text makes valueOf throw.
    AttemptFileType fileType = AttemptFileType.valueOf(fileTypeName);
    attemptFile.setFileType(fileType);    
  }
  
  private void loadFile(GroupAttemptFile attemptFile, Element rootElement)
  throws PersistenceException
  {
    // The loader is looked up by name and cast, so it must be registered under exactly this key.
    UploadedFileXmlLoader loader = (UploadedFileXmlLoader)getLoader("UploadedFileXmlLoader");
    Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");
    // Only the name, size, link name and modified date are copied back; the upload's id and action
    // are not read.
    setFromFile(attemptFile,loader.load(fileElement));
  }

  private void setFromFile(GroupAttemptFile attemptFile, UploadedFile uploadedFile)
  {
    attemptFile.setName(uploadedFile.getFileName());
    attemptFile.setSize(uploadedFile.getFileSize());
    attemptFile.setLinkName(uploadedFile.getLinkName());
    attemptFile.setModifiedDate(uploadedFile.getModifiedDate());  
  }
}
