package blackboard.platform.workctx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.persist.KeyNotFoundException;
import blackboard.platform.workctx.service.WorkContextDbLoader;
import blackboard.platform.workctx.service.WorkContextDbPersister;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.Test;

/**
 * Work contexts are written, read back and deleted.
 */
class WorkContextJobsTest
{
  @Test
  void workContextIsPersistedLoadedAndDeleted() throws Exception
  {
    TestPlatform.start();
    WorkContext ctx = new WorkContext();
    WorkContextDbPersister.Default.getInstance().persist(ctx);
    assertTrue(ctx.getId().isSet());
    WorkContextDbLoader loader = WorkContextDbLoader.Default.getInstance();
    assertEquals(ctx, loader.loadById(ctx.getId()));
    WorkContextDbPersister.Default.getInstance().deleteById(ctx.getId());
    assertThrows(KeyNotFoundException.class, () -> loader.loadById(ctx.getId()));
  }
}
