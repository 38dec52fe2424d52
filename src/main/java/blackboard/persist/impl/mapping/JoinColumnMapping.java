package blackboard.persist.impl.mapping;

import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.event.EventBus;
import blackboard.persist.event.PersistEvent;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.util.StringUtil;

import com.google.common.base.Suppliers;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Provides a mapping for one-to-many and many-to-many relationships
 *
 */
public class JoinColumnMapping extends AbstractDbMapping {

    /**
     * Represents a predicate that can be used with a {@link PersistEvent}.  
     */
    @FunctionalInterface
    public interface PersistEventPredicate {
        /**
         * Given the {@link PersistEvent} and an array of <b>source</b> values 
         * presently available in this mapping, determine if the mapping should
         * be invalidated.  The source values represent this mapping's source
         * columns in the order provided.
         * @param ev The event that just occurred
         * @param sourceValues The values for the source columns in this mapping,
         *  required to compare a persist change with this mapping
         * @return TRUE if the mapping should be invalidated
         */
        boolean test(PersistEvent ev, Object[] sourceValues);
    }
    
    /**
     * Provides a lazy-loading list that is attached to the join column
     * to ensure that the list will be initialized when iterated, 
     * contains, or another of the function returns results that would require 
     * the list to be filled 
     *
     * @param <T> The type of the joined objects
     */
    public static class JoinColumnMappingList<T> extends LinkedList<T> {
        
        private static final long serialVersionUID = 1L;
        
        /**
         * Wraps the caller's loader so it runs only while _initialized is false. The flag is set
         * before the load, so a call on this list from inside the loader does not run the loader
         * again. If the loader throws, the flag stays true and the list stays empty until
         * evictToReload().
         */
        private Consumer<List<T>> _initializer;
        private boolean _initialized = false;
        private JoinColumnMapping _mapping;
        
        public JoinColumnMappingList(JoinColumnMapping mapping, Consumer<List<T>> initializer) {
            // Only run the initializer once until the list is evicted again
            _initializer = (list) -> { 
                if (!_initialized) {
                    _initialized = true;
                    initializer.accept(list);
                }
            };
            _mapping = mapping;
            // Invalidate the list so it is reloaded
            evictToReload();
        }
        
        public boolean isInitialized() {
            return _initialized;
        }
        
        /**
         * Clears the list and forces it to be reloaded the next time it is accessed
         */
        public void evictToReload() {
            _initialized = false;
            this.clear();
        }
        
        /**
         * Only the reads overridden below trigger a load, plus inherited ones that go through
         * them, such as isEmpty via size. LinkedList reads that walk the nodes directly, such as
         * getFirst, indexOf or listIterator, see the current contents without loading.
         */
        @Override
        public int size() {
            _initializer.accept(this);
            return super.size();
        }
        
        @Override
        public Iterator<T> iterator() {
            _initializer.accept(this);
            return super.iterator();
        }
        
        @Override
        public T get(int index) {
            _initializer.accept(this);
            return  super.get(index);
        }
        
        @Override
        public boolean contains(Object o) {
            _initializer.accept(this);
            return super.contains(o);
        }
        
        @Override
        public Stream<T> stream() {
            _initializer.accept(this);
            return super.stream();
        }
        
        @Override
        public Stream<T> parallelStream() {
            _initializer.accept(this);
            return super.parallelStream();
        }
        
        @Override
        public void forEach(Consumer<? super T> action) {
            _initializer.accept(this);
            super.forEach(action);
        }
        
        @Override
        public Object[] toArray() {
            _initializer.accept(this);
            return super.toArray();
        }
        
        @Override
        public <R> R[] toArray(R[] a) {
            _initializer.accept(this);
            return super.toArray(a);
        }
        
        /**
         * This does not trigger a load, so printing the list never runs a query.
         */
        @Override
        public String toString() {
            return "Lazy-loading list of " + _mapping.toString();
        }
    }
    
    private String[] _sourceColumns;
    private String[] _targetColumns;
    private String[] _targetConditions;
    
    private com.google.common.base.Supplier<Class<?>> _actualTypeSupplier;
    private com.google.common.base.Supplier<DbObjectMap> _mapSupplier;
    
    private BiConsumer<Object[], JoinColumnMappingList<Object>> _postUnmarshall;
    
    /**
     * Provides a mapping for joining source (local) columns in this table to the 
     * target (foreign) columns in another table
     *  
     * @param name The name of this mapping
     * @param sourceColumns An array of column names from this table required to perform the join
     * @param targetColumns An array of column names in the joined table, in order corresponding 
     * to the sourceColumns provided
     * @param targetMap The map of the joined table; if null, a lookup is performed via
     * <code>AnnotationMappingFactory</code>
     * @param actualType The type of object the joined table represents
     */
    public JoinColumnMapping(String name, 
            String[] sourceColumns, 
            String[] targetColumns,
            DbObjectMap targetMap,  
            Class<?> actualType) {
        // A null targetMap is resolved through AnnotationMappingFactory on first use, not when the
        // mapping is constructed.
        this(name, sourceColumns, targetColumns, new String[0], () -> targetMap == null ? AnnotationMappingFactory.getMap(actualType) : targetMap, () -> actualType);
    }
    
    /**
     * Provides a mapping for joining source (local) columns in this table to the 
     * target (foreign) columns in another table
     *  
     * @param name The name of this mapping
     * @param sourceColumns An array of column names from this table required to perform the join
     * @param targetColumns An array of column names in the joined table, in order corresponding 
     * to the sourceColumns provided
     * @param targetConditions An array of conditions/filters to supply to the join; use {CONTEXT_USER_ID} 
     * and {CONTEXT_COURSE_ID} as placeholders for the current user and course
     * @param targetMap The map of the joined table; if null, a lookup is performed via
     * <code>AnnotationMappingFactory</code>
     * @param actualType The type of object the joined table represents
     */
    public JoinColumnMapping(String name, 
            String[] sourceColumns, 
            String[] targetColumns,
            String[] targetConditions, 
            DbObjectMap targetMap, 
            Class<?> actualType) {
        this(name, sourceColumns, targetColumns, targetConditions, () -> targetMap == null ? AnnotationMappingFactory.getMap(actualType) : targetMap, () -> actualType);
    }
    
    /**
     * As <code>JoinColumnMapping(String, String[], String[], DbObjectMap, Class<?>)</code>, but with suppliers 
     * for the target map and the target type
     * 
     * @param name
     * @param sourceColumns
     * @param targetColumns
     * @param mapSupplier
     * @param actualTypeSupplier
     */
    public JoinColumnMapping(String name,
            String[] sourceColumns,
            String[] targetColumns,
            Supplier<DbObjectMap> mapSupplier,
            Supplier<Class<?>> actualTypeSupplier) {
        this(name, sourceColumns, targetColumns, new String[0], mapSupplier, actualTypeSupplier);
    }
    
    /**
     * As <code>JoinColumnMapping(String, String[], String[], String[], DbObjectMap, Class<?>)</code>, but with 
     * suppliers for the target map and the target type
     * 
     * @param name
     * @param sourceColumns
     * @param targetColumns
     * @param targetConditions
     * @param mapSupplier
     * @param actualTypeSupplier
     */
    public JoinColumnMapping(String name,
            String[] sourceColumns,
            String[] targetColumns,
            String[] targetConditions,
            Supplier<DbObjectMap> mapSupplier,
            Supplier<Class<?>> actualTypeSupplier) {
        super(name, Use.NONE, Use.NONE, false);
        _sourceColumns = sourceColumns;
        _targetColumns = targetColumns;
        _targetConditions = targetConditions;
        
        // Both suppliers are deferred until first use and then cached, so each lookup runs at most
        // once per mapping.
        _actualTypeSupplier = Suppliers.memoize(() -> actualTypeSupplier.get());
        _mapSupplier = Suppliers.memoize(() -> mapSupplier.get());
    }

    /**
     * @return The target (joined) class type for this mapping.
     */
    public Class<?> getTargetClass() {
        return _actualTypeSupplier.get();
    }
    
    /**
     * @return The DbObjectMap associated with this mapping
     */
    public DbObjectMap getDbObjectMap() {
        return _mapSupplier.get();
    }
    
    /**
     * @return TRUE if the current mapping has nested join columns
     */
    public boolean hasNestedJoinColumns() {
        // This resolves the target map if that has not happened yet.
        return getDbObjectMap().getMappingList().stream().anyMatch((p) -> p instanceof JoinColumnMapping);
    }
    
    /**
     * @return The names of columns (within the joined table represented by this mapping) required to 
     * perform the join, in the order they should be supplied in relation to the source columns
     */
    public String[] getTargetColumns() {
        return _targetColumns;
    }

    @Override
    public String[] getColumns() {
        return _sourceColumns;
    }
    
    /**
     * @return The SQL conditions supplied with this join to apply a filter against the join.
     */
    public String[] getTargetConditions() {
        // Placeholders are filled from the current context on every call, so nothing is cached.
        // replaceFirst fills only the first occurrence of each placeholder. For example, with a
        // user key of 42, "user_pk1 = {CONTEXT_USER_ID}" becomes "user_pk1 = 42". The value is
        // written into the SQL text, not bound as a parameter.
        return Arrays.asList(_targetConditions)
            .stream().map((cond) -> {
                String result = cond;
                Iterator<Pattern> patterns = CONDITION_PATTERNS.iterator();
                Iterator<Supplier<String>> values = CONDITION_PROVIDERS.iterator();
                // Patterns and providers are paired by position.
                while (patterns.hasNext() && values.hasNext()) {
                    Pattern p = patterns.next();
                    Supplier<String> v = values.next();
                    Matcher m = p.matcher(result);
                    // A provider is called only when its placeholder occurs, so a condition
                    // without placeholders never reads the context.
                    if (m.find()) {
                        result = m.replaceFirst(v.get());
                    }
                }
                return result;
            })
            .collect(Collectors.toList())
            .toArray(new String[0]);
    }

    @Override
    public Object unmarshall(Container container, ResultSet rst, String parentTableAlias) throws SQLException, PersistenceException {
        // Containers that are not a DatabaseContainer get null instead of a list.
        if (container instanceof DatabaseContainer) {
            // Fetch values from source columns
            List<Object> sourceValues = new ArrayList<>(getColumns().length);
            for (final String column : getColumns()) {
                sourceValues.add(rst.getObject(MappingUtils.buildColumnAlias(parentTableAlias, column)));
            }
            
            final String[] targetColumns = getTargetColumns();
            
            // Compose the resulting list
            JoinColumnMappingList<Object> list = new JoinColumnMappingList<>(this, (thisList) -> {
                // Execute a query against the joined table
                SimpleSelectQuery query = new SimpleSelectQuery(getDbObjectMap(), "J") {
                    
                    @Override
                    protected void prepareWhereClause(StringBuilder sql) {
                        // Where clause will use joined column & values from source columns
                        sql.append(" WHERE ");
                        // Join criteria come first, then extra conditions. Only the join
                        // placeholders are bound, so an extra condition must not contain "?".
                        List<String> conditions = new LinkedList<>();
                        // Add join criteria
                        for (String column : targetColumns) {
                            conditions.add(column + " = ?");
                        }
                        // Add any extra conditions
                        for (String targetCondition : JoinColumnMapping.this.getTargetConditions()) {
                            conditions.add(targetCondition);
                        }
                        
                        // Make the where clause
                        sql.append(StringUtil.join(conditions, " AND "));
                    }
                    
                    /**
                     * Binds the source column values to the join placeholders only
                     */
                    @Override
                    protected int bindParametersInWhereClause(PreparedStatement stmt, int startAt) throws SQLException, PersistenceException {
                        // Source values are bound by position to the target columns, so both
                        // arrays must share one order. For example, sources {"course_id"} and
                        // targets {"crsmain_pk1"} give "crsmain_pk1 = ?" bound to this row's
                        // course_id. More targets than sources throws IndexOutOfBoundsException,
                        // and extra sources are ignored.
                        for (int i = 0; i < targetColumns.length; i++) {
                            stmt.setObject(startAt + i, sourceValues.get(i));
                        }
                        // Returns the number of parameters bound, so the caller continues binding
                        // after them.
                        return targetColumns.length;
                    }
                    
                };
                query.init(((DatabaseContainer) container).getBbDatabase(), container);
                
                Connection conn = null;
                try {
                    conn = ((DatabaseContainer) container).getBbDatabase().getConnectionManager().getConnection();
                    query.executeQuery(conn);
                } catch (ConnectionNotAvailableException | PersistenceException | SQLException e) {
                    // The Consumer cannot throw checked exceptions, so failures surface unchecked
                    // from whichever list read triggered the load.
                    throw new PersistenceRuntimeException(e);
                } finally {
                    // The connection is released whether or not the query succeeded.
                    if (conn != null) {
                        ((DatabaseContainer) container).getBbDatabase().getConnectionManager().releaseConnection(conn);
                    }
                }
                
                thisList.addAll(query.getResults());

            });
            
            // The hook receives the captured source values for each list built.
            if (_postUnmarshall != null) {
                _postUnmarshall.accept(sourceValues.toArray(), list);
            }
            
            return list;
        }
        return null;
    }
    
    /**
     * Allows the list that will be returned by this mapping to be invalidated 
     * by a particular type of event on the event bus.  For instance, if the result 
     * of this mapping is dependent on a particular list of values from the database, 
     * this allows the results to be invalidated and reloaded based on a topic in the 
     * event bus
     * 
     * @param event an event, which combined with the predicate, will invalidate this mapping's 
     * contents when this event occurs
     * @param predicate An additional predicate that allows the implementation to inspect the event
     * and source values to determine if this mapping should be invalidated
     * @return this mapping
     */
    public JoinColumnMapping shouldEvictByPersistEvent(PersistEvent event, PersistEventPredicate predicate) {
        // This replaces any earlier hook, so only the last call takes effect. One listener is
        // registered on the EventBus for every list this mapping unmarshals.
        _postUnmarshall = (sourceValues, list) -> {
            
            // Ensure the list gets evicted
            EventBus.on(event, (ev) -> {
                boolean isTarget = predicate.test(ev, sourceValues);
                if (isTarget) {
                    // A list that has not been loaded needs no eviction, because its first read
                    // queries fresh data.
                    if (list.isInitialized()) {
                        // We've already initialized the list, so evict it if the payload is not in the list
                        if (!list.contains(ev.getPayload())) {
                            list.evictToReload();
                        }
                    }
                    // If we haven't initialized the list yet, we don't need to 
                    // evict as it will be lazily loaded
                }
            });
        };
        return this;
    }

    @Override
    public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException, PersistenceException {
        // This mapping is read-only. The write and callable-statement paths are not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException {    
        throw new UnsupportedOperationException();
    }
    
    /**
     * The order must match CONDITION_PROVIDERS, because the two lists are paired by position.
     */
    private static List<Pattern> CONDITION_PATTERNS = Arrays.asList(
        Pattern.compile(Pattern.quote("{CONTEXT_USER_ID}")),
        Pattern.compile(Pattern.quote("{CONTEXT_COURSE_ID}"))
    );
    
    /**
     * Keys are read from the current context each time a placeholder is filled.
     */
    private static List<Supplier<String>> CONDITION_PROVIDERS = Arrays.asList(
        () -> ((PkId) ContextManagerFactory.getInstance().getContext().getUserId()).getKey() + "",
        () -> ((PkId) ContextManagerFactory.getInstance().getContext().getCourseId()).getKey() + ""
    );

}
