/*
 * Declares loading, deleting and saving of LTI placements tied to a domain configuration.
 * Placements are saved either as tools or as content handlers for an action type, and icons are
 * updated from a data folder.
 */
package blackboard.platform.blti;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.blti.BasicLTIPlacement;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.blti.impl.BasicLTIPlacementManagerImpl;
import blackboard.platform.plugin.ContentHandlerType;

import java.io.File;
import java.util.List;

public interface BasicLTIPlacementManager
{
  /**
   * Created when the interface initializes; it wraps one implementation for transactions and gives
   * every caller the same instance.
   */
  public static final IFactory<? extends BasicLTIPlacementManager> Factory =
      SingletonFactory.getTransactionWrappedFactory(BasicLTIPlacementManager.class, new BasicLTIPlacementManagerImpl());

  public BasicLTIPlacement loadById(Id placementId, boolean loadIcons) throws KeyNotFoundException;
  public List<BasicLTIPlacement> loadByDomainConfigId(Id domainConfigId);

  public void deleteById(Id placementId);
  public void deleteByDomainConfigId(Id domainConfigId);

  @Transaction
  public void saveToolPlacement(BasicLTIPlacement placement);

  @Transaction
  public void saveContentHandlerPlacement(BasicLTIPlacement placement, ContentHandlerType.ActionType actionType);

  public void updateIcon(BasicLTIPlacement placement, File dataFolder);
}
