package blackboard.platform.institutionalhierarchy;

import java.util.List;

/**
 * Allows node affiliates to be associated with nodes. Each affiliate type
 * should register a module.
 */
public interface NodeAffiliateModule<T extends NodeAffiliate>
{

  /**
   * Name of the extension point under which each affiliate type registers its module.
   */
  static final String EXTENSION_POINT = "blackboard.platform.nodeAffiliateModule";
  
  
  /**
   * Gets an affiliate that matches the context.
   * 
   * @return an affiliate that matches the context
   */
  T get(NodeAffiliateContext context);
  
  
  /**
   * Gets a list of affiliates, one for each context.
   */
  List<T> get(List<NodeAffiliateContext> contexts);
  
  
  /**
   * Saves an affiliate. Will create a new one or update an existing one.
   * 
   * @param affiliate the affiliate
   * @param context the affiliate context
   * @return the saved node affiliate
   */
  T save(T affiliate, NodeAffiliateContext context, boolean introduce);

  
  /**
   * Deletes a node affiliate.
   * 
   * @param affiliate the node affiliate to delete
   */
  void delete(T affiliate);
  
  /**
   * Gets the label to be used in the UI for the affiliate type.
   * 
   * @return the label for the affiliate type
   */
  String getAffiliateTypeLabel();
  
  
  /**
   * Gets the description of the affiliate type.
   * 
   * @return the description for the affiliate type
   */
  String getAffiliateTypeDescription();
  
  
  /**
   * Gets the identifier of the affiliate type.
   * 
   * @return the identifier of the affiliate type.
   */
  String getAffiliateTypeIdentifier();
  
  /**
   * Gets all of the affiliates regardless of their association with a node.
   *
   * @return all of the affiliates.
   */
  List<T> getAllAffiliates() throws Exception;

  /**
   * Gets the URL to populate the affiliate iFrame with.
   *
   * @return the URL to put into the iframe
   */
  String getAffiliateUrl();

  /**
   * Returns the information needed to build an action control bar for the node editor.
   *
   * @return the information to build an action control bar menu
   */
  ActionControlBarInfo getActionControlBarInfo(String nodeId);

  /**
   * What the node editor needs to draw its action control bar: a menu title and its items. The
   * list passed in is kept as is, not copied, so later changes to it show through getMenuItems.
   */
  class ActionControlBarInfo {
    private String _menuTitle;
    private List<ActionMenuInfo> _menuItems;

    public ActionControlBarInfo(String menuTitle, List<ActionMenuInfo> menuItems) {
      _menuTitle = menuTitle;
      _menuItems = menuItems;
    }

    public List<ActionMenuInfo> getMenuItems() {
      return _menuItems;
    }

    public String getMenuTitle() {
      return _menuTitle;
    }

    /**
     * One entry of the action menu: the label shown and the href it links to. Both are stored as
     * given, with no check for null.
     */
    public static class ActionMenuInfo {
      private String _menuItemTitle;
      private String _menuHref;
      public ActionMenuInfo(String menuItemTitle, String menuHref) {
        _menuItemTitle = menuItemTitle;
        _menuHref = menuHref;
      }

      public String getMenuItemTitle() {
        return _menuItemTitle;
      }

      public String getMenuHref() {
        return _menuHref;
      }
    }
  }
}
