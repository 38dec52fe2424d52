package blackboard.platform.forms;

import blackboard.base.FormattedText;
import blackboard.base.GenericFieldComparator;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.service.StepDbLoader;
import blackboard.platform.forms.service.impl.FormUtil;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.set.ListOrderedSet;

/**
 * A Form defines the configuration of a Modular Placement form.
 * 
 */
public class Form extends BbObject
{

  /**
   * Default constructor. Creates an empty <tt>Form</tt> object. The user is required to call
   * {@link #persist()} to persist. Required elements are: title, page header and integration key.
   * 
   */
  public Form()
  {
    super();
    _bbAttributes.setString("description", null);
    _bbAttributes.setString("entityKey", null);
    _bbAttributes.setString("integrationKey", null);
    _bbAttributes.setBoolean("isDefault", false);
    _bbAttributes.setBoolean("isSystemAvailable", false);
    _bbAttributes.setBoolean("isHidden", false);
    _bbAttributes.setFormattedText("instructions", null);
    _bbAttributes.setString("pageHeader", null);
    _bbAttributes.setString("title", null);
    _bbAttributes.setBoolean("unitRestricted", false);
    _bbAttributes.setBoolean("includeChildUnits", false);
  }

  /**
   * Sets whether this <tt>Form</tt> is the default mod prop for the Learning Unit.
   * 
   * @param isDefault <CODE>true</CODE> if this entity is the default mod prop for the Learning
   *          Unit, <CODE>false</CODE> otherwise.
   */
  public void setIsDefault(boolean isDefault)
  {
    _bbAttributes.setBoolean("isDefault", isDefault);
  }

  /**
   * Returns <CODE>true</CODE> if this form is the default mod prop for the Learning Unit
   * 
   * @return <CODE>true</CODE> if this is the default mod prop for the Learning Unit,
   *         <CODE>false</CODE> otherwise.
   */
  public boolean getIsDefault()
  {
    return _bbAttributes.getSafeBoolean("isDefault");
  }

  /**
   * Returns true if this form has any secured step elements.
   * 
   * @return true if there are any secured step elements, otherwise false.
   * @throws PersistenceException if there is a problem accessing the db.
   */
  public boolean getHasSecuredFields() throws PersistenceException
  {
    boolean ret = false;

    // Loads the steps from storage on first use, which is why this method can throw
    // PersistenceException.
    List<Step> steps = getSteps();
    for (Step step : steps)
    {
      @SuppressWarnings("unchecked")
      List<StepElement> els = step.getChildren();
      for (StepElement el : els)
      {
        if (el instanceof Field)
        {
          Field f = (Field) el;
          if (f.getIsSecured())
          {
            ret = true;
            break;
          }
        }
      }
    }

    return ret;
  }

  /**
   * Returns the instructions for the form. This method returns the localized string. Basically a call to
   * {@link blackboard.platform.intl.LocalizationUtil#getBundleString(String, String)}.
   * 
   * @return The instructions for the form.
   */
  public FormattedText getInstructions()
  {
    FormattedText value = getPersistentInstructions();
    // Uses getSafeFormattedText so the instructions are never null here, and the format type is
    // kept while only the text is localized.
    String localizedText = LocalizationUtil.getBundleString(RESOURCE_BUNDLE, value.getText());
    FormattedText localized = new FormattedText(localizedText, value.getType());
    return localized;
  }

  /**
   * Returns the persistent version of the instructions. No localization occurs.
   * 
   * @return The persistent version of the instructions.
   */
  public FormattedText getPersistentInstructions()
  {
    return _bbAttributes.getSafeFormattedText("instructions");
  }

  /**
   * Sets the instructions markup for the form. If the instructions match the PersistentValue, they are not
   * persisted.
   * 
   * @param instructions Writable instructions mark up.
   */
  public void setInstructions(FormattedText instructions)
  {
    // Echoing the localized instructions back keeps the stored key so they remain localizable.
    FormattedText p = getInstructions();
    if (p != null && p.equals(instructions))
      _bbAttributes.setFormattedText("instructions", getPersistentInstructions());
    else
      _bbAttributes.setFormattedText("instructions", instructions);
  }

  /**
   * Returns the non-localized value of the title for the form.
   * 
   * @return The title of the form.
   */
  public String getPersistentTitle()
  {
    return _bbAttributes.getSafeString("title");
  }

  /**
   * Returns the (Localized) value of the title for the form. Use this for display purposes.
   * 
   * @return The title of the form.
   */
  public String getTitle()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentTitle());
  }

  /**
   * Sets the title for the form. If the title matches the PersistentValue, it is not persisted.
   * 
   * @param title The title for the form.
   */
  public void setTitle(String title)
  {
    // Matching the localized title keeps the stored key instead of saving translated text.
    String p = getTitle();
    if (p != null && p.equals(title))
      _bbAttributes.setString("title", getPersistentTitle());
    else
      _bbAttributes.setString("title", title);
  }

  /**
   * This method returns the persistent value of the page header. Use <code>getPageHeader</code> for
   * presentation.
   * 
   * @return a reference to a an <tt>String</tt> holding the persistent page header.
   */
  public String getPersistentPageHeader()
  {
    return _bbAttributes.getSafeString("pageHeader");
  }

  /**
   * This method returns the header to display on the Module Properties pages. Actual strings are stored in
   * the message bundle.
   * 
   * @return a reference to a <tt>String</tt> holding the page title.
   */
  public String getPageHeader()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentPageHeader());
  }

  /**
   * This method sets the page header. If the page header matches the PersistentValue, it is not persisted.
   * 
   * @param pageHeader
   *          the page header to display.
   */
  public void setPageHeader(String pageHeader)
  {
    // Matching the localized header keeps the stored key instead of saving translated text.
    String p = getPageHeader();
    if (p != null && p.equals(pageHeader))
      _bbAttributes.setString("pageHeader", getPersistentPageHeader());
    else
      _bbAttributes.setString("pageHeader", pageHeader);
  }

  /**
   * Returns true if the form is hidden to end users and cannot be edited. It should be assumed to be visible
   * and editable to admins. Default is false.
   * 
   * @return true if form is hidden to end users.
   */
  public boolean getIsHidden()
  {
    return _bbAttributes.getSafeBoolean("isHidden");
  }

  /**
   * This method sets whether the form id hidden to end users who are not allowed to edit it.
   * 
   * @param isHidden true if the form is hidden.
   */
  public void setIsHidden(boolean isHidden)
  {
    _bbAttributes.setBoolean("isHidden", isHidden);
  }

  /**
   * This method returns the steps of a form as a <tt>List</tt>. If the items are not loaded, it will load
   * them.
   * 
   * @return a reference to a List that holds the steps of the form.
   * @throws PersistenceException
   *           if there is a database error.
   */
  public List<Step> getSteps() throws PersistenceException
  {
    if (null == _steps)
    {
      // Steps are loaded once by form id and sorted by order; later calls return this same cached,
      // mutable list.
      _steps = StepDbLoader.Default.getInstance().loadByFormId(getId());
      // Loading the steps marks the form heavy, meaning steps are now held in memory.
      _isHeavy = true;
      @SuppressWarnings("unchecked")
      Comparator<Step> sCmp = new GenericFieldComparator<Step>("getOrder", Step.class);
      Collections.sort(_steps, sCmp);
    }
    return _steps;
  }

  /**
   * This method sets the steps as a <tt>List</tt>. This is for use with copying, loading, services.
   * 
   * @param steps
   *          the steps to load.
   */
  public void setSteps(List<Step> steps)
  {
    _steps = steps;
    _isHeavy = true;
  }

  /**
   * This method sets a new step into a list of steps. Used for inserting.
   * 
   * @param step
   *          the steps to set.
   * @throws PersistenceException
   */
  public void addStep(Step step) throws PersistenceException
  {
    getSteps().add(step);
    step.setFormId(getId());
    // Order is the step's list position, so a step appended to three existing ones gets order 3.
    step.setOrder(getSteps().indexOf(step));
  }

  /**
   * Returns the <tt>DataType</tt> for the entity mapped to this form.
   * 
   * @return the mapped entity data type.
   */
  public DataType getEntityDataType()
  {
    return EntityTypeRegistryFactory.getInstance().getDataType(_bbAttributes.getString("entityKey"));
  }

  /**
   * This method sets the entity key.
   * 
   * @param key
   *          the entity type key to set.
   */
  public void setEntityKey(String key)
  {
    _bbAttributes.setString("entityKey", key);
  }

  /**
   * Returns the entity key for the <tt>DataType</tt> mapped to this form.
   * 
   * @return the mapped entity key.
   */
  public String getEntityKey()
  {
    return _bbAttributes.getSafeString("entityKey");
  }

  /**
   * Returns whether the form restricts it's usage to specific institutional roles or not.
   * 
   * @return true if this form is meant to use institutional roles to determine which units can access it.
   */
  public boolean isUnitRestricted()
  {
    // Uses getBoolean rather than the safe variant; the constructor seeds false so a value is
    // normally present.
    return _bbAttributes.getBoolean("unitRestricted");
  }

  /**
   * Sets whether or not this form restricts it's usage to specific institutional roles.
   * 
   * @param isUnitRestricted
   *          true if it is meant to restrict it's usage to units, otherwise false.
   */
  public void setUnitRestricted(boolean isUnitRestricted)
  {
    _bbAttributes.setBoolean("unitRestricted", isUnitRestricted);
  }

  /**
   * Returns whether institutional roles should include there child units.
   * 
   * @return true if we should look for a roles up through the unit hierarchy, otherwise false if the role
   *         must exist directly in this object.
   */
  public boolean getIncludeChildUnits()
  {
    return _bbAttributes.getBoolean("includeChildUnits");
  }

  public void setIncludeChildUnits(boolean shouldIncludeChildUnits)
  {
    _bbAttributes.setBoolean("includeChildUnits", shouldIncludeChildUnits);
  }

  /**
   * Returns the integration key for the form.
   * 
   * @return the integration key.
   */
  public String getIntegrationKey()
  {
    return _bbAttributes.getSafeString("integrationKey");
  }

  /**
   * Sets the integration key for the form.
   * 
   * @param integrationKey
   *          the integration key.
   */
  public void setIntegrationKey(String integrationKey)
  {
    _bbAttributes.setString("integrationKey", integrationKey);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * This method returns a (localized) description.
   * 
   * @return a reference to a <tt>String</tt> holding the description.
   */
  public String getDescription()
  {
    String value = getPersistentDescription();
    String localizedText = LocalizationUtil.getBundleString(RESOURCE_BUNDLE, value);
    return localizedText;
  }

  /**
   * This method returns the persistent description of the Form.
   * 
   * @return a reference to a <tt>String</tt> holding the description.
   */
  public String getPersistentDescription()
  {
    return _bbAttributes.getSafeString("description");
  }

  /**
   * This method sets the (localized) description. If the description matches the PersistentValue, it is not
   * persisted.
   * 
   * @param description
   *          a reference to a <tt>String</tt> holding the description.
   */
  public void setDescription(String description)
  {
    String p = getDescription();
    if (p != null && p.equals(description))
      _bbAttributes.setString("description", getPersistentDescription());
    else
      _bbAttributes.setString("description", description);
  }

  /**
   * This method sets whether the form should be offered as a system-wide selection.
   * 
   * @param isAvailable the desired system availability.
   */
  public void setIsSystemAvailable(boolean isAvailable)
  {
    _bbAttributes.setBoolean("isSystemAvailable", isAvailable);
  }

  /**
   * This method returns whether the form should be offered as a system-wide selection.
   * 
   * @return true if the form should be offered system-wide.
   */
  public boolean getIsSystemAvailable()
  {
    return _bbAttributes.getSafeBoolean("isSystemAvailable");
  }

  /**
   * Returns whether the entire form has been loaded from storage and is in memory.
   * 
   * @return true if this entire object (w/ steps and fields) has been loaded from storage.
   */
  public boolean getIsHeavy()
  {
    return _isHeavy;
  }

  /**
   * A convenience method that creates a copy of this Form. Delegates to
   * <tt>FormUtil.copyHeavyForm</tt>.
   * 
   * @param newTitle
   *          The title of the copied form.
   * @param newHeader
   *          The page header of the copied form.
   * @param newIntegrationKey
   *          The integration key of the copied form.
   * @exception PersistenceException
   *              if there is a problem with the database.
   * @return The copied form.
   * @throws ValidationException
   */
  public Form copy(String newTitle, String newHeader, String newIntegrationKey)
      throws PersistenceException, ValidationException
  {
    return FormUtil.copyHeavyForm(this, newTitle, newHeader, newIntegrationKey);
  }

  /**
   * A convenience method that creates a copy of this Form. Delegates to
   * <tt>FormUtil.copyHeavyForm</tt>.
   * 
   * @exception PersistenceException
   *              if there is a problem with the database.
   * @return The copied form.
   * @deprecated Use {@link #copy(String, String, String)}
   * @throws ValidationException
   */
  @Deprecated
  public Form copy() throws PersistenceException, ValidationException
  {
    return FormUtil.copyHeavyForm(this);
  }

  @Override
  public void validate() throws ValidationException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
    ValidationException v = new ValidationException();
    if (StringUtil.isEmpty(getTitle()))
    {
      String str = bundle.getString("modprop.name.req");
      v.addWarning(new ValidationWarning(str));
    }
    if (StringUtil.isEmpty(getPageHeader()))
    {
      String str = bundle.getString("modprop.header.req");
      v.addWarning(new ValidationWarning(str));
    }
    if (StringUtil.isEmpty(getIntegrationKey()))
    {
      String str = bundle.getString("modprop.type.req");
      v.addWarning(new ValidationWarning(str));
    }

    // All missing required values are gathered first so one exception reports title, header and
    // integration key together.
    if (v.getWarnings().size() > 0)
      throw v;
  }

  @Override
  public void persist() throws PersistenceException, ValidationException
  {
    FormUtil.persist(this, null);
  }

  /**
   * This method persists a reordered Form. In particular this persists children, orderings of Steps and
   * Fields.
   * 
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void persistReorder() throws PersistenceException, ValidationException
  {
    FormUtil.persistReorder(this, null);
  }

  /**
   * Returns number of children in this form.
   * 
   * @return number of children.
   * @throws PersistenceException
   */
  public int getNumberChildren() throws PersistenceException
  {
    // Counted once and cached; a form with 2 steps holding 3 and 4 fields gives 2 + 3 + 4 = 9. The
    // cache is not reset when steps change.
    if (_numberChildren < 0)
    {
      _numberChildren = 0;
      List<Step> steps = getSteps();
      for (Step s : steps)
      {
        _numberChildren++;
        int l = s.getChildren().size();
        _numberChildren += l;
      }
    }
    return _numberChildren;
  }

  /**
   * Returns the last step in the list, if any. This is helpful in place of calculating the order on a
   * getSteps() method.
   * 
   * @return The last step in the list.
   * @throws PersistenceException
   */
  public Step getLastStep() throws PersistenceException
  {
    // Called for its side effect of loading and caching _steps.
    getSteps();
    if (_steps.size() == 0)
      return null;
    return _steps.get(_steps.size() - 1);
  }

  /**
   * Returns the ordered set of attribute definitions for which fields are specified in this form.
   * 
   * @return the set of attribute definitions
   * @throws PersistenceException
   */
  public Set<AttributeDefinition> getAttributeDefinitions() throws PersistenceException
  {
    if (null == _attributes)
    {
      // A list-ordered set keeps step and field order while dropping duplicate definitions; it is
      // cached after the first call.
      _attributes = new ListOrderedSet();
      List<Step> steps = getSteps();
      for (Step step : steps)
      {
        @SuppressWarnings("unchecked")
        List<StepElement> els = step.getChildren();
        for (StepElement el : els)
        {
          // Display fields are left out; they are collected by getRelatedAttributeDefinitions
          // instead.
          if (el instanceof Field && !(el instanceof DisplayField))
          {
            AttributeDefinition a = ((Field) el).getAttribute();
            _attributes.add(a);
          }
        }
      }
    }
    return _attributes;
  }

  /**
   * Returns the label of the field in this form corresponding to the given AttributeDefinition
   * 
   * @param ad
   * @return the label
   * @throws PersistenceException
   */
  public String getFieldLabel(AttributeDefinition ad) throws PersistenceException
  {
    // The check excludes display fields, but the loop below matches any field, returning the first
    // label found in step order.
    if (containsAttributeDefinition(ad))
    {
      List<Step> steps = getSteps();
      for (Step step : steps)
      {
        @SuppressWarnings("unchecked")
        List<StepElement> els = step.getChildren();
        for (StepElement el : els)
        {
          if (el instanceof Field)
          {
            AttributeDefinition a = ((Field) el).getAttribute();
            if (ad.equals(a))
            {
              return ((Field) el).getLabel();
            }
          }
        }
      }
    }
    // if we get here we don't have a label
    return "";
  }

  /**
   * Returns the set of related attribute definitions for which fields are specified in this form. A related
   * attribute definition is one held by a related entity, rather than the primary entity of the form.
   * 
   * @return the set of related attribute definitions
   * @throws PersistenceException
   */
  public Set<AttributeDefinition> getRelatedAttributeDefinitions() throws PersistenceException
  {
    if (null == _relatedAttributes)
    {
      // Cached after the first call and unordered, unlike the primary set.
      _relatedAttributes = new HashSet<AttributeDefinition>();
      List<Step> steps = getSteps();
      for (Step step : steps)
      {
        @SuppressWarnings("unchecked")
        List<StepElement> els = step.getChildren();
        for (StepElement el : els)
        {
          if (el instanceof DisplayField)
          {
            AttributeDefinition a = ((DisplayField) el).getAttribute();
            _relatedAttributes.add(a);
          }
        }
      }
    }
    return _relatedAttributes;
  }

  /**
   * Returns a boolean value indicating whether this form contains a field whose attribute reference is to the
   * specified AttributeDefinition.
   * 
   * @param ad
   *          the AttributeDefinition to check
   * @return true if the AttributeDefinition is contained by this form, otherwise false.
   * @throws PersistenceException
   */
  public boolean containsAttributeDefinition(AttributeDefinition ad) throws PersistenceException
  {
    Set<AttributeDefinition> ads = getAttributeDefinitions();
    return ads.contains(ad);
  }

  /**
   * Returns a boolean value indicating whether this form contains a DisplayField whose attribute reference is
   * to the specified AttributeDefinition.
   * 
   * @param ad
   *          the AttributeDefinition to check
   * @return true if the related AttributeDefinition is contained by this form, otherwise false.
   * @throws PersistenceException
   */
  public boolean containsRelatedAttributeDefinition(AttributeDefinition ad) throws PersistenceException
  {
    Set<AttributeDefinition> relatedAds = getRelatedAttributeDefinitions();
    return relatedAds.contains(ad);
  }

  /**
   * -1 means the child count has not been computed yet.
   */
  private int _numberChildren = -1;

  private boolean _isHeavy = false;

  private Set<AttributeDefinition> _attributes = null;

  private Set<AttributeDefinition> _relatedAttributes = null;

  private List<Step> _steps = null;

  public static final DataType DATA_TYPE = new DataType(Form.class);

  public static final String RESOURCE_BUNDLE = "field";

}
