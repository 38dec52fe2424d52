/*
 * Wraps a portal branding record, its host/role association and an optional portal role so they
 * can be edited and saved together, and works out the login gateway markup for the brand.
 * persist() saves the branding first, copies its new id into the association, then saves the
 * association, all in one transaction. getGatewayMarkup() tries a custom markup file named by the
 * branding's gateway source. If that source is empty or the legacy login.ci path, it is first
 * replaced by a generated per-brand template. When no custom markup is found, it falls back to an
 * image tag for a product logo chosen by license.
 */
package blackboard.platform.branding;

import blackboard.data.role.PortalRole;
import blackboard.db.ConnectionManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.BrandAssociationDbPersister;
import blackboard.portal.persist.PortalBrandingDbPersister;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class BrandDefinition {
    /**
     * Association row holding host name, role id and the branding id; the setters below write
     * through to it.
     */
    private BrandAssociation   _ba;
    private PortalBranding     _pb;
    /**
     * May be null; getRoleLabel then returns an empty string.
     */
    private PortalRole         _pr;

    public BrandDefinition( BrandAssociation ba, PortalBranding pb, PortalRole pr ) {
        _ba = ba;
        _pb = pb;
        _pr = pr;
    }

    public PortalBranding getPortalBranding() {
        return _pb;
    }

    public BrandAssociation getBrandAssociation() {
        return _ba;
    }

    public boolean isDefault() {
        return _pb.isDefault();
    }

    public String getHostName() {
        return _ba.getHostName();
    }

    public void setHostName( String hostName ) {
        _ba.setHostName( hostName );
    }

    public String getTheme() {
        return _ba.getHostName();
    }

    public void setTheme( String theme ) {
        _ba.setHostName( theme );
    }

    public String getColorPalette() {
        return _ba.getHostName();
    }

    public void setColorPalette( String colorPalette ) {
        _ba.setHostName( colorPalette );
    }

    public String getName() {
        return _pb.getName();
    }

    public void setName( String name ) {
        _pb.setName( name );
    }

    public Id getBrandAssocId() {
        return _ba.getId();
    }

    public Id getPortalBrandId() {
        return _pb.getId();
    }

    public Id getRoleId() {
        return _ba.getPortalRoleId();
    }

    /**
     * An empty string or "NULL" stores a null role id, which clears the role association.
     */
    public void setRoleId( String strId ) throws PersistenceException {
        Id id = BrandingUtil.returnSafeRoleId( strId );
        _ba.setPortalRoleId( id );
    }

    public String getRoleLabel() throws Exception {
        if ( _pr != null ) {
            return _pr.getRoleName();
        }
        return "";
    }

    public void persist() throws PersistenceException {
        Connection con = null;
        BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        ConnectionManager connMgr = ( (DatabaseContainer) bbPm.getContainer() ).getBbDatabase().getConnectionManager();
        try {
            con = connMgr.getConnection();
            con.setAutoCommit( false );
            // The branding must be saved first so that its id exists before the association stores
            // it as a foreign key.
            PortalBrandingDbPersister.Default.getInstance().persist( _pb, con );
            _ba.setPortalBrandingId( _pb.getId() );
            BrandAssociationDbPersister.Default.getInstance().persist( _ba, con );
            con.commit();
            con.setAutoCommit( true );

        } catch ( Exception e ) {
            if ( null != con ) {
                try {
                    // Undoes the branding insert if the association save failed, so neither row is
                    // left on its own.
                    con.rollback();
                } catch ( Exception ex ) {
                    // we were going to throw below anyway
                }
            }
            throw new PersistenceException( "Could not persist this Brand.", e );
        } finally {
            if ( connMgr != null ) {
                // Runs on success and failure alike so the pooled connection is always handed
                // back.
                connMgr.releaseConnection( con );
            }
        }
    }

    /**
     * Two definitions match only when both the association id and the branding id are equal; any
     * other type or null gives false.
     */
    public boolean splenda( Object obj ) {
        if ( obj == null ) {
            return false;
        }
        if ( !( obj instanceof BrandDefinition ) ) {
            return false;
        }
        BrandDefinition bd = (BrandDefinition) obj;

        if ( getBrandAssocId().equals( bd.getBrandAssocId() ) && getPortalBrandId().equals( bd.getPortalBrandId() ) ) {
            return true;
        }
        return false;
    }

    /**
     * An empty or null host name counts as valid. Otherwise every character must be a letter,
     * digit, dot or hyphen: "my-host.edu" passes, "my host" fails.
     */
    public static boolean isValidHostName( String hostName ) throws Exception {
        if ( StringUtil.notEmpty( hostName ) ) {
            try {
                String pattern = "^[A-Za-z0-9\\.\\-]+$";
                if ( Pattern.compile( pattern ).matcher( hostName ).find() ) {
                    return true;
                }
                return false;
            } catch ( PatternSyntaxException pse ) {
                return true;
            }
        }
        return true;
    }
    
    /**
     * Get the contents of the portal gateway markup file
     * 
     * @return  markup.
     */
    public String getGatewayMarkup() {
    	String customMarkup = getCustomMarkup();
    	// Custom markup wins; null or empty custom markup falls back to the logo image tag.
    	return ( StringUtil.isEmpty(customMarkup) ) ? getDefaultMarkup() : customMarkup;
    }

    /**
     * Look for a custom markup file.
     * 
     * @return custom markup if it exists; null otherwise.
     */
    public String getCustomMarkup() {
    	try{
    		String path = _pb.getGatewaySrc();
    		// An unset or legacy source is rewritten once; afterwards the branding holds the
    		// generated path, so later calls skip this step.
    		if ( StringUtil.isEmpty(path) || isLegacyTemplate(path) ) {
        		convertToStandardTemplate();
        		path = _pb.getGatewaySrc();
        	}
        	File customFile = getCustomFile(path);
        	if ( null == customFile ) {
        		return null;
        	}
        	return FileUtil.readStringFromFile(customFile);
    	} catch ( Exception e ) {
    		LogServiceFactory.getInstance().logError("Unexpected exception", e);
    		return null;
    	}
    }
    
    /*
     * Get the custom markup file from either the shared content or blackboard directory.
     *  
     * @param path  relative path from either location to the markup file
     * @return  file containing the custom markup or null if not found.
     */
    private File getCustomFile(String path) {
		File sharedContentDir = ConfigurationServiceFactory.getInstance().getSharedContentDir();
		// A leading "content/" is relative to the shared content directory itself, so
		// "content/a/gateway.bb" becomes "a/gateway.bb".
		if ( path.startsWith("content/") ) {
    		path = path.substring("content/".length());
    	}
    	// The shared content directory is checked before the Blackboard directory, so a shared
    	// copy overrides one with the same path there.
    	File customFile = new File(sharedContentDir, path);
    	if ( customFile.exists() ) {
    		return customFile;
    	}
    	
    	File blackboardDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
    	customFile = new File(blackboardDir, path);
    	if ( customFile.exists() ) {
    		return customFile;
    	}
    	
    	return null;
    }
    
    /*
     * Get the default gateway template file.
     * 
     * @return  the gateway template file
     */
    private File getDefaultGatewayTemplate() {
    	File blackboardDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
    	return new File(blackboardDir, "docs/login/gateway.bb.tmplt");
    }
    
    /*
     * See if this is a legacy (login.ci) template.
     * 
     * @param path  relative path to the template
     * @return <code>true</code> if this is a legacy template; <code>false</code> otherwise. 
     */
    private boolean isLegacyTemplate(String path) {
    	// Both the relative form and the form with a leading slash are accepted, in any letter
    	// case.
    	return path.equalsIgnoreCase("docs/login/login.ci") || path.equalsIgnoreCase("/docs/login/login.ci");
    }
    
    /*
     * Point the gateway source at a standard template created from the default one
     * 
     * @throws Exception
     */
    private void convertToStandardTemplate() throws Exception {
    	// set the gateway source
    	StringBuilder gatewaySrc = new StringBuilder();
    	String bbUid = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid();
    	// Builds "vi/<bbUid>/branding/<brand id>/gateway.bb", which keeps each virtual
    	// installation's and each brand's template apart.
    	gatewaySrc.append("vi/").append(bbUid).append("/branding/");
    	gatewaySrc.append(_pb.getId().toExternalString());
    	gatewaySrc.append("/gateway.bb");
    	_pb.setGatewaySrc(gatewaySrc.toString());
    	// The new source is stored before the template file is written, so a failed write still
    	// leaves the branding pointing at the new path.
    	_pb.persist();
    	
    	File sharedContentDir = ConfigurationServiceFactory.getInstance().getSharedContentDir();
    	// The template is written next to the source path with ".tmplt" appended, under the shared
    	// content directory.
    	File gatewayTemplate = new File(sharedContentDir, gatewaySrc + ".tmplt");
    	// Creates the per-brand directory, which does not exist for a brand that has never been
    	// converted.
    	FileUtil.makeDirs(gatewayTemplate.getParentFile());
    	File defaultTemplate = getDefaultGatewayTemplate(); 
    	StringBuilder defaultTemplateText = new StringBuilder(FileUtil.readStringFromFile(defaultTemplate));
    	StringUtil.replace(defaultTemplateText, 
    			"@@virtual_hosts.name@@", 
    			_pb.getName());
    	StringUtil.replace(defaultTemplateText, 
    			"@@virtual_hosts.gateway_src@@", 
    			_pb.getGatewaySrc());
    	String brandHostname;
    	// The default brand has no host of its own, so the literal "Default" fills the hostname
    	// placeholder.
    	if ( _pb.isDefault() ) {
    		brandHostname = "Default";
    	} else {
    		brandHostname = getHostName();
    	}
    	StringUtil.replace(defaultTemplateText, 
    			"@@brands.hostname@@", 
    			brandHostname);
    	FileUtil.writeStringToFile(defaultTemplateText.toString(), gatewayTemplate);  
    } 
    
    /**
     * Get the default markup.
     * 
     * @return default markup.
     */
    private String getDefaultMarkup() {
    	String fileName = getDefaultProductImage();
    	
    	String productName = LicenseManagerFactory.getInstance().getProductFamilyName();

    	StringBuilder markup = new StringBuilder();
    	markup.append("<img src=\"").append(fileName).append("\"");
    	markup.append(" alt=\"").append(productName).append("\"");
    	markup.append(" border=\"0\">");
    	
    	return markup.toString();
    }
    
    /**
     * Figure out which product logo image to use.
     * 
     * @return path of the default product image.
     */
    public String getDefaultProductImage() {
        // The image is checked on disk under the shared content directory, but the returned path
        // is the web path under /images/ci/logos.
        LicenseManager lm = LicenseManagerFactory.getInstance();
        boolean isEntOrBasic = lm.isLicensed("enterprise.learning") || lm.isLicensed("basic.learning");
        
        // First choice is a logo named after the product key, e.g. key "X" gives "Gateway_X.jpg".
        String fileName = "Gateway_" + lm.getProductNameKey() + ".jpg";
        File img = getImageFile(fileName); 
        // Traced case by case, a missing product logo always ends in "Gateway_Learn.jpg". The
        // license branches either set that name, or leave the missing name in place, which the
        // second check then replaces.
        if ( null == img ) {
	        // Product-specific jpg was not found. Use Learn jpg as the default.
	        if ( lm.isLicensed( "standalone.portal" ) ) {
	            // Standalone Portal 
	            fileName = "Gateway_Learn.jpg";
	        } else if( isEntOrBasic && !lm.isLicensed("enterprise.portal") && !lm.isLicensed("enterprise.contentsystem")) {
	        	// Ent Basic Learn 
	        	fileName = "Gateway_Learn.jpg";
	        }
	        img = getImageFile(fileName);
	        if ( null == img ) {
	        	fileName = "Gateway_Learn.jpg";
	        }
        } 
        
        return "/images/ci/logos/" + fileName;
    }
    
    /*
     * Look in the shared content directory for the given image.
     *
     * @param fileName  name of the image.
     * @return  image if found; null otherwise. 
     */
    private File getImageFile(String fileName) {
    	if ( StringUtil.notEmpty(fileName) ) {
    		// Looks only in the shared content directory. An empty or null name returns null
    		// without touching the file system.
    		File sharedContentDir = ConfigurationServiceFactory.getInstance().getSharedContentDir();
        	File img = new File(
        			sharedContentDir, 
        			"images" + File.separator + "ci" + File.separator + "logos" + File.separator + fileName);
        	if ( null != img && img.exists() ) {
        		return img;
        	}
    	}
    	
    	return null;
    } 
}
