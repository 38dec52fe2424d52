/*
 * Supplies a deployment instrument type with a fixed key and a display label read from the
 * portfolio localization bundle.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.intl.LocalizationUtil;

public class EvidenceAreaInstrumentType implements InstrumentType
{

  private static final String EVIDENCE_AREA_INSTRUMENT_TYPE =
      "blackboard.caliper.evidenceAreaInstrumentManager";

  public String getKey()
  {
    return EVIDENCE_AREA_INSTRUMENT_TYPE;
  }

  public String getLabel()
  {
    return LocalizationUtil.getBundleString("portfolio", "evidence.area.type.label");
  }

  /**
   * Builds a new instance on each call; instances hold no state, so any one serves.
   */
  public static InstrumentType getInstrumentType()
  {
    return new EvidenceAreaInstrumentType();
  }

}
