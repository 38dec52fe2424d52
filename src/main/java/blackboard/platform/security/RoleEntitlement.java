/*
 * Links a role identifier to one entitlement, given by its uid, and forwards every entitlement
 * check to an EntitlementDelegate built from that uid.
 */
package blackboard.platform.security;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.security.impl.EntitlementDelegate;

/**
 * <p>
 * This class is used to associate entitlements with role identifiers.
 * 
 */
public class RoleEntitlement implements IEntitlement {

  public static final DataType DATA_TYPE = new DataType(RoleEntitlement.class);

  private String _roleIdentifier;

  /**
   * Null until a uid is set. The entitlement methods below use it directly, so setEntitlementUid
   * must be called first after the no-argument constructor.
   */
  private EntitlementDelegate _delegate = null;
  private Id _id;

  public RoleEntitlement() {
  }

  public RoleEntitlement(String uid) {
    this();
    setEntitlementUid(uid);
  }

  /**
   * Each call replaces the delegate. It is final, so the constructor's call to it cannot be
   * overridden by a subclass.
   */
  public final void setEntitlementUid(String uid) {
    _delegate = new EntitlementDelegate(uid);
  }

  public Id getId() {
    return _id;
  }

  public void setId(Id id) {
    this._id = id;
  }

  public String getRoleIdentifier() {
    return _roleIdentifier;
  }

  public void setRoleIdentifier(String roleIdentifier) {
    this._roleIdentifier = roleIdentifier;
  }

  public DataType getDataType() {
    return DATA_TYPE;
  }

  public boolean isEntitled() {
    return _delegate.isEntitled();
  }

  public void checkEntitlement() {
    _delegate.checkEntitlement();
  }

  public void checkEntitlement(final String errMsg) {
    _delegate.checkEntitlement(errMsg);
  }

  public Entitlement getEntitlement() {
    return _delegate.getEntitlement();
  }

  public String getEntitlementUid() {
    return _delegate.getEntitlementUid();
  }

  
}
