/*
 * Presents the driver's parameter metadata in terms of ParameterMap's distinct parameters rather
 * than raw ? positions. getParameterCount reports the number of distinct names. Each per-parameter
 * query turns the given number into the first JDBC position of that parameter before asking the
 * wrapped metadata.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData {

    private final ParameterMetaData data;
    private final ParameterMap map;

    public ParameterMetaDataWrapper(ParameterMetaData data, ParameterMap map) {
        this.data = data;
        this.map = map;
    }

    public String getParameterClassName(int id) throws SQLException {
        return data.getParameterClassName(getInternalId(id));
    }

    public int getParameterCount() {
        // A null map gives a count of 0.
        return (map != null) ? map.size() : 0;
    }

    public int getParameterMode(int id) throws SQLException {
        return data.getParameterMode(getInternalId(id));
    }

    public int getParameterType(int id) throws SQLException {
        return data.getParameterType(getInternalId(id));
    }

    public String getParameterTypeName(int id) throws SQLException {
        return data.getParameterTypeName(getInternalId(id));
    }

    public int getPrecision(int id) throws SQLException {
        return data.getPrecision(getInternalId(id));
    }

    public int getScale(int id) throws SQLException {
        return data.getScale(getInternalId(id));
    }

    public int isNullable(int id) throws SQLException {
        return data.isNullable(getInternalId(id));
    }

    public boolean isSigned(int id) throws SQLException {
        return data.isSigned(getInternalId(id));
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns the wrapped metadata itself when it implements iface; otherwise it defers to the
        // wrapped object's own unwrap.
        return iface.isInstance(data) ? iface.cast(data) : data.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(data) || data.isWrapperFor(iface);
    }

    /**
     * Example: with :x at positions 1 and 3 and a ? at 2, number 1 maps to 1 and number 2 maps to
     * 2, so position 3 is never consulted. An out-of-range number makes map.get return null, and
     * indexing that throws NullPointerException.
     */
    private int getInternalId(int id) {
        int[] internalIds = map.get(id);
        return internalIds[0];
    }
}
