/*
 * Service layer over BundleAssociationDAO that rethrows every failure, checked or unchecked, as a
 * ReportingException. The overloads without flags pass false, false, so they neither load nor save
 * tags and parameters. save persists the association first. When asked, it then replaces the
 * stored tags and parameters by deleting them and adding the given ones back one by one under the
 * association's id. Each call obtains a new DAO from getInstance.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.ReportDefinitionParameterValue;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.BundleAssociationManager;
import blackboard.platform.tagging.Tag;

import java.util.List;

public class BundleAssociationManagerImpl
    implements BundleAssociationManager
{
  public BundleAssociation loadById(Id id)
      throws ReportingException
  {
    return loadById(id, false, false);
  }

  public BundleAssociation loadById(Id id, boolean loadTags,
      boolean loadParams)
      throws ReportingException
  {
    try
    {
      return BundleAssociationDAO.getInstance().loadById(id, loadTags,
          loadParams);
    }
    catch (Exception e)
    {
      // This catch also wraps the KeyNotFoundException for an unknown id.
      throw new ReportingException(e);
    }
  }

  public List<BundleAssociation> loadAllByAssociatedElementId(
      Id id)
      throws ReportingException
  {
    return loadAllByAssociatedElementId(id, false, false);
  }

  public List<BundleAssociation> loadAllByAssociatedElementId(Id id,
      boolean loadTags, boolean loadParams)
      throws ReportingException
  {
    try
    {
      return BundleAssociationDAO.getInstance()
          .loadAllByAssociatedElementId(
              id, loadTags, loadParams);
    }
    catch (Exception e)
    {
      // This catch also wraps the RuntimeException for an id whose data type is not a deployment.
      throw new ReportingException(e);
    }
  }

  public void save(BundleAssociation bundleAssoc)
      throws ReportingException
  {
    // Saves only the association row and leaves stored tags and parameters as they are.
    save(bundleAssoc, false, false);
  }

  public void save(BundleAssociation bundleAssoc, boolean saveTags,
      boolean saveParameters)
      throws ReportingException
  {
    try
    {
      // persist runs first so that a new association has an id before tag and parameter rows
      // reference it.
      BundleAssociationDAO.getInstance().persist(bundleAssoc);
      //NOTE:  tagsSet could be empty here, which means ensure we have zero tags in db 
      if (saveTags && bundleAssoc.getTags() != null)
        tag(bundleAssoc.getId(), bundleAssoc.getTags());
      
      // A null parameter list leaves the stored parameters untouched, while an empty list deletes
      // them all and adds none.
      if (saveParameters && bundleAssoc.getParameters() != null)
        setParameters(bundleAssoc.getId(), bundleAssoc.getParameters());
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void deleteById(Id id)
      throws ReportingException
  {
    try
    {
      BundleAssociationDAO.getInstance().deleteById(id);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Only each tag's value is passed on, so addTag resolves it to an existing tag or creates one,
   * and the ids on the given Tag objects are not used.
   */
  private void tag(Id bundleAssocId, List<Tag> tags)
      throws PersistenceException, ValidationException
  {
    BundleAssociationDAO dao = BundleAssociationDAO.getInstance();
    //replace all stored tags with the given ones
    dao.deleteAllTags(bundleAssocId);
    for(Tag tag : tags)
    {
      dao.addTag(bundleAssocId, tag.getValue());
    }
  }

  private void setParameters(Id bundleAssocId,
      List<ReportDefinitionParameterValue> parameters)
  {
    BundleAssociationDAO dao = BundleAssociationDAO.getInstance();
    // Clears the old rows before inserting, so the stored set ends up matching the given list.
    dao.deleteAllParameters(bundleAssocId);
    for(ReportDefinitionParameterValue parameter : parameters)
    {
      dao.addParameter(bundleAssocId, parameter);
    }
  }
}
