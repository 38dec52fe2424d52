package blackboard.platform.integration.provider;

import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;

import java.util.List;
import java.util.Map;

/**
 * Interface for portlet providers. This retrieves information for the various Integration LMS portlets.
 */
public interface PortletProvider extends IntegrationProvider
{
  /**
   * Enumeration representing the types of portlets.
   */
  public enum PortletType
  {
    /**
     * Each type carries a resource key shown when the portlet has no data; MySettings uses a
     * general key rather than its own.
     */
    CourseList("no.data.courseList"), Announcements("no.data.announcements"), Calendar("no.data.calendar"), MySettings(
        "no.module.data"), Grades("no.data.grades"), ExternalLinks("no.data.externalLinks");
    
    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String _portletNoDataMessageKey;

    private PortletType(String portletNoDataMessageKey)
    {
      _portletNoDataMessageKey = portletNoDataMessageKey;
    }

    /**
     * @return the portletNoDataMessageKey
     */
    public String getPortletNoDataMessageKey()
    {
      return _portletNoDataMessageKey;
    }
  }

  /**
   * Get the set of supported portlets.
   * 
   * @return The set of supported portlets.
   */
  public List<PortletType> getSupportedPortletTypes();

  /**
   * Retrieve the requested data from the remote system. This then gets
   * formatted by the local portlet implementation class.
   * @param portletType The type of portlet to retrieve
   * @param cacheData Current cached data information
   * @return The data elements to display
   */
  public List<PortletDataElement> getPortalData(PortletType portletType,
      Map<String, IntegratedModuleCacheData> cacheData);
}
