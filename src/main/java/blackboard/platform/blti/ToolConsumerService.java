package blackboard.platform.blti;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * One {@code ToolProfile} service element.
 */
@JsonPropertyOrder({"@type", "@id", "endpoint", "format", "action"})
public class ToolConsumerService
{
    // The JSON names come from the getters. @type and @id are set by @JsonProperty, and endpoint,
    // format and action come from the getter names. Renaming a getter changes the JSON key, and
    // these names must stay in step with @JsonPropertyOrder.
    private String _type, _id, _endpoint;
    private List<String> _format, _action;

    /**
     * Constructor.
     * @param type - @type value.
     * @param id - @id value
     * @param endpoint - endpoint value.
     * @param format - format array value
     * @param action - action array value
     */
    public ToolConsumerService(String type, String id, String endpoint, List<String> format, List<String> action)
    {
        // All values are stored as given, without copies or null checks.
        _type = type;
        _id = id;
        _endpoint = endpoint;
        _format = format;
        _action = action;
    }

    /**
     * Get the @type value.
     * @return the @type value.
     */
    @JsonProperty("@type")
    public String getType()
    {
        return _type;
    }

    /**
     * Get the @id value.
     * @return the @id value.
     */
    @JsonProperty("@id")
    public String getId()
    {
        return _id;
    }

    /**
     * Get the endpoint value.
     * @return the endpoint value.
     */
    public String getEndpoint()
    {
        return _endpoint;
    }

    /**
     * Get the format array.
     * @return the format value.
     */
    public List<String> getFormat()
    {
        return _format;
    }

    /**
     * Get the action array.
     * @return the action value.
     */
    public List<String> getAction()
    {
        return _action;
    }
}
