package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.LmsTabModuleManagerFactory;
import blackboard.platform.plugin.PluginLifecycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Plugin extension point which receives lifecycle events.
 *
 */
public class LmsPluginLifecycleListener implements PluginLifecycleListener
{
    public static final String EXTENSION_POINT = "blackboard.platform.lmsPluginLifecycleListener";

    /**
     * {@inheritDoc}
     *
     * Updates the out of date integrations of a registered integration extension.
     */
    public void eventRegisterExtension(String extensionPoint,
                                       String extensionId)
    {
        // Only registrations at the integration extension point are handled; events for any other
        // extension point are ignored.
        if (!"blackboard.platform.integration.integrationExtension".equals(extensionPoint)) { return; }

        ExtensionRegistry extSvc = ExtensionRegistryFactory.getInstance();
        IntegrationExtension integrationExtension = (IntegrationExtension) extSvc
            .getExtension(extensionId);
        try
        {
            updateIntegrations(integrationExtension);
        }
        catch(Exception e)
        {
            // Checked exceptions are wrapped so that registration fails with an
            // IntegrationException; this interface method declares no checked exceptions.
            throw new IntegrationException(e);
        }
    }

    /**
     * Update all integrations associated with the specified integration plugin
     * if they need updating.
     *
     */
    private void updateIntegrations(IntegrationExtension integrationExtension)
    throws PersistenceException, ValidationException
    {
        List<LmsIntegration> outOfDateIntegrations = getOutOfDateIntegrations(integrationExtension);
        for (LmsIntegration integration : outOfDateIntegrations)
        {
            updateIntegration(integration);
        }
    }

    /**
     * Get all the integrations registered for this integration provider that
     * require updating.
     *
     * @param integrationExtension the integration extension whose connector types are checked
     * @return a list of integrations that need to be updated
     */
    List<LmsIntegration> getOutOfDateIntegrations(IntegrationExtension integrationExtension)
    {
        LmsIntegrationManagerEx lmsIntMgr = LmsIntegrationManagerExFactory.getInstance(false);

        // get current version...
        int  connectorVersion = integrationExtension.getConnectorVersion();

        Set<String> connectorTypes = integrationExtension.getConnectorTypes();
        List <LmsIntegration> result = new ArrayList<LmsIntegration>();
        for (String connectorType : connectorTypes)
        {
            List <LmsIntegration> integrations =
                lmsIntMgr.getIntegrationsByConnectorType(connectorType);
            for (LmsIntegration integration : integrations)
            {
                // Any version that differs counts as out of date, whether it is older or newer
                // than the extension's connector version.
                if (integration.getConnectorVersion() != connectorVersion)
                {
                    // An integration whose connector type appears more than once in this set could
                    // be added twice; the set has no duplicate types.
                    result.add(integration);
                }
            }
        }
        return result;
    }

    /**
     * Update the tab modules and the connector version of the provided LmsIntegration.
     *
     * @throws ValidationException
     * @throws PersistenceException
     */
    void updateIntegration(LmsIntegration integration)
    throws PersistenceException, ValidationException
    {
        /* update integration tab modules... */
        LmsTabModuleManager tabModuleMgr = LmsTabModuleManagerFactory.getInstance();
        tabModuleMgr.updateModules(integration);

        /* update the integration version */
        IntegrationExtension integrationExtension =
            IntegrationUtils.getIntegrationExtensionForConnectorType(
                integration.getConnectorType());
        // The version is taken from the extension found for this integration's connector type, and
        // it is stored only after the tab modules have been updated.
        integration.setConnectorVersion(integrationExtension.getConnectorVersion());
        LmsIntegrationDbPersister.Default.getInstance().persist(integration);
    }
}
