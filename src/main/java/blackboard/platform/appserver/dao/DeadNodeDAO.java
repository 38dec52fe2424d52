/*
 * Persists dead node records and finds them by machine name, by full hostname, or by either.
 * addIfMissing looks up any record matching the new node's machine name or hostname and persists
 * the node only when none is found. The lookup throws when both names are empty.
 */
package blackboard.platform.appserver.dao;

import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.appserver.data.DeadNode;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class DeadNodeDAO extends SimpleDAO<DeadNode>
{

  private static final DeadNodeDAO INSTANCE = new DeadNodeDAO();

  public DeadNodeDAO()
  {
    super(DeadNode.class);
  }

  public static DeadNodeDAO get()
  {
    return INSTANCE;
  }

  public void addIfMissing(DeadNode t) throws PersistenceRuntimeException
  {
    List<DeadNode> deadNodeByMachineOrFullHostname = loadByMachineNameOrFullHostname(t.getMachineName(),
        t.getFullHostname());
    if (CollectionUtils.isEmpty(deadNodeByMachineOrFullHostname))
    {
      persist(t);
    }
    else
    {
      LogServiceFactory.getInstance().logInfo("Not adding a DeadNode since it already exists." + t);
    }
  }

  /**
   * Removes by id only; the other fields of the passed node are ignored.
   */
  public void delete(DeadNode t) throws PersistenceRuntimeException
  {
    deleteById(t.getId());
  }

  public List<DeadNode> loadByMachineNameOrFullHostname(String machineName, String fullHostname)
  {
    if (StringUtil.isEmpty(machineName) && StringUtil.isEmpty(fullHostname))
    {
      throw new PersistenceRuntimeException("Either machineName or fullHostname should be non-null and non-empty.");
    }
    // With both names set, this runs two single-field lookups and merges them, dropping hostname
    // matches with the same machine name as already present. Example: rows A(m1,h1), B(m2,h1) and
    // C(m1,h2) queried with m1 and h1 give A and C from the first lookup, then B.
    if (StringUtil.notEmpty(machineName) && StringUtil.notEmpty(fullHostname))
    {
      List<DeadNode> result = new ArrayList<DeadNode>(loadByMachineNameOrFullHostname(machineName, null));
      for (DeadNode node : loadByMachineNameOrFullHostname(null, fullHostname))
      {
        if (!machineName.equals(node.getMachineName()))
        {
          result.add(node);
        }
      }
      return result;
    }
    // Only one name is set at this point, so the query filters on that single column.
    DAOSupport<DeadNode> daoSupport = getDAOSupport();
    SimpleSelectQuery query = new SimpleSelectQuery(daoSupport.getMap());

    if (StringUtil.notEmpty(machineName))
    {
      query.addWhere(DeadNodeDef.MACHINE_NAME, machineName);
    }
    if (StringUtil.notEmpty(fullHostname))
    {
      query.addWhere(DeadNodeDef.FULL_HOSTNAME, fullHostname);
    }
    return daoSupport.loadList(query);
  }

}
