package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;
import java.util.List;

/**
 * This class encapsulates the tab domain collection and its membership.
 */
public class TabCollection extends DomainCollection
{
  /**
   * Construct an empty TabCollection instance.
   */
  public TabCollection()
  {
    super(DomainCollection.Type.Tab);
  }

  /**
   * Add a tab to this Tab collection.
   *
   * @param tabId tab to add to this collection
   * 
   * @throws PersistenceException If the tab can not be added.
   * @throws ValidationException Is thrown if the <code>tabId</code>
   *      does not point to a {@link blackboard.data.navigation.Tab}.
   */
  public void addTab(Id tabId)
    throws PersistenceException, ValidationException
  {
    addTab(tabId, null);
  }

  /**
   * Add a tab to this Tab collection.
   *
   * @param tabId tab to add to this collection
   * @param con optional connection to be used on persist
   * 
   * @throws PersistenceException If the tab can not be added.
   * @throws ValidationException Is thrown if the <code>tabId</code>
   *      does not point to a {@link blackboard.data.navigation.Tab}.
   */
  public void addTab(Id tabId, Connection con)
    throws PersistenceException, ValidationException
  {
    if(!tabId.getDataType().equals(Tab.DATA_TYPE))
    {
      throw new ValidationException();
    }

    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_tab_cr");
    query.addInputParameter(
        new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", 
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), 
        getDomainId());
    query.addInputParameter(
        new DbIdMapping("tab_pk1", Tab.DATA_TYPE, "tab_pk1", 
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), 
        tabId);

    runQuery(query, con);
  }

  /**
   * Remove a tab from this tab collection.
   *
   * @param tabId tab to remove from this collection
   * 
   * @throws PersistenceException If the tab can not be removed.
   * @throws ValidationException Is thrown if the <code>tabId</code>
   *      does not point to a {@link blackboard.data.navigation.Tab}.
   */
  public void removeTab(Id tabId)
    throws PersistenceException, ValidationException
  {
    if(!tabId.getDataType().equals(Tab.DATA_TYPE))
    {
      throw new ValidationException();
    }

    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_tab_rm");
    query.addInputParameter(
        new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", 
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), 
        getDomainId());
    query.addInputParameter(
        new DbIdMapping("tab_pk1", Tab.DATA_TYPE, "tab_pk1", 
          DbMapping.Use.INPUT, DbMapping.Use.NONE, false), 
        tabId);

    runQuery(query, null);
  }

  /**
   * Returns the list of all tabs associated to the current domain. 
   */
  public List<Tab> getTabList()
  {
    return TabDAO.get().loadByDomainId(getDomainId());
  }

  /**
   * Returns the list of tabs in this collection. 
   */
  public List<Tab> getTabsInCollection()
  {
    return TabDAO.get().loadByDomainCollId(getDomainId());
  }

  public void removeTabs(List<Tab> selectedTabs) throws PersistenceException, ValidationException
  {
    for(Tab tab : selectedTabs)
    {
      removeTab(tab.getId());
    }
  }
}
