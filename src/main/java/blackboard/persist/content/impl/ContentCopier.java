package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.CourseLinkController;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.SecurityManager;
import blackboard.platform.contentsystem.manager.SecurityManager.PermissionType;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.data.coursemap.CourseMapManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.JsResource;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.ContentBodyTextHelper;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Copies, or moves, a content item and its whole subtree beneath a destination folder. The
 * database work runs in one transaction on the caller's connection.
 */
public class ContentCopier
{
  Id                          _originalContentId;
  Id                          _destinationId;
  boolean                     _deleteAfterCopy;
  boolean                     _copyAlignments;
  boolean                     _createLink;
  boolean                     _hasLeftItemsLoaded = false;
  String                      _notCopiedItems;
  String                      _sessionUuid;
  BbPersistenceManager        _bbPM;

  Map<Id, Id>                 _idMappings;
  List<Content>               _notCopiedContents;
  List<Content>               _linkCreatedContents;

  Content                     _originalContent = null;
  ContentFolder               _destination = null;
  Course                      _originalCourse;
  Course                      _destinationCourse;

  public ContentCopier(Id originalContentId, Id destinationId, boolean deleteAfterCopy, boolean copyAlignments, boolean createLink, BbPersistenceManager bbPM)
  {
    _originalContentId = originalContentId;
    _destinationId = destinationId;
    _deleteAfterCopy = deleteAfterCopy;
    _copyAlignments = copyAlignments;
    _createLink = createLink;
    // Tags this operation's rows in tmp_ccc_key_mappings. The stored procedure writes them under
    // this GUID, and only rows with it are read and then deleted.
    _sessionUuid = UuidFactory.createUuid();
    _bbPM = bbPM;
  }

  /*
  * Merges (copy) the content specified by contentId beneath the object specified
  * by destinationId. If deleteAfterCopy is specified the original contentId
  * object is deleted upon completion of the merge, otherwise it is left as is.
  *
  * If the destination is not a folder, an exception will be thrown.
  */
  public void execute() throws KeyNotFoundException, PersistenceException, FileSystemException, ValidationException, SQLException, IOException
  {
    // Always use a transaction for a merge
    Connection con = null;
    try
    {
      con = ConnectionManager.getDefaultConnection();
      execute(con);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      throw new PersistenceException(cnae);
    }
    finally
    {
      if (con != null)
        ConnectionManager.releaseDefaultConnection(con);
    }
  }

  public void execute(Connection con) throws KeyNotFoundException, PersistenceException, ValidationException, SQLException, FileSystemException, IOException
  {
    // Without a connection, acquire and release one of our own
    if (con == null)
    {
      execute();
      // A null connection falls back to execute(), which takes the default connection, passes it
      // back in here and releases it afterwards.
      return;
    }

    // Auto-commit is switched off so that every database step below commits or rolls back as one
    // unit. The original setting is put back once the operation ends.
    boolean originalAutoCommit = con.getAutoCommit();
    boolean committed = false;
    try
    {
      con.setAutoCommit(false);

      verifyIds(con);

      // Special case for content move.  This is to keep the same ID, which is used for linking purpose.
      if (_deleteAfterCopy && _originalCourse.equals(_destinationCourse))
      {
        // Computed before re-parenting, so the item's own current row is not counted among the
        // destination's children.
        int position = getTargetPosition(con);
        // The moved item goes after the last child of the destination folder.
        _originalContent.setParentId(_destinationId);
        _originalContent.setPosition(position);
        ContentDbPersister.Default.getInstance().persist(_originalContent, con);
      }
      // Not a move, so we do the full guns copy, delete, and all
      else
      {
        // These steps must run in this order. The stored procedure writes the mappings that
        // retrieveIdMappings reads. The links, notifications, file copy and registration all read
        // _idMappings. Cleanup comes last because the copy notifications and the file copy read
        // the originals by id, and cleanup deletes them.
        doDatabaseCopy(con);
        retrieveIdMappings(con);

        doCreateLinks(con);
        doPostCopyProxyServerNotification(con, false);
        doFileCopy();
        doPostCopyLinkRegistration(con);
        doPostCopyCleanup(con);
      }
      // Runs for both the move and the copy, before the commit.
      CourseMapManagerFactory.getInstance().invalidateCache(_destination.getCourseId());

      con.commit();
      committed = true;
    }
    catch (PersistenceException e)
    {
      // Rolls back all database changes made by this operation, then rethrows.
      con.rollback();
      throw e;
    }
    catch (SQLException e)
    {
      con.rollback();
      throw e;
    }
    finally
    {
      try
      {
        if (!committed)
          con.rollback();
      }
      finally
      {
        con.setAutoCommit(originalAutoCommit);
      }
    }
  }

  // Returns the position after the last child of the destination folder, or zero if it has none.
  private int getTargetPosition(Connection con) throws PersistenceException
  {
    int targetPosition = 0;

    // If the destination doesn't have any children, the max position is minus one, so the result is zero.
    try
    {
      LoadMaxPositionQuery loadMaxPositionQuery = new LoadMaxPositionQuery(_destination.getId());
      _bbPM.runDbQuery(loadMaxPositionQuery, con);
      List<Integer> maxList = new QueryLoader<Integer>().getResults(loadMaxPositionQuery);

      // The max position query always adds exactly one result, so index 0 is present. Example:
      // children at 0,1,2 give 2 + 1 = 3.
      Integer maxPosition = maxList.get(0);
      return maxPosition + 1;
    }
    catch (KeyNotFoundException knfe)
    {
      // No result for the destination, so start at zero.
      targetPosition = 0;
    }

    return targetPosition;
  }

  /**
   * Returns the id of content copied; returns null if not.
   *
   * @return  The id
   **/
  public Id getNewContentId()
  {
    return (_idMappings == null) ? null : _idMappings.get(_originalContentId);
  }

  /**
   * Reads the stored procedure's raw list, so items that later got a link still count as not
   * copied here.
   */
  public boolean didAllItemsCopy()
  {
    return(StringUtil.isEmpty(_notCopiedItems));
  }

  public List<Content> getLinkCreatedItems()
  {
    // Null unless createLink was set and the full copy path ran.
    return _linkCreatedContents;
  }

  public List<Content> getNotCopiedItems() throws PersistenceException
  {
    // Parsed once and cached. Later calls return the same list, including any removals made by
    // doCreateLinks.
    if (!_hasLeftItemsLoaded)
    {
      _notCopiedContents = new ArrayList<Content>();
      if (StringUtil.notEmpty(_notCopiedItems))
      {
        // The stored procedure's list holds whitespace-separated ids. Example: "23 45 67" yields
        // three Content ids.
        StringTokenizer st = new StringTokenizer(_notCopiedItems);
        while (st.hasMoreElements()) {
          String idString = st.nextToken();
          Id id = Id.generateId(Content.DATA_TYPE, idString);
          Content content = ContentDbLoader.Default.getInstance().loadById(id);
          _notCopiedContents.add(content);
        }
      }
      _hasLeftItemsLoaded =true;
    }
    return _notCopiedContents;
  }
  /**
   * This will verify that the destination id supplied is an Id that refers to a Folder
   * and that the original id refers to a valid source object and that the source object
   * can be nested within the Destination object.
   *
   * @param con The connection to use
   * @throws KeyNotFoundException Thrown if we can't find either object
   * @throws PersistenceException Thrown on any persistent exception
   * @throws ValidationException Thrown if a parameter is incorrect
   */
  private void verifyIds(Connection con) throws KeyNotFoundException, PersistenceException, ValidationException
  {
    // First check to make sure the supplied destinationId is for a folder object.
    if (_destination == null)
    {
      // Loaded only when not already set, so a second execute reuses the destination and original
      // loaded by the first.
      Content tempDest = ContentDbLoader.Default.getInstance().loadById(_destinationId, con);
      // A null result also fails this check.
      if(!(tempDest instanceof ContentFolder))
      {
        throw new ValidationException("Destination Id does not correspond to a Folder or Lesson.");
      }
      _destination = (ContentFolder) tempDest;
    }
    if (_originalContent == null)
    {
      _originalContent = ContentDbLoader.Default.getInstance().loadById(_originalContentId, con);
    }

    // The destination folder must accept the content type of the original.
    if (!_destination.acceptsType(_originalContent.getContentHandler()))
    {
      throw new ValidationException("Destination can not accept content of type " + _originalContent.getContentHandler() + ".");
    }

    // Store the courses
    _destinationCourse = CourseDbLoader.Default.getInstance().loadById(_destination.getCourseId(), con);
    _originalCourse = CourseDbLoader.Default.getInstance().loadById(_originalContent.getCourseId(), con);
  }

  /**
   * This method copies the content object beneath the destination ContentFolder
   * recursively. It calls the course_contents_copy stored procedure to do the copy.
   *
   * @param con The connection to use
   * @throws PersistenceException All persistent exceptions are thrown for all error conditions.
   */
  private void doDatabaseCopy(Connection con) throws PersistenceException
  {
    // The results of this query are not read here. It runs on the same connection before the
    // stored procedure.
    LoadDescendantsNeedingUpdateQuery updateContentVersionsQuery = new LoadDescendantsNeedingUpdateQuery(_originalContentId);
    _bbPM.runDbQuery(updateContentVersionsQuery, con);

    CopyContentQuery ccQuery = new CopyContentQuery(this);
    _bbPM.runDbQuery(ccQuery, con);

    /* Get the list of items the stored procedure could not copy */
    _notCopiedItems = ccQuery.getNotCopiedList();
  }

  /**
   * Loads the original to new content id mappings written by the copy and removes them afterwards.
   *
   * @param con The connection to use
   * @throws PersistenceException
   */
  private void retrieveIdMappings(Connection con) throws PersistenceException
  {
    _idMappings = new HashMap<Id, Id>();
    LoadIdMappingQuery idMappingQuery = new LoadIdMappingQuery(_sessionUuid);
    _bbPM.runDbQuery(idMappingQuery, con);
    // getOldToNewMap creates an empty map when the procedure wrote no course_contents rows, so
    // after this _idMappings is never null.
    _idMappings = idMappingQuery.getOldToNewContentIdMap();

    // Only this session's rows are removed; rows tagged with other GUIDs are left in the table.
    RemoveMappingsQuery removeQuery = new RemoveMappingsQuery(_sessionUuid);
    _bbPM.runDbQuery(removeQuery, con);
  }

  /**
   * Create links for the items that could not be copied
   *
   * @param con The connection to use
   * @throws PersistenceException All persistent exceptions are thrown for all error conditions.
   */
  private void doCreateLinks(Connection con) throws PersistenceException
  {
    if (_createLink)
    {
      try
      {
        _linkCreatedContents = new ArrayList<Content>();
        // getNotCopiedItems returns the cached _notCopiedContents list, so the removals below also
        // change what later callers of getNotCopiedItems receive.
        for (Content content : getNotCopiedItems())
        {
          CourseLinkController linkUtil = new CourseLinkController();
          linkUtil.setIsContent(true);
          linkUtil.setIsAdd(true);
          // The link goes under the copy of the item's original parent; it is null when that
          // parent has no mapping.
          linkUtil.setParentId(_idMappings.get(content.getParentId()));
          linkUtil.setCourseId(content.getCourseId());
          linkUtil.setCourseLinkTitle(content.getTitle());
          linkUtil.setReferredToId(content.getId());
          linkUtil.setReferredToType(Link.ReferredToType.CONTENT);
          linkUtil.setIsAvailable(true);

          // The link title is the HTML-encoded path of titles from the top of the tree down.
          // Example: item "Quiz" in "Week 1" in "Unit" gives "/Unit/Week 1/Quiz".
          Id parentId = content.getParentId();
          String location = "/" + JsResource.encodeHTML(content.getTitle());
          try
          {
            // build up the path
            while ((null != parentId) && (Id.UNSET_ID != parentId))
            {
              Content parent = ContentDbLoader.Default.getInstance().loadById(parentId);
              location = "/" + JsResource.encodeHTML(parent.getTitle()) + location;
              parentId = parent.getParentId();
            }
            linkUtil.setLinkTitle(location);
            linkUtil.setPosition(content.getPosition());

            linkUtil.persistCourseLink(con);
            _linkCreatedContents.add(content);
          }
          catch (Exception e)
          {
            LogServiceFactory.getInstance().logError("Cannot create link for " + content.getTitle() + " under " + _destination.getTitle(), e);
          }
        }
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Not able to get content Ids to create links", e);
        throw e;
      }

      // Contents that got a link no longer count as not copied.
      for (Content content : _linkCreatedContents)
      {
        _notCopiedContents.remove(content);
      }
    }
  }

  /**
   * This method is intended to transfer any files in the original object sub
   * drives into the equivalent paths of the newly created content object.
   *
   * @throws FileSystemException All persistent exceptions are thrown for all error conditions.
   */
  private void doFileCopy() throws FileSystemException, IOException
  {
    Iterator<Id> originalIdsItr = _idMappings.keySet().iterator();
    CourseContentFileManager cMgr = (CourseContentFileManager)
      FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);

    while (originalIdsItr.hasNext())
    {
      Id tmpOrigId = originalIdsItr.next();
      Id tmpNewId = _idMappings.get(tmpOrigId);

      // Each original item's directory is copied into the directory of its new id in the
      // destination course. Items with no directory are skipped.
      File origDir = cMgr.getRootDirectory(_originalCourse, tmpOrigId);
      File newDir = cMgr.getRootDirectory(_destinationCourse, tmpNewId);

      // If the original doesn't exist there is nothing to copy.
      if (origDir.exists())
        FileUtil.copyDirectory(origDir, newDir);
    }
  }

  /**
   * This method notifies all the proxy tools engaged by the copied content items that the copy operation had taken place, or for a move operation, has caused a content to be deleted (the sendDelete flag decides which should be sent)
   * Failed notifications are logged and don't stop the copy/delete operation.
   *
   * @param con The connection to use
   * @param sendDelete Whether send delete message instead of copy message
   */
  private void doPostCopyProxyServerNotification(Connection con, boolean sendDelete) throws PersistenceException
  {
    boolean res = true;
    StringBuilder failedServers = new StringBuilder();

    Iterator<Id> originalIdsItr = _idMappings.keySet().iterator();
    while (originalIdsItr.hasNext())
    {
      // Find the proxy tool id from the copied content
      Id id = originalIdsItr.next();
      // Loads the original item on the transaction's connection, so this must run while the
      // originals still exist.
      Content c = ContentDbLoader.Default.getInstance().loadById(id,con);

      // find the plugin id
      @SuppressWarnings("deprecation")
        ContentHandler ch = PlugInManagerFactory.getInstance().getContentHandler(c.getContentHandler());

      // No content handler is found for this content type, so there is no proxy tool to notify.
      if (ch == null)
      {
        continue;
      }

      Id ptId = ch.getProxyToolId();

      // This happens if content item doesn't use proxy
      if(ptId.equals(Id.UNSET_ID))
      {
        continue;
      }

      ProxyTool proxyTool = ProxyToolManagerFactory.getInstance().loadToolById(ptId);
      boolean result = true;
      FormattedText body = c.getBody();
      // A missing body is passed as empty text.
      ContentBodyTextHelper cbth = new ContentBodyTextHelper((body == null) ? "" : body.getText());

      // Send delete message
      if (sendDelete)
      {
        result = ProxyToolUtil.getInstance().sendContentDeleted(proxyTool, ch.getHandle(), ch.getId(), id, _originalCourse.getId(), cbth.getExtId());
      }
      // Send copy message
      else
        result = ProxyToolUtil.getInstance().sendContentCopied(proxyTool, ch.getHandle(), ch.getId(), id, _originalCourse.getId(), _idMappings.get(id), _destinationCourse.getId(),cbth.getExtId());
      // A failed notification does not stop the operation. All failed servers are collected into
      // one log line.
      if (!result)
      {
        failedServers.append(" " + proxyTool.get_baseurl());
        res = false;
      }
    }
    if (!res)
    {
      LogServiceFactory.getInstance().logError("Failed to notify proxy tool server (" + failedServers + " ) of content " + (sendDelete ? "deletion" : "copy"));
    }
  }

  /**
   * This method is intended to register the copied content items with the LinkService
   * (MultiContentLink) before deletion of the original contents.
   *
   * @param con The connection to use
   * @throws KeyNotFoundException All persistent exceptions are thrown for all error conditions.
   * @throws PersistenceException All persistent exceptions are thrown for all error conditions.
   */
  private void doPostCopyLinkRegistration(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Only the top copied item's files and embedded resources are registered; descendants are not
    // loaded here.
    Id newContentId = getNewContentId();
    Content content = ContentDbLoader.Default.getInstance().loadById(newContentId, con);
    List<ContentFile> cFileList = ContentFileDbLoader.Default.getInstance().loadByContentId(newContentId, con);

    List<String> resourceIds = new ArrayList<String>();

    DocumentManagerEx dManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    for (ContentFile cfile : cFileList)
    {
      dManager.registerResourceLink(content.getCourseId(), content.getId(), cfile.getName());
      resourceIds.add(cfile.getName());
    }
    // The embedded-resource ids are added to the same list, so both kinds get the permission
    // update.
    resourceIds.addAll(dManager.registerEmbeddedResourceLink(content.getCourseId(), content.getId(), content.getBody()));

    doPermissionUpdates(resourceIds);
  }

  private void doPermissionUpdates(List<String> resourceIds) throws PersistenceException
  {
    SecurityManager sMgr = ContentSystemServiceFactory.getInstance().getSecurityManager();
    for (String resourceId : resourceIds)
    {
      String principalId = sMgr.getPrincipalIdByObject(_originalCourse);
      Resource doc = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(resourceId);
      // The destination course is granted read access only where the source course already had it.
      // No other permission type is granted.
      if (sMgr.principalIdHasPermissions(principalId, doc, PermissionType.Readable))
        sMgr.grantPermissions(resourceId, _destinationCourse, new PermissionType[] { PermissionType.Readable });
    }
  }

  /**
  * When deleteAfterCopy is set, this removes the copied original content and
  * its files from the source course, keeping the items that failed to copy.
  *
  * @param con The connection to use
  * @throws PersistenceException All persistent exceptions are thrown for all error conditions.
  * @throws FileSystemException
  */
  private void doPostCopyCleanup(Connection con) throws PersistenceException, FileSystemException
  {
    if (_deleteAfterCopy)
    {
      // Also, alert servers about delete
      doPostCopyProxyServerNotification(con, true);

      // All the original ids
      LoadDescendantIdsQuery descendantsIdsQuery = new LoadDescendantIdsQuery(_originalContentId);
      _bbPM.runDbQuery(descendantsIdsQuery, con);

      // these are all the ids under the content moved (incl. the parent)
      List<Id> descendantsIdsIds = new QueryLoader<Id>().getResults(descendantsIdsQuery);

      // Stays empty when everything was copied, so the loop below then removes the directory of
      // every original item.
      List<Id> notCopiedListIds = new ArrayList<Id>();
      // If no content items fail to copy completely, we can safely delete the entire subtree.
      if (StringUtil.notEmpty(_notCopiedItems))
      {
        StringTokenizer st = new StringTokenizer(_notCopiedItems);
        while (st.hasMoreElements())
        {
          String idString = st.nextToken();
          Id id = Id.generateId(Content.DATA_TYPE, idString);

          // Ids outside the moved subtree are ignored.
          if (descendantsIdsIds.contains(id))
            notCopiedListIds.add(id);
        }
        // deletes all the associated content items except the ones that failed to copy
        deleteCopiedContent(con, descendantsIdsIds, notCopiedListIds);
      }
      else
      {
        // Everything was copied, so delete the original content
        ContentDbPersister.Default.getInstance().deleteById(_originalContentId, con);
      }

      // Delete the original source files for all IDs
      CourseContentFileManager cMgr = (CourseContentFileManager)
        FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
      // Directories of items that failed to copy are kept together with their rows.
      Iterator<Id> oldIdsItr = descendantsIdsIds.iterator();
      while (oldIdsItr.hasNext())
      {
        Id idToDelete = oldIdsItr.next();

        // Content items failed to copy don't delete content files associate with them.
        if(!notCopiedListIds.contains(idToDelete))
        {
          File dirToDelete = cMgr.getRootDirectory(_originalCourse, idToDelete);
          if (dirToDelete.exists())
            FileUtil.delete(dirToDelete);
        }
      }
    }
  }

  /*
  * This is a helper method for doPostCopyCleanup.
  *
  * This method deletes copied content items.
  * First the copied non-folder items are deleted, then the folders that no longer hold any retained item.
  *
  * @param con  The open connection to re-use.
  * @param allDescendantIds The List of id's that start from the toplevel Folder content item to the leaf level content item.
  * @param notCopiedListIds The List of id's of items along the subtree that never got copied. We wont delete folder content items
  * to maintain the subtree when we know that the folder contains some items relevant to the content merge operation.
  * @throws PersistenceException
  */
  private void deleteCopiedContent(Connection con, List<Id> allDescendantIds, List<Id> notCopiedListIds) throws PersistenceException
  {
    List<Id> folderContentFolderIds = new ArrayList<Id>();
    List<Id> folderContentIds = new ArrayList<Id>();

    for(Id id : allDescendantIds)
    {
      Content contentItem = ContentDbLoader.Default.getInstance().loadById(id, con);

      if (contentItem.getIsFolder())
      {
        folderContentFolderIds.add(contentItem.getId());
        folderContentIds.add(contentItem.getId());
      }
      else
        folderContentIds.add(contentItem.getId());
    }

    for(Id descendantId : allDescendantIds)
    {
      //only non-folders can be deleted
      //also if the item failed to copy, that needs to be retained.
      if(!notCopiedListIds.contains(descendantId) && !folderContentFolderIds.contains(descendantId))
      {
        ContentDbPersister.Default.getInstance().deleteById(descendantId, con);
        folderContentIds.remove(descendantId);
      }
    }

    //at this point folderContentIds will only be left with the folders and the items that failed to copy
    for(Id fId : folderContentIds)
    {
      Content contentItem = ContentDbLoader.Default.getInstance().loadById(fId, con);
      if(folderContentFolderIds.contains(contentItem.getParentId()))
        folderContentFolderIds.remove(contentItem.getParentId());
    }

    // Now folderContentFolderIds only contains the folders that are not the parent of any remaining item.
    for (Id id : folderContentFolderIds)
    {
      ContentDbPersister.Default.getInstance().deleteById(id, con);
    }
  }

  //*************************************************
  //        Nested Query Classes
  //
  //*************************************************
  private static class CopyContentQuery extends StoredProcedureQuery
  {
    // OUTPUT PARAMETERS
    private String _outputList;
    private final ContentCopier _contentCopier;

    public CopyContentQuery(ContentCopier contentCopier)
    {
      super("course_contents_copy");
      _contentCopier = contentCopier;

      addInputParameter("src_crsmain_pk1");
      addInputParameter("src_cc_pk1");
      addInputParameter("dst_crsmain_pk1");
      addInputParameter("dst_cc_pk1");
      addInputParameter("update_flag");
      addInputParameter("copy_alignments_flag");
      addInputParameter("v_session_guid");
      addOutputParameter("output_list");
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.StoredProcedureQuery#marshallParams(java.sql.CallableStatement)
     */
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("src_crsmain_pk1"), _contentCopier._originalContent.getCourseId());
      Bb5Util.setId(stmt, getColumnPosition("src_cc_pk1"), _contentCopier._originalContent.getId());

      Bb5Util.setId(stmt, getColumnPosition("dst_crsmain_pk1"), _contentCopier._destination.getCourseId());
      Bb5Util.setId(stmt, getColumnPosition("dst_cc_pk1"), _contentCopier._destination.getId());

      // The procedure receives 1 for a move between courses and 0 for a plain copy.
      DbUtil.setInteger(stmt, getColumnPosition("update_flag"), (_contentCopier._deleteAfterCopy ? 1 : 0));
      DbUtil.setInteger(stmt, getColumnPosition("copy_alignments_flag"), (_contentCopier._copyAlignments ? 1 : 0));
      DbUtil.setString(stmt, getColumnPosition("v_session_guid"), _contentCopier._sessionUuid);
      // When the procedure returns a result set, the list is read from its "outlist" column
      // instead of an out parameter.
      if (! getUseResultSet())
        stmt.registerOutParameter(getColumnPosition("output_list"), Types.VARCHAR);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.StoredProcedureQuery#processResults(java.sql.CallableStatement)
     */
    public void processResults(CallableStatement stmt) throws SQLException
    {
      _outputList = stmt.getString(getColumnPosition("output_list"));
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.StoredProcedureQuery#processResults(java.sql.ResultSet)
     */
    public void processResults(ResultSet rst) throws SQLException
    {
      _outputList = rst.getString("outlist");
    }

    public String getNotCopiedList()
    {
      // Example: "NF: 23 45 67." gives "23 45 67.". Without a ':' indexOf is -1, so the whole
      // trimmed string is kept. A null output stays null, and an empty result becomes "".
      String str = (_outputList != null ? _outputList.trim() : null);

      // Sample output list:  NF: 23 45 67.
      // Truncate the not found label
      if (str != null)
        str = str.substring(str.indexOf(':') + 1).trim();

      return str;
    }
  }

  private static class LoadIdMappingQuery extends SelectQuery
  {

    String _sessionGuid;

    Map<String, Map<Id, Id>> _newToOldMapOfMaps = new HashMap<String, Map<Id, Id>>();
    Map<String, Map<Id, Id>> _oldToNewMapOfMaps = new HashMap<String, Map<Id, Id>>();

    public LoadIdMappingQuery(String sessionGuid)
    {
      _sessionGuid = sessionGuid;
    }

    public Map<Id, Id> getOldToNewContentIdMap()
    {
      return getOldToNewMap("course_contents");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append("SELECT old_pk1,new_pk1,tabname ");
      sql.append("FROM   tmp_ccc_key_mappings ");
      sql.append("WHERE  session_guid = ? ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1, _sessionGuid);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // Lower-cased so the table-name checks below and the map key used by getOldToNewContentIdMap
      // match regardless of the database's case. Any other table name yields ids of
      // NULL_DATA_TYPE.
      String tableName = DbUtil.getString(rst, "tabname").toLowerCase();
      DataType dataType = DataType.NULL_DATA_TYPE;
      if (tableName.equals("course_contents"))
        dataType = Content.DATA_TYPE;

      else if (tableName.equals("course_toc"))
        dataType = CourseToc.DATA_TYPE;

      else if (tableName.equals("link"))
        dataType = Link.DATA_TYPE;

      Id oldId = Bb5Util.unmarshallId(rst, "old_pk1", dataType, getContainer());
      Id newId = Bb5Util.unmarshallId(rst, "new_pk1", dataType, getContainer());

      Map<Id, Id> oldToNew = getOldToNewMap(tableName);
      Map<Id, Id> newToOld = getNewToOldMap(tableName);

      oldToNew.put(oldId, newId);
      newToOld.put(newId, oldId);
    }

    private Map<Id, Id> getOldToNewMap(String tableName)
    {
      Map<Id, Id> tmp = _oldToNewMapOfMaps.get(tableName);

      if (tmp == null)
      {
        tmp = new HashMap<Id, Id>();
        _oldToNewMapOfMaps.put(tableName, tmp);
      }

      return tmp;
    }

    private Map<Id, Id> getNewToOldMap(String tableName)
    {
      Map<Id, Id> tmp = _newToOldMapOfMaps.get(tableName);

      if (tmp == null)
      {
        tmp = new HashMap<Id, Id>();
        _newToOldMapOfMaps.put(tableName, tmp);
      }

      return tmp;
    }
  }

  private static class RemoveMappingsQuery extends ModificationQuery
  {
    String _sessionGuid;

    public RemoveMappingsQuery(String sessionGuid)
    {
      _sessionGuid = sessionGuid;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement("delete from tmp_ccc_key_mappings where session_guid=?");
      DbUtil.setString(stmt, 1, _sessionGuid);
      return stmt;
    }
  }

  /**
   * This query loads all the ids for content items that are under the passed in id in the heirarchy of the course tree in a top down manner.
   * This will order the passed in id as the first record and then the descendants by distance and position.
   * This will not marshall the Content items, only the pk1s
   *
   */
  private static class LoadDescendantIdsQuery extends SelectQuery
  {
    Id _id = Id.UNSET_ID;

    public LoadDescendantIdsQuery(Id id)
    {

      _id = id;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();

      // Order by distance so that ancestors come before their descendants.
      sql.append("SELECT cc.pk1 pk1 ");
      sql.append(" FROM course_contents cc,");
      sql.append("      course_contents cc2,");
      sql.append("      x_course_contents xcc ");
      sql.append(" WHERE cc2.pk1 = ?");
      sql.append("       AND xcc.ancestor_pk1 = cc2.pk1");
      sql.append("       AND xcc.descendant_pk1 = cc.pk1");
      sql.append(" ORDER BY xcc.distance, cc.position");

      // Fails for an unset id before any statement is prepared.
      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);

      return stmt;
    }

    protected void processRow(ResultSet rst) throws SQLException
    {
      addResult(Bb5Util.unmarshallId(rst, "pk1", Content.DATA_TYPE, getContainer()));
    }
  }

  /**
   * This query loads the content item with the passed in id and all content items under it in the heirarchy
   * of the course tree in a top down manner, limited to items whose data version is below 3.
   */
  private static class LoadDescendantsNeedingUpdateQuery extends UnmarshallSelectQuery
  {
    Id _id = Id.UNSET_ID;

    public LoadDescendantsNeedingUpdateQuery(Id id)
    {
      _id = id;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentDbMap.MAP, "cc");
      return um;
    }

    protected Statement prepareStatement(Connection con)
    throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append("SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", xcc.distance, cc.position position_1");
      sql.append(" FROM " + ContentDbMap.MAP.getTableName() + " cc,");
      sql.append("      " + ContentDbMap.MAP.getTableName() + " cc2,");
      sql.append("      x_course_contents xcc ");
      sql.append(" WHERE cc2.pk1 = ?  AND cc.DATA_VERSION < ?");
      sql.append("       AND xcc.ancestor_pk1 = cc2.pk1");
      sql.append("       AND xcc.descendant_pk1 = cc.pk1");
      sql.append(" ");
      sql.append("UNION ALL");
      sql.append(" ");
      // The root item is added by this second SELECT with distance 0. Its columns take their names
      // from the first SELECT, which is why ORDER BY uses the alias position_1.
      sql.append("SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", 0, cc.position");
      sql.append(" FROM " + ContentDbMap.MAP.getTableName() + " cc");
      sql.append(" WHERE cc.pk1 = ? and cc.DATA_VERSION < ?");
      sql.append(" ORDER BY distance, position_1");
      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Parameters 1 and 3 are the same root id; 2 and 4 are the same version bound.
      Bb5Util.setId(stmt, 1, _id);
      DbUtil.setInteger(stmt, 2, 3);
      Bb5Util.setId(stmt, 3, _id);
      DbUtil.setInteger(stmt, 4, 3);
      return stmt;
    }
  }

  /**
   * Returns an integer that correspond to the largest position of all children of a specified parent.
   *
   * A value of zero corresponds to a parent with at least one child where all children have a default
   * position of 0. A value of minus one corresponds to a parent with no child at all.
   */
  private static class LoadMaxPositionQuery extends SelectQuery
  {
    Id _destinationParentId = Id.UNSET_ID;

    public LoadMaxPositionQuery(Id destinationParentId)
    {

      _destinationParentId = destinationParentId;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();

      // Get the children count and maxPosition. Do it in one query to eliminate multiple round trips
      // to the database. 

      sql.append("SELECT count(pk1) childrenCount, max(position) maxPosition");
      sql.append(" FROM course_contents");
      sql.append(" WHERE parent_pk1 = ? ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _destinationParentId);

      return stmt;
    }

    /**
     * An aggregate without GROUP BY always gives one row, so this runs exactly once. For an empty
     * set max is NULL and getInt returns 0, so only the count can tell "no children" from "one
     * child at position 0". Example: positions 0,1,2 give count 3 and max 2, which is consistent.
     * Positions 0,2 give count 2 and max 2, and positions 0,0,1 give count 3 and max 1; both go to
     * correctChildrenPositions.
     */
    protected void processRow(ResultSet rst) throws SQLException
    {
      int position = rst.getInt("maxPosition");
      int count = rst.getInt("childrenCount");
      if (count == 0)
      {
        // parent doesn't have children, then the position is minus one.
        position = -1;
      }
      else if (count != 0 && count != (position + 1))
      {
        // If somehow it ended up being that there are holes in the positions
        // recorded, then we call correctChildrenPositions.
        try
        {
          // The corrected value replaces the raw max. If the correction throws, the raw max from
          // the query is kept.
          position = CourseContentManagerFactory.getInstance().correctChildrenPositions(_destinationParentId);
        }
        catch (PersistenceException pe)
        {
          // If for some reason it all goes wrong, we just fall back to using
          // the maximum value.  Catching and giving an empty catch just makes
          // it clear that this is what we're doing on purpose.
        }
      }
      addResult(position);
    }
  }
}
