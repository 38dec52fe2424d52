/*
 * Adapts tool (navigation application) settings to the institutional hierarchy's node-affiliate
 * contract, so each hierarchy node context can hold its own tool settings. Loads and deletes go
 * through the DAO field by node context id, and save stamps the context id onto a setting before
 * persisting it. getAllAffiliates builds the full candidate list from Course and Organization tool
 * settings. getActionControlBarInfo builds filter-menu links to the node tool settings page,
 * tagged with this module's "TOOLS" identifier.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationApplicationSetting;
import blackboard.data.navigation.ToolSettings;
import blackboard.data.navigation.ToolSettingsUtil;
import blackboard.persist.Id;
import blackboard.persist.navigation.ToolSettingsManagerFactory;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.NodeAffiliateModule;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Class to support functions associated with a module used to affiliate a
 * NavigationApplicationSetting to Institution Hierarchy nodes. This class
 * essentially adapts the needs / functionality of the Tools affiliation to Nodes
 */
public class NavigationApplicationSettingsNodeAffiliateModule implements NodeAffiliateModule<NavigationApplicationSetting>
{
  public static final String VIEW_NODE_TOOL_URL = "/webapps/blackboard/execute/admin/tools/nodesettings?dispatch=viewNodeToolsSettings";
  /**
   * Holds the DAO for NavigationApplicationSettings
   */
  private NavigationApplicationSettingDAO _dao = new NavigationApplicationSettingDAO();

  /**
   * Returned by getAffiliateTypeIdentifier and embedded in every filter link built by
   * getActionControlBarInfo.
   */
  private static final String AFFILIATE_TYPE = "TOOLS";

  /**
   * Works only if the setting already carries its node context id, which save assigns.
   */
  @Override
  public void delete(NavigationApplicationSetting settings)
  {
    // delete by node context and application
    _dao.deleteByContextAndApplication(settings.getNodeContextId(), settings.getApplication());
  }

  @Override
  public NavigationApplicationSetting get(NodeAffiliateContext context)
  {
    // get by context
    return _dao.loadByContextId(context.getId());
  }

  @Override
  public List<NavigationApplicationSetting> get(List<NodeAffiliateContext> contexts)
  {
    // A null or empty list returns a new empty list without calling the DAO.
    if(CollectionUtils.isEmpty(contexts))
      return new ArrayList<NavigationApplicationSetting>();
    // Gathers every context id so the DAO loads all matching settings in a single call.
    List<Id> ids = new ArrayList<Id>();
    for(NodeAffiliateContext context : contexts)
    {
      ids.add(context.getId());
    }
    return _dao.loadByContextIds(ids);
  }

  @Override
  public String getAffiliateTypeIdentifier()
  {
    return AFFILIATE_TYPE;
  }

  @Override
  public String getAffiliateTypeLabel()
  {
    // Describe the type of settings represented by this module
    return LocalizationUtil.getBundleString("institutional_hierarchy", "manage.page.tab.tools");
  }

  @Override
  public String getAffiliateTypeDescription()
  {
    //Describe that type of settings represented by this module
    return LocalizationUtil.getBundleString("institutional_hierarchy", "manage.page.tab.tools.description");
  }

  @Override
  public NavigationApplicationSetting save(NavigationApplicationSetting settings, NodeAffiliateContext context, boolean isNew)
  {
    // The context id is set before persisting so the stored setting belongs to the given node.
    settings.setNodeContextId(context.getId());
    // When isNew, any id already on the object is cleared before persist; the same instance is
    // returned afterwards.
    if(isNew)
      settings.setId(null);
    _dao.persist(settings);
    return settings;
  }

  @Override
  public String getAffiliateUrl()
  {
    // A relative path, unlike VIEW_NODE_TOOL_URL, which carries the /webapps/blackboard prefix and
    // a dispatch parameter.
    return "/execute/admin/tools/nodesettings";
  }

  @Override
  public List<NavigationApplicationSetting> getAllAffiliates() throws Exception
  {
    // Course and Organization tool settings make up the full list of affiliates
    List<ToolSettings> toolSettings = ToolSettingsManagerFactory.getInstance().loadAllToolSettings(ToolSettings.Type.Course, false);
    // The Organization settings are appended to the list returned by the Course load, so that list
    // must accept additions; both loads pass false.
    toolSettings.addAll(ToolSettingsManagerFactory.getInstance().loadAllToolSettings(ToolSettings.Type.Organization, false));

    ArrayList<NavigationApplicationSetting> affiliates = new ArrayList<NavigationApplicationSetting>();

    for(ToolSettings settings : toolSettings)
    {
      // Each ToolSettings can expand into several NavigationApplicationSetting entries, so the
      // result may be longer than toolSettings.
      affiliates.addAll(ToolSettingsUtil.buildToolSettingsBundle(settings));
    }
    return affiliates;
  }

  @Override
  public ActionControlBarInfo getActionControlBarInfo(String nodeId)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("tool_links");
    // VIEW_NODE_TOOL_URL already has a query string, so parameters continue with '&'; for nodeId
    // "_5_1" the prefix ends in "&nodeId=_5_1&moduleIdentifier=TOOLS&filterBy=".
    String hrefPrefix = VIEW_NODE_TOOL_URL+ "&nodeId=" + nodeId + "&moduleIdentifier="+getAffiliateTypeIdentifier()+"&filterBy=";

    List<ActionControlBarInfo.ActionMenuInfo> menuItems = new ArrayList<ActionControlBarInfo.ActionMenuInfo>();
    // Each menu entry appends either "All" or a ToolSettings.Type enum name, such as "Course", to
    // the shared prefix.
    menuItems.add(new ActionControlBarInfo.ActionMenuInfo(bundle.getString("manage.tools.filter.all"), hrefPrefix + "All"));
    menuItems.add(new ActionControlBarInfo.ActionMenuInfo(bundle.getString("manage.tools.filter.content"), hrefPrefix + ToolSettings.Type.ContentHandler.name()));
    menuItems.add(new ActionControlBarInfo.ActionMenuInfo(bundle.getString("manage.tools.filter.course"), hrefPrefix + ToolSettings.Type.Course.name()));
    menuItems.add(new ActionControlBarInfo.ActionMenuInfo(bundle.getString("manage.tools.filter.organization"), hrefPrefix + ToolSettings.Type.Organization.name()));

    // The menu title comes from the same tool_links bundle as the entry labels.
    String menuTitle = bundle.getString("manage.tools.filter.filterby");
    return new ActionControlBarInfo(menuTitle, menuItems);
  }
}
