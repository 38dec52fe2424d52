package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportProvider;

/**
 * A simple interface to provide lifecycle hooks for a ReportProvider 
 * spring bean that needs to be initialized or cleaned up.
 */
public interface PluggableReportProvider
    extends ReportProvider
{
    /**
     * @return The provider key for this service
     */
    public String getProviderKey();
    
    /**
     * Init hook
     * 
     * @throws ReportingException
     */
    public void init() throws ReportingException;    
    
    /**
     * Startup hook
     * 
     * @throws ReportingException
     */
    public void startup() throws ReportingException;
        
    
    /**
     * Shutdown hook
     * 
     * @throws ReportingException
     */
    public void shutdown()  throws ReportingException;    
}
