package blackboard.base;

/**
 * An amount of money counted in sub-units (e.g. cents), so that 12.34 is 1234.
 */
public class Money
{
  private final long _subUnits;

  public Money(long subUnits)
  {
    _subUnits = subUnits;
  }

  public long getSubUnits()
  {
    return _subUnits;
  }
}
