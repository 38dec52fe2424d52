/*
 * Instrument type for evaluation portfolios, with a fixed key and a label from the "portfolio"
 * bundle. Every instance built by getInstrumentType reports the same key and label.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.intl.LocalizationUtil;

public class EPortfolioInstrumentType implements InstrumentType 
{
  private static final String EVAL_PORTFOLIO_INSTRUMENT_TYPE = 
      "blackboard.caliper.evaluationPortfolioInstrumentManager";
  
  @Override
  public String getKey() 
  {
    return EVAL_PORTFOLIO_INSTRUMENT_TYPE;
  }

  @Override
  public String getLabel() 
  {
    return LocalizationUtil.getBundleString("portfolio", "evaluation.portfolio.type.label");
  }
  
  public static InstrumentType getInstrumentType()
  {
    return new EPortfolioInstrumentType();
  }
}
