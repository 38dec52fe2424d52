/*
 * Declares the operations on domains, their administrators and collections, with no implementation
 * here; every method declares PersistenceException. Domains are looked up by String id, by batch
 * uid or as the default domain. Administrators are handled as DomainAdmin records and
 * DomainAdminView groupings, and getEffectiveRoles relates a user, or a list of DomainAdmin, to an
 * Identifiable. DomainManagerFactory hands out the single implementation instance.
 */
package blackboard.platform.security;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Manages domains, their collections and the users who administer them.
 */
public interface DomainManager
{
  public List<Domain> getDomains(boolean excludeManual)
    throws PersistenceException;

  public List<DomainStatistics> getDomainStatistics(boolean excludeManual)
    throws PersistenceException;

  /**
   * This overload builds from separate strings and returns a Domain, unlike the two void overloads
   * that take a Domain.
   */
  public Domain saveDomain(String pk, String name, String batchUid, String description)
    throws PersistenceException;

  public void saveDomain(Domain domain)
    throws PersistenceException;

  /**
   * Differs from the overload above only by the extra Connection parameter.
   */
  public void saveDomain(Domain domain, Connection con)
    throws PersistenceException;

  public void removeDomain(Domain domain)
    throws PersistenceException;

  public void removeDomains(String[] ids)
    throws PersistenceException;

  public Domain getDomain(String id)
    throws PersistenceException;

  public boolean domainExists(String batchUid)
    throws PersistenceException;

  public Domain getDomainByBatchUid(String batchUid)
    throws PersistenceException;

  /**
   * Differs from the one-argument lookup by batch uid only by the Connection parameter.
   */
  public Domain getDomainByBatchUid(String batchUid, Connection con)
    throws PersistenceException;

  public Domain getDefaultDomain()
    throws PersistenceException;

  public void saveDomainAdminView(String domainPk, String[] usernames, String[] roleIds)
    throws PersistenceException;

  /**
   * Takes the roles split into one primary id plus an array of secondary ids, where the overload
   * above takes a single array.
   */
  public void saveDomainAdminView(String domainPk, String[] usernames, String primaryRoleId, String[] secondaryRoleIds)
    throws PersistenceException;

  /**
   * Takes the domain id as a String, like getDomain, rather than as an Id.
   */
  public List<DomainAdminView> getDomainAdminViewList(String domainId)
    throws PersistenceException;

  public DomainAdminView getDomainAdminView(String username, String domainPk)
    throws PersistenceException;

  public int getAdministeredDomainCount(Id userId)
    throws PersistenceException;

  public List<SystemRole> getDefaultDomainRolesForUser(String username)
    throws PersistenceException;

  public List<DomainAdmin> getUserDomainAdmins(Id userId)
    throws PersistenceException;

  public List<DomainAdmin> getUserDomainAdmins(Id userId, boolean isManual)
    throws PersistenceException;

  /**
   * The only method here that also declares ValidationException.
   */
  public void removeDomainAdmins(String domainPk, String[] ids)
    throws PersistenceException, ValidationException;

  public List<Domain> getDomainsForSystemRole(SystemRole sr)
    throws PersistenceException;

  public List<Domain> getDomainsForObject(Identifiable obj)
    throws PersistenceException;

  public List<SystemRole> getEffectiveRoles(Id userId, Identifiable obj)
    throws PersistenceException;

  /**
   * This overload takes the DomainAdmin list itself, where the one above takes a user id.
   */
  public List<SystemRole> getEffectiveRoles(List<DomainAdmin> admins, Identifiable obj)
    throws PersistenceException;

  public void calculateCollections(DomainCollection.Type type)
    throws PersistenceException;
}
