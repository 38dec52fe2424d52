package blackboard.platform.api;

/**
 * {@link Visibility} declares the intended exposure of an API. Generally this is a marker that is used to indicate
 * something that is generally documented as a publically supported API versus some other artifact that is
 * chosen to be public for reasons of grouping or access.
 * 
 */
public enum Visibility
{
  /**
   * Intended as the documented and supported API.
   */
  Documented,
  /**
   * Indicates that the API is intentionally not documented. No guarantees are made as to the API's long-term utility.
   * Usage outside of prescribed internal-usage is at your own peril.
   */
  Undocumented,
  /**
   * An API that is structurally necessary as a holding location for a given API in a tightly-controlled subgraph.
   * Usage within the specific subgraph is expected and controlled, but usage outside of the subgraph is an explicit
   * violation of the intended usage.
   */
  Private
}
