/*
 * Writes AttemptReceipt objects into a caller-supplied DOM Document in the XML layout that
 * AttemptReceiptXmlLoaderImpl reads. persistList creates an ATTEMPT_RECEIPTS element and appends
 * one ATTEMPT_RECEIPT element per receipt, each built by the private persist. persist writes the
 * id through the inherited persistId, then scalar values, then the user and file wrapper lists.
 * The returned element is created in the document but not attached to it, so the caller must
 * append it.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.AttemptReceipt;
import blackboard.data.gradebook.impl.AttemptReceiptFile;
import blackboard.data.gradebook.impl.AttemptReceiptUser;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.gradebook2.integration.AttemptReceiptXmlDef;
import blackboard.platform.gradebook2.integration.AttemptReceiptXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AttemptReceipt Xml Persister.
 *
 */
public class AttemptReceiptXmlPersisterImpl extends BaseXmlPersister implements AttemptReceiptXmlPersister, AttemptReceiptXmlDef
{

   /**
    * @param obj
    * @param doc
    * @return Element
    * @throws PersistenceException
    */
   private Element persist(final AttemptReceipt obj, final Document doc) throws PersistenceException
   {
      // Create the root AttemptReceipt element and set the id
      final Element rootElement = XmlUtil.buildElement(doc, "ATTEMPT_RECEIPT", null);
      // persistId is the write-side counterpart of the loadId call the loader makes on the same
      // element.
      persistId(obj, rootElement);

      // Persist the UUID
      final AttemptReceipt attemptReceipt = (obj);
      // The UUID is written as-is, with no validity check like the one applied to the optional ids
      // below.
      XmlUtil.buildChildValueElement(doc, rootElement, "UUID", attemptReceipt.getUuid());

      // Persist the CourseId
      XmlUtil.buildChildValueElement(doc, rootElement, "COURSE_PK1", (attemptReceipt.getCourseId()).toExternalString());

      // Persist the GradableItemId
      final Id gradableItemId = attemptReceipt.getGradableItemId();
      // The gradable item, attempt and group attempt ids are optional: an Id that fails Id.isValid
      // is written as an empty string. The course id above has no such check, so every receipt
      // needs a course id.
      XmlUtil.buildChildValueElement(doc, rootElement, "GRADABLE_ITEM_PK1", (Id.isValid(gradableItemId)) ? gradableItemId.toExternalString() : "");

      // Persist the AttemptId
      final Id attemptId = attemptReceipt.getAttemptId();
      // The attempt id follows the same empty-string rule when it is not valid.
      XmlUtil.buildChildValueElement(doc, rootElement, "ATTEMPT_PK1", (Id.isValid(attemptId)) ? attemptId.toExternalString() : "");

      // Persist the GroupAttemptId
      final Id groupAttemptId = attemptReceipt.getGroupAttemptId();
      // The group attempt id also follows the empty-string rule when it is not valid.
      XmlUtil.buildChildValueElement(doc, rootElement, "GROUP_ATTEMPT_PK1", (Id.isValid(groupAttemptId)) ? groupAttemptId.toExternalString() : "");

      // Persist SubmissionDate
      XmlUtil.buildChildValueElement(doc, rootElement, "SUBMISSION_DATE", XmlUtil.formatDate(attemptReceipt.getSubmissionDate()));

      // Persist the SubmittedContentSize
      XmlUtil.buildChildValueElement(doc, rootElement, "SUBMISSION_CONTENT_SIZE", String.valueOf(attemptReceipt.getSubmittedContentSize()));

      // Persist GradebookTitle
      XmlUtil.buildChildValueElement(doc, rootElement, "GRADEBOOK_TITLE", attemptReceipt.getGradebookTitle());

      //Build the ATTEMPT_RECEIPT_USERS element
      final Element usersElement = XmlUtil.buildChildElement(doc, rootElement, "ATTEMPT_RECEIPT_USERS", null);
      // The users wrapper is created even when there are no users, so a receipt with a null user
      // list is read back with an empty list rather than a null one.
      final List<AttemptReceiptUser> attemptReceiptUsers = attemptReceipt.getAttemptReceiptUsers();
      // A null list leaves ATTEMPT_RECEIPT_USERS empty instead of failing.
      if (attemptReceiptUsers != null)
      {
         // Users are written in list order, and the loader reads them back in document order, so
         // the order survives a round trip.
         for (final AttemptReceiptUser attemptReceiptUser : attemptReceiptUsers)
         {
            //Build a child element ATTEMPT_RECEIPT_USER element
            final Element userElement = XmlUtil.buildChildElement(doc, usersElement, "ATTEMPT_RECEIPT_USER", null);

            // Persist the UserId
            final Id userId = attemptReceiptUser.getUserId();
            // A user id that is not valid becomes an empty string, and the submitter flag is
            // written as true or false for the loader's parseBoolean.
            XmlUtil.buildChildValueElement(doc, userElement, "ATTEMPT_RECEIPT_UERS_PK1", (Id.isValid(userId)) ? userId.toExternalString() : "");
            // Persist the UserName
            XmlUtil.buildChildValueElement(doc, userElement, "ATTEMPT_USERID", attemptReceiptUser.getUserName());
            // Persist the FullName
            XmlUtil.buildChildValueElement(doc, userElement, "ATTEMPT_RECEIPT_FULL_NAME", attemptReceiptUser.getFullName());
            // Persist IsSubmitter
            XmlUtil.buildChildValueElement(doc, userElement, "ATTEMPT_IS_SUBMITTER", String.valueOf(attemptReceiptUser.isSubmitter()));
         }
      }

      //Build the ATTEMPT_RECEIPT_FILES element
      final Element filesElement = XmlUtil.buildChildElement(doc, rootElement, "ATTEMPT_RECEIPT_FILES", null);
      // As with users, the files wrapper is always written, so a null file list comes back as an
      // empty list.
      final List<AttemptReceiptFile> attemptReceiptFiles = attemptReceipt.getAttemptReceiptFiles();
      // A null file list leaves ATTEMPT_RECEIPT_FILES empty.
      if (attemptReceiptFiles != null)
      {
         // Files are written in list order and read back in the same order.
         for (final AttemptReceiptFile attemptReceiptFile : attemptReceiptFiles)
         {
            //Build a child element ATTEMPT_RECEIPT_FILE element
            final Element fileElement = XmlUtil.buildChildElement(doc, filesElement, "ATTEMPT_RECEIPT_FILE", null);
            // Persist the FileId
            final Id fileId = attemptReceiptFile.getFileId();
            // A file id that is not valid becomes an empty string, and the size is written as
            // decimal text for the loader's parseLong.
            XmlUtil.buildChildValueElement(doc, fileElement, "ATTEMPT_RECEIPT_FILES_PK1", (Id.isValid(fileId)) ? fileId.toExternalString() : "");
            // Persist FileName
            XmlUtil.buildChildValueElement(doc, fileElement, "ATTEMPT_RECEIPT_FILE_NAME", attemptReceiptFile.getFileName());
            // Persist FileSize
            XmlUtil.buildChildValueElement(doc, fileElement, "ATTEMPT_RECEIPT_FILE_SIZE", String.valueOf(attemptReceiptFile.getFileSize()));
         }
      }

      // Return the fully built element
      return rootElement;
   }

   /* (non-Javadoc)
    * @see blackboard.platform.gradebook2.integration.AttemptReceiptXmlPersister#persistList(java.util.List, org.w3c.dom.Document)
    */
   @Override
   public Element persistList(final List<AttemptReceipt> list, final Document doc) throws PersistenceException, ValidationException
   {
      // Create a new element
      final Element rootElement = doc.createElement("ATTEMPT_RECEIPTS");
      // Loop over the List and add it
      for (final AttemptReceipt attemptReceipt : list)
      {
         // The list must not be null. An empty list yields an empty ATTEMPT_RECEIPTS element, and
         // each receipt is appended in list order.
         rootElement.appendChild(persist(attemptReceipt, doc));
      }
      // The element belongs to doc but is not attached to any parent.
      return rootElement;
   }

}
