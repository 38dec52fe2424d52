/*
 * Builds a UI prompt for one report parameter by asking the BIRT engine for that parameter's
 * definition in the report's design file. The definition's provider is cast to BirtReportProvider,
 * which supplies the engine and the design file. A parameter-definition task is opened, the scalar
 * parameter's control type picks the prompt class, and the task is closed in a finally block. Text
 * boxes give date or text prompts, list boxes and radio buttons give select or radio prompts fed
 * by the engine's selection list, and check boxes give a checkbox prompt. ChoiceMap exposes BIRT
 * selection choices as a read-only label-to-value map.
 */
package blackboard.platform.reporting.service.birt;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.impl.CheckboxPrompt;
import blackboard.platform.reporting.prompt.impl.DatePickerPrompt;
import blackboard.platform.reporting.prompt.impl.SimpleRadioPrompt;
import blackboard.platform.reporting.prompt.impl.SimpleSelectPrompt;
import blackboard.platform.reporting.prompt.impl.TextInputPrompt;
import blackboard.platform.reporting.service.PromptBuilder;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderServiceFactory;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;

public class BirtPromptBuilder implements PromptBuilder
{
  public Prompt getPrompt(ParameterInfo info, ReportParameters parameters, ReportDefinition def)
  {
    return(createBirtPrompt(info, parameters, def));
  }
  
  public static final Prompt createBirtPrompt(ParameterInfo info, ReportParameters parameters, ReportDefinition def)
  {
    try
    {
      ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(def.getProvider());
      // If the provider is not a BirtReportProvider, the cast throws ClassCastException, which is
      // not wrapped.
      BirtReportProvider birt = (BirtReportProvider)provider;

      IReportEngine engine = birt.getEngine();
      // The design is reopened from the provider's report file on every call.
      IReportRunnable design = engine.openReportDesign(birt.getReportFile(def).getAbsolutePath());
      IGetParameterDefinitionTask task = engine.createGetParameterDefinitionTask(design);
      
      try
      {
        IParameterDefnBase paramDef = task.getParameterDefn(info.getName());
        
        // A non-scalar definition, or null since instanceof is false for null, yields no prompt.
        if((paramDef instanceof IScalarParameterDefn) == false)
        {
          return(null);
        }
        
        IScalarParameterDefn scalar = (IScalarParameterDefn)paramDef;
        
        switch(scalar.getControlType())
        {
          case IScalarParameterDefn.TEXT_BOX:
            // data type 7 is a date parameter
            if(scalar.getDataType() == 7)
            {
              return(new DatePickerPrompt(info, (Date)task.getDefaultValue(scalar)));
            }
            
            // Any other data type passes the raw default object through unchanged.
            return(new TextInputPrompt(info, task.getDefaultValue(scalar)));
          case IScalarParameterDefn.LIST_BOX:
            // Current parameter values are set on the task before the selection list is read, so
            // the list is computed with them in place.
            birt.setParameterValues(task, parameters, null);
            return(new SimpleSelectPrompt(info, new ChoiceMap(task.getSelectionList(info.getName()))));
          case IScalarParameterDefn.RADIO_BUTTON:
            birt.setParameterValues(task, parameters, null);
            return(new SimpleRadioPrompt(info, new ChoiceMap(task.getSelectionList(info.getName()))));
          case IScalarParameterDefn.CHECK_BOX:
            Object defaultValue = task.getDefaultValue(scalar);
            // A missing default or Boolean false leaves the box unchecked; a non-Boolean default
            // would fail the cast.
            boolean checked = defaultValue != null && (Boolean)defaultValue;

            return(new CheckboxPrompt(info, checked));
          // Unrecognised control types get no prompt.
          default:
            return(null);
        }
      }
      finally
      {
        task.close();
      }
    }
    catch(EngineException err)
    {
      // ReportingException is thrown without a throws clause, so it is unchecked here; the task
      // has already been closed by the finally block.
      throw(new ReportingException(err));
    }
  }
  
  /**
   * Holds the choice collection without copying it, so each iteration reads the current contents;
   * entries reject setValue.
   */
  private static class ChoiceMap extends AbstractMap<String, String>
  {
    private Collection<IParameterSelectionChoice> _options;

    public ChoiceMap(Collection<IParameterSelectionChoice> options)
    {
      _options = options;
    }

    @Override
    public Set<Entry<String, String>> entrySet()
    {
      return new AbstractSet<Entry<String, String>>()
      {
        @Override
        public Iterator<Entry<String, String>> iterator()
        {
          return new Iterator<Entry<String, String>>()
          {
            private Iterator<IParameterSelectionChoice> _iter =
              _options.iterator();
            
            public boolean hasNext()
            {
              return _iter.hasNext();
            }

            public Entry<String, String> next()
            {
              final IParameterSelectionChoice choice = _iter.next();
              return new Entry<String, String>()
              {
                public String getKey()
                {
                  return choice.getLabel();
                }

                public String getValue()
                {
                  // The Object cast selects String.valueOf(Object), which turns a null choice
                  // value into the text "null".
                  return String.valueOf((Object)choice.getValue());
                }

                public String setValue(String value)
                {
                  throw new UnsupportedOperationException();
                }
              };
            }

            public void remove()
            {
              // not allowed
              throw new UnsupportedOperationException();
            }
          };
        }

        @Override
        public int size()
        {
          // Sizing comes straight from the collection, so AbstractMap's size and isEmpty avoid
          // iterating.
          return _options.size();
        }
      };
    }
  }

  /**
   * Ignores both arguments, so calling it changes nothing.
   */
  public void setParameters(ReportParameters parameters,
      Map<String, Object> values)
  {
    // nothing to do
  }
}
