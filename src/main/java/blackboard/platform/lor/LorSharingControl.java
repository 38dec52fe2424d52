package blackboard.platform.lor;

import blackboard.persist.Id;
import blackboard.platform.cx.component.CxComponentLogger;
import blackboard.platform.cx.component.GenericPackageEntry;

/**
 * Controls that allow publish-on-export plugins (such as LO content plugins) to override
 * the behaviour of the PackageExporter and its FileWriter object on an interim basis, 
 * so they can exert some control over the structure and organization of the exported 
 * package.
 */
public interface LorSharingControl
{
    /**
     * Given an embedded content Id (such as in HTML body text), returns the mapped 
     * Id of the exported file, or null if the Id could not be found.
     * 
     * @param embeddedFileId the embedded content Id value, as seen in the HTML href value.
     * @return the mapped Id, or null
     */
    public Id lookupIdMapping( Id embeddedFileId );
    
    /**
     * Directly registers an embedded content Id with its replacement Id.
     * This allows other pre-exporting plugins to finally register a replacement
     * id that they have previously registered.
     * 
     * @param embeddedFileId the embedded content Id
     * @param exportedFileId the replacement Id
     */
    public void registerIdMapping( Id embeddedFileId, Id exportedFileId );
    
    /**
     * For writing errors to the log
     * 
     * @return the logger
     */
    public CxComponentLogger getLogger();
    
    /**
     * For adding a manifest entry, must specify a unique identifier
     * 
     * @param identifier
     * @param title
     * @param href
     * @return the added entry
     */
    public GenericPackageEntry addPackageEntry( String identifier, String title, String href );

}
