package blackboard.data.course.convert;

/**
 * A defined set of possible risk of data loss as determined by conversion
 * classic to ultra .
 */
public enum UltraConversionRiskClassification
{
  /**
   * Listed from no risk to highest, so ordinal() rises with risk.
   */
  None,
  Low,
  Medium,
  High;
}
