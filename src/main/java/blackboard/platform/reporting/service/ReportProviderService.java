package blackboard.platform.reporting.service;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.reporting.ReportingException;

/**
 * Provides access to report providers via a service.  Warning, it is 
 * important to not abuse the report provider service, this is creating 
 * a provider of a certain type, the first one found, if it is created in 
 * a way which makes it offline, the entire PlatformService framework will go 
 * down.<br/><br/>
 * This is also an exposed interface.  Meaning you can ask for the service 
 * from the Platform Services to not only get the right provider but the 
 * right version of the provider per vendor.<br/>
 * 
 *
 */
public interface ReportProviderService extends CorePlatformService, SingletonService
{
    /**
     * Return a vendor impl, from something like ReportProvider vendorId=".*MSReport.*"
     * @param vendorId
     * @return the report provider
     * @throws ReportingException if fails
     */
    public ReportProvider getProvider(String vendorId) throws ReportingException;
}
