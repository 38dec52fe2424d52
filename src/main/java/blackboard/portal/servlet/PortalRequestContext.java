/*
 * Holds per-request portal state: the viewer, the active layout and its layout family, the path
 * and area names, and flags for customization, delegated administration and login removal.
 * Subclasses supply the customizable layout, root-relative URLs and the login module layout. The
 * layout can be swapped after construction only for one in the same family, so the family fixed at
 * construction stays consistent with it.
 */
package blackboard.portal.servlet;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.PortalViewer;

public abstract class PortalRequestContext
{

    private Layout _layout;
    private final LayoutFamily _layoutFamily;
    private final PortalViewer _portalViewer;

    private String _strPathInfo;
    private String _strAreaName;

    /**
     * Whether the user may customize, as given to the constructor; getCustomizableInd also
     * requires the layout family to allow it.
     */
    private final boolean _customizableInd;
    private boolean _isDelegatedAdmin;
    
    private boolean _removeLogin;


    public PortalRequestContext(Layout layout, LayoutFamily lf, PortalViewer portalViewer, boolean customizableInd) {
        _removeLogin = false;
        _layout = layout;
        _layoutFamily = lf;
        _portalViewer = portalViewer;
        _customizableInd = customizableInd;

        // The area name starts as an empty string, while path info stays null until setPathInfo is
        // called.
        _strAreaName = "";
        _isDelegatedAdmin = false;
    }

    /**
     * Returns the id of the portal viewer.
     * @return The portal viewer id.
     */
    public Id getPortalViewerId() {
        return _portalViewer.getId();
    }

    public Layout getLayout() {
        return _layout;
    }

    public LayoutFamily getLayoutFamily() {
        return _layoutFamily;
    }

    /**
     * Sets the active layout; it must belong to the current layout family.
     * @param lyt
     */
    protected void setLayout(Layout lyt) {

        //Make sure it is in the same layout family as the previous layout family.
        if ( _layout.getLayoutFamilyId().equals( lyt.getLayoutFamilyId() ) ) {
            // Only reached when both layouts carry equal family ids; otherwise a RuntimeException
            // leaves the current layout in place.
            _layout = lyt;
        } else {
            throw new RuntimeException( "Can't update the layout to a different layout family" );
        }
    }


    public abstract Layout getCustomizableLayout()
            throws PersistenceException, ValidationException;

    public PortalViewer getPortalViewer() {
        return _portalViewer;
    }

    public String getPathInfo() {
        return _strPathInfo;
    }

    public void setPathInfo(String strPathInfo) {
        _strPathInfo = strPathInfo;
    }

    public String getAreaName() {
        return _strAreaName;
    }

    public void setAreaName(String strAreaName) {
        _strAreaName = strAreaName;
    }


    public boolean getCustomizableInd() {
        // True only when both checks pass: a family that allows customization but a user without
        // permission gives false, as does a missing layout family.
        return ( getTabCustomizableInd() && getUserHasPermissionToCustomize() );
    }

    public boolean getTabCustomizableInd() {
        // A null family counts as not customizable rather than failing.
        if (_layoutFamily != null) {
            return _layoutFamily.getCustomizableInd();
        }
        return false;
    }

    public boolean getUserHasPermissionToCustomize() {
        return _customizableInd;
    }

    public boolean getIsDelegatedAdmin() {
        return _isDelegatedAdmin;
    }

    public void setIsDelegatedAdmin(boolean val) {
        _isDelegatedAdmin = val;
    }
    
    public boolean getRemoveLogin(){
    	return _removeLogin;	
    }
    
    public void setRemoveLogin( boolean removeLogin) {
    	_removeLogin = removeLogin;
    }


    public abstract String getRootRelativeUrl(String strUrl);


    public abstract ModuleLayout getLoginModuleLayout();
}
