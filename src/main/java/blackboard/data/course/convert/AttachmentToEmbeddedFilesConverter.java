package blackboard.data.course.convert;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.course.convert.impl.BaseUltraConversionMessage;
import blackboard.persist.FileAttachment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.BbResource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Contains the logic for converting legacy attachments to embedded files.
 */
public class AttachmentToEmbeddedFilesConverter
{
  /**
   * Converts the given {@code vtbeText} input string to include any embedded link tags 
   * needed to represent any file attachments for the given {@code fileHandler}.
   * <p>
   * Note that conversions that fail will be logged and noted in the given {@code report}. 
   * <p>
   * Upon completion the attachment-only data of the attachments converted to embedded files is deleted.
   * 
   * @param vtbeText
   *         The text to update to include the embedded files.
   * @param fileHandler
   *         The file handler to lookup the file attachments for processing,
   *         must not be {@code null}.
   * @param processedFileAttachments
   *         Can be {@code null}, if not then will be updated to include an entry for each
   *         file attachment processed, once an embedded file has been created, with the
   *         key being the 'xythosId' and the value being a reference to the corresponding BbResource object.
   * @param report
   *         The conversion report to use to provide any messages.
   * @param category
   *         The category for any messages.
   *         
   * @return The updated text with any embedded links converted from the legacy file attachments,
   *         this could be the same value passed in if there were no attachments or no text existed.
   */
  public static FormattedText convertAttachmentsToEmbeddedFiles(FormattedText       vtbeText, 
                                                                CourseToolFileHandler fileHandler, 
                                                                Map<String, BbResource> processedFileAttachments,
                                                                UltraConversionReport report, 
                                                                UltraConversionCategory category)
  {
    // The input is returned as is in these cases: the handler has no attachment support, the list
    // is empty, every lookup fails, or an exception is caught before the text is rebuilt.
    FormattedText result = vtbeText;
    
    /*
     * The keys are the link name + the permanentId, ordered case-insensitively, so that files with
     * the same name end up next to each other and don't overwrite each other's entry.
     */
    Map<String, String> linkNameIdToAnchorTagMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); 
    
    // Handlers without attachment support leave the text untouched and add nothing to the report.
    if(fileHandler.supportsFileAttachments()) {
      // Used only for failure messages, so getObject must not return null when a failure is
      // logged.
      Identifiable object = fileHandler.getObject();
      try {
        List<FileAttachment> files = fileHandler.loadFileAttachments();
        List<FileAttachment> convertedFiles = new ArrayList<>();
        // Read once for all files. An exception here skips every file and lands in the outer
        // catch.
        boolean usesPrivateDoc = fileHandler.getUsesPrivateDocumentsForEmbeddedFiles();
        // The resource link update and the deletion of attachment-only data run whenever the list
        // is non-empty, for the files whose embedded link was created only.
        if(CollectionUtils.notEmpty(files)) {
          for(FileAttachment file : files) {
            String xythosIdUrl = file.getName();
            // Attachments with an empty name are skipped without a report message or a map entry.
            if(StringUtil.notEmpty(xythosIdUrl)) {
              try {
                /*
                 * A failed resource lookup is logged and reported for this file only.
                 */
                ResourceFile resource = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().loadFile(xythosIdUrl);          
                BbResource bbResource = new BbResource(resource, file);
                // Keys compare case-insensitively, so "Report.pdf" + "12" and "report.pdf" + "12"
                // share one entry and the later anchor replaces the earlier one.
                String anchorTag = getAnchorTag(bbResource, xythosIdUrl, usesPrivateDoc);
                
                /*
                 * Store the anchor tag in the map indexed with the link name + permanentId,
                 * this way if there are multiple links with the same name they won't 
                 * wipe each other out when we merge into the vtbeText later.
                 */
                linkNameIdToAnchorTagMap.put(bbResource.getDisplayName().concat(resource.getPermanentId()), anchorTag);
                convertedFiles.add(file);
                // Filled only for files whose lookup succeeded. The key is the attachment name, so
                // a repeated name keeps the last BbResource.
                if (null != processedFileAttachments) {
                  processedFileAttachments.put(xythosIdUrl, bbResource);
                }
              }
              catch(PersistenceException pe) {
                // Only PersistenceException is handled per file. Any other failure leaves the loop
                // through the outer catch, which skips the later files and the text update.
                String msg = String.format("Failed to convert the File Attachment, %s, to Embedded File for Object with Id %s", file.getLinkName(), Id.safeGetExternalString(object.getId()));
                LogServiceFactory.getInstance().logError(msg, pe);
                report.addMessage(new BaseUltraConversionMessage("ultra.convert.embedded.attachment.failure", UltraConversionMessage.UltraConversionStatus.Failure, category, object, UltraConversionRiskClassification.High));
              }
            }
          }
          
          /*
           * Let's update the body of the content now that we have embedded files added for each attachment
           * including an anchor tag for each.
           */
          if(!linkNameIdToAnchorTagMap.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            // With empty text the result is only the anchors: two attachments give two "<p><a
            // ...>name</a></p>" blocks.
            if(StringUtil.notEmpty(vtbeText)) {
              buffer.append(vtbeText.getText());
            }
            
            /*
             * Loop through the set of anchor tags to append them to the
             * vtbeText string we are constructing, in the map's key order.
             */
            for(String anchorTag : linkNameIdToAnchorTagMap.values()) {
              // Anchors go after the existing body in case-insensitive key order, not in
              // attachment list order.
              buffer.append(anchorTag);
            }
            
            // Keeps the original text type; the anchor HTML is appended whatever that type is.
            result = new FormattedText(buffer.toString(), null != vtbeText ? vtbeText.getType() : FormattedText.Type.HTML);
            // One Partial message per object, not one per converted file.
            report.addMessage(new BaseUltraConversionMessage("ultra.convert.embedded.attachments.converted", UltraConversionMessage.UltraConversionStatus.Partial, category, object, UltraConversionRiskClassification.None));
          }

          /*
           * Update the resource links that are needed for each
           * of the file's we've converted.
           */
          fileHandler.updateResourceLinksForConvertedFiles(convertedFiles);
          
          /*
           * Delete the attachment-only data of the file attachments that have been converted.
           */
          if(convertedFiles.size() == files.size()) {
            fileHandler.deleteAttachmentOnlyDataForAllFiles();
          }
          else {
            for(FileAttachment file : convertedFiles) {
              fileHandler.deleteAttachmentOnlyDataForOneFile(file.getId());
            }
          }
        }
      }
      catch(Exception e) {
        // If the failure comes after the text was rebuilt, for example in the link update or the
        // delete, the rebuilt text is still returned.
        String msg = String.format("Failed to convert the File Attachments to Embedded Files for Object with Id %s", Id.safeGetExternalString(object.getId()));
        LogServiceFactory.getInstance().logError(msg, e);
        report.addMessage(new BaseUltraConversionMessage("ultra.convert.embedded.attachments.failure", UltraConversionMessage.UltraConversionStatus.Failure, category, object, UltraConversionRiskClassification.High));
      }
    }
    
    return result;
  }
  
  /**
   * Creates the anchor tag that will be appended to the overall
   * {@code vtbeText} input string when converting and using embedded files
   * instead of legacy attachments.
   * 
   * @param resource
   *         The resource to use to create the anchor tag using the name.
   * @param xythosIdUrl
   *         The url to Xythos Id of the file attachment.
   * @param usesPrivateDoc
   *         Whether the embedded file uses the private documents folder.
   * @return
   *         The anchor tag for the embedded file.
   */
  private static String getAnchorTag(BbResource resource, String xythosIdUrl, boolean usesPrivateDoc)
  {
    /*
     * Create the nav properties to provide the link to the main file attachment for this content/item.
     */
    String href = ContentSystemServiceExFactory.getInstance().getNavigationManager().getEmbeddedXythosUrlForPersistence("", usesPrivateDoc,
                                                                                                                        false, 
                                                                                                                        false, 
                                                                                                                        resource.getResourceName(),
                                                                                                                        xythosIdUrl, 
                                                                                                                        true, 
                                                                                                                        true);
    // Builds "<p><a {href} data-bbid="{id}">{name}</a></p>". The href is placed after "<a "
    // unescaped, so it must already be complete attribute text.
    StringBuilder buffer = new StringBuilder();
    buffer.append("<p><a ").append(href).append(" ");
    buffer.append("data-bbid").append("=\""); //$NON-NLS-1$
    // The id and the display name are HTML-escaped, so quotes or angle brackets in names stay
    // inside the attribute and the link text.
    buffer.append(StringEscapeUtils.escapeHtml(xythosIdUrl)).append("\">");
    buffer.append(StringEscapeUtils.escapeHtml(resource.getDisplayName())).append("</a></p>");
    return buffer.toString();
  }
}
