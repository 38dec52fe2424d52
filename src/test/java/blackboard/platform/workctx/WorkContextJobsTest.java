/*
 * Persists a WorkContext, loads it back and deletes it. It also checks that WorkContextInfo
 * equality goes by id alone, so two infos with one id and different titles collapse into one set
 * entry.
 */
package blackboard.platform.workctx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.workctx.service.WorkContextDbLoader;
import blackboard.platform.workctx.service.WorkContextDbPersister;
import blackboard.test.TestPlatform;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Work contexts are written, read back and deleted; the infos of one work context are one key.
 */
class WorkContextJobsTest
{
  @Test
  void workContextIsPersistedLoadedAndDeleted() throws Exception
  {
    TestPlatform.start();
    WorkContext ctx = new WorkContext();
    // Persisting assigns the id that the load and the delete below use.
    WorkContextDbPersister.Default.getInstance().persist(ctx);
    assertTrue(ctx.getId().isSet());
    WorkContextDbLoader loader = WorkContextDbLoader.Default.getInstance();
    assertEquals(ctx, loader.loadById(ctx.getId()));
    WorkContextDbPersister.Default.getInstance().deleteById(ctx.getId());
    // After the delete, loadById throws KeyNotFoundException instead of returning null.
    assertThrows(KeyNotFoundException.class, () -> loader.loadById(ctx.getId()));
  }

  @Test
  void infosOfOneWorkContextAreOneKeyWhateverTheirTitles() throws Exception
  {
    TestPlatform.start();
    // The id is generated from the data type and 1, without any database row, since only equals
    // and hashCode are under test.
    Id id = Id.generateId(WorkContextInfo.DATA_TYPE, 1);
    Set<WorkContextInfo> infos = new HashSet<WorkContextInfo>();
    for (String title : new String[] { "First", "Renamed" })
    {
      WorkContextInfo info = new WorkContextInfo();
      info.setId(id);
      info.setTitle(title);
      infos.add(info);
    }
    // The second info, with the other title, counts as equal to the first, so the set keeps one
    // element.
    assertEquals(1, infos.size());
  }
}
