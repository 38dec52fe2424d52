package blackboard.platform.forms;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.service.impl.FormUtil;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A step object represents an individual page within a form.
 */
@SuppressWarnings("serial")
public class Step extends OrderableElement
{
    public static final String RESOURCE_BUNDLE = "field";
    
    /** Used to register it as a persistable object */
    public static final DataType DATA_TYPE = new DataType(Step.class);
        
    /**
     *List of child FormElements which reside within the step. 
     */
    private List<StepElement> _children = null;
    
    /**
     * Constructor
     */
    public Step()
    {
        super();
        _bbAttributes.setId(StepDef.FORM_ID, Id.UNSET_ID);
        _bbAttributes.setString(StepDef.TITLE, null);
    }

    /**
     * Return the form id
     * 
     * @return Id
     */
    public Id getFormId()    {  return _bbAttributes.getSafeId(StepDef.FORM_ID);     }
    
    /**
     * Set the form id
     * 
     * @param formId
     */
    public void setFormId(Id formId)    {  _bbAttributes.setId(StepDef.FORM_ID, formId);  }
    
    /**
     * Return the stored title for a form
     * 
     * @return String
     */
    public String getPersistentTitle() {  return _bbAttributes.getSafeString(StepDef.TITLE);  }
    
    /**
     * Return a step title
     * 
     * @return String
     */
    public String getTitle()
    {
        // The stored title is used as a key into the "field" bundle, so getTitle returns the
        // localized text rather than the raw value.
        return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentTitle());
    }
    
    /**
     * Set a step title
     * 
     * @param title
     */
    public void setTitle(String title)
    {
        String s;
        // If the caller passes back the localized text unchanged, the stored key is kept, so a
        // round trip through a form never replaces the key with one locale's text.
        if((s = getTitle()) != null && s.equals(title))
            _bbAttributes.setString(StepDef.TITLE, getPersistentTitle());
        else
            _bbAttributes.setString(StepDef.TITLE, title);
    }
    
    /**
     * Return the list of step elements
     * 
     * @return List<StepElement>
     * @throws PersistenceException
     */
    public List<StepElement> getChildren() throws PersistenceException
    {
        // Children are loaded lazily on first access and cached; later database changes are not
        // seen until removeChildren or a new Step.
        if(null == _children) 
            _children = FormUtil.loadStepElementsByStepId(getId());
        
        return _children;
    }
    
    /**
     * Return the total number of the step elements.
     * 
     * @return int
     * @throws PersistenceException
     */
    public int getNumberChildren() throws PersistenceException
    {
        return getChildren().size();
    }
    
    /**
     * Add a child to the step
     * 
     * @param child
     * @throws PersistenceException
     */
    public void addChild(StepElement child) throws PersistenceException
    {
        // Adding through getChildren ensures the list is loaded first, so the new child is
        // appended after the persisted ones.
        getChildren().add(child);
        child.setStepId(getId());
        // The order is the child's position in the list; a child already present earlier gets the
        // index of its first occurrence.
        child.setOrder(_children.indexOf(child));
    }
    
    /**
     * Remove all children from a step
     */
    public void removeChildren()
    {
        // This only replaces the cached list with an empty one, so getChildren will not reload
        // from storage afterwards.
        _children = new ArrayList<StepElement>();
    }
    
    /**
     * Return the data type used to reference a step.
     * 
     * @return DataType
     */
    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }
   
    /**
     * Validate the step
     * 
     * @throws ValidationException
     */
    @Override
    public void validate() throws ValidationException
    {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
        ValidationException validation = new ValidationException();
        String val = null;
        
        // Validation checks the localized title, so a short key whose bundle text exceeds 255
        // characters still fails.
        val = getTitle();
        if(StringUtil.isEmpty(val))
        {
            val = bundle.getString("step.required");
            validation.addWarning(new ValidationWarning(val));
        }
        else if(val.length() > 255)
        {
            val = bundle.getString("step.maxlength");
            validation.addWarning(new ValidationWarning(val));
        }
        
        // All warnings are collected first and thrown together in one exception.
        if(validation.getWarnings().size() > 0)
            throw validation;
    }
}
