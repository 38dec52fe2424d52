/*
 * Persistent group role mapped to the group_role table. It holds an identifier, a name and a
 * description that are localized when read, and a removable flag. Its entitlements are loaded from
 * the database on first request and then cached.
 */
package blackboard.platform.security;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.LocalizationUtil;

@Table("group_role")
public class GroupRole extends AbstractIdentifiable implements Entitled {
    public static final DataType DATA_TYPE = new DataType(GroupRole.class);
    /**
     * Bundle in which the stored name and description are looked up as keys.
     */
    public static final String RESOURCE_BUNDLE = "group_role";
    @Column(value = "group_role", multiByte = true)
    private String _identifier;
    @Column(value = "name", multiByte = true)
    private String _name;
    @Column(value = "description", multiByte = true)
    private String _description;
    /**
     * Kept as the raw column string; no conversion to boolean is done here.
     */
    @Column("removable_ind")
    private String _isRemovable;

    /**
     * Not a mapped column; it is filled by the first getEntitlements call and cached for the life
     * of this object.
     */
    private Entitlements _entitlements;

    /**
     * Gets the identifier of this group role
     * 
     * @return
     */
    public String getIdentifier() {
        return _identifier;
    }

    /**
     * Sets the identifier of this group role
     * 
     * @param identifier
     */
    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }

    /**
     * Retrieves the name of this group role, used for displaying.
     * 
     * @return
     */
    public String getName() {
        // The stored name is used as a key into the group_role bundle; use getPersistentName for
        // the raw value.
        return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
    }

    public String getPersistentName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public String getDescription() {
        // Localized the same way as getName, with the stored description as the key.
        return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentDescription());
    }

    public String getPersistentDescription() {
        return _description;
    }

    public void setDescription(final String description) {
        _description = description;
    }

    /**
     * Gets the removable_ind value.
     * 
     * @return
     */
    public String getIsRemovable() {
        return _isRemovable;
    }

    /**
     * Sets the removable_ind value.
     * 
     * @param isRemovable
     */
    public void setIsRemovable(final String isRemovable) {
        _isRemovable = isRemovable;
    }

    @Override
    public Entitlements getEntitlements() {
        if (null == _entitlements) {
            // Loaded by type groupRole and the current identifier, so the identifier must be set
            // first. Changing it later keeps the set cached for the old identifier. A null result
            // leaves the field null, so the load repeats on the next call.
            _entitlements = SecurityDbUtil.getEntitlementDbLoader().loadByTypeAndRole("groupRole", getIdentifier());
        }

        return _entitlements;
    }

}
