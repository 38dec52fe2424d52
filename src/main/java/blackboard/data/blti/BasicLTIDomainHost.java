/*
 * Maps one row of blti_domain_host through the column annotations: the domain name, the
 * configuration it belongs to and whether it is that configuration's primary host.
 * BasicLTIDomainConfig holds its hosts in unmapped fields, the primary one apart from the
 * secondary list, so this flag should agree with where the host sits there.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A host name that a basic LTI domain configuration applies to. A configuration has one primary
 * host and any number of secondary hosts.
 */
@Table("blti_domain_host")
public class BasicLTIDomainHost
extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BasicLTIDomainHost.class);

  /**
   * Foreign key to the owning BasicLTIDomainConfig row.
   */
  @Column(value="blti_domain_config_pk1")
  @RefersTo(BasicLTIDomainConfig.class)
  private Id _basicLTIDomainConfigId;

  @Column(value="domain_name", multiByte=true)
  private String _domain;

  @Column(value="primary_ind")
  private boolean _primary;

  public Id getBasicLTIDomainConfigId() {
    return _basicLTIDomainConfigId;
  }

  public void setBasicLTIDomainConfigId(Id basicLTIDomainConfigId) {
    _basicLTIDomainConfigId = basicLTIDomainConfigId;
  }

  public String getDomain() {
    return _domain;
  }

  public void setDomain(String domain) {
    _domain = domain;
  }

  public boolean isPrimary() {
    return _primary;
  }

  public void setPrimary(boolean primary) {
    _primary = primary;
  }
}
