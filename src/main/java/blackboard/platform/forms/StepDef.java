package blackboard.platform.forms;

/**
 * The definition of a good old fashion form step. This is kind of like a "page"
 * from the good old days of the web.
 */
public interface StepDef extends OrderableElementDef
{
    /** The step's parent form id */
    public static final String FORM_ID ="FormId";
    
    /** The title of the step (ex "Personal Information") */
    public static final String TITLE = "Title";
}
