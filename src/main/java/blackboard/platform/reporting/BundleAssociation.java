package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.tagging.Tag;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder object for BundleAssociation database mapping
 */
@Table("report_bundle_assoc")
public abstract class BundleAssociation
        extends AbstractIdentifiable
{

  /**
   * Data type object for this bean.
   */
  public static final DataType DATA_TYPE = new DataType(BundleAssociation.class);


  /**
   * Default, no-param constructor
   */
  protected BundleAssociation()
  {
    // Subclasses set whichever association id applies to them, such as a deployment id.
    super();
  }
  

  /**
   * Get this association's Bundle ID
   *
   * @return Report Bundle Id
   */
  @NotNull(message = "bundleassoc.bundle.id.required")
  @NotEmpty(message = "bundleassoc.bundle.id.required")
  public Id getBundleId()
  {
    // Starts as Id.UNSET_ID, not null, until a bundle id is assigned.
    return _reportBundleId;
  }

  /**
   * Set this association's Bundle ID
   *
   * @param reportBundleId Report Bundle Id
   */
  public void setBundleId(Id reportBundleId)
  {
    _reportBundleId = reportBundleId;
  }

  /**
   * Get the Report Set Name
   *
   * @return name
   */
  @NotNull(message = "bundleassoc.report.set.name.required")
  @NotEmpty(message = "bundleassoc.report.set.name.required")
  @Size(max = 255, message = "bundleassoc.report.set.name.size")
  public String getReportSetName()
  {
    return _reportSetName;
  }

  /**
   * Set the Report Set Name
   *
   * @param reportSetName name
   */
  public void setReportSetName(final String reportSetName)
  {
    _reportSetName = reportSetName;
  }

  /**
   * Get the Archive Name Root
   *
   * @return name root
   */
  @NotNull(message = "bundleassoc.archive.name.required")
  @NotEmpty(message = "bundleassoc.archive.name.required")
  @Size(max = 100, message = "bundleassoc.archive.name.size")
  public String getArchiveNameRoot()
  {
    return _archiveNameRoot;
  }

  /**
   * Set the Archive Name Root
   *
   * @param archiveNameRoot name root
   */
  public void setArchiveNameRoot(final String archiveNameRoot)
  {
    _archiveNameRoot = archiveNameRoot;
  }

  /**
   * Get the Archive Description
   *
   * @return description
   */
  @Size(max = 1000, message = "bundleassoc.archive.description.size")
  public String getArchiveDescription()
  {
    return _archiveDescription;
  }

  /**
   * Set the Archive Description
   *
   * @param archiveDescription description
   */
  public void setArchiveDescription(final String archiveDescription)
  {
    _archiveDescription = archiveDescription;
  }

  /**
   * Get the Archive Owner
   *
   * @return owner
   */
  @Size(max = 255, message = "bundleassoc.archive.owner.size")
  public String getArchiveOwner()
  {
    return _archiveOwner;
  }

  /**
   * Set the Archive Owner
   *
   * @param archiveOwner owner
   */
  public void setArchiveOwner(final String archiveOwner)
  {
    _archiveOwner = archiveOwner;
  }

  /**
   * Is this archive public (read only for all users with access to the archive)
   *
   * @return public flag
   */
  public boolean getArchiveIsPublic()
  {
    // Defaults to false until set.
    return _archiveIsPublic;
  }

  /**
   * Is this archive public (read only for all users with access to the archive)
   *
   * @param archiveIsPublic public flag
   */
  public void setArchiveIsPublic(final boolean archiveIsPublic)
  {
    _archiveIsPublic = archiveIsPublic;
  }

  /**
   * Is this archive secured (only distributed to users with access to the entity specified in the association)
   *
   * @return secure flag
   */
  public boolean getArchiveIsSecure()
  {
    // Defaults to false until set.
    return _archiveIsSecure;
  }

  /**
   * Is this archive secured (only distributed to users with access to the entity specified in the association)
   *
   * @param archiveIsSecure secure flag
   */
  public void setArchiveIsSecure(final boolean archiveIsSecure)
  {
    _archiveIsSecure = archiveIsSecure;
  }

  /**
   * Clears out all of the association Ids. This should be used when only using one.
   */
  protected void clearAssociationIds()
  {
    // Sets the deployment id to null, not Id.UNSET_ID, so a cleared association differs from a
    // newly built one. Subclass setters call this before storing their own id, so that at most one
    // association id is set.
    _deploymentId = null;
  }
  
  /**
   * Get the specific id of this association
   * @return associated element id
   */
  public abstract Id getAssociatedElementId();

  /**
   * Saves the list of Tags associated with this report bundle
   *
   * @param tags list to set
   */
  public void setTags(List<Tag> tags)
  {
    // Keeps the given list reference as is, so later addTag calls change the caller's list.
    _tags = tags;
  }

  /**
   * Adds the given tag to the collection of tags associated with this report bundle. If none exist, a new list will be
   * created.
   *
   * @param tag Tag to add
   */
  public void addTag(Tag tag)
  {
    // The list is created lazily; getTags returns null until tags are set or one is added.
    if (_tags == null)
    {
      _tags = new ArrayList<Tag>();
    }

    _tags.add(tag);
  }

  /**
   * Gets the list of Tags associated with this report bundle
   *
   * @return list of tags
   */
  public List<Tag> getTags()
  {
    // Returns null if tags were never set and none were added.
    return _tags;
  }
  
  /**
   * Get the list of ReportDefinitionParameters for this association
   * @return parameter values
   */
  public List<ReportDefinitionParameterValue> getParameters()
  {
    // Returns null if parameters were never set and none were added.
    return _parameters;
  }

  /**
   * Set the (initial) list of ReportDefinitionParameters for this association
   * @param parameters parameter values
   */
  public void setParameters(List<ReportDefinitionParameterValue> parameters)
  {
    _parameters = parameters;
  }

  /**
   * Add a single ReportDefinitionParameter to this association
   * @param parameter parameter value to add
   */
  public void addParameter(ReportDefinitionParameterValue parameter)
  {
    // Lazy creation, matching addTag.
    if (_parameters == null)
    {
      _parameters = new ArrayList<ReportDefinitionParameterValue>();
    }

    _parameters.add(parameter);
  }

  /**
   * "def" gives the mapped property name, which differs from the Java field name; the table column
   * is report_bundle_pk1.
   */
  @Column(value = "report_bundle_pk1", def = "reportBundleId")
  @RefersTo(ReportBundle.class)
  private Id _reportBundleId = Id.UNSET_ID;
  @Column(value = "report_set_name", def = "reportSetName", multiByte = true)
  private String _reportSetName;
  /**
   * The mapped property is "archiveRootName", not "archiveNameRoot".
   */
  @Column(value = "report_name_root", def = "archiveRootName", multiByte = true)
  private String _archiveNameRoot;
  @Column(value = "report_description", def = "archiveDescription", multiByte = true)
  private String _archiveDescription;
  @Column(value = "report_owner", def = "archiveOwner", multiByte = true)
  private String _archiveOwner;
  @Column(value = "report_public_ind", def = "archiveIsPublic")
  private boolean _archiveIsPublic = false;

  /**
   * Secure flag of the archive
   */
  @Column(value = "report_secure_ind", def = "archiveIsSecure")
  private boolean _archiveIsSecure = false;

  /**
   * A Deployment Id (populated when association is Deployment)
   */
  @Column(value = "deployment_pk1", def = "deploymentId")
  @RefersTo(Deployment.class)
  protected Id _deploymentId = Id.UNSET_ID;

  /**
   * Tags associated with this report bundle
   */
  private List<Tag> _tags;

  /**
   * Report definition parameter values of this association
   */
  private List<ReportDefinitionParameterValue> _parameters;
}
