package blackboard.platform.rest.documentation;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * This provides the basic structure for a self-documenting entity. By
 * implementing this Interface, the implementing class WILL be exposed in the
 * provided documentation.
 *
 * However, in some cases where complex Java Objects (especially embedded) are
 * present or some classes may use legacy object mapping, it might be necessary
 * to expose the pertinent information mentioned as part of this interface. When
 * implemented, these methods will be called prior to using the Java
 * reflection/introspection of {@code blackboard.platform.rest.documentation}.
 *
 * @see BaseSelfDocumentingType
 *
 */
public interface SelfDocumenting
{
    /**
     * The full sample type. This provides a maximum sample object (i.e. the
     * full properties)
     */
    String SAMPLE_TYPE_FULL = "full";

    /**
     * The minimum sample type. This provides a minimum sample object (i.e. the
     * minimum properties required for validation, basic information, etc)
     */
    String SAMPLE_TYPE_MINIMUM = "min";

    /**
     * This provides a sample object which can be used to populate sample request or
     * response data when creating documentation. The sampleType can be either
     * "full" or "min" (see {@link #SAMPLE_TYPE_FULL} and
     * {@link #SAMPLE_TYPE_MINIMUM}).
     *
     * For organizations or products that have an established model where
     * existing fields are used to determine the "full" or "minimum" sample
     * objects are used, it is implied that appropriate sample types should be
     * used so that the sample documentation is helpful.
     *
     * Additionally, for organization or products that have complex mapping due
     * to legacy reasons, attempting to determine model fields via reflection or
     * introspection might not be a feasible solution.
     *
     * @param sampleType
     *            The sample type: either 'full' or 'min' (see
     *            {@link #SAMPLE_TYPE_FULL} and {@link #SAMPLE_TYPE_MINIMUM})
     * @param intention
     *            The intention of the sample object (i.e. if the sample object was created for
     *            the purpose of inclusion with a particular element of the documentation).
     * @return A sample object
     *
     * @see SampleObjectIntention
     */
    @JsonIgnore
    SelfDocumenting getSampleObject(String sampleType, Integer intention);

    /**
     * Provides the sample objects for the given intention.
     *
     * @param intention the intention of the sample objects
     * @return the sample objects, or {@code null} if none are available
     */
    @JsonIgnore
    SelfDocumenting[] getSampleObjects(Integer intention);

    /**
     * This method should provide a sample query string for the self documenting
     * object. This is primarily used for filtering of a list of items (i.e.
     * using the query string to filter data).
     *
     * For most purposes, this method can return {@code null} as a default case.
     * But for organizations or products that have established filtering on
     * specific fields specified by the query string, this would be a useful way
     * to differentiate from a POST body or required attributes.
     *
     * @return The query string for this object. If the object does not support
     *         a query string, then {@code null} should be returned.
     */
    @JsonIgnore
    String getSampleQueryString();

    /**
     * This method should provide a sample number of fields for the self
     * documenting object that represent the fields that are heavily used.
     *
     * For most purposes, this method can return {@code null} as a default case.
     * For organizations or products that have a favorite set of properties that
     * are primarily or commonly used on a model for a particular service, this
     * would be a useful way to highlight those properties.
     *
     * @return The popular fields for this object. If the object does not have
     *         any popular values, then {@code null} should be returned.
     */
    @JsonIgnore
    String[] getSampleFields();

    /**
     * Codes passed as the Integer intention argument of the sample methods; getValue supplies
     * them.
     */
    public enum SampleObjectIntention
    {
        /**
         * Callers may pass these raw integers instead of the enum, so changing a code changes
         * which intention they match.
         */
        GENERAL(1),
        INPUT(2),
        OUTPUT(3),
        COLLECTION(4),
        QUERYSTRING(5);

        private final int _value;

        private SampleObjectIntention(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * A null intention never matches any constant.
         */
        public boolean matches(Integer value)
        {
            if (value == null)
            {
                return false;
            }
            // The Integer is unboxed before comparing because _value is an int, so this compares
            // values, not references. For example, matches(5) is true only for QUERYSTRING.
            return value == _value;
        }
    }
}
