package blackboard.platform.navigation.tab;

import blackboard.persist.Id;

import java.util.Map;

/**
 * Module tab default layout bean
 */
public class ModuleTabDefaultLayoutBean
{
  /**
   * Ctor
   * 
   * @param tabId
   * @param radioPercent
   * @param columnOnePercent
   * @param columnTwoPercent
   * @param columnThreePercent
   * @param uiStyle
   * @param headerModule
   * @param footerModule
   * @param pinnedModules
   * @param columnData
   */
  public ModuleTabDefaultLayoutBean(Id tabId, String radioPercent,
                                    String columnOnePercent, String columnTwoPercent, String columnThreePercent,
                                    String uiStyle, String headerModule, String footerModule, 
                                    Map<Integer, Id> pinnedModules, Map<Integer, String> columnData)
  {
    // Stores every argument exactly as given. Nothing is parsed or checked, so the percent values
    // stay strings and any argument may be null.
    _tabId = tabId;
    _radioPercent = radioPercent;
    _columnOnePercent = columnOnePercent;
    _columnTwoPercent = columnTwoPercent;
    _columnThreePercent = columnThreePercent;
    _uiStyle = uiStyle;
    _headerModule = headerModule;
    _footerModule = footerModule;
    // Both maps are kept by reference, so later changes the caller makes to them show up through
    // the getters.
    _pinnedModules = pinnedModules;
    _columnData = columnData;
  }

  /**
   * @return tabId
   */
  public Id getTabId()
  {
    return _tabId;
  }

  /**
   * @param tabId the tabId to set
   */
  public void setTabId(Id tabId)
  {
    _tabId = tabId;
  }

  /**
   * @return radioPercent
   */
  public String getRadioPercent()
  {
    return _radioPercent;
  }

  /**
   * @param radioPercent the radioPercent to set
   */
  public void setRadioPercent(String radioPercent)
  {
    _radioPercent = radioPercent;
  }

  /**
   * @return columnOnePercent
   */
  public String getColumnOnePercent()
  {
    return _columnOnePercent;
  }

  /**
   * @param columnOnePercent the columnOnePercent to set
   */
  public void setColumnOnePercent(String columnOnePercent)
  {
    _columnOnePercent = columnOnePercent;
  }

  /**
   * @return columnTwoPercent
   */
  public String getColumnTwoPercent()
  {
    return _columnTwoPercent;
  }

  /**
   * @param columnTwoPercent the columnTwoPercent to set
   */
  public void setColumnTwoPercent(String columnTwoPercent)
  {
    _columnTwoPercent = columnTwoPercent;
  }

  /**
   * @return columnThreePercent
   */
  public String getColumnThreePercent()
  {
    return _columnThreePercent;
  }

  /**
   * @param columnThreePercent the columnThreePercent to set
   */
  public void setColumnThreePercent(String columnThreePercent)
  {
    _columnThreePercent = columnThreePercent;
  }

  /**
   * @return uiStyle
   */
  public String getUiStyle()
  {
    return _uiStyle;
  }

  /**
   * @param uiStyle the uiStyle to set
   */
  public void setUiStyle(String uiStyle)
  {
    _uiStyle = uiStyle;
  }

  /**
   * @return headerModule
   */
  public String getHeaderModule()
  {
    return _headerModule;
  }

  /**
   * @param headerModule the headerModule to set
   */
  public void setHeaderModule(String headerModule)
  {
    _headerModule = headerModule;
  }

  /**
   * @return footerModule
   */
  public String getFooterModule()
  {
    return _footerModule;
  }

  /**
   * @param footerModule the footerModule to set
   */
  public void setFooterModule(String footerModule)
  {
    _footerModule = footerModule;
  }

  /**
   * @return pinnedModules
   */
  public Map<Integer, Id> getPinnedModules()
  {
    // Returns the stored map itself. A caller that edits it changes this bean's state without
    // calling setPinnedModules.
    return _pinnedModules;
  }

  /**
   * @param pinnedModules the pinnedModules to set
   */
  public void setPinnedModules(Map<Integer, Id> pinnedModules)
  {
    _pinnedModules = pinnedModules;
  }

  /**
   * @return columnData
   */
  public Map<Integer, String> getColumnData()
  {
    // Returns the stored map itself, so edits by the caller reach this bean directly.
    return _columnData;
  }

  /**
   * @param columnData the columnData to set
   */
  public void setColumnData(Map<Integer, String> columnData)
  {
    _columnData = columnData;
  }
  
  /**
   * Every field can be replaced through its setter. The class keeps no rule tying the three column
   * percentages to each other or to radioPercent.
   */
  private Id _tabId;
  private String _radioPercent;
  private String _columnOnePercent;
  private String _columnTwoPercent;
  private String _columnThreePercent;
  private String _uiStyle;
  private String _headerModule;
  private String _footerModule;
  private Map<Integer, Id> _pinnedModules;
  private Map<Integer, String> _columnData;
}
