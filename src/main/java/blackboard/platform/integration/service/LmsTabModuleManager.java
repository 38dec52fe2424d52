package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.security.Domain;
import blackboard.portal.data.Module;

import java.util.List;

/**
 * Manages the portal tab and modules that represent an LMS integration.
 */
public interface LmsTabModuleManager
{
  /**
   * Creates a Tab for the given LMS integration.
   * 
   * @param tabTitle
   * @param lmsIntegrationId
   * @param domain
   * @throws ValidationException
   * @throws PersistenceException 
   */
  Tab createTab(String tabTitle, Id lmsIntegrationId, Domain domain) throws ValidationException, PersistenceException;

  /**
   * Create modules configured by the integration.
   * 
   * @param lmsIntegration
   * @param domain
   * @throws ValidationException
   * @throws PersistenceException
   */
  List<Module> createModules(LmsIntegration lmsIntegration, Domain domain)
      throws ValidationException, PersistenceException;

  /**
   * Creates the modules for the Lms Tab that are only displayed in the System
   * Administrator Control Panel
   * 
   * @param lmsIntegration
   * @throws ValidationException
   * @throws PersistenceException
   */
  void createAdminModules(LmsIntegration lmsIntegration) throws ValidationException,
      PersistenceException;

  /**
   * Disassociates Modules with, or removes Modules as children of, a Tab, and
   * remove modules.
   * 
   * @param lmsIntegrationid
   * @throws PersistenceException
   */
  void deleteModules(Id lmsIntegrationid) throws PersistenceException;

  /**
   * Delete a tab, any modules on the tab.
   * 
   * @param lmsIntegrationId
   * @throws PersistenceException
   */
  void deleteTab(Id lmsIntegrationId) throws PersistenceException;

  /**
   * Rename tab.
   * 
   * @param lmsIntegrationId
   * @param newName
   * @throws PersistenceException
   */
  void renameTab(Id lmsIntegrationId, String newName) throws PersistenceException;

  /**
   * Update persisted modules for this integration.
   * 
   * @param lmsIntegration
   * @throws PersistenceException
   * @throws ValidationException
   */
  void updateModules(LmsIntegration lmsIntegration) throws PersistenceException,
      ValidationException;
}
