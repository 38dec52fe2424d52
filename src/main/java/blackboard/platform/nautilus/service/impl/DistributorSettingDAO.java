/*
 * Stores at most one setting per distributor and user by upserting: persist looks up an existing
 * row through loadByDistributorAndUser and either updates its enabled flag or inserts the given
 * object.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.DistributorSetting;
import blackboard.platform.query.Criteria;

public class DistributorSettingDAO extends SimpleDAO<DistributorSetting>
{
  public DistributorSettingDAO()
  {
    super(DistributorSetting.class);
    getDAOSupport().setPermissionTarget("DistributorSetting");
  }

  @Override
  @Transaction
  public void persist(DistributorSetting setting)
  {
    DistributorSetting existingSetting = null;
    try
    {
      // When a row exists, the loaded object is kept and only the enabled flag is copied onto it,
      // so other fields of the passed setting are not written.
      existingSetting = loadByDistributorAndUser(setting.getDistributor(), setting.getUserId());
      existingSetting.setEnabled(setting.isEnabled());
      super.persist(existingSetting);
    } catch (KeyNotFoundException e)
    {
      // KeyNotFoundException from the lookup means no matching row, so the passed setting is
      // inserted as new.
      super.persist(setting);
    }
  }

  public DistributorSetting loadByDistributorAndUser(String distributorId, Id userId) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());

    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(DistributorSettingDef.USERID, userId));
    // Both criteria must match; only the lower-cased form of distributorId is compared.
    criteria.add(criteria.equal(DistributorSettingDef.DISTRIBUTOR, distributorId.toLowerCase()));
    return getDAOSupport().load(query);
  }

}
