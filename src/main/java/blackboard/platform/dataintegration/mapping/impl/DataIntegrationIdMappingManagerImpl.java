package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMappingManager;

/**
 * Thin delegate to the DAO. The three-argument load reads the cache first; the two-argument load
 * always queries. Both return null on no match; a query error propagates.
 */
public class DataIntegrationIdMappingManagerImpl implements DataIntegrationIdMappingManager
{

  private DataIntegrationIdMappingDAO _diimDAO = new DataIntegrationIdMappingDAO();
  @Override
  public DataIntegrationIdMapping loadMapping(String sisObjType, String learnObjType, String batchUID)
  {
    return _diimDAO.loadMapping(sisObjType, learnObjType, batchUID);
  }

  @Override
  public DataIntegrationIdMapping loadMapping(String learnObjType, String batchUID)
  {
    return _diimDAO.loadMapping(learnObjType, batchUID);
  }

  @Override
  public void saveMapping(DataIntegrationIdMapping mapping)
  {
    _diimDAO.persist(mapping);
  }

  @Override
  public void deleteMapping(Id mappingId)
  {
    _diimDAO.deleteById(mappingId);
  }

}
