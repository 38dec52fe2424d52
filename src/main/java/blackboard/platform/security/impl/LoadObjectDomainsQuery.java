package blackboard.platform.security.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.security.DomainCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Loads the domains whose collection of the given type holds the given object, and the default
 * domain, which covers every object.
 */
public class LoadObjectDomainsQuery extends UnmarshallSelectQuery
{
  private final Id _objectId;
  private final DomainCollection.Type _type;

  public LoadObjectDomainsQuery(Id objectId, DomainCollection.Type type)
  {
    _objectId = objectId;
    _type = type;
  }

  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(DomainDbMap.MAP, "d");
  }

  /**
   * The collection table (domain_course_coll, domain_user_coll, ...) and its object column come
   * from the type only; the object id is bound as a parameter.
   */
  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    String column;
    switch (_type)
    {
      case Course:
      case Organization:
        column = "course_main_pk1";
        break;
      default:
        column = _type.name().toLowerCase() + "_pk1";
    }
    String sql = "select " + DomainDbMap.MAP.getSelectColumnListSql("d") + " from domain d, domain_"
        + _type.name().toLowerCase() + "_coll c where c.domain_pk1 = d.pk1 and c." + column + " = ?"
        + " union select " + DomainDbMap.MAP.getSelectColumnListSql("d") + " from domain d where d.default_ind = 'Y'";
    PreparedStatement stmt = con.prepareStatement(sql);
    Bb5Util.setId(stmt, 1, _objectId);
    return stmt;
  }
}
