/*
 * Gathers the data needed to draw the tab-group row of a page: the available tab-group beans, the
 * user, branding, server name, license message, SSL flag, palette item controls, sponsors and the
 * active tab group. It only holds values. Fields are filled through setters and read back through
 * getters, and no method derives or checks a value. TabGroupViewClassManager.loadTabGroupViewClass
 * declares it as its return type.
 */
package blackboard.portal.view;

import blackboard.data.navigation.PaletteItemControl;
import blackboard.data.navigation.TabGroup;
import blackboard.data.user.User;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.data.Sponsorship;

import java.util.List;

/**
 * TabGroupViewClass represents the data needed for rendering the Tab Group tabs within the page.
 *
 */
public class TabGroupViewClass
{

	private List<TabGroupBean> _availableGroupBeans;
	private User _user;
	private PortalBranding _pb;
	private String _servername;
	private String _licenseMessage;
	private boolean _isUseSsl;
	
	/**
	 * These three start explicitly null. Readers must allow for null whenever a loader never sets
	 * them, just as for the other unset fields.
	 */
	private List<PaletteItemControl> _picList = null;
	private List<Sponsorship> _sponsors = null;
	private TabGroup _activeTabGroup = null;

    /**
     * Public string constant offered to other code. Nothing in this class refers to it.
     */
    public static final String PREFIXTABGROUP = "PREFIXTABGROUP_";

    public List<TabGroupBean> getAvailableGroupBeans()
	{
		return _availableGroupBeans;
	}

	public void setAvailableGroupBeans(List<TabGroupBean> availableGroupBeans)
	{
		_availableGroupBeans = availableGroupBeans;
	}

	public boolean isUseSsl()
	{
		return _isUseSsl;
	}

	public void setUseSsl(boolean isUseSsl)
	{
		_isUseSsl = isUseSsl;
	}

	public String getLicenseMessage()
	{
		return _licenseMessage;
	}

	public void setLicenseMessage(String licenseMessage)
	{
		_licenseMessage = licenseMessage;
	}

	public PortalBranding getPb()
	{
		return _pb;
	}

	public void setPb(PortalBranding pb)
	{
		_pb = pb;
	}

	public String getServername()
	{
		return _servername;
	}

	public void setServername(String servername)
	{
		_servername = servername;
	}

	public User getUser()
	{
		return _user;
	}

	public void setUser(User user)
	{
		_user = user;
	}

	public List<PaletteItemControl> getPicList()
	{
		return _picList;
	}

	public void setPicList(List<PaletteItemControl> picList)
	{
		_picList = picList;
	}

	public List<Sponsorship> getSponsors()
	{
		return _sponsors;
	}

	public void setSponsors(List<Sponsorship> sponsors)
	{
		_sponsors = sponsors;
	}

	public TabGroup getActiveTabGroup()
	{
		return _activeTabGroup;
	}

	public void setActiveTabGroup(TabGroup activeTabGroup)
	{
		_activeTabGroup = activeTabGroup;
	}

}
