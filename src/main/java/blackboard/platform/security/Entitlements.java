package blackboard.platform.security;

/**
 * <p>
 * A container of entitlements
 */
public interface Entitlements extends Iterable<Entitlement> {

    /**
     * Determines if any of the entitlements in the specified set are contained in this set or any
     * of their descendants.
     * 
     * @param matchSet
     * @return True if this set or any of its descendants has any of these entitlements
     */
    public boolean hasAny(Entitlements matchSet);

    /**
     * Determines if all of the entitlements in the specified set are contained in this set or any
     * of their descendants.
     * 
     * @param matchSet
     * @return True if this set or any of its descendants has all of these entitlements
     */
    public boolean hasAll(Entitlements matchSet);

    /**
     * Determines if this entitlement is contained in this set or any of its descendants.
     * 
     * @param matchSet
     * @return True if this set or any of its descendants has this entitlement
     */
    public boolean has(Entitlement matchSet);
}
