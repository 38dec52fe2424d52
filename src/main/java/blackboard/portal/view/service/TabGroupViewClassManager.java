/*
 * Declares the service contract for assembling tab-group data. It covers building a whole
 * TabGroupViewClass for a server name, branding and user; listing the tab groups and tab-group
 * beans available to a user; attaching tracking information to a bean list; and getting a
 * tab-group id string for a tab. Instances come from TabGroupViewClassManagerFactory.
 */
package blackboard.portal.view.service;

import blackboard.base.InitializationException;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.BbServiceException;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.view.TabGroupBean;
import blackboard.portal.view.TabGroupViewClass;

import java.util.List;

public interface TabGroupViewClassManager
{

	/**
	 * Declares the broad Exception alongside ConnectionNotAvailableException, so callers must
	 * catch or rethrow Exception itself.
	 */
	TabGroupViewClass loadTabGroupViewClass(String servername,
			PortalBranding portalBranding, Id userId)
			throws ConnectionNotAvailableException, Exception;

	/**
	 * 
	 * @param portalBranding
	 * @param servername
	 * @param userId
	 * @return
	 * @throws PersistenceException
	 * @throws InitializationException
	 * @throws BbServiceException
	 */
	List<TabGroupBean> loadAvailableTabGroupBeans(PortalBranding portalBranding,
			String servername, Id userId) throws PersistenceRuntimeException,
			PersistenceException, InitializationException, BbServiceException;

	/**
	 * 
	 * @param portalBranding
	 * @param userId
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	List<TabGroup> loadAvailableTabGroups(PortalBranding portalBranding, Id userId)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * 
	 * @param availableGroupBeans
	 * @param servername
	 * @throws InitializationException
	 * @throws BbServiceException
	 */
	void setTrackingInfo(List<TabGroupBean> availableGroupBeans,
			String servername) throws InitializationException,
			BbServiceException;

	/**
	 * Two overloads return the id string, one from a tab label and one from a Tab.TabType. Only
	 * the label form also declares PersistenceRuntimeException.
	 */
	String getTabTabGroupIdStr(String tabLabel) throws PersistenceRuntimeException, PersistenceException;

	String getTabTabGroupIdStr(Tab.TabType typeInt) throws PersistenceException;

}
