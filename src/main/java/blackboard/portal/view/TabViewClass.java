/*
 * Holds the data model for one rendered portal tab page: user, tab, request context, personal and
 * system tab beans, layout and layout family, header and footer modules with their types,
 * column-top modules, and per-column layouts, modules and module types. It also holds the
 * customizable, integration, integration-error and delegated-admin flags. Almost every member is a
 * plain getter or setter. The exception is isColumnTopModule, which lazily builds a cached set of
 * module ids from either the column-top module array or the layout family. It then answers
 * membership tests against that set, so it matters whether those two are set before or after its
 * first call.
 */
package blackboard.portal.view;

import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;
import blackboard.portal.servlet.PortalRequestContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TabViewClass represents the data model needed for rendering the view
 * of the current page
 *
 */
public class TabViewClass
{
	private User _user;
	private Tab _tab;
	private PortalRequestContext _portalRequestContext;
	private List<TabBean> _personalTabBeans;
	private List<TabBean> _systemTabBeans;

	/**
	 * Left null until set. isColumnTopModule falls back to it only when the column-top module
	 * array is null.
	 */
	private LayoutFamily _layoutFamily = null;
	private Layout _layout;

	/**
	 * These start null, so renderers must handle a page where no header or footer module or type
	 * was set.
	 */
	private Module _headerModule = null;
	private ModuleType _headerModuleType = null;
	private Module _footerModule = null;
	private ModuleType _footerModuleType = null;
	
	private Module[] _columnTopModules;
	private ModuleType[] _columnTopModuleTypes;

	private List<List<ModuleLayout>> _layoutColumns;
	private List<List<Module>> _columnsModule;
	private List<List<ModuleType>> _columnsModuleType;
	
	
	/**
	 * Lazy cache for isColumnTopModule. It is built on the first call that finds a source and is
	 * never cleared, so later calls to setColumnTopModules or setLayoutFamily do not change its
	 * answers.
	 */
	private Set<Id> _columnTopModuleIds = null; 
	
	private boolean _isCustomizable;
	private boolean _hasIntegration;
	private boolean _hasIntegrationError;
	private boolean _isDelegatedAdmin;

	public Module getHeaderModule()
	{
		return _headerModule;
	}

	public void setHeaderModule(Module headerModule)
	{
		_headerModule = headerModule;
	}

	public ModuleType getHeaderModuleType()
	{
		return _headerModuleType;
	}

	public void setHeaderModuleType(ModuleType headerModuleType)
	{
		_headerModuleType = headerModuleType;
	}

	public Module getFooterModule()
	{
		return _footerModule;
	}

	public void setFooterModule(Module footerModule)
	{
		_footerModule = footerModule;
	}

	public ModuleType getFooterModuleType()
	{
		return _footerModuleType;
	}

	public void setFooterModuleType(ModuleType footerModuleType)
	{
		_footerModuleType = footerModuleType;
	}

	public Module[] getColumnTopModules()
	{
		return _columnTopModules;
	}
	
	/**
	 * Determines if a Module Is Top Column Module
	 * 
	 * @param moduleId
	 * @return true if Top Column Module Id
	 */
	public boolean isColumnTopModule( Id moduleId )
	{
		// Builds the cache only once. If neither source is set yet, it stays null and the next
		// call tries again.
		if ( null == _columnTopModuleIds)
		{
		    // A non-null module array takes precedence over the layout family even when it is
		    // empty. An empty array yields an empty set, and the family's ids are then never
		    // consulted.
		    if ( null != _columnTopModules )
		    {
		        _columnTopModuleIds = new HashSet<Id>( _columnTopModules.length );
		        for ( Module topModule : _columnTopModules )
		        {
		            // Null slots are skipped, so for modules [A, null, B] the set holds only the
		            // ids of A and B.
		            if ( null != topModule )
		                _columnTopModuleIds.add( topModule.getId() );
		        }
		    }
				
		    else if ( null != _layoutFamily )
				_columnTopModuleIds = new HashSet<Id>( _layoutFamily.getColumnTopModuleIds() );
		}
		
		// False when there is no set, the set is empty, or the id is not a valid primary key;
		// otherwise the result is set membership. For example, with a cached {A, B}, asking for A
		// gives true and asking for C gives false.
		return null != _columnTopModuleIds 
				&& !_columnTopModuleIds.isEmpty() 
				&& Id.isValidPkId( moduleId )
				&& _columnTopModuleIds.contains( moduleId );
	}

	public void setColumnTopModules(Module[] columnTopModules)
	{
		_columnTopModules = columnTopModules;
	}

	public ModuleType[] getColumnTopModuleTypes()
	{
		return _columnTopModuleTypes;
	}

	public void setColumnTopModuleTypes(ModuleType[] columnTopModuleTypes)
	{
		_columnTopModuleTypes = columnTopModuleTypes;
	}

	public List<List<ModuleLayout>> getLayoutColumns()
	{
		return _layoutColumns;
	}

	public void setLayoutColumns(List<List<ModuleLayout>> layoutColumns)
	{
		_layoutColumns = layoutColumns;
	}

	public List<List<Module>> getColumnsModule()
	{
		return _columnsModule;
	}

	public void setColumnsModule(List<List<Module>> moduleColumns)
	{
		_columnsModule = moduleColumns;
	}

	/**
	*
	* @param moduleTypeColumns
	*/
	public void setColumnsModuleType(List<List<ModuleType>> moduleTypeColumns)
	{
		_columnsModuleType= moduleTypeColumns;
	}

	/**
	 *
	 * @return List<List<ModuleType>>
	 */
	public List<List<ModuleType>> getColumnsModuleType()
	{
		return _columnsModuleType;
	}

	public boolean getIsHasIntegration()
	{
		return _hasIntegration;
	}

	public void setIsHasIntegration(boolean hasIntegration)
	{
		_hasIntegration = hasIntegration;
	}

	public boolean getIsHasIntegrationError()
	{
		return _hasIntegrationError;
	}

	public void setIsHasIntegrationError(boolean hasIntegrationError)
	{
		_hasIntegrationError = hasIntegrationError;
	}

	public boolean getIsCustomizable()
	{
		return _isCustomizable;
	}

	public void setIsCustomizable(boolean isCustomizable)
	{
		_isCustomizable = isCustomizable;
	}

	public boolean getIsDelegatedAdmin()
	{
		return _isDelegatedAdmin;
	}

	public void setIsDelegatedAdmin(boolean isDelegatedAdmin)
	{
		_isDelegatedAdmin = isDelegatedAdmin;
	}

	public Layout getLayout()
	{
		return _layout;
	}

	public void setLayout(Layout layout)
	{
		_layout = layout;
	}

	public LayoutFamily getLayoutFamily()
	{
		return _layoutFamily;
	}

	public void setLayoutFamily(LayoutFamily layoutFamily)
	{
		_layoutFamily = layoutFamily;
	}

	public User getUser()
	{
		return _user;
	}

	public void setUser(User user)
	{
		_user = user;
	}

	public Tab getTab()
	{
		return _tab;
	}

	public void setTab(Tab tab)
	{
		_tab = tab;
	}

	public PortalRequestContext getPortalRequestContext()
	{
		return _portalRequestContext;
	}

	public void setPortalRequestContext(PortalRequestContext portalRequestContext)
	{
		_portalRequestContext = portalRequestContext;
	}

	public List<TabBean> getPersonalTabBeans()
	{
		return _personalTabBeans;
	}

	public void setPersonalTabBeans(List<TabBean> personalTabBeans)
	{
		_personalTabBeans = personalTabBeans;
	}

	public List<TabBean> getSystemTabBeans()
	{
		return _systemTabBeans;
	}

	public void setSystemTabBeans(List<TabBean> systemTabBeans)
	{
		_systemTabBeans = systemTabBeans;
	}
}
