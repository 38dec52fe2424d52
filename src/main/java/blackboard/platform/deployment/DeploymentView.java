/*
 * Mutable holder that pairs a Deployment with five URL strings and an optional parent instrument
 * and parent deployment, which callers fill through the setters and read back through the getters.
 * No setter checks or copies its argument, so each getter returns the last value set, or null if
 * nothing was set.
 */
package blackboard.platform.deployment;

public class DeploymentView
{
    private Deployment _deployment;
    private String _nameUrl;
    private String _respondentsUrl;
    private String _reportsUrl;    
    private String _bundlesUrl;
    private String _propertiesUrl;
    /**
     * The parent instrument and parent deployment are stored independently, and nothing here keeps
     * them consistent with _deployment or with each other.
     */
    private DeployableInstrument _parentInstrument;
    private Deployment _parentDeployment;

    public DeployableInstrument getParentInstrument()
    {
        return _parentInstrument;
    }
    
    public void setParentInstrument(DeployableInstrument instrument)
    {
        _parentInstrument =instrument;
    }

    public Deployment getDeployment()
    {
        return _deployment;
    }

    public void setParentDeployment(Deployment deployment)
    {
        _parentDeployment = deployment;
    }
    
    public Deployment getParentDeployment()
    {
        return _parentDeployment;
    }
    
    /**
     * Replacing the deployment leaves the URL fields and both parents unchanged.
     */
    public void setDeployment(Deployment deployment)
    {
        _deployment = deployment;
    }

    public String getNameUrl()
    {
        return _nameUrl;
    }

    public void setNameUrl(String nameUrl)
    {
        _nameUrl = nameUrl;
    }

    public String getReportsUrl()
    {
        return _reportsUrl;
    }

    public void setReportsUrl(String reportsUrl)
    {
        _reportsUrl = reportsUrl;
    }

    public String getRespondentsUrl()
    {
        return _respondentsUrl;
    }

    public void setRespondentsUrl(String respondentsUrl)
    {
        _respondentsUrl = respondentsUrl;
    }

    public String getBundlesUrl()
    {
        return _bundlesUrl;
    }

    public void setBundlesUrl(String bundlesUrl)
    {
        _bundlesUrl = bundlesUrl;
    }

    public String getPropertiesUrl()
    {
        return _propertiesUrl;
    }

    public void setPropertiesUrl(String propertiesUrl)
    {
        _propertiesUrl = propertiesUrl;
    }
}
