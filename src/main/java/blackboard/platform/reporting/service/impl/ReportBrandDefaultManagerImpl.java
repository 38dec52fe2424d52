/*
 * Reads and saves a work context's default report brand through the default loader and persister
 * singletons, rethrowing their checked persistence and validation exceptions as unchecked ones so
 * callers need not declare them.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBrandDefaultDbLoader;
import blackboard.platform.reporting.service.ReportBrandDefaultDbPersister;
import blackboard.platform.reporting.service.ReportBrandDefaultManager;

/**
 * Implementation of the ReportBrandDefaultManager.
 */
public class ReportBrandDefaultManagerImpl
        implements ReportBrandDefaultManager
{

    /**
     * Get the default brand for a context.
     * If there is no default, this will return null.
     * 
     * @param w_ctxId
     */
    public ReportBrandDefault retrieveReportBrandDefaultFor(Id w_ctxId)
    {

        // Starts as null so that a context with no stored default yields null rather than an
        // exception.
        ReportBrandDefault aReportBrandDefault = null;
        try
        {
            aReportBrandDefault = ReportBrandDefaultDbLoader.Default.getInstance().loadByWorkContextId(w_ctxId);
        }
        catch (KeyNotFoundException e)
        {
            // KeyNotFoundException is treated as an absent default, not an error, and returns that
            // null.
            return aReportBrandDefault;
        }
        catch (PersistenceException e)
        {
            // Any other persistence failure is wrapped unchecked, so callers cannot mistake it for
            // an absent default.
            throw new RuntimeException(e);
        }

        return aReportBrandDefault;
    }
    
    /**
     * Save the default brand for a context.
     * 
     * @param aReportBrandDefault
     */
    public void saveBrandDefault(ReportBrandDefault aReportBrandDefault)
    {
        try
        {
            ReportBrandDefaultDbPersister
                            .Default
                            .getInstance()
                            .persist(aReportBrandDefault);
        }
        catch (PersistenceException e)
        {
            // Persistence and validation failures both surface as the same unchecked
            // ReportingException wrapping the original exception.
            throw new ReportingException(e);
        }
        catch (ValidationException e)
        {
            throw new ReportingException(e);
        }

    }
}
