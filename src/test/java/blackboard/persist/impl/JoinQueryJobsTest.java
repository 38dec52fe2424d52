package blackboard.persist.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.mapping.AggregateObjectMap;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapWrapper;
import blackboard.platform.query.Criteria;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A join query over an aggregate map, and a simple select query given a group by, group by the
 * selected columns and keep the order that their caller asks for.
 */
class JoinQueryJobsTest
{
  /** Aggregates over the columns of the map it wraps. */
  static class AggregateMap extends DbObjectMapWrapper implements AggregateObjectMap
  {
    AggregateMap(DbObjectMap delegate)
    {
      super(delegate);
    }

    public List<DbMapping> getSimpleMappingList()
    {
      return getMappingList();
    }
  }

  @Test
  void anAggregateQueryWithAnOrderGroupsAndSorts() throws Exception
  {
    TestPlatform.start();
    String n = "jq" + System.nanoTime();
    DAOSupport<Tag> tags = new DAOSupport<Tag>(TagDbMap.MAP);
    tags.persist(new Tag(n + "-a"));
    tags.persist(new Tag(n + "-c"));
    tags.persist(new Tag(n + "-b"));

    SimpleJoinQuery query = new SimpleJoinQuery(new AggregateMap(TagDbMap.MAP), "t");
    query.setSingleObject(true);
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.like("value", n + "-%"));
    query.getOrderBy().add(query.getOrderBy().descending("value"));
    List<String> values = new ArrayList<String>();
    for (Tag tag : tags.loadList(query))
    {
      values.add(tag.getValue());
    }
    assertEquals(List.of(n + "-c", n + "-b", n + "-a"), values);

    // a simple select query with a group by and an order by groups before it sorts
    SimpleSelectQuery select = new SimpleSelectQuery(TagDbMap.MAP, "t");
    select.addLikeWhere("value", n + "-%");
    select.addOrderBy("value", false);
    select.getGroupBy().add("t", "id");
    values.clear();
    for (Tag tag : tags.loadList(select))
    {
      values.add(tag.getValue());
    }
    assertEquals(List.of(n + "-c", n + "-b", n + "-a"), values);
  }
}
