/*
 * Builds, saves and reads back assignment content items together with their gradebook outcome
 * definitions and attached files. The set...Values methods only fill new, unsaved objects, looking
 * up the course's assignment category and score scale by title. persistAssignment then writes the
 * content first and the outcome definition second, linking them by the content's id, and reports
 * the operation to AssignmentEventManager. File methods place uploads under the content item's
 * directory, obtained from the course content file manager, and record them as ContentFile rows,
 * wrapping each persist in a context attribute. The class keeps no fields, so all state lives in
 * the database, the file system and the current context.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentManager;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionScaleDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.coursecontent.AssignmentManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssignmentManagerImpl implements AssignmentManager
{

  /**
   * Returns an unsaved Content with no id; its handler is the assignment score provider string,
   * which persistAssignment also stamps on the outcome definition.
   */
  public Content setAssignmentContentValues(String title, Id parentId, Id courseId)
  {
    Content cnt = new Content();
    cnt.setParentId(parentId);
    cnt.setTitle(title);
    cnt.setCourseId(courseId);
    cnt.setContentHandler(ScoreProviderStrings.ASSIGNMENT);
    return cnt;
  }

  /**
   * Both lookups are keyed by course and a fixed title, so a course lacking that category or scale
   * makes this throw rather than return a half-filled definition; the content id set here is
   * replaced by persistAssignment with the persisted content's id.
   */
  public OutcomeDefinition setOutcomeDefinitionValues(String title, Id contentId, Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    OutcomeDefinition od = new OutcomeDefinition();
    od.setCourseId(courseId);
    od.setContentId(contentId);

    OutcomeDefinitionCategory odc = OutcomeDefinitionCategoryDbLoader.Default.getInstance().loadByCourseIdAndTitle(courseId, "Assignment.name");
    od.setCategoryId(odc.getId());

    OutcomeDefinitionScale ods = OutcomeDefinitionScaleDbLoader.Default.getInstance().loadByCourseIdAndTitle(courseId, "Score.title");
    od.setScaleId(ods.getId());
    od.setTitle(title);

    return od;
  }

  public GradableItem setGradableItemValues(String title, Id contentId, Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    GradableItem od = new GradableItem();
    od.setCourseId(courseId);
    od.setCourseContentId(contentId);

    OutcomeDefinitionCategory odc = OutcomeDefinitionCategoryDbLoader.Default.getInstance().loadByCourseIdAndTitle(courseId, "Assignment.name");
    od.setCategoryId(odc.getId());

    OutcomeDefinitionScale ods = OutcomeDefinitionScaleDbLoader.Default.getInstance().loadByCourseIdAndTitle(courseId, "Score.title");
    // The grading schema id reuses the score scale's key: the scale id's external string is turned
    // back into an Id of the grading schema data type, so both ids carry the same key value.
    Id gradingSchemaId = Id.generateId(GradingSchema.DATA_TYPE, ods.getId().toExternalString());
    od.setGradingSchemaId(gradingSchemaId);
    od.setTitle(title);

    return od;
  }

  public String getContentFileUrl(Content content, ContentFile cf) throws PersistenceException, FileSystemException
  {
    CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
    // The stored name is appended directly to the web root string with no separator inserted; the
    // course comes from content but the directory's content id comes from cf.
    return cMgr.getWebRootDirectory(content.getCourseId(), cf.getContentId()) + cf.getName();
  }

  public void persistAssignment(Content content, OutcomeDefinition outcomeDefinition, AssignmentEventHandler.Operation operation) throws PersistenceException, ValidationException
  {
    Content oldContent = null;
    OutcomeDefinition oldOutcomeDefinition = null;
    // For MODIFY the stored copies are read before anything is written, so handlers receive the
    // old state; the old content is found through the incoming definition's content id, and a
    // missing definition throws before any write.
    if (operation != null && operation == AssignmentEventHandler.Operation.MODIFY)
    {
      oldOutcomeDefinition = getOutcomeDefinition(content.getId());
      oldContent = getContent(outcomeDefinition);
    }
    
    // Assignments saved here are always stored as non-group content, whatever the caller set.
    content.setIsGroupContent(false);
    // Content is persisted first so that its id is available to copy onto the outcome definition
    // below.
    ContentDbPersister.Default.getInstance().persist(content);

    outcomeDefinition.setContentId(content.getId());
    outcomeDefinition.setScoreProviderHandle(ScoreProviderStrings.ASSIGNMENT);
    OutcomeDefinitionDbPersister.Default.getInstance().persist(outcomeDefinition);
    
    // A null operation saves without notifying any handler; the first false passed matches the
    // group flag cleared above.
    if (operation != null)
    {
      AssignmentEventManager.handleAssignmentOperation(operation, content, outcomeDefinition, oldContent, oldOutcomeDefinition, false, false);
    }
  }
  
  public List<ContentFile> loadContentFiles(Id contentId) throws PersistenceException
  {
    List<ContentFile> contentFiles = new ArrayList<ContentFile>();
    contentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId(contentId);
    return contentFiles;
  }

  public void addContentFile(Content content, File file, String fileName, String linkName) throws PersistenceException, ValidationException, IOException, FileSystemException
  {

    // A source file that does not exist is ignored without error, and nothing is moved or
    // recorded.
    if (file.exists())
    {
      CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
      File contentDir = cMgr.getRootDirectory(content.getCourseId(), content.getId());

      // The disk path uses the encoded name while the ContentFile keeps the unencoded one, so
      // collisions are checked against encoded names.
      File newFileDest = new File(contentDir, FileUtil.encodeFileName(fileName));
      boolean fileExists = newFileDest.exists();
      if (fileExists)
      {
        // pick the first free name of the form stub_N.ext
        int dotPos = fileName.lastIndexOf('.');
        // A name with no dot is numbered at its end, as stub_N with no extension.
        if (dotPos < 0)
        {
          dotPos = fileName.length();
        }
        if (dotPos > -1)
        {
          String fileStub = fileName.substring(0, dotPos);
          String fileExt = fileName.substring(dotPos);

          int i = 1;
          while (fileExists)
          {
            // Example: with report.pdf and report_1.pdf present, the loop rejects report_1.pdf and
            // settles on report_2.pdf; for notes the first candidate is notes_1. The loop ends
            // only when a free name is found.
            String newFileName = fileStub + "_" + String.valueOf(i) + fileExt;
            File tmpFile = new File(contentDir, FileUtil.encodeFileName(newFileName));
            if (!tmpFile.exists())
            {
              // fileName is reassigned so the stored name and the default link name follow the
              // renamed file.
              fileName = newFileName;
              newFileDest = tmpFile;
              break;
            }

            i++;
          }
        }
      }

      ContentFile cf = new ContentFile();
      cf.setContentId(content.getId());
      // A null or empty link name falls back to the final file name, which may be the numbered
      // one.
      if (linkName != null && !linkName.equals(""))
      {
        cf.setLinkName(linkName);
      }
      else
      {
        cf.setLinkName(fileName);
      }
      cf.setName(fileName);
      // The size is read before the move, while the source path still holds the file.
      cf.setSize(file.length());
      cf.setAction(ContentFile.Action.LINK);
      
      // The file is moved before the row is written, so a failing persist leaves the file in the
      // content directory with no ContentFile row.
      FileUtil.moveFile(file, newFileDest);
      
      // The marker attribute exists only around this persist; the finally block removes it even
      // when persist throws, so it does not remain on the context for later calls.
      ContextManagerFactory.getInstance().getContext().setAttribute("ContentFileDbPersister", "toggle");
      try
      {
        ContentFileDbPersister.Default.getInstance().persist(cf);
      }
      finally
      {
        ContextManagerFactory.getInstance().getContext().removeAttribute("ContentFileDbPersister");
      }
    }
  }
  
  public void updateContentFile(Content content, File file, String fileName, String linkName, ContentFile cf) throws PersistenceException, ValidationException, IOException, FileSystemException
  {
    
    // Unlike addContentFile, no numbering is applied, so an existing file with the same encoded
    // name is overwritten, and the data is written through a stream rather than moved.
    if (file.exists())
    {
      CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
      File contentDir = cMgr.getRootDirectory(content.getCourseId(), content.getId());
      File newFileDest = new File(contentDir, FileUtil.encodeFileName(fileName));
      
      FileUtil.writeFileToStream(file, new FileOutputStream(newFileDest));
      
      if (linkName != null && !linkName.equals(""))
      {
        cf.setLinkName(linkName);
      }
      else
      {
        cf.setLinkName(fileName);
      }
      
      // The caller's ContentFile object is changed in place and then persisted.
      cf.setName(fileName);
      cf.setAction(ContentFile.Action.LINK);
      
      // Same context marker as in addContentFile, set before the persist and removed after it.
      ContextManagerFactory.getInstance().getContext().setAttribute("ContentFileDbPersister", "toggle");
      ContentFileDbPersister.Default.getInstance().persist(cf);
      ContextManagerFactory.getInstance().getContext().removeAttribute("ContentFileDbPersister");      
    }
  }
  
  public void removeContentFile(Id removeId) throws PersistenceException
  {
    ContentFileDbPersister.Default.getInstance().deleteById(removeId);
  }

  public OutcomeDefinition getOutcomeDefinition(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return OutcomeDefinitionDbLoader.Default.getInstance().loadByContentId(contentId);
  }
  
  public Content getContent(OutcomeDefinition outcomeDef)throws KeyNotFoundException, PersistenceException
  {
    return ContentDbLoader.Default.getInstance().loadById(outcomeDef.getContentId());
  }
  
  public boolean isAssignmentAvailable(Content content)
  {
    return ContentManager.checkAvailability(content);
  }
  
  public boolean hasOutcomeDefinitons(Id outcomeDefId) throws PersistenceException
  {
    OutcomeDbLoader outcomeLoader = OutcomeDbLoader.Default.getInstance();
    List<Outcome> outcomes = outcomeLoader.loadByOutcomeDefinitionId(outcomeDefId);
    // True only when at least one Outcome exists for the definition; a null or empty list gives
    // false.
    return (outcomes != null && outcomes.size() > 0);
  }
}
