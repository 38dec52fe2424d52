/*
 * Writes new possible points back to the gradebook item named by the stored id: load the item, set
 * its points, then persist it.
 */
package blackboard.platform.gradebook2;

import blackboard.data.rubric.BaseAssociatedEntityDisplayLoader;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.impl.GradableItemDAO;

public class GbAssociatedEntityDisplayLoader extends BaseAssociatedEntityDisplayLoader
{

  private Id _gradableItemId;

  public GbAssociatedEntityDisplayLoader(Id id)
  {
    super();
    _gradableItemId = id;
  }

  @Override
  public void pushPointsToEntity(String newPoints) throws Exception
  {

    GradableItem gi = GradebookManagerFactory.getInstanceWithoutSecurityCheck().getGradebookItem(_gradableItemId);
    // A non-numeric string throws NumberFormatException here, before anything is persisted.
    gi.setPoints(new Double(newPoints));
    GradableItemDAO.get().persist(gi);
  }

}
