/*
 * Models the link between a rubric and one entity it is attached to: the entity id, three display
 * flags and a percent-of-grade value, on top of the rubric id, version, sub-association id and
 * visibility kept by the base class. The name, type, edit URL and points methods all delegate to a
 * display loader taken from the association entity. That entity is loaded by this association's
 * own id on first use and then cached, so the association must already carry its persisted id.
 * getReportUrl fills report parameters, then resolves a navigation item into a full URL, and does
 * so only when evaluations exist.
 */
package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.ReportParameterResolver;

public class RubricAssociation extends BaseRubricAssociation
    implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(blackboard.data.rubric.RubricAssociation.class);
  /**
   * Holds the same false value that the constructors shown here assign to the inherited
   * _canHaveEvaluations field.
   */
  public static final boolean CAN_HAVE_EVALUATIONS = false;
  /**
   * Same navigation item name that getReportUrl passes to NavigationItemControl.createInstance.
   */
  private static final String REPORT_NAV_ITEM = "rubric_associations_report";
  /**
   * Stays UNSET_ID after the no-argument constructor until setAssociationEntityId or
   * setRubricEntityId is called.
   */
  private Id _associationEntityId = Id.UNSET_ID;

  private boolean _displayBeforeGrading;
  private boolean _displayAfterGrading;
  private boolean _displayGradedRubric;
  /**
   * Null means never set; getPercentOfGrade reports that as 0.
   */
  private Integer _percentOfGrade;
  /**
   * Both caches are filled on first use and never cleared, so changing the association entity id
   * afterwards does not reload them.
   */
  private AssociationEntity _associationEntity;
  private AssociatedEntityDisplayLoader _associatedEntityDisplayLoader;

  public RubricAssociation()
  {
    _canHaveEvaluations = false;
  }

  public RubricAssociation(Id rubricId, Id associationEntityId, int version)
  {
    // Defaults to a visible rubric with no sub-association.
    this(rubricId, associationEntityId, version, true, null);
  }

  public RubricAssociation(Id rubricId, Id associationEntityId, int version, boolean rubricVisible)
  {
    this(rubricId, associationEntityId, version, rubricVisible, null);
  }

  public RubricAssociation(Id rubricId, Id associationEntityId, int version, boolean rubricVisible, Id subRubricAssociationId)
  {
    // The base constructor takes version before the sub-association id and visibility last, unlike
    // this constructor's order.
    super(rubricId, version, subRubricAssociationId, rubricVisible);
    _associationEntityId = associationEntityId;
    _canHaveEvaluations = false;
  }

  public Id getAssociationEntityId()
  {
    return _associationEntityId;
  }

  public void setAssociationEntityId(Id associationEntityId)
  {
    _associationEntityId = associationEntityId;
  }

  /**
   * Alias of the association entity id, so both accessor pairs read and write the same field.
   */
  public Id getRubricEntityId()
  {
    return getAssociationEntityId();
  }

  public void setRubricEntityId(Id entityId)
  {
    setAssociationEntityId(entityId);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public boolean getDisplayBeforeGrading()
  {
    return _displayBeforeGrading;
  }

  public void setDisplayBeforeGrading(boolean displayBeforeGrading)
  {
    _displayBeforeGrading = displayBeforeGrading;
  }

  public boolean getDisplayAfterGrading()
  {
    return _displayAfterGrading;
  }

  public void setDisplayAfterGrading(boolean displayAfterGrading)
  {
    _displayAfterGrading = displayAfterGrading;
  }

  public boolean getDisplayGradedRubric()
  {
    return _displayGradedRubric;
  }

  public void setDisplayGradedRubric(boolean displayGradedRubric)
  {
    _displayGradedRubric = displayGradedRubric;
  }

  public Integer getPercentOfGrade()
  {
    // A null (unset) percentage is reported as 0 rather than returned as null.
    return _percentOfGrade == null ? Integer.valueOf(0) : _percentOfGrade;
  }

  public void setPercentOfGrade(Integer percentOfGrade)
  {
    _percentOfGrade = percentOfGrade;
  }

  public String getVisiableToStudents()
  {
	    // The before-grading flag wins over the after-grading flag: with both set the label is the
	    // plain visible one, and with neither set it is the not-visible one.
	    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("rubrics");
	    if (getDisplayBeforeGrading()) {
	      return bundle.getString("rubric.association.button.visibility.visible");
	    }
	    
	    if (getDisplayAfterGrading()) {
		      return bundle.getString("rubric.association.button.visibility.visible_after_grading");
	    }
	    
	    return bundle.getString("rubric.association.button.visibility.not_visible");
  }
  
  public String getReportUrl()
    throws KeyNotFoundException, PersistenceException
  {
    // isWithEvaluations also returns false when its lookup fails, so a persistence error yields
    // null here too.
    if (!isWithEvaluations()) {
      return null;
    }
    DataType associatedEntityType = getAssociationEntity().getEntityDataType();
    // Only gradebook items, outcome definitions and QTI item data are accepted; any other entity
    // type raises IllegalArgumentException.
    if ((associatedEntityType != GradableItem.DATA_TYPE) && (associatedEntityType != OutcomeDefinition.DATA_TYPE) && (associatedEntityType != AssociationEntity.Type.QTI_ASI_DATA.getDataType()))
    {
      throw new IllegalArgumentException("DataType of the input, " + associatedEntityType + ", is not supported.");
    }

    String instrumentPk = null;
    // Gradebook items and outcome definitions share the gradebook key; QTI data uses its own key.
    if ((associatedEntityType == GradableItem.DATA_TYPE) || (associatedEntityType == OutcomeDefinition.DATA_TYPE)) {
      instrumentPk = "gradebook_main_pk1";
    } else {
      instrumentPk = "qti_asi_data_pk1";
    }

    ReportParameterResolver rpr = ReportParameterResolver.getContextInstance();
    rpr.addParameter("rubric_id", getRubricId().getExternalString());
    rpr.addParameter(instrumentPk, getAssociationEntity().getEntityId().getExternalString());

    // The key not used is still sent, with an empty value, so the report always gets both keys;
    // for a QTI entity the gradebook key is blank, and otherwise the QTI key is.
    String inapplicableInstrumentPk = (associatedEntityType != GradableItem.DATA_TYPE) && (associatedEntityType != OutcomeDefinition.DATA_TYPE) ? "gradebook_main_pk1" : "qti_asi_data_pk1";
    rpr.addParameter(inapplicableInstrumentPk, "");

    // The navigation item URL is relative and is turned into a full URL before being returned.
    NavigationItemControl niControl = NavigationItemControl.createInstance("rubric_associations_report");

    String nicUrl = niControl.getUrl();
    return UrlUtil.calculateFullUrl(nicUrl);
  }

  public String getName()
    throws Exception
  {
    return getAssociatedEntityDisplayLoader().getName();
  }

  public String getTypeName()
    throws Exception
  {
    return getAssociatedEntityDisplayLoader().getTypeName();
  }

  public String getEditUrl()
    throws Exception
  {
    return getAssociatedEntityDisplayLoader().getEditUrl();
  }

  public String getPointsPossible()
    throws Exception
  {
    return getAssociatedEntityDisplayLoader().getPointsPossible();
  }

  public void pushPointsToEntity(String newPoints)
    throws Exception
  {
    getAssociatedEntityDisplayLoader().pushPointsToEntity(newPoints);
  }

  /**
   * Built once from the association entity, which triggers the entity load if it has not happened
   * yet.
   */
  private AssociatedEntityDisplayLoader getAssociatedEntityDisplayLoader() throws Exception {
    if (null == _associatedEntityDisplayLoader) {
      _associatedEntityDisplayLoader = getAssociationEntity().getDisplayLoader();
    }
    return _associatedEntityDisplayLoader;
  }

  private AssociationEntity getAssociationEntity() throws KeyNotFoundException, PersistenceException
  {
    if (null == _associationEntity) {
      // The lookup uses getId(), so an association that has not been saved has no entity to load.
      _associationEntity = AssociationEntityDbLoader.Default.getInstance().loadByRubricAssociationId(getId());
    }
    return _associationEntity;
  }

  public boolean isWithEvaluations()
  {
    try
    {
      // Checked against the database on every call with no caching; a PersistenceException is
      // logged and treated as having no evaluations.
      return RubricAssociationDbLoader.Default.getInstance().hasEvaluations(this._id);
    }
    catch (PersistenceException e) {
      LogServiceFactory.getInstance().logError("isWithEvaluations failed for association: " + this._id, e);
    }return false;
  }
}
