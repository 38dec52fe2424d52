package blackboard.platform.dataintegration.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.persist.impl.RowHandler;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.dataintegration.mapping.impl.FullIntegrationBatchProcessor;
import blackboard.platform.dataintegration.mapping.impl.SingleSISObjectTypeLegacyBatchProcessor;
import blackboard.test.TestPlatform;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of feed batches: at the end of a feed the ID mappings of the integration
 * (of one SIS object type) that the feed did not bring are handed on for removal. The removal
 * itself needs the learn object type extensions, which are not registered here, so the rows the
 * finish step reads are collected instead.
 */
class FeedBatchSqlJobsTest
{
  static final Set<String> untouched = new TreeSet<String>();

  static RowHandler collector()
  {
    return (query, rst) -> untouched.add(rst.getString("sis_object_type") + ":" + rst.getString("batch_uid"));
  }

  static void map(DataIntegration di, String sisType, String learnType, String uid)
  {
    DataIntegrationIdMapping map = new DataIntegrationIdMapping();
    map.setBatchUID(uid);
    map.setLearnObjectType(learnType);
    map.setSisObjectType(sisType);
    map.setDataIntegrationId(di.getId());
    DataIntegrationIdMappingManagerFactory.getInstance().saveMapping(map);
  }

  @Test
  void theFeedsMissingObjectsAreHandedOnForRemoval() throws Exception
  {
    TestPlatform.start();
    String s = "t5fb" + System.nanoTime();
    DataIntegration di = new DataIntegration();
    di.setName("Feed " + s);
    di.setTypeHandle("none-" + s);
    di.setIntegrationState(DataIntegration.IntegrationState.ACTIVE);
    di.setLogLevel(LogLevel.INFORMATION);
    di.setDataSourceBatchUid("DS_" + s);
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
    map(di, "Person", "User", "a" + s);
    map(di, "Person", "User", "b" + s);
    map(di, "Course", "Course", "c" + s);

    BatchProcessor full = new FullIntegrationBatchProcessor(di)
    {
      @Override
      protected RowHandler getFinishRowHandler()
      {
        return collector();
      }
    };
    full.handleProcessed("Person", "a" + s);
    full.finish();
    full.cleanup();
    assertEquals(Set.of("Person:b" + s, "Course:c" + s), untouched);

    untouched.clear();
    BatchProcessor people = new SingleSISObjectTypeLegacyBatchProcessor("Person", di)
    {
      @Override
      protected RowHandler getFinishRowHandler()
      {
        return collector();
      }
    };
    people.handleProcessed("Person", "b" + s);
    people.handleProcessed("Course", "c" + s);
    people.finish();
    people.cleanup();
    assertEquals(Set.of("Person:a" + s), untouched);
  }
}
