package blackboard.platform.gradebook2;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

/**
 * 
 * Manages saved custom views. Use this interface to manipulate the list of
 * saved views.
 *
 */
public interface CustomViewManager
{

  /**
   * Gets all of the custom views for a given course and user
   * @param inCourseId The course ID to get custom views for
   * @param userPk1 The user's PK1.
   * @return A list of custom views.
   */
  public abstract List<GradebookCustomView> getCustomViews(Id inCourseId, long userPk1) throws BbSecurityException;

  /**
   * Returns one custom view
   * @param viewId The ID of the view to get
   * @return The custom view.
   */
  public abstract GradebookCustomView getCustomView(Id viewId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;
  
  /**
   * Creates a custom view
   * @param view The custom view to create
   * @throws BbSecurityException
   */
  @Transaction
  public abstract void createCustomView(GradebookCustomView view) throws BbSecurityException;

  /**
   * Deletes a custom view
   * @param inCustomViewPk1 The view to delete.
   * @throws BbSecurityException
   */
  @Transaction
  public abstract void removeCustomView(Id inCustomViewPk1) throws BbSecurityException;

  /**
   * Adds or removes a custom view as a favorite
   * @param inViewPk1 The view to mark or unmark.
   * @param inIsFavorite Whether the view should be a favorite.
   */
  public abstract void setFavoriteCustomView(Id inViewPk1, boolean inIsFavorite) throws BbSecurityException;

  /**
   * Returns a list of favorite views for the given user
   * @param inUserPk1 The user to return favorites for.
   * @return The favorite views.
   */
  public abstract List<GradebookCustomView> getFavoriteCustomViews(Id inUserPk1) throws BbSecurityException;
  
  /**
   * Updates the course view default
   * @param inCourseId The course ID to update
   * @param inUserId The user setting the default
   * @param inCustomViewId The ID of the custom view to set as the default
   * @throws BbSecurityException
   */
  @Transaction
  public abstract void updateDefaultView(Id inCourseId, Id inUserId, Id inCustomViewId) throws BbSecurityException;
}
