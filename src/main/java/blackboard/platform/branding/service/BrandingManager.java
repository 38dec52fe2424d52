package blackboard.platform.branding.service;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.role.PortalRole;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.impl.BrandingManagerImpl;

import java.util.List;

public interface BrandingManager
{
  static final IFactory<BrandingManager> Factory = SingletonFactory.getTransactionWrappedFactory(BrandingManager.class, new BrandingManagerImpl());
  
  @Transaction
  public List<Branding> getAllBrandings() throws BrandingException;
  
  @Transaction
  public List<Branding> getBrandingsByThemeId(Id themeId) throws BrandingException;
  
  @Transaction
  public Branding getBrandingById(Id brandingId) throws BrandingException;
  
  @Transaction
  public void createBranding(Branding branding) throws BrandingException;
  
  @Transaction
  public void updateBranding(Branding branding) throws BrandingException;
  
  @Transaction
  public void deleteBrandingById(Id brandingId) throws BrandingException;
  
  /**
   * Resolves a branding from a host name plus a user. The variant below resolves from a host name
   * plus a PortalRole instead.
   */
  @Transaction
  public Branding getBrandingByHostNameAndUser(String hostName, Id userId) throws BrandingException;

  /**
   * Gets the branding for the given host name and role.
   * @param hostName the URL hostname of the branding.
   * @param role the role of the branding.
   * @return the branding object
   * @throws BrandingException
   */
  @Transaction
  public Branding getBrandingByHostNameAndRole(String hostName, PortalRole role) throws BrandingException;
}
