/*
 * Static helpers that the Ultra conversion code uses to adjust one legacy content item and record
 * each change or failure in an UltraConversionReport. Most helpers change only the in-memory
 * Content and add report messages. persist saves the item through ContentDbPersister. Rule
 * deletion, attachment deletion and setContentHandler write straight to the database.
 * commonContentConversions groups title color reporting, tracking and body-to-description
 * conversion, and returns whether anything changed so the caller can decide to persist. Most
 * persistence errors are logged and turned into report messages rather than thrown;
 * setContentHandler is the exception and lets them propagate.
 */
package blackboard.data.course.convert;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.course.convert.impl.BaseUltraConversionCategory;
import blackboard.data.course.convert.impl.BaseUltraConversionMessage;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.platform.content.AvailabilityManager;
import blackboard.platform.contentsystem.data.BbResource;
import blackboard.platform.coursecontent.impl.ContentFileHandlerImpl;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

public class CourseContentUltraConversionUtil
{
  /**
   * Report message keys passed to BaseUltraConversionMessage by the helpers below.
   */
  private static final String ADAPTIVE_RELEASE_REMOVE_FAILURE = "ultra.convert.adaptiveReleaseRules.remove.failure";

  private static final String ADAPTIVE_RELEASE_REMOVE_UNAVAILABLE = "ultra.convert.adaptiveReleaseRules.remove.unavailable";

  private static final String CONTENT_DELETE_ATTACHMENT_WARNING = "ultra.convert.content.partial.lostAttachment";

  private static final String MODIFIED_NEW_WINDOW_WARNING = "ultra.convert.content.partial.newwindow";

  private static final String MODIFIED_TITLE_COLOR_WARNING = "ultra.convert.content.partial.titlecolor";

  private static final String CONTENT_PERSIST_ERROR = "ultra.convert.content.error.persist";

  private static final String CONTENT_DELETE_ATTACHMENT_ERROR = "ultra.convert.content.error.deleteAttachment";

  /**
   * A content title color is reported unless it equals this exact string; the comparison is
   * case-sensitive and literal, so "#000" counts as modified.
   */
  private static final String DEFAULT_TITLE_COLOR = "#000000";

  /**
   * Strips any HTML entities and tags from non plain text, collapses whitespace, drops empty lines and truncates the
   * result to the description length limit.
   *
   * @param initialText
   *          a {@link FormattedText} object.
   * @return a sanitized and trimmed plain text {@link String}, or {@code null} for empty input.
   */
  public static String transformTextUsingContentDescriptionLengthLimit(final FormattedText initialText)
  {
    // Empty input returns null at once, so a caller that stores the result ends up with no
    // description.
    if (StringUtil.isEmpty(initialText))
    {
      return null;
    }
    String textToTruncate = initialText.getText();
    // Plain text is only truncated; every other type goes through entity and tag removal first.
    if (!initialText.getType().equals(FormattedText.Type.PLAIN_TEXT))
    {
      final String withoutTags = removeHtmlEntitiesAndTags(textToTruncate);
      // Each line has runs of two or more whitespace characters collapsed and is trimmed, then
      // blank lines are dropped. For example, stripped text "Hello   world\n\n  Bye " becomes
      // "Hello world\nBye".
      textToTruncate = Arrays.stream(withoutTags.split("\n")) //$NON-NLS-1$
          .map(line -> line.replaceAll("\\s\\s+", " ").trim()) //$NON-NLS-1$ //$NON-NLS-2$
          .filter(line -> !line.isEmpty())
          .collect(Collectors.joining("\n")); //$NON-NLS-1$
    }
    // The cleaned text is cut to the 250 limit by StringUtil.truncate.
    return StringUtil.truncate(textToTruncate, 250);
  }

  /**
   * Remove both HTML entities and tags from a given string.
   * <p>
   * HTML entities are converted to text, with non-breaking spaces turned into plain spaces, and then every tag is
   * stripped.
   *
   * @param initialText
   *          a text string potentially containing HTML entities/tags that should be removed.
   * @return the passed in string without HTML entities/tags present, or {@code null} for empty input.
   */
  public static String removeHtmlEntitiesAndTags(final String initialText)
  {
    // Entities are decoded before tags are stripped, so "&lt;b&gt;" becomes "<b>" and is removed
    // as a tag. U+00A0 becomes a plain space because \s does not match it in the later whitespace
    // collapse.
    if (initialText == null || initialText.isEmpty())
    {
      return null;
    }

    // Convert html entities to text
    final String withoutEntities = StringEscapeUtils.unescapeHtml(initialText).replace('\u00A0', ' ');

    // Strip every tag
    return TextFormat.stripTags(withoutEntities);
  }

  /**
   * Removes an item's adaptive release rules only when the availability manager says the loaded
   * set is not Ultra-supported; supported rule sets are left in place. If the load fails, rules
   * stays null, the check below is skipped, and only the Partial failure message is reported.
   */
  public static void convertAdaptiveReleaseRules(Content content, UltraConversionReport report)
  {
    List<AvailabilityRule> rules = null;
    try
    {
      rules = AvailabilityRuleDbLoader.Default.getInstance().loadByContentId(content.getId());
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Could not load Adaptive Release information:  "
          + Id.safeGetExternalString(content.getId()), e);
      report.addMessage(new BaseUltraConversionMessage(ADAPTIVE_RELEASE_REMOVE_FAILURE, UltraConversionMessage.UltraConversionStatus.Partial,
          BaseUltraConversionCategory.CONTENT_SETTINGS, content, UltraConversionRiskClassification.None));
    }
    try
    {
      if (CollectionUtils.notEmpty(rules) && !AvailabilityManager.Factory.getInstance().isUltraSupportedRules(rules))
      {
        // Passing false makes the delete use the rules already loaded here instead of loading them
        // again.
        deleteAdaptiveReleaseRules(content, rules, false, report);
      }
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Could not load Adaptive Release information:  "
          + Id.safeGetExternalString(content.getId()), e);
      report.addMessage(new BaseUltraConversionMessage(ADAPTIVE_RELEASE_REMOVE_FAILURE, UltraConversionMessage.UltraConversionStatus.Partial,
          BaseUltraConversionCategory.CONTENT_SETTINGS, content, UltraConversionRiskClassification.None));
    }
  }

  /**
   * With deleteAllRules true, the passed list is replaced by a fresh load; if that load fails, the
   * passed list is still used. A null or empty list does nothing and adds no message. Availability
   * is switched off only on the in-memory Content, so the caller must persist it.
   */
  public static void deleteAdaptiveReleaseRules(Content content,
      List<AvailabilityRule> rules,
      boolean deleteAllRules,
      UltraConversionReport report)
  {
    if (deleteAllRules)
    {
      try
      {
        rules = AvailabilityRuleDbLoader.Default.getInstance().loadByContentId(content.getId());
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Could not load Adaptive Release information:  "
            + Id.safeGetExternalString(content.getId()), e);
        report.addMessage(new BaseUltraConversionMessage(ADAPTIVE_RELEASE_REMOVE_FAILURE,
            UltraConversionMessage.UltraConversionStatus.Partial, BaseUltraConversionCategory.CONTENT_SETTINGS, content,
            UltraConversionRiskClassification.None));
      }
    }
    if (CollectionUtils.notEmpty(rules))
    {
      boolean isPersistenceExceptionThrown = false;
      try
      {
        AvailabilityRuleDbPersister arDbPersister = AvailabilityRuleDbPersister.Default.getInstance();
        // Rules are deleted one at a time, and a rule that is already gone (KeyNotFoundException)
        // is skipped. Any other persistence error jumps to the outer catch and ends the loop, so
        // later rules stay in place.
        for (AvailabilityRule rule : rules)
        {
          try
          {
            arDbPersister.deleteById(rule.getId());
          }
          catch (KeyNotFoundException e)
          {
          }
          /*
           * Mark the content unavailable once its release rules are removed
           */
          content.setIsAvailable(false);
        }
      }
      catch (PersistenceException e)
      {
        isPersistenceExceptionThrown = true;
        LogServiceFactory.getInstance().logError("Could not delete Adaptive Release for content object with Id :  "
            + Id.safeGetExternalString(content.getId()), e);
        report.addMessage(new BaseUltraConversionMessage(ADAPTIVE_RELEASE_REMOVE_FAILURE,
            UltraConversionMessage.UltraConversionStatus.Partial, BaseUltraConversionCategory.CONTENT_SETTINGS, content,
            UltraConversionRiskClassification.None));
      }
      // The High-risk Unavailable message is added only when no persistence error occurred while
      // deleting.
      if (!isPersistenceExceptionThrown)
      {
        /*
         * Report availability change
         */
        report
            .addMessage(new BaseUltraConversionMessage(ADAPTIVE_RELEASE_REMOVE_UNAVAILABLE,
                UltraConversionMessage.UltraConversionStatus.Unavailable,
                BaseUltraConversionCategory.CONTENT_SETTINGS, content, UltraConversionRiskClassification.High));
      }

    }
  }

  /**
   * Loads the item's attachment files and deletes each one. A failed load is only logged, which
   * leaves the list empty, so nothing is deleted or reported.
   */
  public static void deleteAttachedFiles(Content content, UltraConversionReport report)
  {
    List<ContentFile> contentFiles = new ArrayList<ContentFile>();
    try
    {
      contentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId(content.getId());
    }
    catch (PersistenceException e1)
    {
      LogServiceFactory.getInstance().logError("Could not load attachments " + Id.safeGetExternalString(content.getId()),
          e1);
    }
    boolean failedDelete = false;
    // Each delete is attempted even after an earlier one failed.
    for (ContentFile contentFile : contentFiles)
    {
      try
      {
        ContentFileDbPersister.Default.getInstance().deleteById(contentFile.getId());
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError(
            "Could not delete attachments " + Id.safeGetExternalString(contentFile.getId()), e);
        failedDelete = true;
      }
    }
    // A single Failure message covers any number of failed deletes. The Medium-risk
    // lost-attachment warning is added only when files existed and every delete succeeded.
    if (failedDelete)
    {
      report.addMessage(new BaseUltraConversionMessage(CONTENT_DELETE_ATTACHMENT_ERROR, UltraConversionMessage.UltraConversionStatus.Failure,
          BaseUltraConversionCategory.CONTENT, content, UltraConversionRiskClassification.High));
    }
    else if (!contentFiles.isEmpty())
    {
      /*
       * Report that an attachment was lost
       */
      report.addMessage(new BaseUltraConversionMessage(CONTENT_DELETE_ATTACHMENT_WARNING,
          UltraConversionMessage.UltraConversionStatus.Partial,
          BaseUltraConversionCategory.CONTENT, content, UltraConversionRiskClassification.Medium));
    }
  }

  private static void processTitleColor(Content content, UltraConversionReport report)
  {
    /*
     * Report any title color other than the default
     */
    String titleColor = content.getTitleColor();
    // Only reports the color; the item's title color is left unchanged.
    if (!titleColor.equals(DEFAULT_TITLE_COLOR))
    {
      report.addMessage(new BaseUltraConversionMessage(MODIFIED_TITLE_COLOR_WARNING,
          UltraConversionMessage.UltraConversionStatus.Partial, BaseUltraConversionCategory.CONTENT, content,
          UltraConversionRiskClassification.None));
    }

  }

  private static boolean enableContentTracking(Content content)
  {
    /*
     * Turn on tracking if it is off; returns whether the content was changed.
     */
    if (!content.getIsTracked())
    {
      content.setIsTracked(true);
      return true;
    }
    return false;
  }

  /**
   * Always converts the body and discards the change flag, so a caller of this overload cannot
   * tell whether persisting is needed.
   */
  public static void commonContentConversions(Content content, UltraConversionReport report)
  {
    commonContentConversions(content, report, true);
  }

  /**
   * Runs in this order: title color report, tracking, then optional body conversion. Each flag is
   * computed before the OR, so tracking is still enabled when the body also changes. Nothing is
   * saved here.
   */
  public static boolean commonContentConversions(Content content, UltraConversionReport report, boolean convertBody)
  {
    processTitleColor(content, report);
    boolean updatedContentTracking = enableContentTracking(content);
    boolean updatedBody = false;
    if (convertBody)
    {
      updatedBody = convertBodyToDescription(content);
    }
    return updatedContentTracking || updatedBody;
  }

  /**
   * Saves the whole item. A validation or persistence failure is logged and reported as a Failure
   * message instead of being thrown, so the caller carries on.
   */
  public static void persist(Content content, UltraConversionReport report)
  {
    try
    {
      ContentDbPersister.Default.getInstance().persist(content);
    }
    catch (ValidationException | PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Could not update contents " + Id.safeGetExternalString(content.getId()),
          e);
      report.addMessage(new BaseUltraConversionMessage(CONTENT_PERSIST_ERROR, UltraConversionMessage.UltraConversionStatus.Failure,
          BaseUltraConversionCategory.CONTENT, content, UltraConversionRiskClassification.None));
    }
  }

  /**
   * An existing short description is kept. Otherwise one is derived from the body, and the flag is
   * set even when the derived value is null. The body is then cleared whenever it has text. For
   * example, a plain-text body "Intro" with no short description gives description "Intro", an
   * empty body, and a return of true.
   */
  private static boolean convertBodyToDescription(Content content)
  {
    boolean updatedDescription = false;
    if (StringUtil.notEmpty(content.getShortDescription()))
    {
      final String shortDescription = content.getShortDescription();
      // No need to overwrite to truncated/cleaned description.
    }
    else
    {
      final String description = transformTextUsingContentDescriptionLengthLimit(content.getBody());
      updatedDescription = true;
      content.setShortDescription(description);
    }
    boolean updatedBody = false;
    if (StringUtil.notEmpty(content.getBody().getText()))
    {
      content.setBody(new FormattedText());
      updatedBody = true;
    }
    return updatedDescription || updatedBody;
  }

  /**
   * Adds a Partial message and then forces the flag on. An item already set to launch in a new
   * window gets no message and no change. Nothing is saved here.
   */
  public static void enableLaunchInNewWindow(Content content, UltraConversionReport report)
  {
    if (!content.getLaunchInNewWindow())
    {
      report.addMessage(new BaseUltraConversionMessage(
          MODIFIED_NEW_WINDOW_WARNING,
          UltraConversionMessage.UltraConversionStatus.Partial,
          BaseUltraConversionCategory.CONTENT,
          content,
          UltraConversionRiskClassification.None));
      content.setLaunchInNewWindow(true);
    }
  }

  /**
   * Writes the handle straight to course_contents by primary key, bypassing the content persister,
   * so an in-memory Content object is not updated. Errors reach the caller as
   * PersistenceException.
   */
  public static void setContentHandler(Id id, String handle) throws PersistenceException
  {
    UpdateContentHandlerQuery query = new UpdateContentHandlerQuery(id, handle);
    query.run();
  }

  /**
   * One-row update of the content handler column, built by prepareStatement and run through
   * ModificationQuery.
   */
  private static class UpdateContentHandlerQuery extends ModificationQuery
  {
    private Id _id;

    private String _cnthndlr_handle;

    UpdateContentHandlerQuery(Id id, String handle)
    {
      _id = id;
      _cnthndlr_handle = handle;
    }

    private String getSql()
    {
      return "UPDATE course_contents SET cnthndlr_handle = ? WHERE pk1 = ?";
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException,
        PersistenceException
    {
      // Ids that are not valid for the query's container are rejected with KeyNotFoundException
      // before any SQL is prepared.
      if (!getContainer().isValidId(_id))
      {
        throw new KeyNotFoundException("Provided id is not valid for the current container: " + _id);
      }

      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);

      // Parameter 1 is the new handle and parameter 2 the row key, matching the placeholder order
      // in the SQL.
      DbUtil.setString(stmt, 1, _cnthndlr_handle);
      Bb5Util.setId(stmt, 2, _id);

      return stmt;
    }
  }

  /**
   * Converts the item's attachments into embedded file links appended to its body, using a content
   * file handler tied to the given parent id for resource links. Returns the converted attachments
   * keyed by their Xythos id, or an empty map if none were converted. The content itself is not
   * saved.
   */
  public static Map<String, BbResource> convertStandaloneFileAttachments(Content content,
      UltraConversionReport report, UltraConversionCategory category, Id parentIdOfResourceLinks)
  {
    CourseToolFileHandler fileHandler = new ContentFileHandlerImpl(content, parentIdOfResourceLinks);
    Map<String, BbResource> processedFileAttachments = new HashMap<String, BbResource>();
    FormattedText updatedText = AttachmentToEmbeddedFilesConverter.convertAttachmentsToEmbeddedFiles(
        content.getBody(), fileHandler, processedFileAttachments, report, category);
    // The body is always replaced; when nothing was converted, the converter returns the text it
    // was given.
    content.setBody(updatedText);
    return processedFileAttachments;
  }
}
