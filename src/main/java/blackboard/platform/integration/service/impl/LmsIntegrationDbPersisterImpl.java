/*
 * Writes and deletes LMS integration rows and keeps the shared LmsIntegrationCache in step with
 * the table. persist saves through doPersist, asks the persistence manager to refresh
 * "LmsIntegrationDbLoader", then caches the saved object. deleteById deletes the row, refreshes
 * the same loader, then flushes that id from the cache. Uniqueness failures on save become
 * localized ValidationExceptions by matching the constraint name against a fixed table of message
 * keys.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic Database Persister for a LmsIntegration.
 */
public class LmsIntegrationDbPersisterImpl extends NewBaseDbPersister<LmsIntegration> implements
        LmsIntegrationDbPersister
{
    /**
     * Maps database constraint names to resource keys in the "portal_admin" bundle. There is one
     * entry for each uniqueness rule: long name, short name, delegation priority and institution
     * GLC id.
     */
    private static Map<String, String> constraintViolationMessages = new HashMap<String, String>();
    static
    {
        constraintViolationMessages.put("lms_integrations_if1",
                "portal.admin.edit_lms_integration.error.long_name.not_unique");
        constraintViolationMessages.put("lms_integrations_if2",
                "portal.admin.edit_lms_integration.error.short_name.not_unique");
        constraintViolationMessages.put("lms_integrations_if3",
                "portal.admin.edit_lms_integration.error.delegation_priority.not_unique");
        constraintViolationMessages.put("lms_integrations_if4",
                "portal.admin.edit_lms_integration.error.institution_glcid.not_unique");
    }

    public LmsIntegrationDbPersisterImpl()
    {
        super(false);
    }

    /**
     * Delete an LMS Integration with the id specified by the id field for LmsIntegration
     *
     * @param id ID
     */
    public void deleteById(Id id)
            throws KeyNotFoundException, PersistenceException
    {

        // Deletes the row whose "id" column equals the given id.
        DeleteByIdQuery query = new DeleteByIdQuery(LmsIntegrationDbMap.MAP, "id", id);

        runQuery(query, null);

        BbPersistenceManager persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // The order is delete, then loader refresh, then cache flush. If the flush fails, the row
        // is already gone and only the wrapped error reaches the caller.
        persistenceManager.refreshLoader("LmsIntegrationDbLoader");

        try
        {
            LmsIntegrationCache.getInstance().flushIntegrationById(id);
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error flushing integration", e);
        }
    }

    /**
     * Persist the integration. Handles INSERT or UPDATE.
     *
     * @param integration LMS Integration
     */
    public void persist(LmsIntegration integration)
            throws ValidationException, PersistenceException
    {

        try
        {
            super.doPersist(LmsIntegrationDbMap.MAP, integration, null);
            BbPersistenceManager persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            persistenceManager.refreshLoader("LmsIntegrationDbLoader");

            try
            {
                // The object passed in is cached as it is, but only after the save and the loader
                // refresh have succeeded.
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            }
            catch (Exception e)
            {
                throw new PersistenceException("Error caching integration", e);
            }
        }
        catch (PersistenceException e)
        {
            // validateConstraints always throws, so persist never returns normally after a
            // failure.
            validateConstraints(e);
        }
    }

    private void validateConstraints(PersistenceException e)
            throws ValidationException, PersistenceException
    {
        // HashMap iteration order is unspecified, and the first matching constraint wins. This
        // matters only if one exception matches more than one name.
        for (String key : constraintViolationMessages.keySet())
        {
            if (ExceptionUtil.isSqlConstraintViolation(e, key))
            {
                BbResourceBundle bundle =
                        BundleManagerFactory.getInstance().getBundle("portal_admin");
                // The message text is looked up in the bundle when the exception is raised, so it
                // follows whatever locale the bundle manager supplies.
                String message = bundle.getString(constraintViolationMessages.get(key));

                ValidationException ve = new ValidationException();
                ValidationWarning warning = new ValidationWarning(message);
                ve.addWarning(warning);
                throw ve;
            }
        }
        // When no known constraint matched, the original exception is rethrown unchanged.
        throw e;
    }
}
