/*
 * Loads and writes bundle associations through SimpleDAO, and can also load each association's
 * tags and parameter values in the same query. Both load methods build a SimpleJoinQuery under the
 * alias rba and add left outer joins when asked. They then execute it and fold the flat joined
 * rows back into one object per id in unmarshallHeavyLoad. Tags and parameters are stored in their
 * own tables: the delete-all methods clear an association's rows and the add methods insert one
 * row per call, so callers replace a set by deleting and then adding. The nested map picks the
 * concrete association class from each row's deployment id.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMapWrapper;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.DeploymentBundleAssociation;
import blackboard.platform.reporting.ReportDefinitionParameterValue;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.tagging.service.TagDbPersister;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BundleAssociationDAO
    extends SimpleDAO<BundleAssociation>
{
  /**
   * Rows are built through BundleAssociationDbMap, so newObjectInstance decides the class of each
   * loaded association.
   */
  public BundleAssociationDAO()
  {
    super(new BundleAssociationDbMap());
    getDAOSupport().setPermissionTarget("BundleAssociation");
  }

  /**
   * Returns a new DAO on every call; instances hold no shared state of their own.
   */
  @SuppressWarnings("deprecation")
  public static final BundleAssociationDAO getInstance()
  {
    return new BundleAssociationDAO();
  }

  /**
   * Filters on the primary key and adds the requested joins. With joins, one association can span
   * many result rows; unmarshallHeavyLoad merges them, so the first list element is the whole
   * association.
   */
  public BundleAssociation loadById(Id id, boolean loadTags,
      boolean loadParams)
      throws PersistenceException, KeyNotFoundException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(),
        BUNDLE_ASSOC_ALIAS);
    query.getCriteria().add(query.getCriteria().equal("id", id));

    if (loadTags)
      addTagJoin(query);

    if (loadParams)
      addParameterJoin(query);

    getDAOSupport().execute(query);

    List<BundleAssociation> list = unmarshallHeavyLoad(query.getResults());
    // No row matched the id, so a KeyNotFoundException is thrown with the message text from the
    // platform resource bundle.
    if (list.size() == 0)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "platform");
      throw new KeyNotFoundException(bundle
          .getString("db.persist.err.not.found"));
    }

    return list.get(0);
  }

  /**
   * Returns a list of BundleAssociations that point the item provided via the id
   * param.
   * 
   * @param id
   *          Id of item pointed to by BundleAssociation
   * @param loadTags
   *          if true tags are eagerly loaded
   * @param loadParams
   *          if true parameters are eagerly loaded
   * @return List of BundleAssociations, possible  empty List
   */
  public List<BundleAssociation> loadAllByAssociatedElementId(Id id,
      boolean loadTags, boolean loadParams)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(),
        BUNDLE_ASSOC_ALIAS);
    Criteria criteria = query.getCriteria();
    //only deployment ids are supported; the Id's data type decides which
    //column is filtered on
    DataType dataType = id.getDataType();
    // The data types are compared by reference, so only the Deployment.DATA_TYPE instance itself
    // selects the deployment column.
    if (dataType == Deployment.DATA_TYPE)
    {
      criteria.add(criteria.equal(BundleAssociationDef.DEPLOYMENT_ID, id));
    }
    else
    {
      // Any other data type fails before a query runs, with an unchecked exception rather than a
      // PersistenceException.
      throw new RuntimeException(
          "Unsupported associated element id provided");
    }

    if (loadTags)
      addTagJoin(query);

    if (loadParams)
      addParameterJoin(query);

    getDAOSupport().execute(query);

    return unmarshallHeavyLoad(query.getResults());
  }

  /**
   * Deletes only the link rows for this association; the Tag records they point to stay in the tag
   * table.
   */
  public void deleteAllTags(Id bundleAssocId)
  {
    DeleteQuery query = new DeleteQuery(AnnotationMappingFactory
        .getMap(BundleAssociationTag.class));
    query.getCriteria().add(
        query.getCriteria().equal(BundleAssociationTagDef.BUNDLE_ASSOC_ID,
            bundleAssocId));
    getDAOSupport().execute(query);
  }

  /**
   * Resolves the tag text to a Tag record and then inserts one link row that pairs the association
   * id with that tag's id.
   */
  public void addTag(Id bundleAssocId, String tag)
      throws PersistenceException, ValidationException
  {
    //we can be adding a tag that already exists in tag-land here,
    //  so make sure to account for that scenario
    Tag aTag = null;
    try
    {
      aTag = TagDbLoader.Default.getInstance().loadByTagValue(tag);
    }
    catch (KeyNotFoundException knfe)
    {
      // The value is not yet a tag, so it is persisted first to get an id for the link row.
      aTag = new Tag(tag);
      TagDbPersister.Default.getInstance().persist(aTag);
    }

    BundleAssociationTag baTag = new BundleAssociationTag(bundleAssocId, aTag
        .getId());
    InsertQuery query = new InsertQuery(AnnotationMappingFactory
        .getMap(BundleAssociationTag.class), baTag);
    getDAOSupport().execute(query);
  }

  /**
   * Removes every stored parameter row for the association, keyed by its bundleAssociationId
   * column.
   */
  public void deleteAllParameters(Id bundleAssocId)
  {
    DeleteQuery query = new DeleteQuery(BundleAssociationParameterValueMappingFactory.getMap());
    query.getCriteria().add(
        query.getCriteria().equal(BundleAssociationParameterValueDef.BUNDLE_ASSOC_ID,
            bundleAssocId));
    getDAOSupport().execute(query);
  }

  /**
   * Copies the report definition id, name and value into a row object that also carries the owning
   * association id.
   */
  public void addParameter(Id bundleAssocId, ReportDefinitionParameterValue param)
  {
    BundleAssociationParameterValue baParam = new BundleAssociationParameterValue(
        bundleAssocId, param.getReportDefinitionId(), param.getName(),
        param.getValue());
    InsertQuery query = new InsertQuery(BundleAssociationParameterValueMappingFactory.getMap(),
        baParam);
    getDAOSupport().execute(query);
  }

  /**
   * The first join matches link rows whose bundle association id equals rba.id. The second matches
   * tags whose id equals the link row's tag id. Left outer joins keep associations that have no
   * tags.
   */
  private void addTagJoin(SimpleJoinQuery query)
  {
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, AnnotationMappingFactory
        .getMap(BundleAssociationTag.class), BUNDLE_ASSOC_TAG_ALIAS,
        BundleAssociationTagDef.BUNDLE_ASSOC_ID, "id", false);

    // This join refers to the rbat alias, so it must be added after the link-table join.
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, TagDbMap.MAP,
        TAG_ALIAS, "id", BUNDLE_ASSOC_TAG_ALIAS, BundleAssociationTagDef.TAG_ID, true);
  }

  private void addParameterJoin(SimpleJoinQuery query)
  {
    // Joins parameter rows on their bundle association id, again left outer so associations
    // without parameters still load.
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, BundleAssociationParameterValueMappingFactory
        .getMap(), BUNDLE_ASSOC_PARAM_ALIAS,
        BundleAssociationParameterValueDef.BUNDLE_ASSOC_ID, "id", true);
  }

  /**
   * Every joined row yields one association plus any tag and parameter objects. For example,
   * association A with tags x and y and parameters p and q comes back as four rows (x,p), (x,q),
   * (y,p) and (y,q). The result is one A holding x, y, p and q. The list keeps first-seen order
   * and the map merges repeats by id. Tags and parameters attach to the association read earlier
   * in the same row.
   */
  private List<BundleAssociation> unmarshallHeavyLoad(
      List<List<Identifiable>> results)
  {
    List<BundleAssociation> bAssocs = new ArrayList<BundleAssociation>();
    Map<Id, BundleAssociation> baMap = new HashMap<Id, BundleAssociation>();

    for (List<Identifiable> row : results)
    {
      BundleAssociation currentBundleAssoc = null;
      for (Identifiable obj : row)
      {
        if (obj instanceof BundleAssociation)
        {
          currentBundleAssoc = (BundleAssociation) obj;
          Id key = currentBundleAssoc.getId();
          // A repeat id switches to the instance already kept, so tags and parameters from later
          // rows collect on one object and the duplicate is dropped.
          if (baMap.containsKey(key))
            currentBundleAssoc = baMap.get(key);
          else
          {
            bAssocs.add(currentBundleAssoc);
            baMap.put(key, currentBundleAssoc);
          }
        }
        else if (obj instanceof Tag)
        {
          //the joined result rows repeat tags, so skip ones already added
          Tag tag = (Tag) obj;
          if (currentBundleAssoc.getTags() != null
              && currentBundleAssoc.getTags().contains(tag))
            continue;

          currentBundleAssoc.addTag((Tag) obj);
        }
        else if (obj instanceof BundleAssociationParameterValue)
        {
          //the joined result rows repeat parameters, so skip ones already added
          BundleAssociationParameterValue param = (BundleAssociationParameterValue) obj;
          if (currentBundleAssoc.getParameters() != null
              && currentBundleAssoc.getParameters().contains(param))
            continue;

          // Parameters are handed to the association as plain ReportDefinitionParameterValue
          // objects, without the association id.
          ReportDefinitionParameterValue rdParam = new ReportDefinitionParameterValue(
              param.getReportDefinitionId(), param.getName(), param.getValue());
          currentBundleAssoc.addParameter(rdParam); 
        }
      }
    }

    return bAssocs;
  }

  /**
   * Wraps the annotation mapping of BundleAssociation and replaces only how each row's object is
   * created.
   */
  public static class BundleAssociationDbMap
      extends DbObjectMapWrapper
  {
    public BundleAssociationDbMap()
    {
      super(AnnotationMappingFactory.getMap(BundleAssociation.class));
    }

    /**
     * Reads the deployment id column of the current row under the given alias. A valid id yields a
     * DeploymentBundleAssociation, and any other row raises a RuntimeException, so an association
     * without a deployment id cannot be loaded.
     */
    public Object newObjectInstance(ResultSet rst, String strTableAlias)
        throws SQLException, PersistenceException
    {
      Id associatedId = null;
      DbMapping map = getMapping(BundleAssociationDef.DEPLOYMENT_ID);
      associatedId = (Id) map.unmarshall(DatabaseContainer
          .getDefaultInstance(), rst, strTableAlias);
      if (Id.isValid(associatedId))
        return new DeploymentBundleAssociation();
      else
        throw new RuntimeException("Unrecognized BundleAssociation type encountered");
    }

    /**
     * Both unmarshallers are bound to this wrapper, so the newObjectInstance override is used; the
     * alias variant reads columns qualified by a join alias.
     */
    public DbUnmarshaller getUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(this);
    }

    public DbUnmarshaller getUnmarshaller(String alias)
    {
      return new DbBbObjectMapUnmarshaller(this, alias);
    }
  }

  /**
   * The table aliases used by the join queries; the join methods refer to columns through these
   * names.
   */
  private static final String BUNDLE_ASSOC_ALIAS = "rba";

  private static final String BUNDLE_ASSOC_TAG_ALIAS = "rbat";

  private static final String BUNDLE_ASSOC_PARAM_ALIAS = "rbapr";

  private static final String TAG_ALIAS = "t";
}
