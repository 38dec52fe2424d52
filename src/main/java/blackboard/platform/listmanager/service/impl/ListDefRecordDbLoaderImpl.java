/*
 * Reads list definition records and related data for the list manager. loadById and loadAll read
 * through the view map, so each record also carries the current materialized list's fields and the
 * versions count; loadBySearch runs whatever query the search object builds. Work contexts are
 * found through the table that maps work contexts to list definitions. Recipient counts come from
 * hand-built SQL run by the nested GetRecipientCountsQuery.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.ListDefRecordDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ListDefRecordDbLoaderImpl extends NewBaseDbLoader<ListDefRecord>
  implements ListDefRecordDbLoader
{
  /**
   * Table aliases for the join in loadAssociatedWorkContexts, which uses the same letters as
   * literals.
   */
  private static final String WORK_CTX_INFO_VIEW_ALIAS = "w";
  private static final String WORK_CTX_LIST_DEF_MAP_ALIAS = "m";

  public ListDefRecord loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The "l" alias names the view in the generated query; the filter is on the id property, which
    // the map ties to the pk1 column.
    SimpleSelectQuery query = new SimpleSelectQuery(ListDefRecordViewDbMap.MAP, "l");
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public List<ListDefRecord> loadAll(Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ListDefRecordViewDbMap.MAP, "l");
    return super.loadList(query, con);
  }

  public List<ListDefRecord> loadBySearch(ListDefinitionSearch search, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return super.loadList(search.getQuery(), con);
  }

  public List<WorkContextInfo> loadAssociatedWorkContexts(Id listDefinitionId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Starts from the work context map; single-object mode builds only a WorkContextInfo from each
    // row, while the mapping table serves as the filter.
    SimpleJoinQuery query = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(), "w");
    query.setSingleObject(true);
    // The inner join pairs the mapping's workContextId with the work context id, so contexts with
    // no mapping row drop out.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextListDefinitionMappingDbMapFactory.getMap(), "m", "workContextId", "id", false);

    Criteria c = query.getCriteria();
    // The filter is on the mapping side and keeps only contexts mapped to the given list
    // definition.
    c.add(c.createBuilder("m").equal("listDefinitionId", listDefinitionId));

    return new QueryLoader<WorkContextInfo>().loadList(this, query, con);
  }

  public List<ListDefinitionMemberCount> getNumberOfRecipients(List<PkId> lDIdList, Connection con) throws PersistenceException {
    GetRecipientCountsQuery query = new GetRecipientCountsQuery(lDIdList);

    return new QueryLoader<ListDefinitionMemberCount>().loadList(this, query, con);
  }

  /**
   * Fetches, in one query for many definitions, the member count of each definition's current
   * materialized list plus its refreshable flag. Rows are read back through the member count map,
   * using the column aliases named in the select.
   */
  public static class GetRecipientCountsQuery extends SimpleSelectQuery
  {
    List<PkId> _lDIdList;

    public GetRecipientCountsQuery(List<PkId> lDIdList)
    {
      super(ListDefinitionMemberCountDbMap.MAP);
      this._lDIdList = lDIdList;
    }

    @Override
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT ld.pk1 list_def_pk1, mlc.num_members num_members, ld.refreshable_ind refreshable_ind");
      sql.append("  FROM list_definition_vw ld ");
      // The left outer join keeps a definition even when its materialized list has no count row;
      // num_members then comes back null.
      sql.append("       LEFT OUTER JOIN material_list_mem_count_vw mlc ON ld.ml_pk1 = mlc.materialized_list_pk1 ");
      sql.append(" WHERE ld.pk1 in (");
      // The first flag puts commas only between ids: ids 12, 40 and 7 give "in (12,40,7)".
      boolean first = true;
      for (PkId lDId : this._lDIdList) {
        if (first)
          first = false;
        else {
          sql.append(",");
        }
        sql.append(lDId.getPk1());
      }
      sql.append(")");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      return stmt;
    }
  }
}
