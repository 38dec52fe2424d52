/*
 * Reads, saves, removes, reorders and tracks course content items, and gathers gradable content
 * for a course. Course-wide lookups start from the course's table-of-contents entries and walk
 * each entry's content tree recursively into one map keyed by content id; getGradableContent then
 * joins that map to the course's outcome definitions of one category. Removal notifies assignment
 * handlers before deleting and content-removed listeners after. The inner query class updates view
 * mode with a single SQL statement run through the persistence manager. No fields are kept, and
 * every call goes straight to the loaders, persisters and factories.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseToc;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.impl.ContentEventManager;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.CourseContentManager;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentManager;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;
import blackboard.platform.config.BbConfig;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.DisabledContentAreaFileSystemException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseContentManagerImpl implements CourseContentManager
{

  public Content getContent(Id contentId) throws PersistenceException
  {
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    return contentLoader.loadById(contentId);
  }

  public List<Content> getContents(Id contentId) throws PersistenceException
  {
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    return contentLoader.loadListById(contentId);
  }

  public void removeContent(Id contentId) throws PersistenceException
  {
    // A missing item makes this throw KeyNotFoundException before anything is deleted or notified.
    Content content = getContent(contentId);

    try {
      // Assignment handlers hear of the delete while the content row still exists, with the item's
      // own group flag; content without an outcome definition skips this step.
      OutcomeDefinition outcomeDef = AssignmentManagerFactory.getInstance().getOutcomeDefinition(content.getId());
      
      AssignmentEventManager.handleAssignmentOperation(AssignmentEventHandler.Operation.DELETE, content, outcomeDef, null, null, content.getIsGroupContent(), false);
    }
    catch(KeyNotFoundException knf)
    {
      //no outcome definition for this content; nothing to notify
    }

    ContentDbPersister.Default.getInstance().deleteById(contentId);
    
    try
    {
      // Failures here are logged, not thrown, so once the row is gone the method still returns
      // normally.
      ContentEventManager.registerContentRemoved(content);
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().log("Error Removing content notification for course id:  " + content.getCourseId().toExternalString() + ", and content: " +
                                          content.getTitle() + ", Exception: " + e.getMessage(), LogService.Verbosity.ERROR);
    }    
  }

  public void repositionCourseContent(String itemId, int newPosition, long timestamp) throws ConcurrentModificationException, Exception
  {
    Content content = new Content();
    
    try
    {
      // itemId is the external id string; an unknown id becomes a PersistenceException, as does
      // any failure of the reposition call below.
      content = ContentDbLoader.Default.getInstance().loadById(Id.generateId(Content.DATA_TYPE, itemId));
      content.setPosition(newPosition);
    }
    catch(KeyNotFoundException e)
    {
      throw new PersistenceException(e);
    }        
    
    try
    {
      ContentDbPersister cntPersister = ContentDbPersister.Default.getInstance();
      // Only the id and new position reach the persister; the setPosition above changes the loaded
      // object alone.
      cntPersister.reposition(content.getId(), newPosition);
    }
    catch(Exception e)
    {
      throw new PersistenceException(e);
    }    
  }

  public List<Content> getAvailableChildren(Id id, Id userId, boolean heavy) throws KeyNotFoundException, PersistenceException
  {
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    return contentLoader.loadAvailableChildren(id, userId, heavy);
  }

  public void trackContent(Content content, Id userId, Id courseId) throws Exception
  {
    // Folders and untracked items post nothing.
    if (content.getIsTracked() && !content.getIsFolder())
    {
      TrackingEvent te = new TrackingEvent();
      te.setType(TrackingEvent.Type.CONTENT_ACCESS);
      te.setUserId(userId);
      te.setCourseId(courseId);
      te.setContentId(content.getId());

      TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();

      // One event is posted for each group the user's membership is assigned to for this item:
      // with groups A, B and C, clones tagged B and C are posted in the loop and the original,
      // tagged A, is posted last. With no group assignment the single event carries no group id.
      if (content.getIsGroupContent())
      {
        CourseMembership courseMem = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
        
        //For group content tag the TrackingEvent with the group; post a copy for each further group
        GroupAssignmentManager gaMgr = GroupAssignmentManagerFactory.getInstance();
        List<GroupAssignment> groupAssigns = gaMgr.getByCourseMembership(content.getId(), courseMem.getId());
        if (groupAssigns != null && groupAssigns.size() > 0)
        {
          te.setGroupId(groupAssigns.get(0).getGroupId());
          
          if (groupAssigns.size() > 1)
          {
            // Removing the first entry leaves only the extra groups for the loop; this alters the
            // list the manager returned.
            groupAssigns.remove(0);
            for (GroupAssignment groupAssign : groupAssigns)
            {
              // Each extra event is a clone of te with only its group id replaced.
              TrackingEvent groupTe = (TrackingEvent)te.clone();
              groupTe.setGroupId(groupAssign.getGroupId());
              tMgr.postTrackingEvent(groupTe);
            }
          }
        }
      }

      tMgr.postTrackingEvent(te);
    }
  }
  
  public void updateContentsViewMode(Content content, String viewMode) throws PersistenceException
  {
    ContentsViewModeUpdateQuery query = new ContentsViewModeUpdateQuery(content.getId(), viewMode);
    BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    bbpm.runDbQuery(query);
  }
  /**
   * Sets view_mode on one content row and its direct children only; rows two or more levels below
   * are untouched, because the subquery matches parent_pk1 against the same id.
   */
  class ContentsViewModeUpdateQuery extends ModificationQuery
  {
    private String _viewMode;
    private Id _pk1;

    public ContentsViewModeUpdateQuery(Id pk1, String viewMode)
    {
      this._pk1 = pk1;
      this._viewMode = viewMode;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("UPDATE course_contents SET view_mode = ? ");
      sql.append("WHERE pk1 = ? OR pk1 IN (SELECT pk1 FROM course_contents WHERE parent_pk1 = ?)");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1, _viewMode);
      Bb5Util.setId(stmt, 2, _pk1);
      // The same id fills both the pk1 and the parent_pk1 placeholders.
      Bb5Util.setId(stmt, 3, _pk1);
      return stmt;
    }
  }
  
  public List<GradableCourseContent> getGradableContent(Id courseId, String outcomeDefinitionCategoryType, String contentHandlerName, boolean onlyReturnAvailable) throws PersistenceException
  {
    // Stays null, not empty, when an argument is missing, the category has no definitions, the
    // filtered content map is empty or a lookup throws KeyNotFoundException; other persistence
    // errors are rethrown.
    List<GradableCourseContent> gradableContentList = null;
    
    if (courseId != null && courseId.getIsSet() && StringUtil.notEmpty(outcomeDefinitionCategoryType) && StringUtil.notEmpty(contentHandlerName))
    {
      List<OutcomeDefinition> outcomeDefinitionList = null;
      
      try
      {
        outcomeDefinitionList = OutcomeDefinitionDbLoader.Default.getInstance().loadListByCourseIdAndCategoryTitle(courseId, outcomeDefinitionCategoryType);
  
        if (outcomeDefinitionList != null && outcomeDefinitionList.size() > 0)
        {
          // Asks for files only, so definitions attached to folders find no match.
          Map<Id, Content> contentsMap = getCourseContent(courseId, onlyReturnAvailable, true, contentHandlerName);
          
          if (contentsMap != null && contentsMap.size()>0)
          {
            gradableContentList = new ArrayList<GradableCourseContent>();
            // Definitions keep loader order; one with no content id, or whose content was filtered
            // out, for example as unavailable, is skipped, so the list can still end up empty.
            for (OutcomeDefinition outcome : outcomeDefinitionList)
            {
              Id contentId = outcome.getContentId();
              if (contentId != null && contentId.getIsSet())
              {
                Content content = contentsMap.get(contentId);
                if (content != null)
                {
                  GradableCourseContent gradableContent = new GradableCourseContent(outcome, content);
                  gradableContentList.add(gradableContent);
                }
              }
            }
          }
        }
      }
      catch (PersistenceException pe)
      {
        if (!(pe instanceof KeyNotFoundException))
        {
          throw pe;
        }
      }
    }
    
    return gradableContentList;
  }
  
  public Map<Id, Content> getCourseContent(Id courseId, boolean onlyReturnAvailable, boolean onlyReturnFiles, String contentHandlerName) throws PersistenceException
  {
    Set<String> contentHandlerNamesSet = null;
    if (StringUtil.notEmpty(contentHandlerName))
    {
      contentHandlerNamesSet = new HashSet<String>();
      contentHandlerNamesSet.add(contentHandlerName);
    }
    
    // A non-empty handler name becomes a one-element filter set, otherwise null means any handler;
    // true is always passed for onlyReturnFiles, so folders never come back through this overload
    // whatever that argument holds.
    return getCourseContent(courseId, contentHandlerNamesSet, onlyReturnAvailable, true);
  }
  
  public Map<Id, Content> getCourseContent(Id courseId, Set<String> contentHandlerNamesSet, boolean onlyReturnAvailable, boolean onlyReturnFiles) throws PersistenceException
  {
    Map<Id, Content> contents = new HashMap<Id, Content>();
    
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    
    CourseTocDbLoader tocLoader = CourseTocDbLoader.Default.getInstance();
    List<CourseToc> tocList = tocLoader.loadByCourseId(courseId);
    
    // Each table-of-contents entry's content id is the root of one tree, and all trees fill one
    // shared map, so an item reached twice is stored once.
    for (CourseToc toc : tocList)
    {
      getCourseContent(toc.getContentId(), contents, contentHandlerNamesSet, onlyReturnAvailable, onlyReturnFiles, contentLoader);
    }
    
    return contents;
  }
  
  private void getCourseContent(Id parentId, Map<Id, Content> contents, Set<String> contentHandlerNamesSet, boolean onlyReturnAvailable, boolean onlyReturnFiles, ContentDbLoader contentLoader)
    throws PersistenceException
  {
    try
    {
      List<Content> childContentList = contentLoader.loadChildren(parentId);
      for (Content content : childContentList)
      {
        if (content.getIsFolder())
        {
          // A folder is added only when files are not required and it passes the same availability
          // and handler tests as other items; a null or empty handler set matches every handler.
          if (!onlyReturnFiles && (!onlyReturnAvailable || content.getIsAvailable()) && (contentHandlerNamesSet == null || contentHandlerNamesSet.isEmpty() || contentHandlerNamesSet.contains(content.getContentHandler())))
          {
            contents.put(content.getId(), content);
          }
          
          // Folders are descended into even when unavailable or filtered out, so a matching
          // available item inside an unavailable folder is still returned.
          getCourseContent(content.getId(), contents, contentHandlerNamesSet, onlyReturnAvailable, onlyReturnFiles, contentLoader);
        }
        else if ((contentHandlerNamesSet == null || contentHandlerNamesSet.isEmpty() || contentHandlerNamesSet.contains(content.getContentHandler())) &&
                 (!onlyReturnAvailable || content.getIsAvailable()))
        {
          contents.put(content.getId(), content);
        }
      }
    }
    catch (PersistenceException pe)
    {
      // KeyNotFoundException is swallowed so a parent with nothing loadable under it adds nothing;
      // each recursion level catches its own, leaving entries already added in the map.
      if (!(pe instanceof KeyNotFoundException))
      {
        throw pe;
      }
    }
  }

  public int correctChildrenPositions(Id parentId) throws PersistenceException
  {
    // Renumbers the children 0..n-1 in loader order, repositioning only those whose stored
    // position differs, and returns the last index. Example: positions 0, 2, 5 become 0, 1, 2 with
    // two reposition calls, and 2 is returned; no children returns -1.
    List<Content> children = ContentDbLoader.Default.getInstance().loadChildren(parentId);
    for (int i = 0; i < children.size(); i++)
    {
      Content child = children.get(i);
      if (child.getPosition() != i)
      {
        ContentDbPersister.Default.getInstance().reposition(child.getId(), i);
      }
    }
    return children.size() - 1;
  }

  public boolean isAllowedToEditContentOrCourseAreas(Id courseId)
  {
    // Checks the course.content.MODIFY entitlement within the given course's context.
    return SecurityUtil.userHasEntitlementInContext("course.content.MODIFY", courseId);
  }

  public void saveContent(Content content) throws PersistenceException, ValidationException
  {
    ContentDbPersister.Default.getInstance().persist(content);
  }

  /**
   * Local files may not be uploaded into the content area while it is disabled in the
   * configuration.
   */
  public void validateDestForAttachingLocalFileAsContentFile(String destPath) throws FileSystemException
  {
    // The property defaults to false when unset, and parseBoolean treats only a case-insensitive
    // true as disabled; destPath is used only in the exception.
    if (Boolean.parseBoolean(ConfigurationServiceFactory.getInstance().getBbProperty(BbConfig.CONTENTAREA_DISABLED, "false")))
    {
      throw new DisabledContentAreaFileSystemException("Local files may not be added to the content area", destPath);
    }
  }
}
