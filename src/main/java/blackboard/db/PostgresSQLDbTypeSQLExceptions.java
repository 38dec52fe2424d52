package blackboard.db;

import java.sql.SQLException;

/**
 * PostgreSQL specific SQL exception handling implementation.
 */
public class PostgresSQLDbTypeSQLExceptions implements DbTypeSQLExceptions {

    /**
     * The PostgreSQL SQL state for a deadlock exception.
     */
    public static final String DEADLOCK_CODE = "40P01";

    @Override
    public boolean isSQLDeadlockException(SQLException exception) {
        // Matches the SQL state, not the vendor code; a null state yields false.
        return DEADLOCK_CODE.equals(exception.getSQLState());
    }

    @Override
    public boolean connectionInvalidForException(SQLException exception) {
        // Never reports a connection invalid.
        return false;
    }
}
