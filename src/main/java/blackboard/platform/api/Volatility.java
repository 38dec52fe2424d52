package blackboard.platform.api;

/**
 * Indicates the level of volatility of a given API. This is used to guide intended usage of the API, e.g. how
 * callers of the API should or can expect that interaction with it to be presented.
 * 
 */
public enum Volatility
{
  /**
   * The API is intended to be a stable API to use as an integration point.
   */
  Stable,
  /**
   * The API can evolve, but is unlikely to be dramatically different.
   */
  Evolving,
  /**
   * The API is based on internalities of the implementation that are likely to change, and it is unstable over
   * time.
   */
  Unstable
}
