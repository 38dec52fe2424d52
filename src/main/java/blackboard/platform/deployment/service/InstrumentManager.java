package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.InstrumentType;

import java.sql.Connection;
import java.util.List;

/**
 * One implementation exists per instrument type; canHandle lets a caller pick the right one from
 * InstrumentManagerFactory.getAll().
 */
public interface InstrumentManager {
	
	/**
	 * Loads an instrument based on key.  This can be a specific version key or an overall key.
	 * @param key
	 * @param con
	 * @return
	 */
    public abstract Instrument loadByInstrumentKey(String key, Connection con);

    /**
     * Loads all instruments created by the given user.
     * @param userId
     * @param searchField
     * @param operator
     * @param value
     * @return
     */
    public abstract List<Instrument> loadByUserId(Id userId, SearchField searchField, SearchOperator operator,
			String value);
    
    /**
     * Returns the instrument type that this instrument manager handles
     * @return
     */
    public abstract InstrumentType getInstrumentType();

    /**
     * Indicates whether or not this instrument manager handles the given instrument type.
     * @param type
     * @return
     */
    public boolean canHandle(InstrumentType type);
    
    /**
     * Fields that loadByUserId can search on; getName returns the enum constant name unchanged.
     */
    public static enum SearchField {
        NAME, DESCRIPTION, INSTANT_EVAL_IND;

        public String getName() {
            return name();
        }
    };
}
