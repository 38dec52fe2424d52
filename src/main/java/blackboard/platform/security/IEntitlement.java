/*
 * Declares checks against a single entitlement: a boolean test, checks that throw AccessException,
 * and access to the entitlement and its uid.
 */
package blackboard.platform.security;

/**
 * All common methods for manipulating entitlements.
 * 
 * 
 * 
 */
public interface IEntitlement {
    public boolean isEntitled();

    public void checkEntitlement() throws AccessException;

    public void checkEntitlement(String errMsg) throws AccessException;

    public Entitlement getEntitlement();

    public String getEntitlementUid();
}
