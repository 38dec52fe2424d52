/*
 * Builds and looks up group module pages. Each group gets its own course tab of type MODULES,
 * whose layout family is made two-column and personalizable, with the group properties, tools and
 * coursework modules fixed in the first column. createPage attaches the new tab to the group and
 * saves the group; getPageByGroup later finds the layout family through the group's tab id.
 * Failures in either method are logged and rethrown as PersistenceRuntimeException, so callers see
 * no checked exceptions.
 */
package blackboard.platform.modulepage.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Group;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.modulepage.GroupModulePage;
import blackboard.platform.modulepage.GroupModulePageManager;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyDbPersister;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbPersister;

public class GroupModulePageManagerImpl implements GroupModulePageManager
{

  public GroupModulePageManagerImpl()
  {
  }

  /**
   * Uses the tab id that createPage stored on the group. No tab or group row is loaded here, only
   * the layout family.
   */
  @Override
  public GroupModulePage getPageByGroup(Group group)
  {
    try {
      GroupModulePage result = null;
      LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();

      Id tabId = group.getTabId();
      LayoutFamily lf = layoutFamilyLoader.loadByTabId(tabId);
      result = new GroupModulePage(group, lf);
      return result;
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error getting group module page", e);
      throw new PersistenceRuntimeException("Error getting group module page", e);
    }
  }

  /**
   * The tab is created first because the layout family and default layout are loaded by its new
   * id. The group is saved last, once the tab it now points to exists.
   */
  public GroupModulePage createPage(Group group) {
    try
    {
      TabManager tabManager = TabManagerFactory.getInstance();
      LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
      LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();

      Tab t = new Tab();
      t.setCourseId(group.getCourseId());
      t.setLabel(group.getTitle());
      t.setScope(Tab.Scope.COURSE);
      t.setType(Tab.Type.MODULES);
      tabManager.createTab(t);

      LayoutFamily lf = layoutFamilyLoader.loadByTabId(t.getId());
      // Unlike course pages, group pages are always personalizable.
      lf.setCustomizableInd(true);
      lf.setLayoutFamilyType(LayoutFamily.Type.LAYOUT_2COL);
      layoutFamilyPersister.persist(lf);

      // Reset the column widths
      Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(t.getId());
      layout.setContentColumn1(50);
      layout.setContentColumn2(50);
      LayoutDbPersister.Default.getInstance().persist(layout);

      // Add the required group modules to the first column
      Module propsModule = ModuleDbLoader.Default.getInstance().loadByExtRef("learning/group-properties");
      Module toolsModule = ModuleDbLoader.Default.getInstance().loadByExtRef("learning/group-tools");
      Module courseWorkModule = ModuleDbLoader.Default.getInstance().loadByExtRef("learning/group-coursework");

      // All three modules go in column 0 at positions 0, 1 and 2, so properties sit on top, then
      // tools, then coursework.
      createModuleLayout(layout, propsModule, 0, 0);
      createModuleLayout(layout, toolsModule, 0, 1);
      createModuleLayout(layout, courseWorkModule, 0, 2);

      // Attach the new tab to the group
      group.setTabId(t.getId());
      GroupDAO.get().persist(group);
      return new GroupModulePage(group, lf);
    }
    catch(Exception e)
      {
        // Catches every exception, including runtime ones, and logs the message and cause before
        // rethrowing them wrapped.
        LogServiceFactory.getInstance().logError("Error getting group module page", e);
        throw new PersistenceRuntimeException("Error getting group module page", e);
      }

  }

  /**
   * Places the module in the given column and position as required, not manually added and not
   * minimized. It then also records the module as a required module of the layout's family, so
   * each call writes both rows.
   */
  private void createModuleLayout(Layout layout, Module propsModule, int col, int pos) throws PersistenceException, ValidationException {
    ModuleLayout propsModLayout = new ModuleLayout();

    propsModLayout.setModuleId(propsModule.getId());
    propsModLayout.setLayoutId(layout.getId());
    propsModLayout.setColumnNumber(col);
    propsModLayout.setIsRequired(true);
    propsModLayout.setManuallyAddedInd(false);
    propsModLayout.setPosition(pos);
    propsModLayout.setMinimizedInd(false);

    ModuleLayoutDbPersister.Default.getInstance().persist(propsModLayout);
    LayoutFamilyRequiredModule lfrm = new LayoutFamilyRequiredModule();
    lfrm.setLayoutFamilyId(layout.getLayoutFamilyId());
    lfrm.setModuleId(propsModule.getId());
    LayoutFamilyRequiredModuleDbPersister.Default.getInstance().persist(lfrm);
  }


  @Override
  public void editPageProperties(GroupModulePage cmp) {
    return;
  }

  @Override
  public void deletePageByTabId(Id tabId) {
    return;
  }
}
