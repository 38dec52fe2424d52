/*
 * Same shape as DomainTab, but the annotations map it to the domain_tab_coll table instead. Both
 * ids stay null until their setters are called.
 */
package blackboard.platform.security;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.navigation.Tab;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Links a tab to the tab collection of a domain.
 */
@Table("domain_tab_coll")
public class DomainTabColl extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(DomainTabColl.class);

  /**
   * Holds the domain_pk1 column, referring to a Domain.
   */
  @Column(value = "domain_pk1", def = "domainId")
  @RefersTo(Domain.class)
  private Id _domainId;

  /**
   * Holds the tab_pk1 column, referring to a Tab.
   */
  @Column(value = "tab_pk1", def = "tabId")
  @RefersTo(Tab.class)
  private Id _tabId;

  public Id getDomainId()
  {
    return _domainId;
  }

  public void setDomainId(Id domainId)
  {
    _domainId = domainId;
  }

  public Id getTabId()
  {
    return _tabId;
  }

  public void setTabId(Id tabId)
  {
    _tabId = tabId;
  }
}
