package blackboard.platform.coursemenu.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.Link;
import blackboard.data.content.Link.ReferredToType;
import blackboard.data.content.Link.ReferrerType;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.DuplicateNameException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.persist.content.impl.LinkDbMap;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.impl.LoadApplicationByCourseTocQuery;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.coursemenu.CourseTocManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.modulepage.CourseModulePage;
import blackboard.platform.modulepage.CourseModulePageManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Creates, removes, reorders, renames and toggles course menu entries, keeping each entry's
 * backing content folder, link or module page in step with it.
 */
public class CourseTocManagerImpl implements CourseTocManager
{  
  /**
   * Returns the list of ToCs
   * 
   * @return the list of tocs
   * @throws PersistenceException
   */
  public List<CourseToc> getTocs(Id courseId)
    throws PersistenceException
  {
    CourseTocDbLoader cLoader = CourseTocDbLoader.Default.getInstance();
    return cLoader.loadByCourseId(courseId);
  }

  /**
   * Remove a toc given its toc id.
   * 
   * @param tocId the toc id
   * @throws PersistenceException
   */
  public void removeToc(Id tocId) throws PersistenceException
  {     
    CourseTocDbLoader tocLoader = CourseTocDbLoader.Default.getInstance();
    CourseTocDbPersister tocPersister =
        CourseTocDbPersister.Default.getInstance();
    ContentDbPersister cntPersister = ContentDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    LinkDbLoader linkDbLoader = LinkDbLoader.Default.getInstance();
    
    CourseToc toc = tocLoader.loadById(tocId);
    if( toc == null )
    {
      return;
    }
    
    // Each target type owns a different backing record, and that record must go with the entry, or
    // it is left without a menu item.
    if( toc.getTargetType() == CourseToc.Target.CONTENT)
    {
      Id contentId = toc.getContentId();
      
      tocPersister.deleteById(tocId);
      cntPersister.deleteById(contentId);
    }
    else if( toc.getTargetType() == CourseToc.Target.LINK)
    {
      // The link is looked up before the entry is deleted because the lookup goes by the entry's
      // id as referrer.
      Link link = null;
      try
      {
        link = linkDbLoader.loadByReferrerIdAndType(tocId,  Link.ReferrerType.COURSE_TOC);
      }
      catch (KeyNotFoundException e)
      {
        // no link yet for this toc; only the entry is removed
      }
      
      tocPersister.deleteById(tocId);
      if (link != null)
      {
        linkPersister.deleteById(link.getId());
      }
    }
    else if( toc.getTargetType() == CourseToc.Target.MODULE) 
    {
      // For module entries only the module page manager is called, with no entry deletion here;
      // the entry is expected to be removed along with its page.
      CourseModulePageManagerFactory.getInstance().deletePageByCourseTocId(tocId);
    }
    else
    {
      tocPersister.deleteById(tocId);
    }
  }
  
  /**
   * Labels can be resource keys, so each content area label is resolved through the
   * design_template_item bundle before comparing with the display name.
   */
  private boolean isDuplicateContentArea(Id courseId, String name)
    throws PersistenceException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance()
        .getBundle("design_template_item");
    for (CourseToc toc : getTocs(courseId))
    {
      if (toc.getTargetType().equals(CourseToc.Target.CONTENT)
          && name.equals(bundle.getString(toc.getLabel())))
        return true;
    }
    return false;
  }

  /**
   * Creates a content area. Name must be unique within the course.
   * 
   * @param courseId the course id
   * @param name the name
   * @param enabled should be enabled by default
   * 
   * @return the CourseToc object
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public CourseToc createContentArea(Id courseId, String name, boolean enabled)
      throws ValidationException, PersistenceException
  {
    // Only content areas are held to unique names; other entry types may repeat a name.
    if (isDuplicateContentArea(courseId, name))
      throw new DuplicateNameException("duplicate name: " + name);

    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.CONTENT);
    // Content areas all share the internal handle "content"; the backing folder is created in
    // _saveToc because no content id is set yet.
    toc.setInternalHandle("content");
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);

    _saveToc(toc);

    return toc;
  }

  /**
   * Creates a module page
   * 
   * @param courseId the course id
   * @param name the name
   * @param enabled should be enabled by default
   * 
   * @return the CourseToc object
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public CourseToc createModulePage(Id courseId, String name, boolean enabled)
  throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.MODULE);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);
    // Saved through the module page manager rather than _saveToc, so no content folder is created;
    // the entry point flag is cleared here to match _saveToc.
    toc.setIsEntryPoint(false);
    
    CourseModulePage cmp = CourseModulePageManagerFactory.getInstance().createPage(toc, false);
    
    return cmp.getCourseToc();
  }

  /**
   * Create a toc entry for a tool.
   * 
   * @param courseId the course id
   * @param name the name
   * @param enabled should be enabled by default
   * @param toolId the tool id
   * 
   * @return the CourseToc object
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public CourseToc createToolLink(Id courseId, String name, boolean enabled,
      String toolId) throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.APPLICATION);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);

    // toolId must be a decimal integer; a non-numeric value throws NumberFormatException before
    // anything is saved.
    int tid = Integer.parseInt(toolId);
    Id toolPk1 = Id.generateId(CourseNavigationApplication.DATA_TYPE, tid);
    CourseNavigationApplication cc = CourseNavigationApplicationDbLoader.Default
        .getInstance().loadById(toolPk1);
    NavigationItem navItem = NavigationItemDbLoader.Default.getInstance()
        .loadByCourseApplication(cc.getApplication());

    // The internal handle is copied from the navigation item of the tool's application, which ties
    // the entry to that tool.
    toc.setInternalHandle(navItem.getInternalHandle());

    _saveToc(toc);

    return toc;
  }

  /**
   * Creates a course content link Toc
   * 
   * @param courseId the course ID
   * @param name the name
   * @param enabled should be enabled by default
   * @param linkedToId the content ID referred to by this link
   * @param linkedToType the content type of the content referred to by this link
   * 
   * @return the CourseToc object
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public CourseToc createCourseLink(Id courseId, String name, boolean enabled,
      String linkedToId, String linkedToType) throws ValidationException,
      PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.LINK);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);

    // The entry is saved first because the link needs the entry's generated id as its referrer.
    _saveToc(toc);

    Link link = new Link();
    link.setReferrerId(toc.getId());
    link.setReferrerType(ReferrerType.COURSE_TOC);
    // The target id carries no data type; the link's referred-to type says which table it points
    // into.
    link.setReferredToId(Id.generateId(DataType.NULL_DATA_TYPE, linkedToId));
    // The incoming type string is turned into the mapped enum, then into its external string,
    // before ReferredToType parses it.
    linkedToType = LinkDbMap.LINK_SOURCE_TABLE_MAPPING
        .stringToEnum(linkedToType).toExternalString();
    link.setReferredToType(ReferredToType.fromExternalString(linkedToType));
    link.setIsAvailable(true);
    link.setTitle(name);

    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    linkPersister.persist(link);
    
    return toc;
  }
  
  /**
   * Modifies the Id and Type of a course link Toc
   * 
   * @param linkedToId the Id of the target content
   * @param linkedToType the Type of the target content
   * @param tocId the course ToC id
   * 
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public void modifyCourseLink(String linkedToId, String linkedToType, Id tocId) throws ValidationException,
      PersistenceException
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    
    try 
    {
      Link link = linkLoader.loadByReferrerIdAndType(tocId, ReferrerType.COURSE_TOC);
      link.setReferredToId(Id.generateId(DataType.NULL_DATA_TYPE, linkedToId));
      linkedToType = LinkDbMap.LINK_SOURCE_TABLE_MAPPING
          .stringToEnum(linkedToType).toExternalString();
      link.setReferredToType(ReferredToType.fromExternalString(linkedToType));
      
      LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
      linkPersister.persist(link);
    }
    catch(KeyNotFoundException e) { // no link yet for this toc, so create one
      CourseTocDbLoader cLoader = CourseTocDbLoader.Default.getInstance();
      CourseToc toc = cLoader.loadById(tocId);
      Link link = new Link();
      link.setReferrerId(toc.getId());
      link.setReferrerType(ReferrerType.COURSE_TOC); 
      link.setReferredToId(Id.generateId(DataType.NULL_DATA_TYPE, linkedToId));
      linkedToType = LinkDbMap.LINK_SOURCE_TABLE_MAPPING
          .stringToEnum(linkedToType).toExternalString();
      link.setReferredToType(ReferredToType.fromExternalString(linkedToType));
      link.setIsAvailable(true);
      link.setTitle(toc.getLabel());
      LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
      linkPersister.persist(link);
    }
  }

  /**
   * Returns the location of the Content linked to by a ToC
   * 
   * @param toc the ToC
   * @throws PersistenceException if an error occurs during persistence 
   */
  public String getTocAssociatedCourseLinkLocation(CourseToc toc) throws PersistenceException
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    Link link = linkLoader.loadByReferrerIdAndType(toc.getId(), ReferrerType.COURSE_TOC);
  
    return MapItemUtil.getCourseLinkLocation(link);
  }

  /**
   * Returns the Link object linked to by a ToC
   * 
   * @param tocId the ToC id
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public Link getTocAssociatedCourseLink(Id tocId) throws ValidationException,
      PersistenceException
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    Link link = linkLoader.loadByReferrerIdAndType(tocId, ReferrerType.COURSE_TOC);
  
    return link;
  }

  /**
   * Creates an external link toc entry
   * 
   * @param courseId the course ID
   * @param name the name of the toc
   * @param enabled should be enabled by default
   * @param url the URL of the external link
   * @return the CourseToc object
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public CourseToc createExternalLink(Id courseId, String name,
      boolean enabled, String url) throws ValidationException,
      PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.URL);
    toc.setUrl(url);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);

    _saveToc(toc);

    return toc;
  }
  
  /**
   * Returns a subheader toc entry
   * 
   * @param courseId course id
   * @param name the name
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public CourseToc createSubHeader(Id courseId, String name)
      throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.SUBHEADER);
    toc.setLabel(name);

    _saveToc(toc);

    return toc;
  }
  
  /**
   * Returns a divider toc entry
   * 
   * @param courseId course id
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public CourseToc createDivider(Id courseId)
      throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.DIVIDER);
    // Dividers have no user label, so a timestamp suffix gives each one a distinct label, e.g.
    // "divider_1700000000000".
    toc.setLabel("divider_" + System.currentTimeMillis());

    _saveToc(toc);

    return toc;
  }

  private void _saveToc(CourseToc courseToc) throws ValidationException, PersistenceException
  {
    CourseTocDbPersister cPersister = CourseTocDbPersister.Default.getInstance();
    Id contentID = courseToc.getContentId();
    // A backing folder is made only for entries with no content id yet, so saving an existing
    // content area does not create a second folder.
    if (contentID == null || !contentID.isSet())
    {
      processTopFolderReqs(courseToc);
    }
    // Every entry saved through here starts as not the entry point; updateCourseEntryPoint is the
    // place that sets the flag.
    courseToc.setIsEntryPoint(false);
    
    cPersister.persist(courseToc);
  }

  private void processTopFolderReqs(CourseToc obj)
      throws PersistenceException, ValidationException
  {
    Course course = null;
    try
    {
      course = CourseDbLoader.Default.getInstance().loadById(obj.getCourseId());
    }
    catch (KeyNotFoundException e)
    {
      // With no such course, no folder is created and the entry is saved without a content id.
      return;
    }
    
    if (obj.getTargetType() == CourseToc.Target.CONTENT)
    {
      ContentFolder folder = new ContentFolder();
      folder.setCourseId(obj.getCourseId());
      folder.setTitle(obj.getPersistentLabel());
      // An unset parent makes the folder a top-level folder for the course.
      folder.setParentId(Id.UNSET_ID);
      
      if (course != null)
      {
        // The folder takes the course's default view; any other default view leaves the folder's
        // own default.
        if (course.getDefaultViewContent().equals(Course.ContentView.TEXT_ONLY))
        {
          folder.setViewMode(Content.ContentView.TEXT_ONLY);
        }
        else if (course.getDefaultViewContent().equals(Course.ContentView.ICON_ONLY))
        {
          folder.setViewMode(Content.ContentView.ICON_ONLY);
        }
        else if (course.getDefaultViewContent().equals(Course.ContentView.TEXT_ICON_ONLY))
        {
          folder.setViewMode(Content.ContentView.TEXT_ICON_ONLY);
        }
      }

      ContentDbPersister cPersister = ContentDbPersister.Default.getInstance();
      cPersister.persist(folder);

      // Sets the content id before the caller persists the entry, so the entry points at the new
      // folder.
      obj.setContentId(folder.getId());
    }
    else if (obj.getTargetType() == CourseToc.Target.STAFF_INFO)
    {
      // The staff information folder is persisted, but its id is not stored on the entry.
      StaffInfoFolder folder = new StaffInfoFolder();
      folder.setCourseId(obj.getCourseId());
      folder.setTitle(obj.getPersistentLabel());
      folder.setParentId(Id.UNSET_ID);

      StaffInfoDbPersister siPersister = StaffInfoDbPersister.Default.getInstance();
      siPersister.persist(folder);
    }
  }
  
  /**
   * Toggles the toc availability
   * 
   * @param toc the toc
   * @throws PersistenceException if an error occurs during persistence 
   */
  public void toggleTocAvailability(CourseToc toc) throws PersistenceException, ValidationException
  {
    Content courseContent = null;
    
    // Only content areas have a backing folder whose availability is kept equal to the entry's
    // enabled flag.
    if(toc.getTargetType().equals(CourseToc.Target.CONTENT))
    {
      courseContent = ContentDbLoader.Default.getInstance().loadById(toc.getContentId());
    }   
    if(toc.getIsEnabled())
    {
      toc.setIsEnabled(false);  
      if(null != courseContent)
      {
        courseContent.setIsAvailable(false);
      }
    }       
    else
    {
      toc.setIsEnabled(true);  
      if(null != courseContent)
      {
        courseContent.setIsAvailable(true);
      }
    }
      
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    // The entry is persisted before the content; a failure between the two leaves them out of
    // step.
    tocPersister.persist(toc);
    
    if(null != courseContent)
    {
      ContentDbPersister.Default.getInstance().persist(courseContent);
    }
  }
  
  /**
   * Change position of Course ToCs
   * 
   * @param itemId ID of the toc from which we are getting the new position; toc whose position is being changed
   * @param newPosition the new position this toc is to take
   * @param timestamp Timestamp of the modification
   * @throws ConcurrentModificationException
   * @throws Exception
   */
  public void repositionCourseToc(final String itemId, final int newPosition, final long timestamp) 
    throws ConcurrentModificationException, Exception
  {
    CourseToc toc = new CourseToc();
    
    try 
    {
      // itemId is the raw key string; an unknown key is rethrown as PersistenceException.
      toc = CourseTocDbLoader.Default.getInstance().loadById(Id.generateId(CourseToc.DATA_TYPE, itemId));
      // The timestamp is not used; the new position is passed to the stored procedure, which does
      // the actual reordering.
      toc.setPosition(newPosition);
    }
    catch (KeyNotFoundException e)
    {
      throw new PersistenceException(e);
    }

    BbPersistenceManager bbPm = null;
    bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

    try
    {
      // The reorder runs in the reposition_course_toc stored procedure, which is given only the
      // entry id and its new position.
      ReorderCourseTocQuery query = new ReorderCourseTocQuery(toc.getId(), toc.getPosition());
      bbPm.runDbQuery(query, null);
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }    
  
  private class ReorderCourseTocQuery extends StoredProcedureQuery
  {
    private Id _crsTocId = null;
    private int _iPosition = 0;

    public ReorderCourseTocQuery(Id crsTocId, int newPosition)
    {
      super("reposition_course_toc");
      _crsTocId = crsTocId;
      _iPosition = newPosition;
      addInputParameter("course_toc_pk1");
      addInputParameter("new_position");
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // Parameters are bound by the positions registered in the constructor, so their names must
      // match those added there.
      Bb5Util.setId(stmt, getColumnPosition("course_toc_pk1"), _crsTocId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _iPosition);
    }
  }
  
  /**
   * Updates the entry point flag of every toc in the course
   * @param courseId the id of the course whose entry point is being updated
   * @param entryPointCourseTocId the id of the course toc that is the new entry point
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public void updateCourseEntryPoint(Id courseId, Id entryPointCourseTocId) throws ValidationException, PersistenceException
  {
    List<CourseToc> allTocs = getTocs(courseId);
    CourseTocDbPersister persister = CourseTocDbPersister.Default.getInstance();
    
    // Every entry in the course is persisted with the flag cleared, except the one given, so at
    // most one entry point remains; an id not in the course leaves none.
    for (CourseToc toc : allTocs) {
      if (toc.getId().equals(entryPointCourseTocId)) {
        toc.setIsEntryPoint(true);
      }
      else {
        toc.setIsEntryPoint(false);
      }
      persister.persist(toc);
    }    
  }

  /**
   * Rename a single toc entry
   * @param tocId the id of the toc
   * @param name the new name of the toc
   * @throws ValidationException if an error occurs during object validation
   * @throws PersistenceException if an error occurs during persistence 
   */
  public void rename(String tocId, String name) throws ValidationException, PersistenceException
  {
    CourseToc toc = null;
    CourseTocDbLoader tocLoader = CourseTocDbLoader.Default.getInstance();
    toc = tocLoader.loadById(Id.generateId(CourseToc.DATA_TYPE, tocId));

    if (toc.getTargetType().equals(CourseToc.Target.CONTENT))
    {
      // The duplicate check is skipped when the name is unchanged, so renaming an area to its own
      // current name does not fail.
      if (!name.equals(toc.getLabel()) && isDuplicateContentArea(toc.getCourseId(), name))
        throw new DuplicateNameException("duplicate name: " + name);

      // The backing folder's title is updated as well, so the folder and the menu label match.
      Content content = CourseContentManagerFactory.getInstance().getContent(
          toc.getContentId());
      content.setTitle(name);
      ContentDbPersister.Default.getInstance().persist(content);
    }

    toc.setLabel(name);
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default
        .getInstance();
    tocPersister.persist(toc);    
  }
  
  public boolean getApplicationGuestAccessibiliyInCourse(CourseToc toc) throws PersistenceException
  {
    return getGuestObserverAccessibilityInCourse(toc, true);
  }

  public boolean getApplicationObserverAccessibiliyInCourse(CourseToc toc) throws PersistenceException
  {
    return getGuestObserverAccessibilityInCourse(toc, false);
  }

  private boolean getGuestObserverAccessibilityInCourse(CourseToc toc, boolean guestAccess) throws PersistenceException
  {
    boolean allowAccess = false;
    CourseNavigationApplication ca;
    NavigationApplication na;
    List<Object> results;
    
    LoadApplicationByCourseTocQuery query = new LoadApplicationByCourseTocQuery(toc); 

    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

    results = query.getResults();

    // Expects the first result row to hold the course application and then its navigation
    // application; an empty result throws IndexOutOfBoundsException.
    ca = (CourseNavigationApplication) ((List<?>)results.get(0)).get(0);
    na = (NavigationApplication) ((List<?>)results.get(0)).get(1);
    
    // Access needs both the application to permit guests or observers and this course to allow
    // them.
    allowAccess = guestAccess ? (na.getCanAllowGuest() && ca.getAllowGuests() ) :
      (na.getCanAllowObserver() && ca.getAllowObservers() ); 

    return allowAccess;
  }

}
