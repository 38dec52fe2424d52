/*
 * Holds per-tab display state for a portal view: the wrapped Tab, its URL and title, and flags for
 * active, customizable, integration, integration error and delegated admin. The Tab comes in
 * through the constructor, and every other field starts at its Java default (null or false) until
 * a setter fills it. getIsPortalCustomizable is the one derived value and combines two of the
 * flags, so callers should set both before reading it.
 */
package blackboard.portal.view;

import blackboard.data.navigation.Tab;

public class TabBean
{
    private Tab _tab;
    private String _url;
    private String _tabTitle;
    private boolean _isActive;
    private boolean _isCustomizable;
    private boolean _hasIntegration;
    private boolean _hasIntegrationError;
    private boolean _isDelegatedAdmin;

    public TabBean(Tab tab)
    {
        _tab = tab;
    }

    public boolean getIsActive()
    {
        return _isActive;
    }

    public void setIsActive(boolean isActive)
    {
        _isActive = isActive;
    }

    public Tab getTab()
    {
        return _tab;
    }

    public void setTab(Tab tab)
    {
        _tab = tab;
    }

    public String getTabTitle()
    {
        return _tabTitle;
    }

    public void setTabTitle(String tabTitle)
    {
        _tabTitle = tabTitle;
    }

    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    
    /**
     * True only when the customizable flag is set and the integration-error flag is not. For
     * example, customizable=true with an error gives false. The plain integration flag plays no
     * part.
     */
    public boolean getIsPortalCustomizable()
	{
    	return getIsCustomizable() && !getHasIntegrationError();
	}
    
    public boolean getIsCustomizable()
    {
        return _isCustomizable;
    }

    public void setCustomizable(boolean isCustomizable)
    {
        _isCustomizable = isCustomizable;
    }

    public boolean getDelegatedAdmin()
    {
        return _isDelegatedAdmin;
    }

    public void setDelegatedAdmin(boolean isDelegatedAdmin)
    {
        _isDelegatedAdmin = isDelegatedAdmin;
    }

    public boolean getHasIntegrationError()
    {
        return _hasIntegrationError;
    }

    public void setHasIntegrationError(boolean isHasIntegrationError)
    {
        _hasIntegrationError = isHasIntegrationError;
    }

    public boolean getHasIntegration()
    {
        return _hasIntegration;
    }

    public void setHasIntegration(boolean hasIntegration)
    {
        _hasIntegration = hasIntegration;
    }
    
}
