/*
 * Presents a gradebook column as an adapter over an OutcomeDefinition. Nearly every getter and
 * setter reads or writes a field of that wrapped definition, so the only state the Lineitem keeps
 * itself is the assessment location. That location says whether the column points to an internal
 * assessment (an Id stored as the ASI data id) or an external one (a String stored as the link
 * id). The assessment setters keep those two ids exclusive of each other, and
 * getAssessmentLocation works the location out again from them on every call. setType turns a
 * category title into a stored category, and validate collects its warnings before throwing them
 * together.
 */
package blackboard.data.gradebook;

import blackboard.base.BbList;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Lineitem
    extends BbObject
    implements Available
{
  /**
   * Every column property is stored here. The no-argument constructor starts with an empty
   * definition, and the other constructor wraps the definition it is given.
   */
  private OutcomeDefinition _outcomeDefinition = null;
  private static BundleManager _bundleManager = BundleManagerFactory.getInstance();
  public static final DataType LINEITEM_DATA_TYPE = new DataType(Lineitem.class);
  private AssessmentLocation _assessmentLocation = AssessmentLocation.UNSET;

  /**
   * Creates a new instance.
   */
  public Lineitem()
  {
    _outcomeDefinition = new OutcomeDefinition();
  }

  public Id getId()
  {
    return _outcomeDefinition.getId();
  }

  /**
   * The ASI data id takes priority. For example, a definition with both an ASI data id and a link
   * id becomes INTERNAL, one with only a link id becomes EXTERNAL, and one with neither becomes
   * UNSET.
   */
  public Lineitem(OutcomeDefinition outcomeDefinition)
  {
    _outcomeDefinition = outcomeDefinition;
    if(null != _outcomeDefinition.getAsiDataId())
    {
      setAssessmentLocation(AssessmentLocation.INTERNAL);
    }
    else if(null != _outcomeDefinition.getLinkId() && null == _outcomeDefinition.getAsiDataId())
    {
      setAssessmentLocation(AssessmentLocation.EXTERNAL);
    }
    else
    {
      setAssessmentLocation(AssessmentLocation.UNSET);
    }
  }

  public OutcomeDefinition getOutcomeDefinition()
  {
    return _outcomeDefinition;
  }

  public Id getCourseId()
  {
    return _outcomeDefinition.getCourseId();
  }

  public void setCourseId(Id id)
  {
    _outcomeDefinition.setCourseId(id);
  }

  /**
   * An EXTERNAL location returns the link id String, and an INTERNAL location returns the ASI data
   * Id converted to its external string instead of the Id itself. Any other location returns null.
   */
  public Object getAssessmentId()
  {
    if(_assessmentLocation == AssessmentLocation.EXTERNAL)
    {
      return _outcomeDefinition.getLinkId();
    }
    else if(_assessmentLocation == AssessmentLocation.INTERNAL)
    {
      return _outcomeDefinition.getAsiDataId().toExternalString();
    }

    return null;
  }

  /**
   * The id's runtime type must match the location, a String for EXTERNAL and an Id for INTERNAL.
   * On a mismatch, for example INTERNAL with a String, both stored ids are cleared before the
   * exception is thrown, so any previous assessment link is lost.
   */
  public void setAssessmentId(Object id, AssessmentLocation location)
  {
    if(location == AssessmentLocation.EXTERNAL && id instanceof String)
    {
      setExternalAssessmentId((String)id);
    }
    else if(location == AssessmentLocation.INTERNAL && id instanceof Id)
    {
      setInternalAssessmentId((Id)id);
    }
    else
    {
      clearAssessmentId();
      throw new IllegalArgumentException("The ID passed in does not conform to the standard required for the assessment location supplied.");
    }
  }

  /**
   * Clears the link id before setting the ASI data id, so the location worked out later is
   * INTERNAL and never ambiguous.
   */
  protected void setInternalAssessmentId(Id id)
  {
    _outcomeDefinition.setLinkId(null);
    _outcomeDefinition.setAsiDataId(id);
    setAssessmentLocation(AssessmentLocation.INTERNAL);
  }

  /**
   * Clears the ASI data id, which would otherwise outrank the link id when the location is worked
   * out again in getAssessmentLocation.
   */
  protected void setExternalAssessmentId(String id)
  {
    _outcomeDefinition.setLinkId(id);
    _outcomeDefinition.setAsiDataId(null); 
    setAssessmentLocation(AssessmentLocation.EXTERNAL);
  }

  protected void clearAssessmentId()
  {
    _outcomeDefinition.setAsiDataId(null);
    _outcomeDefinition.setLinkId(null); 
    setAssessmentLocation(AssessmentLocation.UNSET);
  }

  /**
   * Overwrites _assessmentLocation from the stored ids on every call, so a value set directly
   * through setAssessmentLocation lasts only until the next call here. The rules match the
   * constructor: the ASI data id first, then the link id, otherwise UNSET.
   */
  public AssessmentLocation getAssessmentLocation()
  {
    if(null != _outcomeDefinition.getAsiDataId())
    {
      setAssessmentLocation(AssessmentLocation.INTERNAL);
    }
    else if(null != _outcomeDefinition.getLinkId())
    {
      setAssessmentLocation(AssessmentLocation.EXTERNAL);
    }
    else
    {
      setAssessmentLocation(AssessmentLocation.UNSET);
    }

    return _assessmentLocation;
  }

  public void setAssessmentLocation(AssessmentLocation assessmentLocation)
  {
    _assessmentLocation = assessmentLocation;
  }


  public String getName()
  {
    return _outcomeDefinition.getTitle();
  }

  public void setName( String strName )
  {
    _outcomeDefinition.setTitle(strName);
  }

  public String getType()
  {
    // A definition without a category gives an empty string rather than null.
    if(_outcomeDefinition.getCategory()==null)
    {
      return "";
    }
    return _outcomeDefinition.getCategory().getTitle();
  }

  /**
   * Looks up the category by course and title, and creates a user-defined one when none exists.
   * Persistence and validation errors are thrown as IllegalArgumentException, and the previous
   * category stays in place.
   */
  public void setType( String strType ) throws IllegalArgumentException
  {
    try
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      OutcomeDefinitionCategory category = null;
      try
      {
        // The loader is looked up by name from the database persistence manager and then cast. A
        // KeyNotFoundException from the lookup below means there is no category with this title in
        // the course.
        OutcomeDefinitionCategoryDbLoader odcLoader = (OutcomeDefinitionCategoryDbLoader)pm.getLoader("OutcomeDefinitionCategoryDbLoader");
        category = odcLoader.loadByCourseIdAndTitle(getCourseId(), strType);
      }
      catch(KeyNotFoundException knfe)
      {
        // if we couldnt find it try to create it
        category = new OutcomeDefinitionCategory(strType);
        category.setUserDefined(true);
        category.setCourseId(getCourseId());

        OutcomeDefinitionCategoryDbPersister odcPersister = (OutcomeDefinitionCategoryDbPersister)pm.getPersister("OutcomeDefinitionCategoryDbPersister");
        odcPersister.persist(category);
      }
      // Only the category id is stored on the definition, not the category object.
      _outcomeDefinition.setCategoryId(category.getId());
    }
    catch(ValidationException ve)
    {
      throw new IllegalArgumentException("Unable to set line item type: " + strType, ve);
    }
    catch(KeyNotFoundException knfe)
    {
      throw new IllegalArgumentException("Unable to set line item type: " + strType, knfe);
    }
    catch (PersistenceException pe)
    {
      throw new IllegalArgumentException("Unable to set line item type: " + strType, pe);
    }
  }

  public boolean getIsAvailable()
  {
    return _outcomeDefinition.isVisible();
  }

  public void setIsAvailable( boolean bIsAvailable )
  {
    _outcomeDefinition.setVisible(bIsAvailable);
  }

  public int getColumnOrder()
  {
    return _outcomeDefinition.getPosition();
  }

  public void setColumnOrder( int iColumnOrder )
  {
    _outcomeDefinition.setPosition(iColumnOrder);
  }

  public float getPointsPossible()
  {
    return _outcomeDefinition.getPossible();
  }

  public void setPointsPossible( float fPointsPossible )
  {
    _outcomeDefinition.setPossible(fPointsPossible);
  }

  public float getWeight()
  {
    return _outcomeDefinition.getWeight();
  }

  public void setWeight( float fWeight )
  {
    _outcomeDefinition.setWeight(fWeight);
  }

  public String getAttemptHandlerUrl()
  {
    return _outcomeDefinition.getHandlerUrl();
  }

  public void setAttemptHandlerUrl( String attemptHandlerUrl )
  {
    _outcomeDefinition.setHandlerUrl(attemptHandlerUrl);
  }

  public String getAnalysisHandlerUrl()
  {
    return _outcomeDefinition.getAnalysisUrl();
  }

  public void setAnalysisHandlerUrl( String analysisHandlerUrl )
  {
    _outcomeDefinition.setAnalysisUrl(analysisHandlerUrl);
  }

  public Calendar getDateAdded()
  {
    return _outcomeDefinition.getDateAdded();
  }

  public void setDateAdded()
  {
    _outcomeDefinition.setDateAdded(Calendar.getInstance());
  }

  public void setDateAdded(Calendar cDateAdded)
  {
    _outcomeDefinition.setDateAdded(cDateAdded);
  }

  public Calendar getDateChanged()
  {
    return _outcomeDefinition.getDateModified();
  }

  public void setDateChanged()
  {
    _outcomeDefinition.setDateModified(Calendar.getInstance());
  }

  public void setDateChanged(Calendar cDateChanged)
  {
    _outcomeDefinition.setDateModified(cDateChanged);
  }

  /**
   * Wraps each Outcome of the definition in a new Score each time, so the returned list is a fresh
   * copy and does not write back to the definition.
   */
  public BbList<Score> getScores()
  {
    BbList<Score> list = new BbList<Score>();
     
    Outcome[] outcomeList = _outcomeDefinition.getOutcomes();
    
    for(int y=0; y<outcomeList.length; ++y)
    {
      list.add(new Score(outcomeList[y]));
    }

    return list;
  }

  /**
   * Null entries are skipped. Every other score is given this line item's id before its Outcome is
   * collected, and the collected list replaces the definition's outcomes completely. For example,
   * a list of three scores with one null leaves two outcomes.
   */
  public void setScores(List<Score> scores)
  {
    if(scores == null)
    {
      throw new IllegalArgumentException("null not allowed for input scores list");
    }

    Score score = null;

    List<Outcome> outcomeList = new ArrayList<Outcome>();
    
    for(int x=0; x<scores.size(); ++x)
    {
      score = scores.get(x);
      if(score != null)
      {
        score.setLineitemId(getId());
        outcomeList.add(score.getOutcome());
      }
    }
    _outcomeDefinition.setOutcomes(outcomeList);
  }

  public DataType getDataType()
  {
    return LINEITEM_DATA_TYPE;
  }

  public String toString()
  {
    return super.toString();
  }
  
  /**
   * Each failed check adds a warning with localized text from the gradebook bundle, and one
   * exception carrying all the warnings is thrown only at the end.
   */
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();
    BbResourceBundle bundle = _bundleManager.getBundle("gradebook");

    if (!getCourseId().isSet())
      ve.addWarning(new ValidationWarning(bundle.getString("Outcome.Score.validationWarning"), bundle.getString("lineItem.course.validation")));
    
    if( getName() == null)
      ve.addWarning(new ValidationWarning(bundle.getString("Outcome.Score.validationWarning"), bundle.getString("lineItem.name.validation")));

    if( getType() == null)
      ve.addWarning(new ValidationWarning(bundle.getString("Outcome.Score.validationWarning"), bundle.getString("lineItem.type.validation")));
    
    if( ve.getWarnings().size() > 0 )
    {
      throw ve;
    }
  }
  /**
   * A type-safe enumeration with a private constructor, so only these three instances exist and
   * they are compared by identity with ==.
   */
  public static final class AssessmentLocation
  {
    private AssessmentLocation()
    {
    }
    public static final AssessmentLocation EXTERNAL = new AssessmentLocation();
    public static final AssessmentLocation INTERNAL = new AssessmentLocation();
    public static final AssessmentLocation UNSET = new AssessmentLocation();
  }
}
