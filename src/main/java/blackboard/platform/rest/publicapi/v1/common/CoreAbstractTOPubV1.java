/*
 * Base for public transfer objects whose string form is their JSON, written by one shared
 * ObjectMapper. Equality and hash codes both come from that JSON, so two objects of the same class
 * are equal exactly when they serialize to the same text.
 */
package blackboard.platform.rest.publicapi.v1.common;

import blackboard.platform.rest.content.CoreBaseTORest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;

/**
 * Base class of all public objects.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown=false)
public class CoreAbstractTOPubV1 extends CoreBaseTORest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public String toString() {
        try {
            // The feature is set on the shared mapper at every call, before writing, so BigDecimal
            // values come out as plain digits: 1E+2 is written as 100.
            MAPPER.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
            return MAPPER.writeValueAsString(this);
        } catch(IOException e) {
            // Serialization failures become unchecked exceptions, so equals and hashCode can throw
            // as well.
            throw new RuntimeException("Failed to serialize", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoreAbstractTOPubV1 that = (CoreAbstractTOPubV1) o;
        return Objects.equals(this.toString(), that.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
}
