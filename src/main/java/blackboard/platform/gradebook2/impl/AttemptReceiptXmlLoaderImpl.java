/*
 * Reads an XML stream of attempt receipts back into AttemptReceipt objects, reversing the format
 * AttemptReceiptXmlPersisterImpl writes. The public loadList parses the stream into a DOM and
 * hands its root to the private loadList, which checks the root name and calls load once per
 * element child. load checks its own element name, copies scalar values from named child elements,
 * and turns key strings into Ids through the container held by the inherited _pm field. It then
 * builds the optional user and file lists from their wrapper elements.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptReceipt;
import blackboard.data.gradebook.impl.AttemptReceiptFile;
import blackboard.data.gradebook.impl.AttemptReceiptUser;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.integration.AttemptReceiptXmlDef;
import blackboard.platform.gradebook2.integration.AttemptReceiptXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AttemptReceipt Xml Loader.
 */
public class AttemptReceiptXmlLoaderImpl extends BaseXmlLoader implements AttemptReceiptXmlLoader, AttemptReceiptXmlDef
{

   /* (non-Javadoc)
    * @see blackboard.platform.gradebook2.integration.AttemptReceiptXmlLoader#loadList(java.io.InputStream)
    */
   @Override
   public List<AttemptReceipt> loadList(final InputStream inStream) throws PersistenceException
   {
      // Any exception raised while parsing or loading is wrapped in a PersistenceException, so
      // callers see one checked type, including the IllegalArgumentException thrown for a wrongly
      // named element.
      try
      {
         // The stream is parsed into a DOM, and its document element is passed on as the
         // ATTEMPT_RECEIPTS root.
         return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
      }
      catch (final Exception e)
      {
         throw new PersistenceException("Unable to parse provided InputStream.", e);
      }
   }

   /**
    * Load a list of AttemptReceipt's.
    * 
    * @param rootElement
    * @return list of AttemptReceipt
    * @throws PersistenceException 
    */
   private List<AttemptReceipt> loadList(final Element rootElement) throws PersistenceException
   {
      // The root must be named exactly ATTEMPT_RECEIPTS; any other name raises an
      // IllegalArgumentException with no message.
      if (!rootElement.getNodeName().equals("ATTEMPT_RECEIPTS")) { throw new IllegalArgumentException(); }

      final List<AttemptReceipt> list = new ArrayList<AttemptReceipt>();

      final NodeList childList = rootElement.getChildNodes();
      // Only Element children are loaded, so whitespace text between tags is skipped; every
      // element child is passed to load whatever its name, so one stray element makes the whole
      // load fail.
      for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
      {
         final Node childNode = childList.item(nLoop);
         if (childNode instanceof Element)
         {
            list.add(load((Element) childNode));
         }
      }

      // A root with no element children yields an empty list, not null.
      return list;
   }

   /**
    * Load a single AttemptReceipt into an AttemptReceipt object.
    * 
    * @param rootElement
    * @return AttemptReceipt
    * @throws IllegalArgumentException 
    * @throws PersistenceException 
    */
   public AttemptReceipt load(final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      //Verify it is an ATTEMPT_RECEIPT
      if (!rootElement.getNodeName().equals("ATTEMPT_RECEIPT")) { throw new IllegalArgumentException(); }

      //Load a new blank AttemptReceipt
      final AttemptReceipt attemptReceipt = new AttemptReceipt();

      //Load the Id attribute
      attemptReceipt.setId(loadId(attemptReceipt.getDataType(), rootElement));
      
      //Load the UUID
      attemptReceipt.setUuid(XmlUtil.getValueElementValue(rootElement, "UUID"));

      //Load the CourseId PK1
      attemptReceipt.setCourseId(XmlUtil.parseId(_pm.getContainer(), Course.DATA_TYPE, XmlUtil.getValueElementValue(rootElement, "COURSE_PK1")));

      //Load the GradableItemId PK1
      attemptReceipt.setGradableItemId(XmlUtil.parseId(_pm.getContainer(), GradableItem.DATA_TYPE,
         XmlUtil.getValueElementValue(rootElement, "GRADABLE_ITEM_PK1")));
      
      //Load the AttemptId PK1
      attemptReceipt.setAttemptId(XmlUtil.parseId(_pm.getContainer(), AttemptDetail.DATA_TYPE, XmlUtil.getValueElementValue(rootElement, "ATTEMPT_PK1")));

      //Load the GroupAttemptId PK1
      attemptReceipt.setGroupAttemptId(XmlUtil.parseId(_pm.getContainer(), GroupAttempt.DATA_TYPE, XmlUtil.getValueElementValue(rootElement, "GROUP_ATTEMPT_PK1")));

      //Load the SubmissionDate
      attemptReceipt.setSubmissionDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, "SUBMISSION_DATE")));

      //Load the SubmittedContentSize
      attemptReceipt.setSubmittedContentSize(XmlUtil.parseLong(XmlUtil.getValueElementValue(rootElement, "SUBMISSION_CONTENT_SIZE")));

      //Load the GradebookTitle
      attemptReceipt.setGradebookTitle(XmlUtil.getValueElementValue(rootElement, "GRADEBOOK_TITLE"));

      // Load the  ATTEMPT_RECEIPT_USERS list
      final Element attemptReceiptUsersElement = XmlUtil.getFirstNamedElement(rootElement, "ATTEMPT_RECEIPT_USERS", false);
      // The ATTEMPT_RECEIPT_USERS wrapper is optional; when it is absent the user-list setter is
      // never called, whereas a present but empty wrapper sets an empty list.
      if (attemptReceiptUsersElement != null)
      {
         final NodeList entryNodeList = attemptReceiptUsersElement.getChildNodes();

         final List<AttemptReceiptUser> attemptReceiptUsers = new ArrayList<AttemptReceiptUser>();
         for (int i = 0; i < entryNodeList.getLength(); ++i)
         {
            final Node node = entryNodeList.item(i);
            // Unlike the top-level loop, children with other names are silently ignored here
            // rather than rejected.
            if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals("ATTEMPT_RECEIPT_USER")))
            {
               // Each tag name read below must match the persister's name character for character;
               // renaming one side alone makes that field load as missing.
               final AttemptReceiptUser attemptReceiptUser = new AttemptReceiptUser();

               // Parse the UserId 
               attemptReceiptUser.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, XmlUtil.getValueElementValue((Element) node,
                  "ATTEMPT_RECEIPT_UERS_PK1")));
               // Parse the UserName
               attemptReceiptUser.setUserName(XmlUtil.getValueElementValue((Element) node, "ATTEMPT_USERID"));

               // Parse the FullName
               attemptReceiptUser.setFullName(XmlUtil.getValueElementValue((Element) node, "ATTEMPT_RECEIPT_FULL_NAME"));
               // Parse IsSubmitter
               attemptReceiptUser.setSubmitter(XmlUtil.parseBoolean(XmlUtil.getValueElementValue((Element) node, "ATTEMPT_IS_SUBMITTER")));
               // Add it back
               attemptReceiptUsers.add(attemptReceiptUser);
            }
         }
         // Set the list back
         attemptReceipt.setAttemptReceiptUsers(attemptReceiptUsers);
      }

      // Load the AttemptReceiptFiles List
      final Element attemptReceiptFilesElement = XmlUtil.getFirstNamedElement(rootElement, "ATTEMPT_RECEIPT_FILES", false);
      // The ATTEMPT_RECEIPT_FILES wrapper is optional in the same way; without it the file-list
      // setter is not called.
      if (attemptReceiptFilesElement != null)
      {
         final NodeList entryNodeList = attemptReceiptFilesElement.getChildNodes();

         final List<AttemptReceiptFile> attemptReceiptFiles = new ArrayList<AttemptReceiptFile>();
         for (int i = 0; i < entryNodeList.getLength(); ++i)
         {
            final Node node = entryNodeList.item(i);
            // Only ATTEMPT_RECEIPT_FILE elements become files; other children are skipped.
            if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals("ATTEMPT_RECEIPT_FILE")))
            {
               // The file id is resolved with the ContentFile data type, and the size is parsed
               // from the decimal text that the persister writes with String.valueOf.
               final AttemptReceiptFile attemptReceiptFile = new AttemptReceiptFile();
               // Parse the FileId
               attemptReceiptFile.setFileId(XmlUtil.parseId(_pm.getContainer(), ContentFile.DATA_TYPE, XmlUtil.getValueElementValue((Element) node,
                  "ATTEMPT_RECEIPT_FILES_PK1")));
               // Parse the FileName
               attemptReceiptFile.setFileName(XmlUtil.getValueElementValue((Element) node, "ATTEMPT_RECEIPT_FILE_NAME"));

               // Parse the FileSize
               attemptReceiptFile.setFileSize(XmlUtil.parseLong(XmlUtil.getValueElementValue((Element) node, "ATTEMPT_RECEIPT_FILE_SIZE")));

               // Add it back
               attemptReceiptFiles.add(attemptReceiptFile);
            }
         }
         // Set the list back
         attemptReceipt.setAttemptReceiptFiles(attemptReceiptFiles);
      }
      
      // The receipt is returned without any validation that the required values were present.
      return attemptReceipt;
   }

}
