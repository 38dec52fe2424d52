/*
 * Handles gradebook custom views and default-view settings by passing each call to
 * GradebookCustomViewDAO or GradebookSettingsDAO. When an instance is built with securityCheck
 * set, every method, reads included, first requires the current user to hold the
 * course.gradebook.MODIFY entitlement and throws BbSecurityException if the user does not. Without
 * the flag, calls pass straight through.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.CustomViewManager;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

public class CustomViewManagerImpl implements CustomViewManager
{
  private GradebookSettingsDAO _gradebookSettingsDAO;
  private GradebookCustomViewDAO _customViewDAO;
  /**
   * Set once by the constructor; when false, no entitlement is checked at all.
   */
  protected boolean securityCheck = false;
  
  /**
   * Package-private, so instances are created only from within this package; each instance gets
   * its own pair of DAOs.
   */
  CustomViewManagerImpl(boolean securityCheck) {
    this._gradebookSettingsDAO = new GradebookSettingsDAO();
    this._customViewDAO = new GradebookCustomViewDAO();
    this.securityCheck = securityCheck;
  }
  


  @Override
  public List<GradebookCustomView> getCustomViews(Id courseId, long bookVersion) throws BbSecurityException
  {
    // Reading views demands the same entitlement as changing them.
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    return _customViewDAO.getCustomViews(courseId, bookVersion);
  }
  
  @Override
  public GradebookCustomView getCustomView(Id customViewId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    return _customViewDAO.loadById(customViewId);
  }

  @Override
  public void createCustomView(GradebookCustomView g) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    _customViewDAO.persist(g);
  }

  @Override
  public void removeCustomView(Id id) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    // Deletes by the view id alone; no course is given or checked.
    _customViewDAO.deleteById(id);    
  }
  
  @Override
  public void setFavoriteCustomView(Id customViewId, boolean favorite) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    this._customViewDAO.updateCustomViewFavorite(customViewId, favorite);
  }

  @Override
  public List<GradebookCustomView> getFavoriteCustomViews(Id courseId) throws BbSecurityException {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    return this._customViewDAO.getFavoriteCustomViews(courseId);
  }

  @Override
  public void updateDefaultView(Id courseId, Id defaultGradingPeriod, Id defaultCustomView)
      throws BbSecurityException {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    // Writes the default grading period and the default custom view for the course in a single
    // call.
    this._gradebookSettingsDAO.updateDefaultView(courseId, defaultGradingPeriod, defaultCustomView);
  }
}
