/*
 * Builds read-only integration views for a user from stored LmsIntegration records. A session is
 * assembled in two passes: one lookup picks the user's highest-priority integration as the
 * primary, and a second lists every integration id for the user, which are loaded and copied one
 * by one. Both kinds of result are filled by one private copier that moves fields from an
 * LmsIntegration into an IntegrationSettingsImpl. Failures of the user-level lookups are logged
 * and rethrown as IntegrationException, while a failure to load a single listed integration is
 * only logged.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.IntegrationService;
import blackboard.platform.integration.service.IntegrationSession;
import blackboard.platform.integration.service.IntegrationSettings;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IntegrationServiceImpl implements IntegrationService
{
    /**
     * The returned session is fully populated. Its user id, primary settings and list are all set
     * before it is handed back.
     */
    public IntegrationSession getIntegrationSession(Id userId)
    {
        // A null user id is rejected before any lookup. This also covers the no-argument overload
        // when no current user id is available.
        if (userId == null)
        {
            throw new IntegrationException("null userId");
        }

        IntegrationSessionImpl session = new IntegrationSessionImpl();
        session.setUserId(userId);

        LmsIntegration primaryIntegration = null;
        try
        {
            // Both checked exceptions are logged and wrapped in IntegrationException, so callers
            // only ever see the unchecked type.
            primaryIntegration = UserIntegrationManagerExFactory.getInstance().getUsersHighestPriorityLmsIntegration(userId);
        }
        catch (KeyNotFoundException e)
        {
            LogServiceFactory.getInstance().logError("Integration not found for user " + userId, e);
            throw new IntegrationException(e);
        }
        catch (PersistenceException e)
        {
            LogServiceFactory.getInstance().logError("Failed to retrieve integration for user " + userId, e);
            throw new IntegrationException(e);
        }
        // The primary settings are a separate copy from the entry for the same integration in the
        // list built below. Changing one does not change the other.
        IntegrationSettingsImpl primaryIntegrationSettings = new IntegrationSettingsImpl();
        getIntegrationSettingFromLmsIntegration(primaryIntegration,primaryIntegrationSettings);
        session.setPrimaryIntegration(primaryIntegrationSettings);

        List<Id> integrationIds = null;
        try
        {
            // This returns only ids. Each id is loaded individually in the loop below, one
            // database load per integration.
            integrationIds = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId, false);
        }
        catch (KeyNotFoundException e)
        {
            LogServiceFactory.getInstance().logError("Integration not found for user " + userId, e);
            throw new IntegrationException(e);
        }
        catch (PersistenceException e)
        {
            LogServiceFactory.getInstance().logError("Failed to retrieve for user " + userId, e);
            throw new IntegrationException(e);
        }

        List<IntegrationSettings> integrations = new ArrayList<IntegrationSettings>();

        // A failed load skips that id instead of aborting, so the list can be shorter than
        // integrationIds. For example, with three ids where the second is missing, the session
        // holds two settings, in the order of the remaining ids.
        for (Iterator<Id> integrationIdIterator = integrationIds.iterator(); integrationIdIterator.hasNext();)
        {
            Id intId = integrationIdIterator.next();
            IntegrationSettingsImpl is = new IntegrationSettingsImpl();
            try
            {
                getIntegrationSettingFromLmsIntegration(LmsIntegrationDbLoader.Default.getInstance().getIntegrationById(intId), is);
                // The add comes after the copy, so an exception leaves no half-filled settings
                // object in the list.
                integrations.add(is);
            }
            catch (KeyNotFoundException e)
            {
                LogServiceFactory.getInstance().logError("Integration settings not found.", e);
            }
            catch (PersistenceException e)
            {
                LogServiceFactory.getInstance().logError("Failed to load integration settings.", e);
            }
        }

        session.setIntegrations(integrations);
        return session;
    }

    /**
     * Unlike the per-id loop above, a load failure here is fatal and surfaces as
     * IntegrationException.
     */
    public IntegrationSettings getIntegrationSettings(Id integrationId)
    {
        LmsIntegration integration = null;
        try
        {
            integration = LmsIntegrationDbLoader.Default.getInstance().getIntegrationById(integrationId);
        }
        catch (KeyNotFoundException e1)
        {
            LogServiceFactory.getInstance().logError("Integration not found " + integrationId, e1);
            throw new IntegrationException(e1);
        }
        catch (PersistenceException e1)
        {
            LogServiceFactory.getInstance().logError("Failed to load integration " + integrationId, e1);
            throw new IntegrationException(e1);
        }

        IntegrationSettingsImpl integrationSettings = new IntegrationSettingsImpl();
        getIntegrationSettingFromLmsIntegration(integration,integrationSettings);

        return integrationSettings;
    }

    /**
     * Fills the supplied object in place rather than returning a new one. The record's delegation
     * priority becomes the integration priority and its institution id becomes the GUID.
     */
    private void getIntegrationSettingFromLmsIntegration(LmsIntegration integration, IntegrationSettingsImpl integrationSettings)
    {
        integrationSettings.setIntegrationId(integration.getId());
        integrationSettings.setShortname(integration.getShortName());
        integrationSettings.setLongname(integration.getLongName());
        integrationSettings.setIntegrationGUID(integration.getInstitutionGlcid());
        integrationSettings.setIntegrationEnabled(integration.isIntegrationActive());
        integrationSettings.setAuthProperties(integration.getAuthSettings());
        integrationSettings.setSsoProperties(integration.getSsoSettings());
        integrationSettings.setCreatedDate(integration.getCreatedDate());
        integrationSettings.setIntegrationPriority(integration.getDelegationPriority());
    }
        
    private LmsIntegrationManager getLmsIntegrationManager()
    {
        LmsIntegrationManager intManager = LmsIntegrationManagerFactory.getInstance();
        return intManager;
    }

    public IntegrationSession getIntegrationSession()
    {
        // The current user is resolved here, and the null check and all lookups then happen in the
        // overload.
        Id userId = IntegrationUtils.getCurrentUserId();
        return this.getIntegrationSession(userId);
    }
    
    
}
