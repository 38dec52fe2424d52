package blackboard.platform.contentsystem.service;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.manager.SecurityManagerEx;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

/**
 * Main interface for Content System implementation classes
 *
 */

public interface ContentSystemServiceEx extends ContentSystemService
{
	/**
   * Retrieve the bookmark manager
   * @return bookmark manager
   */
  BookmarkManager getBookmarkManager();

  /**
	 * Retrieve the document manager
	 * @return document manager
	 */
	DocumentManagerEx getDocumentManagerEx();

	/**
	 * Retrieve the security manager
	 * @return security manager
	 */
	SecurityManagerEx getSecurityManagerEx();

	/**
	 * Retrieve the artifact document manager
	 * @return artifact document manager
	 */
	ArtifactDocumentManager getArtifactDocumentManager();

	/**
   * Retrieve the metadata manager
   * @return metadata manager
   */
  MetadataManager getMetadataManager();
  
  /**
   * Retrieve the private document manager
   * @return private document manager
   */ 
  PrivateDocumentManager getPrivateDocumentManager();
  
  /**
   * Retrieve the Navigation Manager 
   * @return navigation manager
   */
  NavigationManager getNavigationManager();
  
	/**
	 * Checks whether the Content System is enabled or not.
	 * @return true if the Content System is enabled, otherwise false
	 */
	boolean isContentSystemEnabled();

	/**
	 * Checks whether the Content System is running and can be used now.
	 * @return true if the Content System is live, otherwise false
	 */
	boolean isLive();
	
	/**
	 * Checks whether the Content System Collection View can be enabled.
	 */
  boolean isContentCollectionViewEnabled();
	
	/**
	 * Checks if portfolios are enabled at the system level.
	 */
	boolean isPortfolioEnabled();

	/**
	 * Determines if the file manager functionality is available to the current blackboard user.
	 * 
	 * @return true if file manager is available; false otherwise
	 */
	boolean isFileManagerAvailableToUser();

  /**
   * Check if it is possible to save as any artifact to filestore.
   * 
   * @return true if artifact files can be saved to filestore; false otherwise
   */
  boolean canSaveArtifactFiles();
  
	/**
	 * Commits the current transaction.
	 * @throws PersistenceException
	 */
	void commitTransaction() throws PersistenceException;

	/**
	 * Rolls back the current transaction.
	 */
	void rollbackTransaction();

  /**
   * Toggles whether the Content System is enabled or not.
   *
   * @param enabled true to enable Content System; false to disable Content System.
   * @throws PersistenceException
   */
  void setContentSystemEnabled(boolean enabled) throws PersistenceException, ValidationException;

	/**
	 * Centralize all content system and related feature enablement.
	 * Enum listing of all new content system new features that can be turned on/off.
	 */
	public enum Feature {
		/**------ FEATURE LIST --------------------**/
		Metadata("bbcms_enable_author_metadata");

	    /**
	     * Registry key that switches the feature; Metadata uses "bbcms_enable_author_metadata".
	     */
	    String _setting;

	    Feature(String setting) {
	      _setting = setting;
	    }
	    /**
	     * Reads the registry on every call with a default of false, so a missing key or failed
	     * lookup leaves the feature off. No value is cached.
	     */
	    public boolean isAvailable() {
	      return getBoolean(_setting,false);
	    }

	    /**
	     * Get the boolean value of a certain registry setting with a fall back default to some value.  The
	     * default is returned if the setting is missing or the lookup failed.
	     * @return the registry setting value or the default
	     */
        private static boolean getBoolean(String keyname, boolean defaultboolvalue)
        {
                boolean value = defaultboolvalue;
                try
                {
                        SystemRegistryEntry sre = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(keyname);
                        if(sre==null)
                        {
                                value = defaultboolvalue;
                        }else
                        {
                                // Boolean.valueOf yields true only for "true" in any letter case.
                                // An existing entry with a null or other value gives false even
                                // when the default is true.
                                value = Boolean.valueOf(sre.getValue());
                        }
                }
                catch(Exception e)
                {
                  // Failures are logged only at DEBUG and answered with the default, so callers
                  // cannot tell a failed lookup from an unset key.
                  LogService service = LogServiceFactory.getInstance();
                  service.log("failed checking setting:"+keyname,LogService.Verbosity.DEBUG);
                  value =defaultboolvalue;
                }
                return value;
        }
	}

}
