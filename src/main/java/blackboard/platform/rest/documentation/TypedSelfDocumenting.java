package blackboard.platform.rest.documentation;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Extensions to the {@link SelfDocumenting} interface that allow for responsibility in
 * generating appropriate payload or query string data.
 *
 * @see BaseSelfDocumentingType
 *
 */
public interface TypedSelfDocumenting extends SelfDocumenting
{
    /**
     * Provides the ability for a method to passed in a default sample payload as part of negotiation in
     * generating a sample for request/response.
     *
     * @param defaultSamples default samples (either full or minimum)
     * @param sampleType the sample type requested (full versus minimum)
     * @param intention the intention of the sample (i.e. collections or simple POST/PUT)
     * @return a sample object for requests or responses
     */
    @JsonIgnore
    SelfDocumenting getSampleObject(SelfDocumenting[] defaultSamples, String sampleType, Integer intention);

    /**
     * Provides the sample objects, given the default samples.
     *
     * @param defaultSamples default samples (either full or minimum)
     * @param intention the intention of the sample (i.e. collections or simple POST/PUT)
     * @return the sample objects for requests or responses
     */
    @JsonIgnore
    SelfDocumenting[] getSampleObjects(SelfDocumenting[] defaultSamples, Integer intention);
}
