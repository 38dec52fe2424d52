/*
 * Creates, looks up, edits and deletes course module pages. Each page is an owner (Content or
 * CourseToc), a course tab of type MODULES with a two-column layout family, and a Link from the
 * owner to the tab. Creation persists the owner, then the tab, then reshapes the tab's layout
 * family and default layout, and writes the link last. Deletion finds the Link by owner id or tab
 * id and removes the owner, then the link, then the tab. Lookups follow the same Link to fill in a
 * CourseModulePage. The Content and CourseToc methods mirror each other line for line, so a change
 * to one usually needs the same change in the other.
 */
package blackboard.platform.modulepage.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.Tab;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.modulepage.CourseModulePage;
import blackboard.platform.modulepage.CourseModulePageManager;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyDbPersister;

public class CourseModulePageManagerImpl implements CourseModulePageManager
{

  /**
   * Persists the content first so that it has an id to use as the link's referrer, then builds a
   * course-scoped MODULES tab labelled with the content title. The layout family and default
   * layout are loaded by the new tab's id, so createTab must assign that id before these loads
   * run.
   */
  @Transaction
  public CourseModulePage createPage(Content content,
                                     boolean isPersonalizable)
    throws PersistenceException, ValidationException
  {
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();

    TabManager tabManager = TabManagerFactory.getInstance();

    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
    LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();

    contentPersister.persist(content);

    Tab t = new Tab();
    t.setCourseId(content.getCourseId());
    t.setLabel(content.getTitle());
    t.setScope(Tab.Scope.COURSE);
    t.setType(Tab.Type.MODULES);
    tabManager.createTab(t);

    // Bump the layout family to 2 column and personalizable if we can
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(t.getId());
    // The family becomes two-column whatever isPersonalizable is; the flag only decides whether
    // users may personalize it.
    lf.setCustomizableInd(isPersonalizable);
    lf.setLayoutFamilyType(LayoutFamily.Type.LAYOUT_2COL);
    layoutFamilyPersister.persist(lf);

    // Reset the column widths
    Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(t.getId());
    // Splits the two content columns evenly, 50 and 50.
    layout.setContentColumn1(50);
    layout.setContentColumn2(50);
    LayoutDbPersister.Default.getInstance().persist(layout);

    // Create the link last...
    Link l = new Link();
    // The link points from the content (the referrer) to the tab (the referred-to item, of type
    // MODULE_PAGE). Every lookup and delete in this class finds a page through this pair, so the
    // link is written only after both ids exist.
    l.setIsAvailable(true);
    l.setReferredToId(t.getId());
    l.setReferredToType(Link.ReferredToType.MODULE_PAGE);
    l.setReferrerId(content.getId());
    l.setReferrerType(Link.ReferrerType.CONTENT);
    linkPersister.persist(l);

    // The returned page carries the layout family object that was persisted above.
    return new CourseModulePage(content, l, t.getId(), lf);
  }

  /**
   * Follows the same sequence as the Content overload, except that the tab takes the CourseToc's
   * label and the link's referrer type is COURSE_TOC, which is what getPageByCourseTocId and
   * deletePageByTabId test for.
   */
  @Transaction
  public CourseModulePage createPage(CourseToc toc,
                                     boolean isPersonalizable)
    throws PersistenceException, ValidationException
  {
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();

    TabManager tabManager = TabManagerFactory.getInstance();

    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
    LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();

    tocPersister.persist(toc);

    Tab t = new Tab();
    t.setCourseId(toc.getCourseId());
    t.setLabel(toc.getLabel());
    t.setScope(Tab.Scope.COURSE);
    t.setType(Tab.Type.MODULES);
    tabManager.createTab(t);

    // Bump the layout family to 2 column and personalizable if we can
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(t.getId());
    lf.setCustomizableInd(isPersonalizable);
    lf.setLayoutFamilyType(LayoutFamily.Type.LAYOUT_2COL);
    layoutFamilyPersister.persist(lf);

    // Reset the column widths
    Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(t.getId());
    layout.setContentColumn1(50);
    layout.setContentColumn2(50);
    LayoutDbPersister.Default.getInstance().persist(layout);

    // Create the link last...
    Link l = new Link();
    l.setIsAvailable(true);
    l.setReferredToId(t.getId());
    l.setReferredToType(Link.ReferredToType.MODULE_PAGE);
    l.setReferrerId(toc.getId());
    l.setReferrerType(Link.ReferrerType.COURSE_TOC);
    linkPersister.persist(l);

    return new CourseModulePage(toc, l, t.getId(), lf);
  }

  /**
   * Finds the link by content id before deleting the content, because the link is the only route
   * to the tab id. The tab is removed last, using the id still held in the loaded Link.
   */
  @Transaction
  public void deletePageByContentId(Id contentId) throws PersistenceException
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    TabManager tabManager = TabManagerFactory.getInstance();

    Link l = linkLoader.loadByReferrerIdAndType(contentId, Link.ReferrerType.CONTENT);
    contentPersister.deleteById(contentId);
    linkPersister.deleteById(l.getId());
    tabManager.deleteById(l.getReferredToId());
  }

  /**
   * Mirrors deletePageByContentId, using COURSE_TOC as the referrer type.
   */
  @Transaction
  public void deletePageByCourseTocId(Id courseTocId) throws PersistenceException
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    TabManager tabManager = TabManagerFactory.getInstance();

    Link l = linkLoader.loadByReferrerIdAndType(courseTocId, Link.ReferrerType.COURSE_TOC);
    tocPersister.deleteById(courseTocId);
    linkPersister.deleteById(l.getId());
    tabManager.deleteById(l.getReferredToId());
  }

  /**
   * Resolves the owner from the tab. Only the first MODULE_PAGE link for the tab is used, and an
   * empty result makes get(0) throw before anything is deleted.
   */
  @Transaction
  public void deletePageByTabId(Id tabId) throws PersistenceException
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    TabManager tabManager = TabManagerFactory.getInstance();

    Link l = (Link)linkLoader.loadByReferredToIdAndType(tabId, Link.ReferredToType.MODULE_PAGE).get(0);
    // Any referrer type other than CONTENT is deleted as a CourseToc.
    if(l.getReferrerType() == Link.ReferrerType.CONTENT)
    {
      contentPersister.deleteById(l.getReferrerId());
    }
    else
    {
      tocPersister.deleteById(l.getReferrerId());
    }
    linkPersister.deleteById(l.getId());
    tabManager.deleteById(tabId);
  }

  /**
   * Persists the page's layout family as given, then persists its owner and relabels the tab from
   * the owner's current title or label, so the tab name follows the owner.
   */
  @Transaction
  public void editPageProperties(CourseModulePage cmp)
    throws PersistenceException, ValidationException
  {
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    TabManager tabManager = TabManagerFactory.getInstance();

    Tab t = tabManager.loadById(cmp.getTabId());

    LayoutFamilyDbPersister layoutFamilyPersister =
      LayoutFamilyDbPersister.Default.getInstance();
    LayoutFamily layoutFamily = cmp.getLayoutFamily();
    layoutFamilyPersister.persist(layoutFamily);
    // Get rid of any personalized layouts for this tab if the 
    // tab is no longer "personalizable"
    if(!layoutFamily.getCustomizableInd())
    {
      LayoutDbPersister.Default.getInstance().
        deletePersonalizedByLayoutFamilyId(layoutFamily.getId());
    }

    // Only the owner field that matches the owner type is used; in pages built by the
    // CourseModulePage constructors, the other field is null.
    switch(cmp.getOwnerType())
    {
      case CONTENT:
        contentPersister.persist(cmp.getContent());
        t.setLabel(cmp.getContent().getTitle());
        tabManager.updateTab(t);
        break;

      case COURSE_TOC:
        tocPersister.persist(cmp.getCourseToc());
        t.setLabel(cmp.getCourseToc().getLabel());
        tabManager.updateTab(t);
        break;

      default:
        // Should never happen!
        break;
    }
  }

  /**
   * Builds the page from three loads: the content, its CONTENT link, and the layout family of the
   * tab that the link refers to. The tab id comes only from the link.
   */
  public CourseModulePage getPageByContentId(Id contentId)
    throws PersistenceException
  {
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();

    Content c = contentLoader.loadById(contentId);
    Link l = linkLoader.loadByReferrerIdAndType(contentId, Link.ReferrerType.CONTENT);
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(l.getReferredToId());
    return new CourseModulePage(c, l, l.getReferredToId(), lf);
  }

  /**
   * Runs the same lookup for a CourseToc, matching links whose referrer type is COURSE_TOC.
   */
  public CourseModulePage getPageByCourseTocId(Id courseTocId)
    throws PersistenceException
  {
    CourseTocDbLoader tocDbLoader = CourseTocDbLoader.Default.getInstance();
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();

    CourseToc toc = tocDbLoader.loadById(courseTocId);
    Link l = linkLoader.loadByReferrerIdAndType(courseTocId, Link.ReferrerType.COURSE_TOC);
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(l.getReferredToId());
    return new CourseModulePage(toc, l, l.getReferredToId(), lf);
  }

  /**
   * Starts from the tab: loads its layout family, takes the first MODULE_PAGE link that points at
   * it, and loads the owner by the link's referrer id. Any referrer other than CONTENT is treated
   * as a CourseToc, and an empty link list makes get(0) throw.
   */
  public CourseModulePage getPageByTabId(Id tabId)
    throws PersistenceException
  {
    CourseModulePage result = null;
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    CourseTocDbLoader tocDbLoader = CourseTocDbLoader.Default.getInstance();
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();

    LayoutFamily lf = layoutFamilyLoader.loadByTabId(tabId);
    Link l = (Link)linkLoader.loadByReferredToIdAndType(tabId, Link.ReferredToType.MODULE_PAGE).get(0);
    if(l.getReferrerType() == Link.ReferrerType.CONTENT)
    {
      Content c = contentLoader.loadById(l.getReferrerId());
      result = new CourseModulePage(c, l, tabId, lf);
    }
    else
    {
      CourseToc toc = tocDbLoader.loadById(l.getReferrerId());
      result = new CourseModulePage(toc, l, tabId, lf);
    }
    return result;
  }
}
