package blackboard.platform.branding;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.MessageArgList;
import blackboard.platform.intl.MessageArgument;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.BrandAssociationDbLoader;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Brand Controller provides behavior around branding, such as providing the
 * currently applicable brand, creating new brands, and providing summary
 * information about existing brands.<br>
 * Note the default brand is the one with the default flag, but not necessarily
 * a general one (the default flag is used one in constructor).
 *
 */
public class BrandController
{
  /**
   * Keeps the brand whose portal branding carries the default flag
   */
  private BrandDefinition _defaultBrand = null;

  /**
   * This Map will be keyed by the BrandAssociationId;
   */
  private Map<Id, BrandDefinition> _allBrandDefs = null;

  /**
   * This Map will be keyed by the portalBrandingId
   */
  private Map<Id, PortalBranding> _mPortalBrandings = null;

  /**
   * This Map will be keyed by the roleId;
   */
  private Map<Id, PortalRole> _mRoles = null;

  /**
   * Loads every branding, role and association once, so every later lookup works on this snapshot
   * rather than on the database.
   */
  private BrandController() throws PersistenceException,
      ConnectionNotAvailableException
  {
    _allBrandDefs = new HashMap<Id, BrandDefinition>();

    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance()
        .getDbPersistenceManager();
    ConnectionManager connMgr = null;
    Connection con = null;
    try
    {
      connMgr = ((DatabaseContainer) bbPm.getContainer()).getBbDatabase()
          .getConnectionManager();
      con = connMgr.getConnection();

      // Load up all portal brandings.
      PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
      List<PortalBranding> portalBrands = pbl.loadAll(con);
      PortalBranding defaultBrand = null;
      _mPortalBrandings = new HashMap<Id, PortalBranding>();
      for (PortalBranding pb : portalBrands)
      {
        _mPortalBrandings.put(pb.getId(), pb);
        // If more than one branding carries the default flag, the last one loaded wins.
        if (pb.isDefault())
        {
          defaultBrand = pb;
        }
      }

      // Load up all portal roles.
      PortalRoleDbLoader prl = PortalRoleDbLoader.Default.getInstance();
      List<PortalRole> roles = prl.loadAll(con);
      _mRoles = new HashMap<Id, PortalRole>();
      for (PortalRole r : roles)
      {
        _mRoles.put(r.getId(), r);
      }

      // Construct a Brand Definition per Brand Association
      // to collate the parts.
      BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default
          .getInstance();
      List<BrandAssociation> brandAssociations = bal.loadAll(con);
      for (BrandAssociation ba : brandAssociations)
      {
        PortalBranding myPb = _mPortalBrandings.get(ba.getPortalBrandingId());
        // The role may be missing from the map, in which case the definition is built with a null
        // role.
        PortalRole myPr = _mRoles.get(ba.getPortalRoleId());
        // Associations whose branding id is unknown are dropped and never show up in any lookup.
        if (ba != null && myPb != null)
        {
          // Note that at this point PortalRole can be null
          BrandDefinition bd = new BrandDefinition(ba, myPb, myPr);
          _allBrandDefs.put(ba.getId(), bd);
          // Store default brand.
          if (myPb.equals(defaultBrand))
          {
            _defaultBrand = bd;
          }
        }
      }
    }
    finally
    {
      // connection cleanup
      if (connMgr != null)
      {
        // The connection is released even when a loader throws.
        connMgr.releaseConnection(con);
      }
    }
  }

  /**
   * Creates a new controller, loading the full list of current brand
   * associations from the database on each call.
   *
   * @return a new brand controller
   * @throws PersistenceException
   * @throws ConnectionNotAvailableException
   *           There has been some kind of database connection error
   */
  public static final BrandController getInstance() throws PersistenceException,
      ConnectionNotAvailableException
  {
    // Builds a new controller on every call, so each call reads the database again.
    return new BrandController();
  }

  public BrandDefinition getBrandDefinition(String hostName, Id userId)
      throws Exception
  {
    PortalRole userRole = null;
    // A null or unset user id leaves the role null, so only host and default matches can apply.
    if (userId != null && userId.isSet())
    {
      userRole = PortalRoleDbLoader.Default.getInstance()
          .loadPrimaryRoleByUserId(userId);
    }
    BrandDefinition bd = null;

    try
    {
      bd = getBrandDefinition(hostName, userRole);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      throw exc;
    }
    return bd;
  }
  
  public BrandDefinition getDefaultBrand()
  {
    return _defaultBrand;
  }

  /**
   * The main branding method; gets host and role; finds applicable
   * BrandAssociation.
   * <p>
   * The logic around determining the applicable brand.
   * <p>
   * 1) Default Brand:Use this brand if there are no applicable hostname/role
   * matches.
   * <p>
   * 2) Subnet Brand:If there is a BrandAssociation record for this hostName
   * with no associated PortalRoleId, then use that one. If no match,
   * continue to next condition.
   * <p>
   * 3) Role Brand:If there is a BrandAssociation record for the user's
   * primary role with the DEFAULT hostName, then use that one. If no
   * match, continue to next condition.
   * <p>
   * 4) Subnet + Role Brand:If there is a BrandAssociation for this hostName
   * that also matches the user's primary role, then use that one. This check
   * takes precedence over all others.
   *
   * @param hostName
   * @param userRole
   * @return branding definition
   * @throws Exception
   */
  public BrandDefinition getBrandDefinition(String hostName,
      PortalRole userRole) throws Exception
  {
    BrandDefinition bdHostAndRole = null;
    BrandDefinition bdHost = null;
    BrandDefinition bdRole = null;
    BrandDefinition bdDefault = _defaultBrand;

    // userRole maybe:
    // * null
    // * unset
    // * set
    for (BrandDefinition currentBrandDef : _allBrandDefs.values())
    {
      Id  currentRoleId = currentBrandDef.getRoleId();
      String currentHostName = currentBrandDef.getHostName();
      boolean isRoles = false;
      boolean isRolesEqual = false;
      boolean isHostNamesEqual = false;

      // A role match needs the association's role, the user role and its id all to be non-null.
      if (currentRoleId != null && userRole != null && userRole.getId() != null)
      {
        isRoles = true;
        if (currentRoleId.equals(userRole.getId()))
        {
          isRolesEqual = true;
        }
      }
      // NOTE that DEFAULT is a valid value
      if (currentHostName.equals(hostName))
      {
        isHostNamesEqual = true;
      }
      // Overall match: role and host
      // This will return on the first match
      if (isRoles && isHostNamesEqual && isRolesEqual)
      {
        bdHostAndRole = currentBrandDef;
        return bdHostAndRole;
      }
      // A host-only match needs the association to have no role; the last one seen is kept.
      if ((currentRoleId == null) && isHostNamesEqual)
      {
        bdHost = currentBrandDef;
      }
      else if (isRoles && isRolesEqual
          && currentHostName.equals("DEFAULT"))
        // Currently this is the only "default" value
      {
        bdRole = currentBrandDef;
      }
    }

    // Host-only matches beat role-only matches, and the default, which may be null, comes last.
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

  /**
   * Utility method, this will return just the PortalBranding
   *
   * @param hostname
   *          The hostname or IP address associated with the webrequest.
   * @param user
   *          The user associated with the webrequest.
   * @return Returns the PortalBranding of the applicable brand definition.
   * @throws Exception
   * @see getBrandDefinition for a description of the logic for determining the
   *      appropriate brand.
   */
  public PortalBranding getPortalBranding(String hostname, User user)
      throws Exception
  {
    // Throws a NullPointerException if no brand matches and no default brand exists.
    return getBrandDefinition(hostname, user.getId()).getPortalBranding();
  }

  /**
   * The current collection of brands loaded by this controller.<br>
   * The returned list is a copy.
   *
   * @return An List of all current BrandDefinitions.
   */
  public ArrayList<BrandDefinition> getAllBrandDefinitions()
  {
    return new ArrayList<BrandDefinition>(_allBrandDefs.values());
  }


  public BrandDefinition createBrandDefinition(String hostName,
      String strPortalRoleId) throws PersistenceException
  {
    BrandAssociation ba = new BrandAssociation();
    if (StringUtil.notEmpty(hostName))
    {
      ba.setHostName(hostName);
      ba.setIsAvailable(Boolean.TRUE);
    }
    PortalRole pr = null;
    // The role comes from the id string, while the PortalRole passed on is always null.
    Id portalRoleId = BrandingUtil.returnSafeRoleId(strPortalRoleId);
    ba.setPortalRoleId(portalRoleId);
    return createBrandDefinition(ba, pr);
  }

  /**
   * The main BrandDefinition factory method
   *
   * @param ba
   * @param pr
   * @return brand definition
   */
  public BrandDefinition createBrandDefinition(BrandAssociation ba,
      PortalRole pr)
  {
    // Copies the default brand's branding with its id cleared and the default flag off, so saving
    // it makes a new branding; a NullPointerException follows if there is no default brand.
    PortalBranding pb = (PortalBranding) _defaultBrand.getPortalBranding()
        .clone();
    pb.setId(Id.UNSET_ID);
    pb.setIsDefault(false);
    BrandDefinition bd = new BrandDefinition(ba, pb, pr);
    return bd;
  }

  public BrandDefinition loadBrandDefinition(String strBrandAssociationId)
      throws PersistenceException
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
        .getDbPersistenceManager();
    Id baId = pm.generateId(BrandAssociation.DATA_TYPE,
        strBrandAssociationId);
    return loadBrandDefinition(baId);
  }

  public BrandDefinition loadBrandDefinition(Id brandAssociationId)
      throws PersistenceException
  {
    // Definitions in the snapshot are returned as is; any other id is loaded from the database
    // with a null role and is not cached.
    BrandDefinition bd = _allBrandDefs.get(brandAssociationId);
    if (bd != null)
    {
      return bd;
    }

    BrandAssociationDbLoader baLoader = BrandAssociationDbLoader.Default
        .getInstance();
    PortalBrandingDbLoader pbLoader = PortalBrandingDbLoader.Default
        .getInstance();
    BrandAssociation ba = baLoader.loadById(brandAssociationId);
    PortalBranding pb = pbLoader.loadById(ba.getPortalBrandingId());
    bd = new BrandDefinition(ba, pb, null);

    return bd;
  }

  /**
   * Compare the supplied values to values exposed by this BC and throw
   * exception if record already exists
   *
   * @param bd
   *          An BrandDefinition
   * @throws Exception
   *           if the record is a duplicate
   */
  public void assertIsUnique(BrandDefinition bd) throws Exception
  {
    String myName = bd.getName();
    String myHostName = bd.getHostName();
    Id myRoleId = bd.getRoleId();
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle _bundle = bundleMgr
        .getBundle("branding");
    MessageArgList msgList = new MessageArgList();
    for (BrandDefinition tmpBd : _allBrandDefs.values())
    {
      // Skips the definition being checked, using splenda as the identity test.
      if (!tmpBd.splenda(bd))
      {
        // Names are compared case-insensitively, so "Main" clashes with "main".
        if (myName.equalsIgnoreCase(tmpBd.getName()))
        {
          msgList.put("brandName", new MessageArgument(tmpBd.getName(),
              MessageArgument.Type.STRING));
          String receiptMsg = _bundle.getString("controller.error.hostname",
              msgList);
          throw new Exception(receiptMsg);
        }
        String tmpHostName = tmpBd.getHostName();
        Id tmpRoleId = tmpBd.getRoleId();
        // The same host clashes when both roles are null or both are equal; a null role paired
        // with a set role is allowed.
        if (myHostName.equals(tmpHostName))
        {
          String receiptMsg = _bundle.getString("controller.error.duplicate");
          // Combination of null (roleId) values:
          if ((myRoleId == null) && (tmpRoleId == null))
          {
            throw new Exception(receiptMsg);
          }
          // Normal "dup" check
          else if ((myRoleId != null) && myRoleId.equals(tmpRoleId))
          {
            throw new Exception(receiptMsg);
          }
        }
      }

    }
  }

}
