/*
 * Reads, saves and deletes the content handler settings stored for institutional hierarchy node
 * contexts through one DAOSupport, always matching rows on the affiliate context id. It also
 * supplies the label, identifier and filter menu under which the node tools settings page lists
 * them. getAllAffiliates builds the candidate settings from the content handler tool settings,
 * while the two get methods return only what has been stored for the given contexts.
 */
package blackboard.platform.plugin.impl;

import blackboard.data.navigation.ToolSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.ToolSettingsManagerFactory;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.NodeAffiliateModule;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.ContentHandlerSetting;
import blackboard.platform.plugin.ContentHandlerSettingDef;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Affiliates content handler settings (whether a content type is available) to institutional
 * hierarchy nodes; the content handler counterpart of the tools settings module.
 */
public class ContentHandlerSettingNodeAffiliateModule implements NodeAffiliateModule<ContentHandlerSetting>
{
  /**
   * Base of the node settings link; getActionControlBarInfo appends the node, this module's
   * identifier and the filter as further query parameters.
   */
  public static final String VIEW_NODE_TOOL_URL = "/webapps/blackboard/execute/admin/tools/nodesettings?dispatch=viewNodeToolsSettings";

  private static final String AFFILIATE_TYPE = "CONTENT_HANDLERS";

  private final DAOSupport<ContentHandlerSetting> _daoSupport = new DAOSupport<ContentHandlerSetting>(ContentHandlerSetting.class);

  @Override
  public ContentHandlerSetting get(NodeAffiliateContext context)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(_daoSupport.getMap());
    Criteria crit = q.getCriteria();
    CriterionBuilder builder = crit.createBuilder();
    // Only the context id is matched; load returns one setting, and a context with nothing stored
    // comes back as null through the catch below.
    crit.add(builder.equal(ContentHandlerSettingDef.AFFILIATE_CONTEXT_ID, context.getId()));
    try
    {
      return _daoSupport.load(q);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  @Override
  public List<ContentHandlerSetting> get(List<NodeAffiliateContext> contexts)
  {
    // A null or empty list returns a new empty list without running any query.
    if (contexts == null || contexts.isEmpty())
    {
      return new ArrayList<ContentHandlerSetting>();
    }
    List<Id> ids = new ArrayList<Id>();
    for (NodeAffiliateContext context : contexts)
    {
      ids.add(context.getId());
    }
    SimpleSelectQuery q = new SimpleSelectQuery(_daoSupport.getMap());
    Criteria crit = q.getCriteria();
    CriterionBuilder builder = crit.createBuilder();
    // One IN clause covers every context id; the result holds only contexts that have a stored
    // setting, so it can be shorter than the input and need not follow its order.
    crit.add(builder.in(ContentHandlerSettingDef.AFFILIATE_CONTEXT_ID, ids.toArray()));
    return _daoSupport.loadList(q);
  }

  @Override
  public ContentHandlerSetting save(ContentHandlerSetting setting, NodeAffiliateContext context, boolean isNew)
  {
    // The setting is tied to the given node context before it is persisted, replacing any context
    // it held.
    setting.setNodeContextId(context.getId());
    if (isNew)
    {
      // A new setting drops any id it carried, so it reaches persist without one.
      setting.setId(null);
    }
    _daoSupport.persist(setting);
    return setting;
  }

  @Override
  public void delete(ContentHandlerSetting setting)
  {
    // Rows are deleted by node context and handle rather than by the setting's id, so every stored
    // row with that pair is removed.
    SimpleDeleteQuery q = new SimpleDeleteQuery(_daoSupport.getMap());
    q.addWhere(ContentHandlerSettingDef.AFFILIATE_CONTEXT_ID, setting.getNodeContextId());
    q.addWhere(ContentHandlerSettingDef.HANDLE, setting.getHandle());
    _daoSupport.delete(q);
  }

  @Override
  public String getAffiliateTypeLabel()
  {
    // The same bundle key also labels the filter menu item in getActionControlBarInfo.
    return BundleManagerFactory.getInstance().getBundle("tool_links").getString("manage.tools.filter.content");
  }

  @Override
  public String getAffiliateTypeDescription()
  {
    return getAffiliateTypeLabel();
  }

  @Override
  public String getAffiliateTypeIdentifier()
  {
    return AFFILIATE_TYPE;
  }

  /**
   * One setting, with the handler's current availability, for each content handler.
   */
  @Override
  public List<ContentHandlerSetting> getAllAffiliates() throws Exception
  {
    List<ContentHandlerSetting> affiliates = new ArrayList<ContentHandlerSetting>();
    for (ToolSettings settings : ToolSettingsManagerFactory.getInstance().loadAllToolSettings(ToolSettings.Type.ContentHandler, false))
    {
      affiliates.add(ContentHandlerSetting.getInstance(settings));
    }
    return affiliates;
  }

  @Override
  public String getAffiliateUrl()
  {
    return "/execute/admin/tools/nodesettings";
  }

  @Override
  public ActionControlBarInfo getActionControlBarInfo(String nodeId)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("tool_links");
    // For example, nodeId "_7_1" gives VIEW_NODE_TOOL_URL +
    // "&nodeId=_7_1&moduleIdentifier=CONTENT_HANDLERS&filterBy=ContentHandler"; nodeId is appended
    // as given.
    String href = VIEW_NODE_TOOL_URL + "&nodeId=" + nodeId + "&moduleIdentifier=" + getAffiliateTypeIdentifier()
                  + "&filterBy=" + ToolSettings.Type.ContentHandler.name();
    List<ActionControlBarInfo.ActionMenuInfo> menuItems = new ArrayList<ActionControlBarInfo.ActionMenuInfo>();
    menuItems.add(new ActionControlBarInfo.ActionMenuInfo(bundle.getString("manage.tools.filter.content"), href));
    // The bar has one menu item, listed under the "filter by" title.
    return new ActionControlBarInfo(bundle.getString("manage.tools.filter.filterby"), menuItems);
  }
}
