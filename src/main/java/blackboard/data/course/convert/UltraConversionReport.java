package blackboard.data.course.convert;

import blackboard.data.Identifiable;
import blackboard.data.course.convert.impl.ReportSummaryItem;

import java.util.List;

/**
 * This interface will define methods of classic to ultra conversion.
 */
public interface UltraConversionReport
{
  /**
   * Returns a list of UltraConversionMessage instances
   * @return list
   */
  public List<UltraConversionMessage> getMessages();

  /**
   * Add passed UltraConversionMessage instance
   * @param message
   */
  public UltraConversionReport addMessage(UltraConversionMessage message);

  /**
   * Merge another ourReport's messages to this report.
   * @param ourReport
   */
  public UltraConversionReport mergeMessages(UltraConversionReport ourReport);

  /**
   * Check if UltraConversionMessage is present for a UltraConversionStatus and identifiable
   * @param status
   * @param id
   * @return boolean
   */
  public boolean isMessagePresentWithStatusForObject(UltraConversionMessage.UltraConversionStatus status,
      Identifiable id);

  /**
   * Add conditional successful conversion message to the report
   * @param origData
   * @param origDataType
   * @param convertedData
   * @param category
   * @param riskClassification
   * @param origRiskClassification
   */
  public void addConditionalSuccessMessage(Identifiable origData, String origDataType,
      String convertedData, UltraConversionCategory category,
      UltraConversionRiskClassification riskClassification,
      UltraConversionRiskClassification origRiskClassification);
  /**
   * Operates on the messages already held by this report.
   */
  public List<ReportSummaryItem> summarizeErrors();
  /**
   * Neither addMessage nor mergeMessages is required to keep messages unique. This method is the
   * separate step that collapses repeats.
   */
  public void removeDuplicates();

}
