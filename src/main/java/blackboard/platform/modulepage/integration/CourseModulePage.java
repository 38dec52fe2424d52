/*
 * Gathers the portal objects behind a course tab: its layout family, its layouts, the module
 * placements on those layouts, the modules the family requires, and optionally a map from module
 * external reference to module id. getInstance loads each piece through the portal DB loaders and
 * fills a new instance through its setters. getForCourse and getForCourseGroups call getInstance
 * once for each matching course-scope tab. Only the first page they build gets the module
 * reference map, because that map comes from all modules and does not depend on the tab.
 */
package blackboard.platform.modulepage.integration;

import blackboard.data.course.Group;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbLoader;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper for managing all of the portal framework objects associated with a tab
 */
public class CourseModulePage {
	private Tab _tab = null;
	private LayoutFamily _layoutFamily = null;
	private List<Layout> _layouts = null;
	private List<ModuleLayout> _modLayouts = null;
	private List<LayoutFamilyRequiredModule> _reqMods = null;
	
	/**
	 * Keyed by module external reference; stays null unless includeCourseInfo was true. If two
	 * modules share an external reference, the one loaded later replaces the earlier entry.
	 */
	private Map<String, Id> _modRefs = null;
	
	
	/**
	 * Build an instance of CourseModulePage based on the supplied Tab
	 */
	public static CourseModulePage getInstance(Tab tab, boolean includeUserData, boolean includeCourseInfo) throws PersistenceException{
		LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
		LayoutDbLoader layoutLoader = LayoutDbLoader.Default.getInstance();
		ModuleLayoutDbLoader moduleLayoutLoader = ModuleLayoutDbLoader.Default.getInstance();
		LayoutFamilyRequiredModuleDbLoader layoutFamilyRequiredModuleLoader = LayoutFamilyRequiredModuleDbLoader.Default.getInstance();
		
		LayoutFamily layoutFamily = layoutFamilyLoader.loadByTabId(tab.getId());
		
		List<Layout> layouts = new ArrayList<Layout>();
		// With user data, every layout in the family is loaded and replaces the empty list.
		// Without it, only the tab's default layout is used, so the module layouts below come from
		// that single layout.
		if(includeUserData){
			layouts = layoutLoader.loadByFamilyLayoutId(layoutFamily.getId());
		}else{
			layouts.add(layoutLoader.loadDefaultByTabId(tab.getId()));
		}
		List<ModuleLayout> modLayouts = new ArrayList<ModuleLayout>();
		// Placements from all chosen layouts are merged into one flat list in layout order.
		for(Layout layout : layouts){
			modLayouts.addAll(moduleLayoutLoader.loadByLayoutId(layout.getId()));
		}
		
		List<LayoutFamilyRequiredModule> reqMods = layoutFamilyRequiredModuleLoader.loadByLayoutFamilyId(layoutFamily.getId());
		
		CourseModulePage cmp = new CourseModulePage();
		
		cmp.setTab(tab);
		cmp.setLayoutFamily(layoutFamily);
		cmp.setLayouts(layouts);
		cmp.setModLayouts(modLayouts);
		cmp.setReqMods(reqMods);
		
		if(includeCourseInfo){
			//set module reference to id map
			Map<String, Id> modRefs = new HashMap<String, Id>();
			// Loads every module in the system, not just those on this tab, so the map is
			// identical for any tab.
			for(Module mod : ModuleDbLoader.Default.getInstance().loadAll()){
				modRefs.put(mod.getExtRef(), mod.getId());
			}
			cmp.setModRefs(modRefs);
		}
		return cmp;
	}
	
	public static List<CourseModulePage> getForCourse(Id courseId, boolean includeUserData) throws PersistenceException{
		List<Tab> tabs = TabManagerFactory.getInstance().loadByCourseIdAndScope(courseId, Tab.Scope.COURSE);
		List<CourseModulePage> courseModulePages = new ArrayList<CourseModulePage>();
		// Only the first tab gets the module map. For example, with three course tabs the first
		// page's getModRefs holds the map and the other two return null.
		boolean firstTime =  true;
		for(Tab tab : tabs){
			courseModulePages.add(getInstance(tab, includeUserData, firstTime));
			firstTime = false;
		}
		return courseModulePages;
	}
	
	public static List<CourseModulePage> getForCourseGroups(List <Group> groupList, Id courseId, boolean includeUserData) throws PersistenceException {
	    List<Id> tabIds = new ArrayList<Id>();
        for (Group group : groupList)
        {
            // Groups with no tab id, or with an unset one, are skipped.
            if( null != group.getTabId() && group.getTabId().isSet()){
                tabIds.add(group.getTabId());
            }
        }
        
        List<Tab> tabs = TabManagerFactory.getInstance().loadByCourseIdAndScope(courseId, Tab.Scope.COURSE);

        List<CourseModulePage> courseModulePages = new ArrayList<CourseModulePage>();
        boolean firstTime =  true;
        for(Tab tab : tabs){
            // Keeps only course tabs owned by one of the given groups. firstTime changes only on a
            // match, so the first matching tab gets the module map. An empty group list gives an
            // empty result.
            if(tabIds.contains(tab.getId()))  {
                courseModulePages.add(getInstance(tab, includeUserData, firstTime));
                firstTime = false;
            }
        }
        
        return courseModulePages;
    }
	
	public Tab getTab() {
		return _tab;
	}
	public LayoutFamily getLayoutFamily() {
		return _layoutFamily;
	}
	public List<Layout> getLayouts() {
		return _layouts;
	}
	public List<LayoutFamilyRequiredModule> getReqMods() {
		return _reqMods;
	}
	public void setLayoutFamily(LayoutFamily family) {
		_layoutFamily = family;
	}
	public void setLayouts(List<Layout> list) {
		_layouts = list;
	}
	public void setReqMods(List<LayoutFamilyRequiredModule> mods) {
		_reqMods = mods;
	}
	public Map<String, Id> getModRefs() {
		return _modRefs;
	}
	public void setModRefs(Map<String, Id> refs) {
		_modRefs = refs;
	}
	public List<ModuleLayout> getModLayouts() {
		return _modLayouts;
	}
	public void setModLayouts(List<ModuleLayout> layouts) {
		_modLayouts = layouts;
	}

	public void setTab(Tab _tab) {
		this._tab = _tab;
	}
	
	
	
}
