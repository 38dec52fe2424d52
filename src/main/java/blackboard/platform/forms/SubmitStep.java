/*
 * Holds the title, formatted instructions and ordered action buttons shown on the last step of a
 * form process, as a plain mutable holder that checks nothing.
 */
package blackboard.platform.forms;

import blackboard.base.FormattedText;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SubmitStep</code> defines the final step in
 * a process that can be presented to users.
 */
public class SubmitStep
{

    /**
     * Starts empty so addButton works without setButtons; setButtons stores the given list itself,
     * so later addButton calls append to the caller's list.
     */
    private List<FormActionButton> _buttons = new ArrayList<FormActionButton>();
    private FormattedText _instructions = null;
    private String _title = null;
    
    public List<FormActionButton> getButtons()
    {
        return _buttons;
    }

    public void setButtons(List<FormActionButton> buttons)
    {
        _buttons = buttons;
    }
    
    public void addButton(FormActionButton button)
    {
        _buttons.add(button);
    }

    public FormattedText getInstructions()
    {
        return _instructions;
    }

    public void setInstructions(FormattedText instructions)
    {
        _instructions = instructions;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }
    
}
