package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.base.BbLabeledEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionScaleDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OutcomeDefinition extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(OutcomeDefinition.class);

  private OutcomeDefinitionCategory _category = null;
  
  private OutcomeDefinitionScale _scale = null;

  private List<Outcome> _outcomes = new ArrayList<Outcome>();

  private Map<Id, Outcome> _outcomeCourseMembershipMap = new HashMap<Id, Outcome>();

  private boolean _lazyLoad = true;

  private BbLocale _locale = LocaleManagerFactory.getInstance().getLocale();

  private BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle("gradebook");

  /**
   * Class constructor
   */
  public OutcomeDefinition()
  {
    // Defaults for every persisted attribute. Ids start unset, visibility and scorability start
    // true, and the multiple-attempts count starts at one.
    _bbAttributes.setId("courseId", Id.UNSET_ID);
    _bbAttributes.setId("categoryId", Id.UNSET_ID);
    _bbAttributes.setId("scaleId", Id.UNSET_ID);
    _bbAttributes.setString("title", (String) null);
    _bbAttributes.setString("description", (String) null);
    _bbAttributes.setInteger("position", (Integer) null);
    _bbAttributes.setCalendar("date", (Calendar) null);
    _bbAttributes.setString("linkId", (String) null);
    _bbAttributes.setBoolean("isVisible", Boolean.TRUE);
    _bbAttributes.setFloat("possible", 0f);
    _bbAttributes.setFloat("weight", 0f);
    _bbAttributes.setBbEnum("calculationType", CalculationType.DEFAULT);
    _bbAttributes.setBoolean("isScorable", Boolean.TRUE);
    _bbAttributes.setBoolean("isHideAttempt", Boolean.FALSE);
    // The creation and modification dates both start at construction time.
    _bbAttributes.setCalendar("dateCreated", Calendar.getInstance());
    _bbAttributes.setCalendar("dateModified", Calendar.getInstance());
    _bbAttributes.setId("asiObjectId", Id.UNSET_ID);
    _bbAttributes.setId("contentId", Id.UNSET_ID);
    _bbAttributes.setString("handlerUrl", (String) null);
    _bbAttributes.setString("analysisUrl", (String) null);
    _bbAttributes.setString("scoreProviderHandle", (String) null);
    _bbAttributes.setBoolean("ignoreUnscoredAttempts", false);
    _bbAttributes.setBbEnum("aggregationModel", AggregationModel.DEFAULT);
    _bbAttributes.setBoolean("deleted_ind", false);
    _bbAttributes.setInteger("multiple_attempts", 1);
  }

  /**
   * {@inheritDoc}
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Returns the ID of the course with which this definition is currently correlated.
   * 
   * @return Id
   */
  public Id getCourseId()
  {
    return _bbAttributes.getId("courseId");
  }

  /**
   * Sets the outcome definition's course Id
   * 
   * @param courseId Course Id
   */
  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("courseId", courseId);
  }

  /**
   * Get the category Id
   * 
   * @return
   */
  public Id getCategoryId()
  {
    return _bbAttributes.getId("categoryId");
  }

  /**
   * Set the category Id
   * 
   * @param categoryId
   */
  public void setCategoryId(Id categoryId)
  {
    _bbAttributes.setId("categoryId", categoryId);
  }
  
  /**
   * Get the scale Id
   * 
   * @return
   */
  public Id getScaleId()
  {
    return _bbAttributes.getId("scaleId");
  }

  /**
   * Set the scale Id
   * 
   * @param scaleId
   */
  public void setScaleId(Id scaleId)
  {
    _bbAttributes.setId("scaleId", scaleId);
  }

  /**
   * Returns the id of optional ASI data associated with this outcome definition (might be unset).
   * 
   * @return asi-object Id
   */
  public Id getAsiDataId()
  {
    return _bbAttributes.getId("asiObjectId");
  }

  /**
   * Sets the id of the AsiData for this outcome definition
   * 
   * @param asiDataId
   */
  public void setAsiDataId(Id asiDataId)
  {
    _bbAttributes.setId("asiObjectId", asiDataId);
  }

  /**
   * Returns the ID of an optionally-associated content item.
   * 
   * @return Id
   */
  public Id getContentId()
  {
    return _bbAttributes.getId("contentId");
  }

  /**
   * Optionally associate this outcome with the specified content item.
   * 
   * @param contentId Id of the content item that this outcome should be associated with.
   */
  public void setContentId(Id contentId)
  {
    _bbAttributes.setId("contentId", contentId);
  }

  /**
   * Calculated columns return a bundle key chosen by whether unscored attempts are ignored and
   * whether the total is weighted. Other columns return the stored title, or an empty string when
   * none is stored.
   */
  public String getPersistentTitle()
  {
    String title = "";
    // The default CalculationType is NON_CALCULATED, so a new definition takes the stored-title
    // branch.
    if (isCalculated()) {
      if (isIgnoreUnscoredAttempts()) {
        //a "running" total
        if (isWeightedTotal()) {
          title = "OutcomeDefinition.RunningWeightedTotal.title";
        }
        else {
          title = "OutcomeDefinition.RunningTotal.title";
        }
      }
      else { //some other total
        if (isWeightedTotal()) {
          title = "OutcomeDefinition.WeightedTotal.title";
        }
        else {
          title = "OutcomeDefinition.Total.title";
        }
      }
    }
    else {
      title = _bbAttributes.getSafeString("title");
    }
    return title;
  }
  
  /**
   * Returns the item's user title.
   * 
   * @return String
   */
  public String getTitle()
  {
    // Calculated columns get their title from the "gradebook" bundle. Stored titles are passed
    // through getStringWithDefault as well.
    return _bundle.getStringWithDefault(getPersistentTitle());
  }

  /**
   * Sets the item's user title.
   * 
   * @param title User title
   */
  public void setTitle(String title)
  {
    _bbAttributes.setString("title", title);
  }

  /**
   * Gets the persistent description of the outcome definition, possibly with a key to runtime-localize it.
   * 
   * @return
   */
  public String getPersistentDescription()
  {
    return _bbAttributes.getString("description");
  }

  /**
   * Gets the user description of the outcome definition
   * 
   * @return String
   */
  public String getDescription()
  {
    return _bundle.getStringWithDefault(getPersistentDescription());
  }

  /**
   * Sets the item's user description.
   * 
   * @param description User description
   */
  public void setDescription(String description)
  {
    _bbAttributes.setString("description", description);
  }

  /**
   * Returns the sort position of this item.
   * 
   * @return int
   */
  public int getPosition()
  {
    // Position starts as null in the constructor, so calling this before setPosition throws
    // NullPointerException.
    return _bbAttributes.getInteger("position").intValue();
  }

  /**
   * Sets the sort position of this item.
   * 
   * @param position
   */
  public void setPosition(int position)
  {
    _bbAttributes.setInteger("position", position);
  }

  public int getMultipleAttempts()
  {
    return _bbAttributes.getInteger("multiple_attempts").intValue();
  }

  public void setMultipleAttempts(int multipleAttempts)
  {
    _bbAttributes.setInteger("multiple_attempts", multipleAttempts);
  }

  public AggregationModel getAggregationModel()
  {
    return (AggregationModel) _bbAttributes.getBbEnum("aggregationModel");
  }

  public void setAggregationModel(AggregationModel aggregationModel)
  {
    _bbAttributes.setBbEnum("aggregationModel", aggregationModel);
  }

  /**
   * Returns the due date of the item.
   * 
   * @return Calendar due date
   */
  public Calendar getDueDate()
  {
    return _bbAttributes.getCalendar("date");
  }

  /**
   * Returns null when no due date is set.
   */
  public String getSimpleDueDate()
  {
    String calendarDate = null;
    if (getDueDate() != null) {
      return _locale.formatDate(getDueDate().getTime(), BbLocale.Date.SHORT);
    }
    return calendarDate;
  }

  /**
   * Returns true if this item has an assigned due date.
   * 
   * @return boolean
   */
  public boolean isDueDateInUse()
  {
    return getDueDate() != null;
  }

  /**
   * Sets the item's due date.
   * 
   * @param dueDate Due date
   */
  public void setDueDate(Calendar dueDate)
  {
    _bbAttributes.setCalendar("date", dueDate);
  }

  public String getHandlerUrl()
  {
    return _bbAttributes.getString("handlerUrl");
  }

  public void setHandlerUrl(String handler)
  {
    _bbAttributes.setString("handlerUrl", handler);
  }

  public String getAnalysisUrl()
  {
    return _bbAttributes.getString("analysisUrl");
  }

  public void setAnalysisUrl(String analysisUrl)
  {
    _bbAttributes.setString("analysisUrl", analysisUrl);
  }

  public String getScoreProviderHandle()
  {
    return _bbAttributes.getSafeString("scoreProviderHandle");
  }

  public void setScoreProviderHandle(String handle)
  {
    _bbAttributes.setString("scoreProviderHandle", handle);
  }

  public String getLinkId()
  {
    return _bbAttributes.getString("linkId");
  }

  public void setLinkId(String linkId)
  {
    _bbAttributes.setString("linkId", linkId);
  }

  /**
   * Returns true if the item is set visible to students, false otherwise.
   * 
   * @return boolean
   */
  public boolean isVisible()
  {
    return _bbAttributes.getBoolean("isVisible").booleanValue();
  }

  /**
   * Sets the item's visibility.
   * 
   * @param isVisible True if the item is visible to students, false otherwise
   */
  public void setVisible(boolean isVisible)
  {
    _bbAttributes.setBoolean("isVisible", isVisible);
  }

  /**
   * Returns true if attempts should be hidden
   * 
   * @return
   */
  public boolean getHideAttempt()
  {
    return _bbAttributes.getBoolean("isHideAttempt").booleanValue();
  }

  /**
   * Sets whether attempts should be hidden
   * 
   * @param showAttempt True if attempts should be hidden
   */
  public void setHideAttempt(boolean showAttempt)
  {
    // The parameter name is misleading: passing true hides attempts.
    _bbAttributes.setBoolean("isHideAttempt", showAttempt);
  }

  /**
   * Returns the number of possible points for this item.
   * 
   * @return float
   */
  public float getPossible()
  {
    return _bbAttributes.getSafeFloat("possible").floatValue();
  }

  /**
   * Sets the possible score for this item.
   * 
   * @param possible The possible score
   */
  public void setPossible(float possible)
  {
    _bbAttributes.setFloat("possible", possible);
  }

  /**
   * Returns the relative grade-weight of this item.
   * 
   * @return float
   */
  public float getWeight()
  {
    return _bbAttributes.getSafeFloat("weight").floatValue();
  }

  /**
   * Sets this item's weight.
   * 
   * @param weight Grade weight
   */
  public void setWeight(float weight)
  {
    _bbAttributes.setFloat("weight", weight);
  }

  public Calendar getDateCreated()
  {
    return _bbAttributes.getCalendar("dateCreated");
  }

  public String getSimpleDateCreated()
  {
    // A missing creation date is shown as the common hyphen separator instead of a date.
    if (null == getDateCreated()) {
      return BundleManagerFactory.getInstance().getBundle("common").getString("common.separator.hyphen");
    }
    else {
      return _locale.formatDate(getDateCreated().getTime(), BbLocale.Date.SHORT);
    }
  }

  public void setDateCreated(Calendar dateCreated)
  {
    _bbAttributes.setCalendar("dateCreated", dateCreated);
  }

  public Calendar getDateModified()
  {
    return _bbAttributes.getCalendar("dateModified");
  }

  public void setDateModified(Calendar dateModified)
  {
    _bbAttributes.setCalendar("dateModified", dateModified);
  }

  /**
   * Gets the property that determines whether this outcome definition is scorable.
   * 
   * @return isScorable
   */
  public boolean isScorable()
  {
    return _bbAttributes.getBoolean("isScorable");
  }

  
  public boolean isIgnoreUnscoredAttempts()
  {
    boolean isIgnoreUnscoredAttempts = false;
    // A missing attribute is treated as false rather than causing an unboxing
    // NullPointerException.
    Boolean b = _bbAttributes.getBoolean("ignoreUnscoredAttempts");
    if (b != null) {
      isIgnoreUnscoredAttempts = b.booleanValue();
    }
    return isIgnoreUnscoredAttempts;
  }
  
  /**
   * Sets the "ignoreUnscoredAttempts" state property on this object.
   * @param value
   */
  public void setIgnoreUnscoredAttempts(boolean value)
  {
    _bbAttributes.setBoolean("ignoreUnscoredAttempts", (value ? true : false));
  }
  
  /**
   * Returns true if there are any calculated values associated
   * with this outcome definition.
   * 
   * @return 
   */
  public boolean isCalculated()
  {
    return (getCalculationType() != CalculationType.NON_CALCULATED);
  }

  public boolean isTotal()
  {
    return (getCalculationType() == CalculationType.TOTAL);
  }

  public boolean isWeightedTotal()
  {
    return (getCalculationType() == CalculationType.WEIGHTED_TOTAL);
  }

  /**
   * Gets the calculation type of this outcome definition
   * 
   * @return blackboard.data.gradebook.impl.OutcomeDefinition.CalculationType
   */
  public CalculationType getCalculationType()
  {
    return (CalculationType) _bbAttributes.getBbEnum("calculationType");
  }
  
  
  public void setCalculationType(CalculationType calculationType)
  {
    _bbAttributes.setBbEnum("calculationType", calculationType);
  }
  
  /**
   * Sets whether or not this outcome definition can be scored.
   * 
   * @param isScorable
   */
  public void setScorable(boolean isScorable)
  {
    _bbAttributes.setBoolean("isScorable", isScorable);
  }

  /**
   * Get the category associated with this outcome definition
   * 
   * @return
   */
  public OutcomeDefinitionCategory getCategory()
  {
    Id categoryId = getCategoryId();
    // Reloads when nothing is cached, or when the category id was changed after a category was
    // cached. A null id skips loading, and whatever category is cached is returned.
    if ((_category == null && categoryId != null) || (_category != null && categoryId != null && !categoryId.equals(_category.getId()))) {
      // Load the category from the database
      try {
        OutcomeDefinitionCategoryDbLoader categoryLoader = OutcomeDefinitionCategoryDbLoader.Default.getInstance();
        OutcomeDefinitionCategory category = categoryLoader.loadById(categoryId);
        // setCategory rewrites the category id from the loaded object, so the cached category and
        // the id stay in agreement.
        setCategory(category);
      }
      catch (PersistenceException e) {
        throw new RuntimeException(e);
      }
    }
    return _category;
  }
  
  /**
   * Set the category associated with this outcome definition
   * 
   * @param category
   */
  public void setCategory(OutcomeDefinitionCategory category)
  {
    // Throws NullPointerException on a null category. It updates the id before the cached object
    // so the two stay paired.
    setCategoryId(category.getId());
    _category = category;
  }
  
  /**
   * Get the scale associated with this outcome definition
   * 
   * @return
   */
  public OutcomeDefinitionScale getScale()
  {
    Id scaleId = getScaleId();
    // Like getCategory, this reloads when nothing is cached, or when the scale id was changed
    // after a scale was cached.
    if ((_scale == null && scaleId != null) || (_scale != null && scaleId != null && !scaleId.equals(_scale.getId()))) {
      // Load the scale from the database
      try {
    	OutcomeDefinitionScaleDbLoader scaleLoader = OutcomeDefinitionScaleDbLoader.Default.getInstance();
    	OutcomeDefinitionScale scale = scaleLoader.loadById(scaleId);
    	setScale(scale);
      }
      catch (PersistenceException e) {
        throw new RuntimeException(e);
      }
    }

    return _scale;
  }
  
  /**
   * Set the scale associated with this outcome definition
   * 
   * @param scale
   */
  public void setScale(OutcomeDefinitionScale scale)
  {
    // Throws NullPointerException on a null scale.
    setScaleId(scale.getId());
    _scale = scale;
  }
  
  /**
   * This method is deprecated. Use {@link OutcomeDefinition#findOutcome(Id)} instead
   * 
   * @deprecated See {@link #findOutcome(Id)} for a replacement.
   * @param courseMembershipId The ID of a course membership, usually of a student.
   * @return Outcome An outcome for a course membership, usually a student.
   * @throws NoSuchOutcomeException Thrown if no outcome is known for the course membership.
   */
  @Deprecated
  public Outcome getOutcome(Id courseMembershipId) throws NoSuchOutcomeException
  {
    return findOutcome(courseMembershipId);
  }

  /**
   * Returns the outcome associated with the specified CourseMembership id, or throws exception if the outcome is not
   * known.
   * 
   * @param courseMembershipId
   * @return
   */
  public Outcome findOutcome(Id courseMembershipId) throws NoSuchOutcomeException
  {
    Outcome outcome = _outcomeCourseMembershipMap.get(courseMembershipId);
    if (outcome == null) {
      throw new NoSuchOutcomeException("No outcome exists for this user and this item.");
    }
    return outcome;
  }

  /**
   * Remembers the Outcome object for quick retrieval by suppying the CourseMembership's Id.
   * 
   * @param outcome
   */
  public void addOutcome(Outcome outcome)
  {
    // If a membership id is added twice, the list keeps both outcomes but the map keeps only the
    // last one, so findOutcome returns that one.
    _outcomes.add(outcome);
    _outcomeCourseMembershipMap.put(outcome.getCourseMembershipId(), outcome);
  }

  /**
   * Returns the nth outcome in the list of all outcomes for this definition.
   * 
   * @param index
   * @return Outcome
   */
  public Outcome getOutcome(int index)
  {
    return (Outcome) _outcomes.get(index);
  }

  /**
   * Returns the loaded outcomes as an array.
   * 
   * @return Outcome[]
   */
  public Outcome[] getOutcomes(boolean onlyStudents)
  {
    // An empty list counts as not loaded. A definition with no outcomes therefore queries the
    // loader on every call unless dontLazyLoad was called. Once outcomes are present, onlyStudents
    // has no effect on what is returned.
    if (_outcomes.size() == 0) {
      try {
        if (_lazyLoad) {
          OutcomeDbLoader outcomeLoader = OutcomeDbLoader.Default.getInstance();
          List<Outcome> outcomes = outcomeLoader.loadByOutcomeDefinitionIdOnlyStudents(this.getId(), onlyStudents);
          setOutcomes(outcomes);
        }
      }
      catch (PersistenceException e) {
        // Persistence failures are rethrown unchecked, so callers of this getter need not declare
        // PersistenceException.
        throw new RuntimeException(e);
      }
    }
    return _outcomes.toArray(new Outcome[getOutcomeCount()]);
  }

  /**
   * Returns the loaded outcomes as an array.
   * 
   * @return Outcome[]
   */
  public Outcome[] getOutcomes()
  {
    return getOutcomes(false);
  }

  /**
   * Returns the number of loaded outcomes.
   * 
   * @return int
   */
  public int getOutcomeCount()
  {
    return _outcomes.size();
  }

  /**
   * Sets the outcomes associated with this definition.
   * 
   * @param outcomes Outcome[]
   */
  public void setOutcomes(Outcome[] outcomes)
  {
    // The list and the map are rebuilt together so that findOutcome and getOutcome(int) see the
    // same set of outcomes.
    _outcomes.clear();
    _outcomes.addAll(Arrays.asList(outcomes));
    _outcomeCourseMembershipMap.clear();
    for (int i = 0; i < outcomes.length; i++) {
      Outcome outcome = outcomes[i];
      _outcomeCourseMembershipMap.put(outcome.getCourseMembershipId(), outcome);
    }
  }

  /**
   * Sets the outcomes associated with this definition.
   * 
   * @param outcomes
   */
  public void setOutcomes(List<Outcome> outcomes)
  {
    _outcomes.clear();
    _outcomes.addAll(outcomes);
    _outcomeCourseMembershipMap.clear();
    Iterator<Outcome> i = outcomes.iterator();
    while (i.hasNext()) {
      Outcome outcome = i.next();
      _outcomeCourseMembershipMap.put(outcome.getCourseMembershipId(), outcome);
    }
  }

  /**
   * Disables implicit lazy loading of outcomes for this object.
   */
  public void dontLazyLoad()
  {
    _lazyLoad = false;
  }

  /**
   * Returns the date this column was added.
   * 
   * @return
   */
  public Calendar getDateAdded()
  {
    return _bbAttributes.getCalendar("dateAdded");
  }

  /**
   * Sets the date this column was added.
   * 
   * @param dateAdded
   */
  public void setDateAdded(Calendar dateAdded)
  {
    _bbAttributes.setCalendar("dateAdded", dateAdded);
  }

  public void setDeleteInd(boolean deleteInd)
  {
    _bbAttributes.setBoolean("deleted_ind", deleteInd);
  }
  
  /**
   * {@inheritDoc}
   */
  public void validate() throws ValidationException
  {
    super.validate();

    // The check uses the resolved title, so a calculated column always has a title from its bundle
    // key.
    if (StringUtil.isEmpty(this.getTitle())) {
      throw new ValidationException("Title property is required.");
    }
  }

  public static abstract class AggregationModel extends BbLabeledEnum
  {
    private static final long serialVersionUID = -2643705654069891623L;
    private String _bundleName = "gradebook";

    protected String getBundleName()
    {
      return _bundleName;
    }

    private AggregationModel(String fieldName, String displayName)
    {
      super(fieldName, displayName);
    }

    abstract float eval(List<Attempt> attempts);
    abstract Attempt evalAttempt(List<Attempt> attempts);
    
    public static final AggregationModel LAST = new AggregationModel("Last", "attempt.aggregation.model.last") {
    	// Sorts newest attempt first: an earlier date compares as greater, so index 0 after
    	// sorting is the latest attempt. Attempts with equal dates keep their list order because
    	// Collections.sort is stable.
    	Comparator<Attempt> c = new Comparator<Attempt>() {
			@Override
			public int compare(Attempt a1, Attempt a2) {
				int i = 0;
				if(a1.getAttemptedDate().before(a2.getAttemptedDate())) {
					i = 1;
				} else if(a1.getAttemptedDate().after(a2.getAttemptedDate())) {
					i = -1;
				}
				return i;
			}
		};
		// Sorts a copy so the caller's list order is left unchanged. An empty list throws
		// IndexOutOfBoundsException.
		float eval(List<Attempt> attempts) {
			List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0).getScore();
		}
		Attempt evalAttempt(List<Attempt> attempts) {
			List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0);
		}
    };
    public static final AggregationModel FIRST = new AggregationModel("First", "attempt.aggregation.model.first") {
    	// Sorts oldest attempt first, so index 0 is the earliest attempt. Ties keep their input
    	// order.
    	Comparator<Attempt> c = new Comparator<Attempt>() {
			@Override
			public int compare(Attempt a1, Attempt a2) {
				int i = 0;
				if(a1.getAttemptedDate().before(a2.getAttemptedDate())) {
					i = -1;
				} else if(a1.getAttemptedDate().after(a2.getAttemptedDate())) {
					i = 1;
				}
				return i;
			}
    	};
    	float eval(List<Attempt> attempts) {
    		List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0).getScore();
    	}
    	Attempt evalAttempt(List<Attempt> attempts) {
    		List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0);
    	}
    };
    public static final AggregationModel HIGHEST = new AggregationModel("Highest", "attempt.aggregation.model.highest") {
    	// Sorts by descending score. With scores 7, 9, 9 the first 9 in input order is returned,
    	// since the sort is stable.
    	Comparator<Attempt> c = new Comparator<Attempt>() {
			@Override
			public int compare(Attempt a1, Attempt a2) {
				int i = 0;
				if(a1.getScore() < a2.getScore()) {
					i = 1;
				} else if(a1.getScore() > a2.getScore()) {
					i = -1;
				}
				return i;
			}
    	};
    	float eval(List<Attempt> attempts) {
    		List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0).getScore();
		}
    	Attempt evalAttempt(List<Attempt> attempts) {
    		List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0);
    	}
    };
    public static final AggregationModel LOWEST = new AggregationModel("Lowest", "attempt.aggregation.model.lowest") {
    	// Sorts by ascending score, so index 0 holds the lowest-scoring attempt.
    	Comparator<Attempt> c = new Comparator<Attempt>() {
			@Override
			public int compare(Attempt a1, Attempt a2) {
				int i = 0;
				if(a1.getScore() > a2.getScore()) {
					i = 1;
				} else if(a1.getScore() < a2.getScore()) {
					i = -1;
				}
				return i;
			}
    	};
    	float eval(List<Attempt> attempts) {
    		List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0).getScore();
		}
    	Attempt evalAttempt(List<Attempt> attempts) {
    		List<Attempt> attemptsPrime = new ArrayList<>(attempts);
			Collections.sort(attemptsPrime, c);
			return attemptsPrime.get(0);
    	}
    };
    public static final AggregationModel AVERAGE = new AggregationModel("Average", "attempt.aggregation.model.average") {
    	// Returns the arithmetic mean of all scores. For example, scores 6, 8 and 10 give 24 / 3 =
    	// 8.0. An empty list gives 0 / 0, which is NaN, not an exception.
    	float eval(List<Attempt> attempts) {
    		float attemptSum = 0;
			for(Iterator<Attempt> i = attempts.iterator(); i.hasNext();) {
				Attempt a = i.next();
				attemptSum += a.getScore();
			}
			float avg = attemptSum / attempts.size();
			return avg;
		}
    	// No single attempt represents an average, so this always returns null and callers must
    	// handle that.
    	Attempt evalAttempt(List<Attempt> attempts) {
    		return null;
    	}
    };
    /**
     * DEFAULT is the same instance as LAST, so identity comparisons against either one succeed.
     */
    public static final AggregationModel DEFAULT = LAST;

    public static AggregationModel[] getValues()
    {
      return (AggregationModel[]) BbEnum.getValues(AggregationModel.class);
    }

    public static AggregationModel fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (AggregationModel) BbEnum.fromExternalString(externalString, AggregationModel.class);
    }

    public static AggregationModel fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (AggregationModel) BbEnum.fromFieldName(fieldName, AggregationModel.class, true);
    }
  }

  /**
   * NON_CALCULATED is the declared default, and isCalculated treats every other value as
   * calculated.
   */
  public static final class CalculationType extends BbEnum
  {
    public static final CalculationType NON_CALCULATED = new CalculationType("NON_CALCULATED");

    public static final CalculationType TOTAL = new CalculationType("TOTAL");

    public static final CalculationType WEIGHTED_TOTAL = new CalculationType("WEIGHTED_TOTAL");

    public static final CalculationType DEFAULT = (CalculationType) defineDefault(NON_CALCULATED);

    public CalculationType(String fieldName)
    {
      super(fieldName);
    }
  }
}
