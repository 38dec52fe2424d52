package blackboard.platform.gradebook2;

import blackboard.db.Transaction;
import blackboard.persist.Id;

/**
 * Loads and saves the colours the grade center grid gives to grade ranges.
 */
public interface GridColorSchemeManager
{
  public GridColorScheme getGridColorSchemeByCourseId(Id courseId, long version);

  public GridColorScheme getGridColorSchemeByCourseId(Id courseId);

  public GridColorScheme getGridColorSchemeByCourseIdIfEnabled(Id courseId);

  @Transaction
  public void saveGridColorScheme(GridColorScheme gridColorScheme);
}

