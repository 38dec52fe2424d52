package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.portlet.PortletDataElement;

import java.io.Serializable;
import java.util.List;

/**
 * IntegrationData is a transport object to return the raw portlet data
 * 
 * 
 */
public class IntegrationData implements Serializable
{

    /**
     * Keep this fixed while the class stays compatible; changing it makes earlier serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = -4877077056732593246L;

    private Id _integrationId = null;
    private List<PortletDataElement> _portletDataList = null;
    
    /**
     * Both values are stored by reference. Later changes the caller makes to the list show through
     * getPortletDataList. Serializing only succeeds if the Id and every list element are
     * serializable.
     */
    public IntegrationData(Id theIntegrationId, List<PortletDataElement> thePortletDataList)
    {
        _integrationId = theIntegrationId;
        _portletDataList = thePortletDataList;
    }
    
    /**
     * Gets the integrationId associated with this data element
     * 
     * @return integrationId
     */
    public Id getIntegrationId()
    {
        return _integrationId;
    }

    /**
     * Sets the integrationId for the associated data
     * 
     * @param theIntegrationId
     */
    public void setIntegrationId(Id theIntegrationId)
    {
        _integrationId = theIntegrationId;
    }

    /**
     * Gets a list of {@link PortletDataElement} which represents data stored for
     * the portlet
     * 
     * @return List of portlet element data
     */
    public List<PortletDataElement> getPortletDataList()
    {
        return _portletDataList;
    }

    /**
     * Sets the list of portlet elements
     * 
     * @param thePortletDataList
     */
    public void setPortletDataList(List<PortletDataElement> thePortletDataList)
    {
        _portletDataList = thePortletDataList;
    }

}
