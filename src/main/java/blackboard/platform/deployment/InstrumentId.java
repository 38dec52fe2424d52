/*
 * Mutable key and InstrumentType pair. It defines no equals or hashCode, so two instances with
 * equal values still compare unequal as map keys.
 */
package blackboard.platform.deployment;

public class InstrumentId {
    private String key;
    private InstrumentType type;

    public InstrumentId(String key, InstrumentType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public InstrumentType getType() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(InstrumentType type) {
        this.type = type;
    }
}
