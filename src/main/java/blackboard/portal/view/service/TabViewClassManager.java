/*
 * Declares the ways to obtain a TabViewClass for a server name and user. The options are: from a
 * Tab object, optionally with a list of portal roles; from a tab id string plus a tab-group id,
 * optionally in manage-modules mode; and the two variants loadAllAvailable and loadAll. Every
 * method can throw PortalException or BbSecurityException.
 */
package blackboard.portal.view.service;

import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.portal.servlet.PortalException;
import blackboard.portal.view.TabViewClass;

import java.util.List;

public interface TabViewClassManager
{
    public TabViewClass load(String servername, Id userId, Tab tab,
			boolean isManageModules) throws PortalException, BbSecurityException;

    public TabViewClass load(String servername, Id userId, Tab tab,
			boolean isManageModules, List<PortalRole> roles) throws PortalException, BbSecurityException;

    public TabViewClass loadTab(String servername, Id userId, String tabId,
			Id tabGroupId) throws PortalException, BbSecurityException;

    public TabViewClass loadTab(String servername, Id userId, String tabId,
			Id tabGroupId, boolean isManageModules) throws PortalException, BbSecurityException;

    public TabViewClass loadAllAvailable(String servername, Id userId, Tab tab)
			throws PortalException, BbSecurityException;

    public TabViewClass loadAll(String servername, Id userId, String tabId,
			Id tabGroupId) throws PortalException, BbSecurityException;
}
