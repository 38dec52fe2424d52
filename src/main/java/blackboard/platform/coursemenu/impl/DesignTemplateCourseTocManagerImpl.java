/*
 * Creates, loads, renames, repositions and removes the menu entries of a design template, each
 * stored as a DesignTemplateCourseToc. Each create method fills a fresh entry according to its
 * target type and then hands it to persistToc, which rename also uses for writing. Content areas
 * are checked for duplicate names through isDuplicateContentArea, both when created and when
 * renamed. Tool links and getApplicaton are two directions of one mapping: createToolLink stores
 * the internal handle of a navigation application's COURSE_ENTRY item on the entry, and
 * getApplicaton follows that handle back to the application.
 */
package blackboard.platform.coursemenu.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.navigation.DesignTemplateCourseToc.Target;
import blackboard.data.navigation.DesignTemplateCourseTocItem;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.DuplicateNameException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.DesignTemplateCourseTocDbLoader;
import blackboard.persist.navigation.DesignTemplateCourseTocDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.coursemenu.DesignTemplateCourseTocManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class DesignTemplateCourseTocManagerImpl implements DesignTemplateCourseTocManager {

  // PUBLIC API

  public DesignTemplateCourseToc createContentArea(String templateUid, String name, boolean enabled)
      throws ValidationException, PersistenceException
  {
    // Only content areas are checked here; a match against an existing content area's localized
    // label aborts before anything is built or saved.
    if (isDuplicateContentArea(templateUid, name))
    {
      throw new DuplicateNameException("duplicate name: " + name);
    }
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    toc.setTargetType(Target.CONTENT);
    // Content areas made here all share the fixed "content" handle, so only the label tells them
    // apart.
    toc.setInternalHandle("content");
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createDivider(String templateUid)
      throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    toc.setTargetType(Target.DIVIDER);
    // A divider has no user-facing name, so its label is "divider_" followed by the current
    // millisecond count; dividers created in different milliseconds get different labels.
    toc.setLabel("divider_" + System.currentTimeMillis());
    persistToc(toc);
    return toc;
  }

  public DesignTemplateCourseToc createExternalLink(String templateUid, String name, boolean enabled,
      String url) throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    toc.setTargetType(Target.URL);
    toc.setUrl(url);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createModulePage(String templateUid, String name, boolean enabled)
      throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    toc.setTargetType(Target.MODULE);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createSubHeader(String templateUid, String name)
      throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    toc.setTargetType(Target.SUBHEADER);
    toc.setLabel(name);
    persistToc(toc);
    return toc;
  }

  public DesignTemplateCourseToc createToolLink(String templateUid, String name,
      boolean enabled, String toolId) throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    
    //Set the template Uid
    toc.setTemplateUid(templateUid);
    
    //Set the label that will display on the link
    toc.setLabel(name);
    
    //Will this link be enabled
    toc.setIsEnabled(enabled);
    
    // getApplicaton accepts only APPLICATION entries, so this type is what lets the link be
    // resolved back to its tool later.
    toc.setTargetType(DesignTemplateCourseToc.Target.APPLICATION);
    
    //Load the navigation application of this link
    Id toolPk1 = Id.generateId(NavigationApplication.DATA_TYPE, toolId);
    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();
    // toolId is the key of a NavigationApplication in string form; it is wrapped into an Id of
    // that data type before loading.
    NavigationApplication app = appLoader.loadById(toolPk1);
    
    //Now that we have the application we need to get the internal handle for this nav app
    NavigationItemDbLoader navItemLoader = NavigationItemDbLoader.Default.getInstance();
    // The COURSE_ENTRY item of the tool's application supplies the handle the entry will carry;
    // getApplicaton reverses this step by loading the item by that handle.
    NavigationItem navItem = navItemLoader.loadByApplicationAndComponentType(app.getApplication(), 
      NavigationItem.ComponentType.COURSE_ENTRY);
    
    //Set the internal handle on the entry
    toc.setInternalHandle(navItem.getInternalHandle());
    
    //Persist the TOC entry
    persistToc(toc);
    
    return toc;
  }
  
  public DesignTemplateCourseToc loadToc(String tocId) throws PersistenceException
  {
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
    // The string id is wrapped into an Id of the DesignTemplateCourseToc data type before loading.
    return dtLoader.loadById(Id.generateId(DesignTemplateCourseToc.DATA_TYPE, tocId));
  }

  @SuppressWarnings("deprecation")
  public List<DesignTemplateCourseToc> loadTocs(DesignTemplate.TemplateUid templateUid) throws PersistenceException
  {
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
    return dtLoader.loadByTemplateUid(templateUid.getTemplateUid());
  }

  @SuppressWarnings("deprecation")
  public List<DesignTemplateCourseTocItem> loadTocItems(DesignTemplate.TemplateUid templateUid) throws PersistenceException
  {
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
    List<DesignTemplateCourseToc> tocs = dtLoader.loadByTemplateUid(templateUid.getTemplateUid());
    // This is the same query as loadTocs, but each entry is wrapped in a
    // DesignTemplateCourseTocItem.
    return getItems(tocs);
  }

  public void removeToc(Id tocId) throws PersistenceException
  {
    DesignTemplateCourseTocDbPersister persister = DesignTemplateCourseTocDbPersister.Default.getInstance();
    persister.deleteById(tocId);
  }

  public void repositionDesignTemplateCourseToc(String courseTocId, int position,
      long timestamp) throws ConcurrentModificationException, Exception
  {
    DesignTemplateCourseTocDbPersister persister = DesignTemplateCourseTocDbPersister.Default.getInstance();
    persister.reposition(Id.generateId(DesignTemplateCourseToc.DATA_TYPE, courseTocId), position);
  }
  
  @Override
  public NavigationApplication getApplicaton(DesignTemplateCourseToc toc) throws PersistenceException, IllegalArgumentException
  {
    // Only APPLICATION entries are expected to hold a navigation item's internal handle, so any
    // other type is rejected before anything is loaded.
    if (!toc.getTargetType().equals(DesignTemplateCourseToc.Target.APPLICATION)) {
      throw new IllegalArgumentException("toc's target type must be APPLICATION");
    }
    NavigationItemDbLoader navItemLoader = NavigationItemDbLoader.Default.getInstance();
    // This walks back the mapping made in createToolLink: from the handle to the navigation item,
    // then from the item's application string to the NavigationApplication.
    NavigationItem navItem = navItemLoader.loadByInternalHandle(toc.getInternalHandle());

    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();
    NavigationApplication app = appLoader.loadByApplication(navItem.getApplication());
    return app;
  }

  public void persistToc(DesignTemplateCourseToc toc) throws PersistenceException, ValidationException
  {
    DesignTemplateCourseTocDbPersister persister = DesignTemplateCourseTocDbPersister.Default.getInstance();
    // Every create method and rename end here, so each new or changed entry is written by this one
    // persister call.
    persister.persist(toc);
  }
  
  // PRIVATE API

  private static List<DesignTemplateCourseTocItem> getItems(List<DesignTemplateCourseToc> tocs)
  {
    // A new list is always returned, so callers get an empty list rather than null when there are
    // no entries.
    List<DesignTemplateCourseTocItem> tocItemList = new ArrayList<DesignTemplateCourseTocItem>();
    // Null or empty input skips the loop; otherwise the result has one item per entry, in the same
    // order.
    if (tocs != null && !tocs.isEmpty()) {
      for (DesignTemplateCourseToc toc : tocs) {
        tocItemList.add(new DesignTemplateCourseTocItem(toc));
      }
    }
    return tocItemList;
  }
  
  private boolean isDuplicateContentArea(String templateUid, String name) throws PersistenceException
  {
    // Stored content area labels are used as keys into the design_template_item bundle, and the
    // localized text is what gets compared with the new name, case-sensitively.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("design_template_item");
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
    // This scans the template's entries and stops at the first content area whose localized label
    // equals name; entries of other target types never count as duplicates.
    for (DesignTemplateCourseToc toc : dtLoader.loadByTemplateUid(templateUid)) {
      if (toc.getTargetType().equals(Target.CONTENT) && name.equals(bundle.getString(toc.getLabel()))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void rename(String courseTocId, String name) throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = loadToc(courseTocId);
    // The duplicate check runs only when the new name differs from the stored label and the entry
    // is a content area. For example, a content area labelled "x" renamed to "x" goes straight to
    // saving, as does any subheader.
    if (!name.equals(toc.getLabel()) && 
        toc.getTargetType().equals(Target.CONTENT) && 
        isDuplicateContentArea(toc.getTemplateUid(), name)) {
      throw new DuplicateNameException("duplicate name: " + name);
    }
    // The label is replaced and the whole entry is saved again.
    toc.setLabel(name);
    persistToc(toc);
  }

}
