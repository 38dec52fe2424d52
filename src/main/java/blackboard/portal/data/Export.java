/*
 * Builds a plug-in manifest for a PlugIn and its portal modules, either as an XML string (toXml)
 * or as the single WEB-INF/bb-manifest.xml entry of a zip archive (toTempFile). Both methods read
 * the same state in the same order: the PlugIn fields, the system release number from
 * getSystemVersion, then each Module in _vModules with its module groups, role ids and extra info
 * loaded from the database. The markup is built by joining tag text rather than through a DOM, so
 * element order is simply the order of the append or write calls. The two outputs differ:
 * toTempFile URL-encodes free-text values, names the requirement bbversion, omits hidetitle,
 * writes an everyone group, and adds rss-channel entries for channel modules.
 */
package blackboard.portal.data;

import blackboard.base.FormattedText;
import blackboard.data.registry.RegistryEntry;
import blackboard.data.role.PortalRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.util.URLUTF8Encoder;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;

public class Export {

    /**
     * Source of every plugin-level value in the manifest; the constructor sets a fresh PlugIn so
     * it is non-null until setPlugIn(null) is called.
     */
    private PlugIn _pi;
    /**
     * Modules listed under module-defs in index order; it may be null or empty, and in either case
     * both exports leave module-defs out.
     */
    private Vector<Module> _vModules;

    /**
     * Name of the only entry that toTempFile writes into the archive.
     */
    private static final String STR_MANIFEST = "WEB-INF/bb-manifest.xml";

    public Export() {
        _pi = new PlugIn();
        _vModules = new Vector<Module>();
    }

    /**
     * Method getPlugIn.
     * @return PlugIn
     */
    public PlugIn getPlugIn() {
        // Returns the live instance, so changes made through it affect the next export.
        return _pi;
    }

    /**
     * Method setPlugIn.
     * @param pi PlugIn
     */
    public void setPlugIn(PlugIn pi) {
        // There is no null check: with null, toXml throws on its first field read, while
        // toTempFile stops writing and closes a partial archive.
        _pi = pi;
    }

    /**
     * Method getPlugInModules.
     * @return Vector of Module
     */
    public Vector<Module> getPlugInModules() {
        // Returns the live Vector, so modules added to it are included in the next export.
        return _vModules;
    }

    /**
     * Method setPlugInModules.
     * @param v Vector of Module
     */
    public void setPlugInModules(Vector<Module> v) {
        // Null is accepted; both exports test for it and then skip module-defs.
        _vModules = v;
    }

    /**
     * Method toXml.
     * @return String
     */
    public String toXml() {

        // One buffer holds the whole manifest, and each append adds text in document order. Values
        // are inserted exactly as PlugIn and Module return them, with no encoding.
        StringBuffer exp = new StringBuffer();

        // Build the manifest doc
        exp.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        exp.append("<").append("manifest").append(">");
        exp.append("<").append("plugin").append(">");
        exp
                .append("<")
                .append("name")
                .append(" value=\"").append(_pi.getName()).append("\"/>");
        exp
                .append("<")
                .append("description")
                .append(" value=\"")
                .append(_pi.getDescription())
                .append("\"/>");
        exp
                .append("<")
                .append("handle")
                .append(" value=\"").append(_pi.getHandle()).append("\"/>");
        exp
                .append("<")
                .append("version")
                .append(" value=\"").append(_pi.getVersion()).append("\"/>");

        // requires
        exp.append("<").append("requires").append(
                ">");
        // getSystemVersion queries the registry here, so a database failure leaves toXml as a
        // RuntimeException, and a missing entry appends the text null.
        exp
                .append("<")
                .append("version")
                .append(" value=\"").append(getSystemVersion()).append("\"/>");
        exp.append("</").append("requires").append(
                ">");

        // vendor
        exp.append("<").append("vendor").append(">");
        exp
                .append("<")
                .append("id")
                .append(" value=\"").append(_pi.getVendorId()).append("\"/>");
        exp
                .append("<")
                .append("name")
                .append(" value=\"").append(_pi.getVendorName()).append("\"/>");
        exp
                .append("<")
                .append("url")
                .append(" value=\"").append(_pi.getVendorURL()).append("\"/>");
        exp
                .append("<")
                .append("description")
                .append(" value=\"")
                .append(_pi.getVendorDescription())
                .append("\"/>");
        exp.append("</").append("vendor").append(
                ">");

        // http-actions
        exp.append("<").append("http-actions").append(">");
        exp
                .append("<")
                .append("config")
                .append(" value=\"").append(_pi.getHttpActionConfig()).append("\"/>");
        exp
                .append("<")
                .append("remove")
                .append(" value=\"").append(_pi.getHttpActionRemove()).append("\"/>");
        exp.append("</").append("http-actions").append(">");
        
        //Module-defs
        if (_vModules != null && _vModules.size() != 0) {
            // Only reached for a non-empty list, so an empty module-defs element is never written.
            exp.append("<").append("module-defs").append(">");
    		
    		 for (int i=0; i < _vModules.size(); i++)
    	        {
    	        	Module m = (Module) _vModules.elementAt(i);	
    	        	// Starts empty so that a failed group lookup still gives an empty
    	        	// module-groups element instead of aborting the whole manifest.
    	        	List<ModuleGroup> mgList = new ArrayList<ModuleGroup>();
    	    		try {
    	    			mgList = ModuleGroupDbLoader.Default.getInstance().loadByModuleId(m.getId());
    	    		}
    	    		catch (KeyNotFoundException ke) {
    	    			//do nothing, the list stays empty
    	    		}
    	    		catch (PersistenceException pe) {
    	    			//do nothing, the list stays empty
    	    		}    	        	
    	        	
    	        	exp.append("<").append("module");
    	        	exp.append(" type=\"").append(m.getModuleTypeExtRef()).append("\"");
    	        	exp.append(" isadmin=\"").append(m.getAdminInd()).append("\"");
    	        	exp.append(" hidetitle=\"").append(m.getHideTitleInd()).append("\"");
    	        	exp.append(" useraddable=\"").append(m.getUserAddableInd()).append("\"");
    	        	exp.append(" isdeletable=\"").append(m.getDeletableInd()).append("\"");
    	        	exp.append(" isdetachable=\"").append(m.getDetachableInd()).append("\"");
    	        	exp.append(" isavailabletocourse=\"").append(m.getAvailableCourseInd()).append("\"");
    	        	exp.append(" isavailabletoorganization=\"").append(m.getAvailableOrgInd()).append("\"");
    	        	exp.append(" title=\"").append(m.getTitle()).append("\">");
    	        	
    	        	// Falls back to the HTML format name when the description has no type; see
    	        	// getDescriptionFormat.
    	        	String strType = getDescriptionFormat(m.getDescriptionFormatted());
    	        	
    	        	exp.append("<description format=\"").append(strType).append("\">");
    	        	// The description text is appended raw, so any markup in it becomes part of
    	        	// the manifest as is.
    	        	exp.append(m.getDescriptionFormatted().getText());
    	        	exp.append("</description>");
    	        	
    	        	// Extra info is first turned into its own XML document and then inlined as
    	        	// text, so its ExtraInfo root element ends up nested inside module.
    	        	ExtraInfo ei = m.getPortalExtraInfo().getExtraInfo();
    	        	Document eiDocument = ei.toXmlDocument();
    	        	String eiString = "";
    	        	try {
    	        		// If this fails, eiString stays empty and the module is written without
    	        		// extra info, but the surrounding elements still close properly.
    	        		eiString = XmlUtil.createStringFromDoc(eiDocument, false);
    	        	}
    	        	catch(IOException ioe) {
    	        		//ignored, the extra info is left out
    	        	}
    	        	exp.append(eiString);
    	        	
    	        	exp.append("<module-groups>");
    	        	// Writes one module-group per group, using the role id of its portal role
    	        	// whatever the group type is. A role that can't be loaded is printed and
    	        	// skipped, and the remaining groups are still written.
    	        	for (int j=0; j < mgList.size(); j++) {
    	        		ModuleGroup mg = (ModuleGroup)mgList.get(j);
    	        		try
    	    	        {
    	        			PortalRole role = PortalRoleDbLoader.Default.getInstance().loadById(mg.getPortalRoleId());
    	        			
        	        		exp.append("<module-group id=\"").append(role.getRoleID()).append("\"/>");
    	    	        }
    	    	        catch (Exception e)
    	    	        {
    	    	        	e.printStackTrace();
    	    	        }
    	        	}
    	        	exp.append("</module-groups>");
    	        	
    	        	exp.append("</").append("module").append(">");
    	        }
    	        
    		exp.append("</").append("module-defs").append(">");
        }
        
        exp.append("</").append("plugin").append(">");
        exp.append("</").append("manifest").append(">");

        return exp.toString();
    }

    /**
     * Writes the manifest into a zip archive.
     * @param outFile File
     */
    public void toTempFile(File outFile) throws IOException {

        // Declared outside the try so that finally can close whatever was opened; if the file
        // can't be opened it stays null and nothing is closed.
        ZipOutputStream zos = null;
        try {     
            FileOutputStream fos = new FileOutputStream(outFile);
            zos = new ZipOutputStream(fos);
            
            ZipEntry zipEntry = new ZipEntry(Export.STR_MANIFEST);
            zos.putNextEntry(zipEntry);
            
        	// Each piece goes as UTF-8 bytes straight into the open entry, so the manifest is
        	// streamed piece by piece rather than built in memory first.
        	zos.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
            zos.write(("<"+"manifest"+">").getBytes("UTF-8"));
        
	        // Build the manifest doc
	        zos.write(("<"+"plugin"+">").getBytes("UTF-8"));
	        // Free-text values (names, descriptions, vendor url, titles, channel urls) pass
	        // through URLUTF8Encoder, while handle, version, ids and flags are written as
	        // returned.
	        zos.write(("<"+"name"+" value=\"" + URLUTF8Encoder.encode(_pi.getName())+ "\"/>").getBytes("UTF-8"));
	        zos.write(("<"+"description"+" value=\"" + URLUTF8Encoder.encode(_pi.getDescription())+ "\"/>").getBytes("UTF-8"));
	        zos.write(("<"+"handle"+" value=\"" + _pi.getHandle()+ "\"/>").getBytes("UTF-8"));
	        zos.write(("<"+"version"+" value=\"" + _pi.getVersion()+ "\"/>").getBytes("UTF-8"));
	   
	        //requires
	        zos.write(("<"+"requires"+">").getBytes("UTF-8"));
	        // Unlike toXml, the element is named bbversion. A RuntimeException from
	        // getSystemVersion goes to the catch below and ends the archive content at this point.
	        zos.write(("<"+"bbversion"+" value=\"" + getSystemVersion() + "\"/>").getBytes("UTF-8"));
	        zos.write(("</"+"requires"+">").getBytes("UTF-8"));
	        
	        //vendor
	        zos.write(("<"+"vendor"+">").getBytes("UTF-8"));
	        zos.write(("<"+"id"+" value=\"" + _pi.getVendorId() + "\"/>").getBytes("UTF-8"));
	        zos.write(("<"+"name"+" value=\"" + URLUTF8Encoder.encode(_pi.getVendorName()) + "\"/>").getBytes("UTF-8"));
	        zos.write(("<"+"url"+" value=\"" + URLUTF8Encoder.encode(_pi.getVendorURL()) + "\"/>").getBytes("UTF-8"));
	        zos.write(("<"+"description"+" value=\"" + URLUTF8Encoder.encode(_pi.getVendorDescription()) + "\"/>").getBytes("UTF-8"));
	        zos.write(("</"+"vendor"+">").getBytes("UTF-8"));
	        
	        //http-actions
	        zos.write(("<"+"http-actions"+">").getBytes("UTF-8"));
	        zos.write(("<"+"config"+" value=\"" + _pi.getHttpActionConfig() + "\"/>").getBytes("UTF-8"));
	        zos.write(("<"+"remove"+" value=\"" + _pi.getHttpActionRemove() + "\"/>").getBytes("UTF-8"));
	        zos.write(("</"+"http-actions"+">").getBytes("UTF-8"));
	        	       
		    //Module-defs
		    if (_vModules != null && _vModules.size() != 0) {
	            zos.write(("<"+"module-defs"+">").getBytes("UTF-8"));
		    		
	    		 for (int i=0; i < _vModules.size(); i++)
	    	        {
	    	        	Module m = (Module) _vModules.elementAt(i);	
	    	        	// Starts empty so that a failed lookup still yields an empty module-groups
	    	        	// element for this module.
	    	        	List<ModuleGroup> mgList = new ArrayList<ModuleGroup>();
	    	    		try {
	    	    			mgList = ModuleGroupDbLoader.Default.getInstance().loadByModuleId(m.getId());
	    	    		}
	    	    		catch (KeyNotFoundException ke) {
	    	    			//do nothing, the list stays empty
	    	    		}
	    	    		catch (PersistenceException pe) {
	    	    			//do nothing, the list stays empty
	    	    		}
	    	    		
	                    // Same attributes as toXml except hidetitle, and the title is URL-encoded.
	                    zos.write(("<"+"module").getBytes("UTF-8"));
	    	    		zos.write((" type=\"" + m.getModuleTypeExtRef() + "\"").getBytes("UTF-8"));
	    	    		zos.write((" isadmin=\"" + m.getAdminInd() + "\"").getBytes("UTF-8"));
	    	    		zos.write((" useraddable=\"" + m.getUserAddableInd() + "\"").getBytes("UTF-8"));
	    	    		zos.write((" isdeletable=\"" + m.getDeletableInd() + "\"").getBytes("UTF-8"));
	    	    		zos.write((" isdetachable=\"" + m.getDetachableInd() + "\"").getBytes("UTF-8"));
	    	    		zos.write((" isavailabletocourse=\"" + m.getAvailableCourseInd() + "\"").getBytes("UTF-8"));
	    	    		zos.write((" isavailabletoorganization=\"" + m.getAvailableOrgInd() + "\"").getBytes("UTF-8"));
	    	    		zos.write((" title=\"" + URLUTF8Encoder.encode(m.getTitle()) + "\">").getBytes("UTF-8"));
	    	    	
	    	    		// Defaults to the HTML format name when the description type is null.
	    	    		String strType = getDescriptionFormat(m.getDescriptionFormatted());
	    	    		
	    	    		zos.write(("<description format=\"").getBytes("UTF-8"));
	    	    		zos.write((strType).getBytes("UTF-8"));
	    	    		zos.write(("\">").getBytes("UTF-8"));
	    	    		zos.write((URLUTF8Encoder.encode(m.getDescriptionFormatted().getText())).getBytes("UTF-8"));
	    	    		zos.write(("</description>").getBytes("UTF-8"));
	    	    		
	    	    		ExtraInfo ei = m.getPortalExtraInfo().getExtraInfo();
	    	    		Document eiDocument = ei.toXmlDocument();
	    	    		String eiString = "";
	    	    		try
	    	    		{
	    	    			// On failure eiString stays empty, so the module is written without
	    	    			// extra info.
	    	    			eiString = XmlUtil.createStringFromDoc(eiDocument, false);
	    	    		}
	    	    		catch (IOException ioe)
	    	    		{
	    	    			// ignored, the extra info is left out
	    	    		}
	    	    		zos.write(eiString.getBytes("UTF-8"));
	    	    	
	    	        	zos.write(("<module-groups>").getBytes("UTF-8"));
	    	        	// INST_ROLE groups emit their role id and EVERYONE groups emit the literal
	    	        	// everyone; groups of any other type emit nothing. A failure is logged and
	    	        	// printed for that group only, and the loop continues.
	    	        	for (int j=0; j < mgList.size(); j++) {
	    	        		ModuleGroup mg = (ModuleGroup)mgList.get(j);
	    	        		try
	    	    	        {
	    	        			if ( mg.getModuleGroupType() == ModuleGroup.Type.INST_ROLE )
	    	        			{
	    	        				PortalRole role = PortalRoleDbLoader.Default.getInstance().loadById(mg.getPortalRoleId());
	    	        				zos.write(("<module-group id=\"" + role.getRoleID() + "\"/>").getBytes("UTF-8"));
	    	        			}
	    	        			else if ( mg.getModuleGroupType() == ModuleGroup.Type.EVERYONE )
	    	        			{
	    	        				zos.write(("<module-group id=\"everyone\"/>").getBytes("UTF-8"));
	    	        			}
	    	    	        }
	    	    	        catch (Exception e)
	    	    	        {
	    	    	        	LogServiceFactory.getInstance().logError("Problem in getting role from PortalRoleId",e);
	    	    	        	e.printStackTrace();
	    	    	        }
	    	        	}
	    	        	zos.write(("</module-groups>").getBytes("UTF-8"));
	    	        	
	    	        	zos.write(("</"+"module"+">").getBytes("UTF-8"));
	    	        	
	    	        	// Channel modules also get rss-channel entries. The module's channel.id
	    	        	// extra-info value is compared, ignoring case, with the ext ref of every
	    	        	// channel in the database. Each match writes one entry, and a null
	    	        	// channel.id matches nothing.
	    	        	if (m.getModuleTypeExtRef().equals("portal/channel") )
	    	        	{
	    	        		//   write out code for the channel entry 
	    	        		PortalExtraInfo pei = m.getPortalExtraInfo();
	    	        		String strChannelExtRef = pei.getExtraInfo().getValue("channel.id");
	    	        		// All channels are loaded again for every channel module, and a load
	    	        		// failure ends the archive through the outer catch.
	    	        		List<Channel> channelList = ChannelDbLoader.Default.getInstance().loadAll();
	    	                for (int j = 0; j < channelList.size(); j++) {
	    	                	Channel channel = (Channel)channelList.get(j);
	    	                	String thisChannelExtRef = channel.getExtRef();
	    	                	if (thisChannelExtRef.equalsIgnoreCase(strChannelExtRef))
	    	                	{
	    	 						zos.write(("<rss-channel").getBytes("UTF-8"));
	    	 						zos.write((" title=\"" + URLUTF8Encoder.encode(channel.getTitle()) + "\"").getBytes("UTF-8"));
	    	 						zos.write((" ext-ref=\"" + thisChannelExtRef + "\"").getBytes("UTF-8"));
	    	 						zos.write((" update-frequency=\"" + channel.getUpdateFrequency() + "\">").getBytes("UTF-8"));
	    	 						zos.write(("<data-url>").getBytes("UTF-8"));
	    	 						zos.write((URLUTF8Encoder.encode(channel.getDataUrl())).getBytes("UTF-8"));
	    	 						zos.write(("</data-url>").getBytes("UTF-8"));
	    	 						zos.write(("<link-url>").getBytes("UTF-8"));
	    	 						zos.write((URLUTF8Encoder.encode(channel.getChannelUrl())).getBytes("UTF-8"));
	    	 						zos.write(("</link-url>").getBytes("UTF-8"));
	    	 						zos.write(("<image-url>").getBytes("UTF-8"));
	    	 						zos.write((URLUTF8Encoder.encode(channel.getImageUrl())).getBytes("UTF-8"));
	    	 						zos.write(("</image-url>").getBytes("UTF-8"));
	    	 						zos.write(("</rss-channel>").getBytes("UTF-8"));
	    	                	}
	    	                }
	    	        	}
	    	        	
	    	        }
	    	        
	            zos.write(("</"+"module-defs"+">").getBytes("UTF-8"));
			}
	        
	        zos.write(("</"+"plugin"+">").getBytes("UTF-8"));
	        zos.write(("</"+"manifest"+">").getBytes("UTF-8"));
        
        } catch(Exception e) {
        	//ignored, the archive is closed with whatever was written so far
        } finally{
        	// Closing also finishes the open entry. Earlier exceptions were swallowed, so a
        	// failure partway through leaves a closed archive with a partial manifest; only an
        	// IOException from close reaches the caller.
        	if(zos!=null){
                zos.close();
        	}
        }
    }

    /**
     * Method getSystemVersion.
     * @return String
     */
    private String getSystemVersion() {

        // Holds the release_number registry value, and stays null when that entry doesn't exist.
        String systemVersion = null;
        try
        {
        	// The loader is looked up by name. A failure here or in loadByKey becomes a
        	// RuntimeException with a fixed message, without the original exception attached.
        	SystemRegistryEntryDbLoader sysRegLoader = (SystemRegistryEntryDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("SystemRegistryEntryDbLoader");

            RegistryEntry registryEntry = sysRegLoader.loadByKey("release_number");
            if(registryEntry!=null) {
              systemVersion = registryEntry.getValue();
            }
        }
        catch (Exception exc)
        {
        	throw new java.lang.RuntimeException("Failed to retrieve system version information.");
        }
        return systemVersion;
    }
    
    /**
     * Turns a FormattedText type into its database string, using HTML when the type is null, so
     * the format attribute always gets a value.
     */
    private String getDescriptionFormat(FormattedText ft)
    {
    	blackboard.base.FormattedText.Type type = ft.getType();
    	String strType = "";
    	if (type != null)
    		strType = DbFormattedTextMapping.typeToString(type);
    	else
    		strType = DbFormattedTextMapping.typeToString(FormattedText.Type.HTML);
    	
    	return strType;
    }
    
}
