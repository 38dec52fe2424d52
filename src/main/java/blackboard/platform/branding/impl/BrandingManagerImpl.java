package blackboard.platform.branding.impl;

import blackboard.data.role.PortalRole;
import blackboard.db.ConnectionManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.BrandAssociationDbLoader;
import blackboard.portal.persist.BrandAssociationDbPersister;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalBrandingDbPersister;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BrandingManagerImpl implements BrandingManager
{

  /**
   * Get all <code>Branding</code>s from the database. The <code>Branding</code>s are assembled
   * fromthe PortalBranding and BrandAssociation object <code>PersistentObjects</code>. In many
   * cases the members of PortalBranding data object are a subset of the members of the
   * <code>Branding</code> object.
   */
  public List<Branding> getAllBrandings() throws BrandingException
  {
    List<Branding> brands = new ArrayList<Branding>();
    try
    {
      PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
      BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
      List<PortalBranding> portalBrandings = (List<PortalBranding>) pbl.loadAll();
      for(PortalBranding brandingDo : portalBrandings)
      {
        // The association is looked up per branding, one query each; loadByVirtualHost is given
        // the branding id here.
        BrandAssociation brandAssociation = bal.loadByVirtualHost(brandingDo.getId());
        brands.add(convertBranding(brandingDo, brandAssociation));
      }
      return brands;
    }
    catch (PersistenceException e)
    {
      throw new BrandingException(BrandingUtil
          .getLocalizedMessage("error.branding.retrieve.all"), e);
    }
  }

  /**
   * Get all the <code>Branding</code>s that use the given theme.
   */
  public List<Branding> getBrandingsByThemeId(Id themeId) throws BrandingException
  {
    List<Branding> brands = new ArrayList<Branding>();
    try
    {
      PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
      BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
      List<PortalBranding> portalBrandings = (List<PortalBranding>) pbl.loadByThemeId(themeId);
      for(PortalBranding brandingDo : portalBrandings)
      {
        BrandAssociation brandAccociation = bal.loadByVirtualHost(brandingDo.getId());
        brands.add(convertBranding(brandingDo, brandAccociation));
      }
      return brands;
    }
    catch (PersistenceException e)
    {
      throw new BrandingException(BrandingUtil
          .getLocalizedMessage("error.branding.retrieve.bythemeid"), e);
    }
  }

  /**
   * Get a <code>Branding</code> from the database given the brandingID.
   */
  public Branding getBrandingById(Id brandingId) throws BrandingException
  {
    try
    {
      PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
      BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
      PortalBranding brandingDo = pbl.loadById(brandingId);
      BrandAssociation brandAssociation = bal.loadByVirtualHost(brandingDo.getId());
      return convertBranding(brandingDo, brandAssociation);
    }
    catch (PersistenceException e)
    {
      throw new BrandingException(BrandingUtil
          .getLocalizedMessage("error.branding.retrieve.bybrandingid"), e);
    }
  }

  /**
   * Combine the two data objects into a <code>Branding</code> object. <code>Branding</code> is a
   * superset of the two data objects. If the <code>Branding</code> object correlates to an existing
   * PortalBranding object, the <code>lastUpdated</code> field is populated to the PortalBranding
   * object's modifiedDate.
   */
  private Branding convertBranding(PortalBranding brandingDo, BrandAssociation brandAssociation)
      throws PersistenceException
  {
    // get the name of the role if it exists
    Id roleId = brandAssociation.getPortalRoleId();

    String roleName = null;
    // Role name is looked up only when the association names a role; otherwise it stays null.
    if (null != roleId)
    {
      PortalRoleDbLoader prl = PortalRoleDbLoader.Default.getInstance();
      PortalRole portalRole = prl.loadById(roleId);
      roleName = portalRole.getRoleName();
    }
    // create and configure the branding object
    Branding branding = new Branding();
    branding.setId(brandingDo.getId());
    branding.setName(brandingDo.getName());
    branding.setAvailableInd(brandAssociation.getIsAvailable());
    branding.setDefault(brandingDo.isDefault());
    branding.setHostName(brandAssociation.getHostName());
    branding.setRoleId(roleId);
    branding.setRoleName(roleName);
    branding.setThemeId(brandingDo.getThemeId());
    branding.setColorPaletteId(brandingDo.getColorPaletteId());
    branding.setCourseNameUsage(brandingDo.getCourseNameUsage());
    // A missing modified date becomes the epoch instead of null, so callers can always compare
    // lastUpdated.
    if (brandingDo.getModifiedDate() != null)
    {
      branding.setLastUpdated(brandingDo.getModifiedDate());
    }
    else
    {
      // use January 1st, 1970 as the default updated date.
      Calendar c = Calendar.getInstance();
      c.setTime(new Date(0));
      branding.setLastUpdated(c);
    }

    branding.setBrandAssociationId(brandAssociation.getId());
    return branding;
  }

  /**
   * Convert the <code>Branding</code> object into a PortalBranding data object.
   */
  private PortalBranding convertToPortalBranding(Branding branding) throws PersistenceException
  {
    PortalBranding pb = null;
    // An unset Id counts as new, same as null; only then is the default flag taken from the
    // Branding, so an update never changes which branding is default.
    if (branding.getId() != null && branding.getId().isSet())
    {
      pb = PortalBrandingDbLoader.Default.getInstance().loadById(branding.getId());
    }
    else
    {
      pb = new PortalBranding();
      pb.setIsDefault(branding.isDefault());
    }
    pb.setThemeId(branding.getThemeId());
    pb.setColorPaletteId(branding.getColorPaletteId());
    pb.setName(branding.getName());
    pb.setCourseNameUsage(branding.getCourseNameUsage());

    return pb;
  }

  /**
   * Convert a <code>Branding</code> object into a BrandAssociation data object.
   */
  private BrandAssociation convertToBrandAssociation(Branding branding)
      throws PersistenceException
  {
    BrandAssociation ba = null;
    // Loading the existing association keeps fields not copied from the Branding; otherwise a
    // fresh one is built.
    if (branding.getBrandAssociationId() != null && branding.getBrandAssociationId().isSet())
    {
      ba = BrandAssociationDbLoader.Default.getInstance().loadById(branding.getBrandAssociationId());
    }
    else
    {
      ba = new BrandAssociation();
    }
    ba.setHostName(branding.getHostName());
    ba.setIsAvailable(branding.isAvailableInd());
    ba.setPortalRoleId(branding.getRoleId());
    // For a new branding this id is still unset; persist overwrites it once the branding row
    // exists.
    ba.setPortalBrandingId(branding.getId());
    return ba;
  }

  /**
   * Create a <code>Branding</code> in the database. Creates PortalBranding and BrandAssociation
   * data objects from <code>Branding</code> and committs these to the database using a single
   * transaction.
   */
  public void createBranding(Branding branding) throws BrandingException
  {
    persist(branding);
  }

  /**
   * Do the actual persisting of the <code>Branding</code> object. Two <code>PersistentObject</code>s
   * are created from the <code>Branding</code> and persisted in a single transaction. In the case of an
   * object update the BrandingId and BrandAssociationId properties of the <code>Branding</code>
   * are set so that the PersistentObjects can be loaded from the database.
   *
   * @param branding
   * @throws BrandingException
   */
  private void persist(Branding branding) throws BrandingException
  {
    // Both persisters run while autocommit is off on a connection from this manager; the single
    // commit relies on them sharing that connection, which this method does not pass to them
    // explicitly.
    Connection con = null;
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    ConnectionManager connMgr = ((DatabaseContainer) bbPm.getContainer()).getBbDatabase()
        .getConnectionManager();
    try
    {
      // convert branding to the data objects, populating them with the Ids of the Branding
      BrandAssociation ba = convertToBrandAssociation(branding);
      PortalBranding pb = convertToPortalBranding(branding);
      con = connMgr.getConnection();
      // Autocommit is restored only on success; after a failure the connection is released with it
      // still off.
      con.setAutoCommit(false);
      // Do not set branding.BrandAssociation here, because we should
      // set it after persisting the object.
      PortalBrandingDbPersister.Default.getInstance().persist(pb);
      // The association is given the branding id only after the branding is persisted, because for
      // a new branding pb has no id until then.
      ba.setPortalBrandingId(pb.getId());
      BrandAssociationDbPersister.Default.getInstance().persist(ba);
      // set the ids on the Branding object to reflect the database ids.
      branding.setId(pb.getId());
      branding.setBrandAssociationId(ba.getId());
      con.commit();
      con.setAutoCommit(true);
    }
    catch (Exception e)
    {
      // Rollback failures are swallowed so the original exception is the one wrapped and thrown.
      if (null != con)
        try
        {
          con.rollback();
        }
        catch (Exception ex)
        {
        }
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.persist"), e);
    }
    finally
    {
      if (connMgr != null)
      {
        // Called even when con is null, when getConnection itself failed.
        connMgr.releaseConnection(con);
      }
    }
  }

  /**
   * Update a <code>Branding</code> in the database. Updates PortalBranding and BrandAssociation data
   * objects using values from the <code>Branding</code> and committs these to the database using a
   * single transaction.
   */
  public void updateBranding(Branding branding) throws BrandingException
  {
    persist(branding);
  }

  /**
   * Returns the branding that is associated with all roles and virtual hosts.
   */
  private Branding getDefaultBranding() throws BrandingException
  {
    try
    {
      PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
      BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
      PortalBranding brandingDo = pbl.loadDefault();
      BrandAssociation brandAssociation = bal.loadByVirtualHost(brandingDo.getId());

      return convertBranding(brandingDo, brandAssociation);

    }
    catch (PersistenceException e)
    {
      throw new BrandingException(BrandingUtil
          .getLocalizedMessage("error.branding.retrieve.default"), e);
    }
  }

  /**
   * Delete a <code>Branding</code> from the database, given the branding Id
   *
   * @param brandingId
   *          the id of the branding to delete
   */
  public void deleteBrandingById(Id brandingId) throws BrandingException
  {
    try
    {
      PortalBrandingDbPersister.Default.getInstance().deleteById(brandingId);
    }
    catch (KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil
          .getLocalizedMessage("error.branding.delete.byid"), e);
    }
    catch (PersistenceException e)
    {
      throw new BrandingException(BrandingUtil
          .getLocalizedMessage("error.branding.delete.byid"), e);
    }

  }

  /**
   * Get the appropriate branding for the user and given host name. Find the branding according to
   * the following criteria, in priority order: <li>not default which applies to the role of the
   * given user and the given host name <li>not default which applies to the given host name <li>not
   * default which applies to the role of the given user <li>default branding
   *
   */
  public Branding getBrandingByHostNameAndUser(String hostName, Id userId) throws BrandingException
  {
    PortalRole userRole = null;
    try {
      if (userId != null && userId.isSet())
      {
        userRole = PortalRoleDbLoader.Default.getInstance().loadPrimaryRoleByUserId(userId);
      }
      return getBrandingByHostNameAndRole(hostName, userRole);
    } catch (Exception exc) {
      // Any failure, including from role lookup, surfaces as a BrandingException with this key.
      throw new BrandingException(BrandingUtil.getLocalizedMessage("Can't get branding by host name and user"),exc);
    }
  }

  /**
   * @param hostName
   * @param userRole
   * @return Branding
   * @throws BrandingException
   */
  public Branding getBrandingByHostNameAndRole(String hostName, PortalRole userRole)
      throws BrandingException
  {
    Branding bdHostAndRole = null;
    Branding bdHost = null;
    Branding bdRole = null;

    // Both getDefaultBranding and getAllBrandings hit the database on every call, and each
    // branding triggers a further association lookup.
    Branding bdDefault = getDefaultBranding();
    for (Branding currentBrandDef : getAllBrandings())
    {
      // Let's check if we found proper branding.
      Id currentRoleId = currentBrandDef.getRoleId();
      String currentHostName = currentBrandDef.getHostName();
      boolean isRoles = false;
      boolean isRolesEqual = false;
      boolean isHostNamesEqual = false;

      // first proper branding is a branding that applies to the role of the
      // given user and the given host name
      if (currentRoleId != null && userRole != null && userRole.getId() != null)
      {
        isRoles = true;
        if (currentRoleId.equals(userRole.getId()))
        {
          isRolesEqual = true;
        }
      }
      // Checking hostName
      if (currentHostName.equals(hostName))
      {
        isHostNamesEqual = true;
      }
      // Roles only compare when the branding, the user role and its id are all non-null, so a
      // missing user role can never satisfy the combined or role-only rules.
      if (isRoles && isHostNamesEqual && isRolesEqual)
      {
        // Current branding is proper branding.
        bdHostAndRole = currentBrandDef;
        // The first branding matching both role and host name wins at once, so list order decides
        // among several such matches; host-only and role-only matches keep scanning and the last
        // one seen is kept.
        return bdHostAndRole;
      }
      // Another properbranding is a branding that applies to the given host
      // name
      else if (currentRoleId == null && isHostNamesEqual)
      {
        bdHost = currentBrandDef;
      }
      // Another properbranding is a branding that applies to the role of the
      // given user
      else if (isRoles && isRolesEqual && currentHostName.equals("DEFAULT"))
      {
        bdRole = currentBrandDef;
      }

    }

    // If we couldn't find what we were looking for, return what we have (or
    // the default branding)
    if (bdHost != null)
    {
      return bdHost;
    }
    else if (bdRole != null)
    {
      return bdRole;
    }
    else
    {
      return bdDefault;
    }
  }

}
