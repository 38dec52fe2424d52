package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.registry.Registry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.mapping.UnmarshallingPostProcessing;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.text.content.ContentUtil;
import blackboard.text.html.EmbeddedAudio;
import blackboard.text.html.EmbeddedFlash;
import blackboard.text.html.EmbeddedImage;
import blackboard.text.html.EmbeddedMovie;
import blackboard.text.html.EmbeddedObject;
import blackboard.text.html.EmbeddedQuicktime;
import blackboard.text.html.LinkedFile;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a post processor for the Content class it will re-write the content on unmarshalling in order to 
 * process all of the items for embedded content.  In order to save those items that are already in the correct format
 * it will only process that data in the content item if the DB data version is LESSER than the data version required
 * by this class.
 * 
 */
public class ContentUnmarshallingPostProcessing implements UnmarshallingPostProcessing
{
  public static int EXPECTED_VERSION = 3;
  private static BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance()
      .getDbPersistenceManager();

  // This helps obtain the starting part of the embeded data that has the extra comment that needs to be removed.
  private static String strRemoveCommentBegin = "<!--[\\s\\r\\n]+COMMENT BLOCK FOR EMBEDDED FILE:[\\s\\r\\n]+.+?[\\s\\r\\n]+DO NOT EDIT THIS COMMENT BLOCK.[\\s\\r\\n]+Move whole comment to change file placement within page.[\\s\\r\\n]+-->";
  private static Pattern patternRemoveCommentBegin = Pattern.compile(strRemoveCommentBegin);

  // This helps obtain the ending part of the embeded data that has the extra comment that needs to be removed.
  private static String strRemoveCommentEnd = "<!--[\\s\\r\\n]+END OF BLOCK ON NEXT LINE[\\s\\r\\n]*-->";
  private static Pattern patternRemoveCommentEnd = Pattern.compile(strRemoveCommentEnd);

  /**
   * This will run the version update items below to make sure that the identified areas get fixed to the correct
   * version.  keep adding new checks to this (just make sure to add them at the end keeping the previous update items.
   * 
   * 
   * @param obj
   * @param container
   * @param rst
   */
  public void unmarshallingPostProcessing(Object obj, Container container, ResultSet rst)
      throws SQLException, PersistenceException
  {
    Content cnt = (Content) obj;

    //This is the Version data that has been written in the DB for this item.
    Integer currentVersion = cnt.getBbAttributes().getInteger("DataVersion");
    //If the data was null the item is treated as data version 1.
    if (currentVersion == null) {
      currentVersion = 1;
    }

    // if the current data version is less than the expected data version then we need to do the processing.
    if (currentVersion != null && currentVersion < EXPECTED_VERSION) {

      // get the connection passed in from the associated statement.
      Connection con = rst.getStatement().getConnection();

      // version comparison, new items get added here at the end of the list; the cases fall through so that
      // every update from the current version onward is applied.
      switch (currentVersion) {
      case 1:
        // Do this first, so the embedded files are in their target directory before the body is rewritten.
        doMoveAllEmbededFileSystemContent(cnt);

        // This is used to expand the URL to the filesystem workingurl for the appropriate handler.
        doExpandURL(cnt);

        // This is used to convert from the legacy embed data to the new embed data structure.
        doLegacyEmbedConversion(cnt);

        // This repairs broken embedded file references in the body.
        doEmbeddedFileConsistancyCheck(cnt);

        // This converts the content system items into the native format.
        if (cnt.getContentHandler().equals("resource/x-bb-contentsystem")) {
          doContentSystemContentTypeConv(cnt);
        }
      case 2:
        doAssignmentCorrection(cnt);
      default:

      }

      // Make sure that the start date is not after the end date.
      Calendar calStartDate = cnt.getBbAttributes().getCalendar("StartDate");
      Calendar calEndDate = cnt.getBbAttributes().getCalendar("EndDate");

      if (calStartDate != null && calEndDate != null) {
        if (calStartDate.after(calEndDate)) {
          cnt.setStartDate(cnt.getEndDate());
        }
      }

      // This is the last piece, we can update the version numbers since we made
      // all the updates to this item to this point.
      cnt.getBbAttributes().setInteger("DataVersion", EXPECTED_VERSION);

      // YES, we are now writing back to the database, this may seem odd when doing
      // this unmarshalling stuff since this sounds like it would have a read feel but
      // we want this action to occur because otherwise the data will change each and
      // every time we load it up from the DB.  This also is allowed because we are
      // unmarshalling the object in the context of the loader (this tells us are hitting
      // the database, and we are updating a non visible attribute (DATAVERSION) so there
      // is no time where the user would obtain a copy of old information.
      try {
        ContentDbPersister.Default.getInstance().persist(cnt, con);
      } catch (ValidationException ve) {
        throw new PersistenceException(ve);
      }
    }

  }

  /**
   * doExpandURL
   * 
   * @param cnt
   */
  private void doExpandURL(Content cnt)
  {

    StringBuffer sbMain = new StringBuffer(cnt.getBody().getText());
    Matcher mSRC = ContentUtil.patternSRC.matcher(sbMain.toString());

    // The matcher runs on the original text, so each insertion made so far shifts the
    // match positions by the length of the inserted prefix.
    int iMatchSRCCount = 0;

    // Prefix each reference that needs to be changed with the URL to resolve.
    while (mSRC.find()) {
      if (
      // Only references that need to be changed are processed.
      ContentUtil.isContentToBeChanged(mSRC.group(1))) {
        // this is to offset the previous changes from the match in the original string where it will get picked up again.
        int iLocationInStringBuffer = mSRC.start(1) + iMatchSRCCount
            * ContentUtil.EMBED_URL_TO_RESOLVE.length();
        sbMain.insert(iLocationInStringBuffer, ContentUtil.EMBED_URL_TO_RESOLVE);
        iMatchSRCCount++;
      }
    }

    Matcher mParam = ContentUtil.patternParam.matcher(sbMain.toString());
    int iMatchParamCount = 0;

    // Prefix each parameter value that needs to be changed with the URL to resolve.
    while (mParam.find()) {
      if (
      // Only references that need to be changed are processed.
      ContentUtil.isContentToBeChanged(mParam.group(2))) {

        // this is to offset the previous changes from the match in the original string where it will get picked up again.
        int iLocationInStringBuffer = mParam.start(2) + iMatchParamCount
            * ContentUtil.EMBED_URL_TO_RESOLVE.length();
        sbMain.insert(iLocationInStringBuffer, ContentUtil.EMBED_URL_TO_RESOLVE);
        iMatchParamCount++;
      }
    }

    // Set the text of the affected items.
    FormattedText ftUpdated = new FormattedText(sbMain.toString(), cnt.getBody().getType());
    cnt.setBody(ftUpdated);

  }

  /**
   * This will take the embedded content files that are associated with this content item and move them into the
   * embed directory.  Files of assignments are copied instead of moved.
   * 
   * @param cnt
   * @throws PersistenceException
   */
  private void doMoveAllEmbededFileSystemContent(Content cnt) throws PersistenceException
  {
    try {
      Course course = CourseDbLoader.Default.getInstance().loadById(cnt.getCourseId());

      // Get the list of content files associated with this item.
      List<ContentFile> listContentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId(
          cnt.getId());
      Iterator<ContentFile> iterFiles = listContentFiles.iterator();

      if (!listContentFiles.isEmpty()) {
        // Obtain the content file manager so we can move the content correctly.
        CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory
            .getInstance().getFileManager(Content.DATA_TYPE);

        File fileExistingContentDir = cMgr.getRootDirectory(course, cnt.getId());

        File fileTargetEmbed = new File(fileExistingContentDir, ContentUtil.EMBED_DIR);
        fileTargetEmbed.mkdirs();
        ContentFile cFile = null;

        // Move the embedded and broken image files; other files stay where they are.
        while (iterFiles.hasNext()) {
          cFile = (ContentFile) iterFiles.next();

          if (cFile.getAction() == ContentFile.Action.EMBED || cFile.getAction() == ContentFile.Action.BROKEN_IMAGE) {

            File fileExistingEmbedFile = new File(fileExistingContentDir, cFile.getName());
            File fileTargetEmbedFile = new File(fileTargetEmbed, cFile.getName());

            //If the file exist in the old location move it.
            if (fileExistingEmbedFile.exists()) {
              // check to see that this file doesn't exist in the target area.
              if (!fileTargetEmbedFile.exists()) {
                // Files of assignments are copied, all others are moved.
                if (cnt.getContentHandler().equalsIgnoreCase(ContentHandlerInfo.Assignment.getHandle())) {
                  FileUtil.copyFile(fileExistingEmbedFile, fileTargetEmbedFile);
                } else {
                  FileUtil.moveFile(fileExistingEmbedFile, fileTargetEmbedFile);
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      throw new PersistenceException(e);
    }
  }

  /**
   * This is used to do the conversion from the legacy embed data structure to the new embed data structure.  This shifts
   * down legacy data blocks to the new block structure.
   * 
   * @param cnt
   * @throws PersistenceException
   */
  private void doLegacyEmbedConversion(Content cnt) throws PersistenceException
  {
    StringBuffer sbMain = new StringBuffer(cnt.getBody().getText());

    // This is used to house all of the strings that are to be replaced.
    ArrayList<String> alFiles = new ArrayList<String>();

    // Get a list of all of the ID values in the data.
    Matcher mFindFiles = ContentUtil.patternFindFiles.matcher(sbMain);

    while (mFindFiles.find()) {
      // Pull out the number because there should only be one group.
      String strFileId = mFindFiles.group(1);
      alFiles.add(strFileId);
    }

    Iterator<String> iterFiles = alFiles.iterator();

    while (iterFiles.hasNext()) {

      try {
        // Loop through the identified Content File Identifiers.
        String strFileId = (String) iterFiles.next();
        String strEmbedData = null;
        Id idContentFile = bbPm.generateId(ContentFile.DATA_TYPE, strFileId);
        ContentFile cFile = null;
        try {
          // Obtain a reference to the content file based on the ID.
          cFile = ContentFileDbLoader.Default.getInstance().loadById(idContentFile, null, true);
        } catch (KeyNotFoundException knfe) {
          // The content references a file through the file_id parameter that does not exist in the file table.
          // Log it and skip this file.
          LogServiceFactory.getInstance().logWarning(
              "Content item " + cnt.getId().toExternalString() + " specifies nonexistent legacy file "
                  + idContentFile.toExternalString(), knfe);
          continue;
        }

        Registry regFile = cFile.getRegistry();
        EmbeddedObject embObj = null;

        ContentUtil.FileType cfType = ContentUtil.getFileType(cFile.getName());

        // Here is where we do the changes needed to get the data into the correct embed data block structure.
        String strURLToMedia = "@X@EmbeddedFile.location@X@" + cFile.getName();

        if (cfType == ContentUtil.FileType.VIDEO) {
          embObj = new EmbeddedMovie();

          embObj.setHeight(regFile.getValue("height"));
          embObj.setWidth(regFile.getValue("width"));

          if ("false".equalsIgnoreCase(regFile.getValue("controls"))) {
            embObj.setIsShowControls("none");
          } else {
            embObj.setIsShowControls("full");
          }
        } else if (cfType == ContentUtil.FileType.VIDEO_QT) {
          embObj = new EmbeddedQuicktime();

          embObj.setHeight(regFile.getValue("height"));
          embObj.setWidth(regFile.getValue("width"));
          embObj.setIsShowControls(regFile.getValue("controls"));
        } else if (cfType == ContentUtil.FileType.AUDIO) {
          embObj = new EmbeddedAudio();
          embObj.setHeight("27");
          embObj.setWidth("240");
          embObj.setIsShowControls(regFile.getValue("controls"));
        } else if (cfType == ContentUtil.FileType.IMAGE) {
          embObj = new EmbeddedImage();
          ((EmbeddedImage) embObj).setBorder(regFile.getValue("border"));
        } else if (cfType == ContentUtil.FileType.FLASH) {
          embObj = new EmbeddedFlash();
          ((EmbeddedFlash) embObj).setQuality("high");
          embObj.setHeight(regFile.getValue("height"));
          embObj.setWidth(regFile.getValue("width"));
          embObj.setIsShowControls(regFile.getValue("controls"));
          // This is the catch all, this is used for any general file that cannot be embed as an image
        } else {
          embObj = new LinkedFile();
          ((LinkedFile) embObj).setLinkName(cFile.getName());
        }

        embObj.setSource(strURLToMedia);
        embObj.setAutoStart(regFile.getValue("autostart"));

        embObj.setIsLoop(regFile.getValue("loop"));

        // Ensure the data string is properly escaped for html
        embObj.setAlt(TextFormat.escape(regFile.getValue("alttext")));

        String strTarget = "";
        String strEndTarget = "";

        String strHyperLink = regFile.getValue("hyperlink");

        if ((strHyperLink != null) && (!"".equals(strHyperLink.trim())) && (!"http://".equals(strHyperLink.trim()))) {
          String strLaunchInNewWindow = ("Y".equals(regFile.getValue("launchinnewwindow"))) ? " target=_new  "
              : "";
          strTarget = "<A HREF='" + strHyperLink + "' " + strLaunchInNewWindow + ">";
          strEndTarget = "</A>";
        }

        // This is the data that is to be replaced
        strEmbedData = "<p>\n<DIV ALIGN=\"" + regFile.getValue("alignment") + "\">" + strTarget
            + " " + embObj.getHtml().toString() + " " + strEndTarget + "</DIV><br>\n<p>";

        // This is the regular expression to look for encasing the data.  Keep in mind you will need to escape this for strings.
        String strReplaceLegacyFileWithEmbed = "@X@file_id\\((" + strFileId + ")\\)@X@";
        Pattern patternReplaceLegacyFileWithEmbed = Pattern.compile(strReplaceLegacyFileWithEmbed);

        // This is the matching object.
        Matcher mReplaceLegacyFileWithEmbed = patternReplaceLegacyFileWithEmbed.matcher(sbMain);

        // Since the reference sits inside a comment we have to end that comment and
        // start a new one around the embed data.  Only the first instance of this
        // embed ID is replaced.
        String strEmbedReplacementVal = "-->" + "\n" + strEmbedData + "\n<!--";
        String strReplacedMainData = mReplaceLegacyFileWithEmbed
            .replaceFirst(Matcher.quoteReplacement(strEmbedReplacementVal));
        // These next two items are used to remove previously attached comment blocks, the first one is to remove the
        // beginning embed block.
        Matcher mRemoveCommentBegin = patternRemoveCommentBegin.matcher(strReplacedMainData);
        strReplacedMainData = mRemoveCommentBegin.replaceAll("");
        // this will remove the ending comment of the block.
        Matcher mRemoveCommentEnd = patternRemoveCommentEnd.matcher(strReplacedMainData);

        strReplacedMainData = mRemoveCommentEnd.replaceAll("");

        sbMain = new StringBuffer(strReplacedMainData);
        // Set the text of the affected items.
        FormattedText ftUpdated = new FormattedText(sbMain.toString(), cnt.getBody().getType());
        cnt.setBody(ftUpdated);

        // Delete the legacy file object from the database.
        ContentFileDbPersister.Default.getInstance().deleteById(idContentFile);
      } catch (KeyNotFoundException e) {
        // if this happens we are pretty sure that the file isn't there, so we just want to continue looping through everything and not
        // do the operations of the replace since that would be very bad.
        LogServiceFactory.getInstance().logDebug(
            "Key not found when attempting to replace all @x@ blocks with embdded data. " + "ContentUnmarshallingPostProcessing", e);
      } catch (Exception e) {
        throw new PersistenceException(e);
      }
    }
  }

  /**
   * This is used to convert the original items that were content system items into the regular handler system.
   * 
   * @param cnt
   * @throws PersistenceException
   */
  private void doContentSystemContentTypeConv(Content cnt) throws PersistenceException
  {
    try {
      if (StringUtil.notEmpty(cnt.getUrl())) {
        ContentFile cf = new ContentFile();
        cf.setContentId(cnt.getId());
        if (StringUtil.notEmpty(cnt.getOfflineName())) {
          cf.setLinkName(cnt.getOfflineName());
        } else {
          String fileName = FileUtil.getFileName(cnt.getUrl());
          cf.setLinkName(fileName);
        }
        cf.setName(cnt.getUrl());
        cf.setAction(ContentFile.Action.LINK);
        cf.setStorageType(AbstractContentFile.StorageType.CS);
        try {
        // parse the body size.
          Pattern patternSize = Pattern.compile("(\\d++).Bytes.*<!--BBCMS INTERNALS: SKIP ABOVE-->", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
          Matcher mSize  = patternSize.matcher(cnt.getBody().getText());
          
          if (mSize.find())
          {
            String strSize = mSize.group(1);
            // Take it from a string and make it into a number.
            long lSize = 0;  
            lSize = Long.parseLong(strSize);
            cf.setSize(lSize);
          }
        } catch (Exception e)
        {
          // if we reach this then we were unable to grab the size information
          // from the item.
          LogServiceFactory.getInstance().logDebug(
              "CS size parsing. " + "ContentUnmarshallingPostProcessing", e);
        }
        
        ContentFileDbPersister.Default.getInstance().persist(cf);
        cnt.setUrl(null);
        cnt.setOfflineName(null);
      }
      
      // set the content handler to regular item.
      cnt.setContentHandler(ContentHandlerInfo.Item.getHandle());
      
      //This should make sure that the areas that need to get repaired get removed correctly.

      Pattern patternRepair = Pattern.compile(".*<!--BBCMS INTERNALS: SKIP ABOVE-->", Pattern.DOTALL);

      Matcher mRepair = patternRepair.matcher(cnt.getBody().getText());
      // Replace the values as needed.
      String strRepairedText = mRepair.replaceAll("");

      // Set the text of the affected items.

      FormattedText ftUpdated = new FormattedText(strRepairedText, cnt.getBody().getType());

      cnt.setBody(ftUpdated);

    } catch (Exception e) {
      throw new PersistenceException(e);
    }

  }

  /**
   * This is used to check the new and the old path embed for invalid paths.
   * Like the slash problem.
   * 
   * @param cnt
   * @throws PersistenceException
   */
  private void doEmbeddedFileConsistancyCheck(Content cnt) throws PersistenceException
  {
    try {
      //These things, fix problem areas for the loading/saving of content that has embeded content already built into it. 

      //This should make sure that the areas that need to get repaired get removed correctly.

      Pattern patternRepair = Pattern.compile("@X@EmbeddedFile.requestUrlStub@X@/bbcswebdav");

      Matcher mRepair = patternRepair.matcher(cnt.getBody().getText());
      // Replace the values as needed.
      String strRepairedText = mRepair.replaceAll("@X@EmbeddedFile.requestUrlStub@X@bbcswebdav");

      // Take out request url stubs that are followed by another tag in the same url, leaving only
      // the closing tag.
      Pattern patternBrokenEmbededFrom61 = Pattern
          .compile("@X@EmbeddedFile.requestUrlStub@X@[^\"'\\s<>]*?@X@");

      Matcher mRepairBrokenEmbed = patternBrokenEmbededFrom61.matcher(strRepairedText);
      // Replace the values as needed.
      strRepairedText = mRepairBrokenEmbed.replaceAll("@X@");

      // Remove the opening OBJECT tags that carry the class id 22d6f312-b0f6-11d0-94ab-0080c74c7e95.
      Pattern patternBrokenObjectFrom61 = Pattern
          .compile("<OBJECT(.*?)(22d6f312-b0f6-11d0-94ab-0080c74c7e95)(.*?)>");
      Matcher mRepairBrokenObject = patternBrokenObjectFrom61.matcher(strRepairedText);
      strRepairedText = mRepairBrokenObject.replaceAll("");

      // Give QuickTime embeds with a 1x1 size a usable size.
      Pattern patternBrokenQTWidthHeightFrom61 = Pattern
          .compile("width=1 height=1 type=video/quicktime");
      Matcher mRepairBrokenQTWidthHeightFrom61 = patternBrokenQTWidthHeightFrom61
          .matcher(strRepairedText);
      strRepairedText = mRepairBrokenQTWidthHeightFrom61
          .replaceAll("width=320 height=240 type=video/quicktime");

      // Set the text of the affected items.

      FormattedText ftUpdated = new FormattedText(strRepairedText, cnt.getBody().getType());

      cnt.setBody(ftUpdated);
    } catch (Exception e) {
      throw new PersistenceException(e);
    }
  }
  
  /**
   * This turns the embedded files of assignments into linked files.
   * @param cnt
   * @throws PersistenceException 
   */
  private void doAssignmentCorrection(Content cnt) throws PersistenceException
  {
    try {
      // Get the list of content files associated with this item.
      List<ContentFile> listContentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId(
          cnt.getId());
      Iterator<ContentFile> iterFiles = listContentFiles.iterator();

      if (!listContentFiles.isEmpty()) {
        ContentFile cFile = null;
        ContentFileDbPersister persister = null;
        // Change every embedded file of an assignment to a link and save it.
        while (iterFiles.hasNext()) {
          cFile = (ContentFile) iterFiles.next();

          if (cFile.getAction() == ContentFile.Action.EMBED && cnt.getContentHandler().equalsIgnoreCase(ContentHandlerInfo.Assignment.getHandle()) ) {
            cFile.setAction(ContentFile.Action.LINK);
            if(persister==null){
              persister = ContentFileDbPersister.Default.getInstance();
            }
            persister.persist(cFile);
          }
        }
      }
    } catch (Exception e) {
      throw new PersistenceException(e);
    }
    
  }

}
