/*
 * Stores whether one content handler, named by its handle, is available within one institutional
 * hierarchy context, mapped through annotations to the content_handler_setting table. The handle
 * and context id are marked UpdateUse None, while the available flag can still change. Instances
 * are built from a boolean, from a ToolSettings availability, or through getInstance from a
 * ToolSettings object. Its NodeAffiliate identity is its handle.
 */
package blackboard.platform.plugin;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.navigation.ToolSettings;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.institutionalhierarchy.NodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;
import blackboard.platform.validation.constraints.IsSet;
import blackboard.platform.validation.constraints.NotNull;

@Table(value = "content_handler_setting")
public class ContentHandlerSetting extends AbstractIdentifiable implements NodeAffiliate {
    public static final DataType DATA_TYPE = new DataType(ContentHandlerSetting.class);

    @Column(value = "handle", def = ContentHandlerSettingDef.HANDLE)
    @RefersTo(ContentHandler.class)
    @UpdateUse(Use.None)
    private String _handle;

    @Column(value = "mi_affiliate_context_pk1", def = ContentHandlerSettingDef.AFFILIATE_CONTEXT_ID)
    @RefersTo(NodeAffiliateContext.class)
    @UpdateUse(Use.None)
    private Id _nodeContextId;

    @Column(value = "available_ind", def = ContentHandlerSettingDef.AVAILABLE)
    private Boolean _available;

    public ContentHandlerSetting() {
    }

    public ContentHandlerSetting(String handle, Id nodeContextId, boolean available) {
        _handle = handle;
        _nodeContextId = nodeContextId;
        _available = available;
    }

    /**
     * The availability is stored through setAvailability, which reduces the ToolSettings value to
     * a true or false flag.
     */
    public ContentHandlerSetting(String handle, Id nodeContextId, ToolSettings.Availability availability) {
        _handle = handle;
        _nodeContextId = nodeContextId;
        setAvailability(availability);
    }

    @NotNull(bundle = "data_validation", message = "required")
    public boolean isAvailable() {
        return _available;
    }

    public void setAvailable(Boolean available) {
        _available = available;
    }

    public void setAvailability(ToolSettings.Availability availability) {
        // Only DefaultOn and LockedOn give true; every other Availability value, and null, gives
        // false. The == comparisons put the constants first, so a null argument is simply false.
        setAvailable(ToolSettings.Availability.DefaultOn == availability || ToolSettings.Availability.LockedOn == availability);
    }

    @NotNull(bundle = "data_validation", message = "required")
    public String getHandle() {
        return _handle;
    }

    public void setHandle(String handle) {
        _handle = handle;
    }

    @IsSet(bundle = "data_validation", message = "required")
    public Id getNodeContextId() {
        return _nodeContextId;
    }

    public void setNodeContextId(Id nodeContextId) {
        _nodeContextId = nodeContextId;
    }

    /**
     * The affiliate identifier is the handle itself, and the static generator returns its argument
     * unchanged, so both agree for the same handle.
     */
    public String getAffiliateIdentifier() {
        return getHandle();
    }

    public static String generateAffiliateIdentifier(String handle) {
        return handle;
    }

    public AssociatedObjectType getApplicableNodeObjectType() {
        return null;
    }

    public void setApplicableNodeObjectType(AssociatedObjectType type) {
        //Do nothing.
    }

    /**
     * The handle comes from the tool identifier and the flag from its enabled setting. The context
     * id is left null, so a caller must set it before validation, which requires it to be set.
     */
    public static ContentHandlerSetting getInstance(final ToolSettings ts) {
        ContentHandlerSetting chs = new ContentHandlerSetting(ts.getIdentifier(), null, ts.getToolEnabledSetting().getAvailability());
        return chs;
    }
}
