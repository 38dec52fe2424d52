package blackboard.portal.external;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.portal.data.ExtraInfo;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.servlet.PortalRequestContext;
import blackboard.portal.servlet.PortalUtil;

import java.util.Set;

import javax.servlet.jsp.PageContext;

/**
 * Name and value pairs a module keeps for one portal viewer (its personalization data), stored in
 * the module's portal extra info for that viewer.
 */
public class CustomData
{
  private final PortalExtraInfo _portalExtraInfo;

  private CustomData(PortalExtraInfo portalExtraInfo)
  {
    _portalExtraInfo = portalExtraInfo;
    if (_portalExtraInfo.getExtraInfo() == null)
    {
      _portalExtraInfo.setExtraInfo(new ExtraInfo());
    }
  }

  /**
   * Returns the data of the module for the viewer. If the viewer has none yet, it starts from the
   * module's own data (that of no viewer), or empty.
   */
  public static CustomData getCustomData(Id moduleId, Id portalViewerId) throws PersistenceException
  {
    return new CustomData(PortalUtil.loadPortalExtraInfo(moduleId, portalViewerId));
  }

  /**
   * Returns the data of the module being rendered on the page, for the viewer of the portal
   * request.
   */
  public static CustomData getModulePersonalizationData(PageContext pageContext) throws PersistenceException
  {
    Module module = PortalUtil.getModule(pageContext);
    PortalRequestContext prc = PortalUtil.getPortalRequestContext(pageContext);
    return getCustomData(module.getId(), prc.getPortalViewerId());
  }

  public String getValue(String key)
  {
    return _portalExtraInfo.getExtraInfo().getValue(key);
  }

  public void setValue(String key, String value)
  {
    _portalExtraInfo.getExtraInfo().setValue(key, value);
  }

  public Set<String> getKeySet()
  {
    return _portalExtraInfo.getExtraInfo().getKeys();
  }

  /**
   * Stores the data.
   */
  public void save() throws PersistenceException
  {
    PortalUtil.savePortalExtraInfo(_portalExtraInfo);
  }
}
