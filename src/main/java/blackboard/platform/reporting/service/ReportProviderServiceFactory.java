package blackboard.platform.reporting.service;

import blackboard.platform.BbServiceManager;
import blackboard.platform.reporting.ReportingException;

public class ReportProviderServiceFactory
{
    /**
     * Private constructor, so this class serves only as a holder for the static lookup.
     */
    private ReportProviderServiceFactory(){}

    /**
     * Find the provider core platform service.
     * @return the report provider service
     * @throws ReportingException if the lookup fails
     */
    public final static ReportProviderService getInstance () throws ReportingException
    {
        // Any lookup failure, checked or unchecked, is wrapped so callers only have to handle
        // ReportingException.
        try
        {
        // The cast throws a ClassCastException if the service registered under this class is
        // another type, and that too is caught and wrapped below.
        return (ReportProviderService) BbServiceManager.safeLookupService(ReportProviderService.class);
        }
        catch (Exception re)
        {
            throw new ReportingException(re);
        }
    }
}
