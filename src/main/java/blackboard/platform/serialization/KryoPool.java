/*
 * Lends out pooled Kryo instances and keeps their default serializers in step with those
 * contributed through the kryoSerializerFactory extension point. Extension callbacks update one
 * shared class-to-serializer map, and each borrow goes through activateObject, which adds any
 * serializer that the instance has not yet taken. An instance whose recorded serializer for some
 * class was replaced loses its record, so validateObject rejects it. Callers pair get with
 * release, and destroy closes the pool.
 */
package blackboard.platform.serialization;

import blackboard.platform.extension.AbstractExtensionLifecycleListener;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.google.common.collect.Maps;

import de.javakaffee.kryoserializers.UnmodifiableCollectionsSerializer;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.SoftReferenceObjectPool;
import org.objenesis.instantiator.ObjectInstantiator;
import org.objenesis.strategy.InstantiatorStrategy;
import org.objenesis.strategy.StdInstantiatorStrategy;

public final class KryoPool extends AbstractExtensionLifecycleListener {

    /**
     * A concurrent map because extension callbacks write it while activation reads it; putAll lets
     * a later factory's serializer for a class replace an earlier one.
     */
    private final Map<Class<?>,Serializer<?>> _serializers = Maps.newConcurrentMap(); 
    /**
     * Soft references let idle instances be reclaimed under memory pressure.
     */
    private final SoftReferenceObjectPool _internalPool;
    
    KryoPool() {
        super();
        _internalPool = new SoftReferenceObjectPool(new KryoFactory());
    }
    
    @Override
    public void extensionRegistered(final String extensionPoint, final String extensionId) {
        if("blackboard.platform.kryoSerializerFactory".equals(extensionPoint)) {
            final KryoSerializerFactory factory = (KryoSerializerFactory) ExtensionRegistryFactory.getInstance().getExtension(extensionId);
            // An overwritten entry makes pooled instances holding the old serializer fail at their
            // next activation.
            _serializers.putAll(factory.getSerializers());
        }
    }


    public void extensionUnregistered(final String extensionPoint, final String extensionId) {
        if("blackboard.platform.kryoSerializerFactory".equals(extensionPoint)) {
            final KryoSerializerFactory factory = (KryoSerializerFactory) ExtensionRegistryFactory.getInstance().getExtension(extensionId);
            // Only stops instances that have not yet taken a class from adding it; instances that
            // already carry it keep it, because activation only walks entries still in the map.
            for (final Class<?> each : factory.getSerializers().keySet()) {
                _serializers.remove(each);
            }
        }
    }
    
    /**
     * Activation and validation run inside borrowObject, so the returned instance has every
     * serializer currently in the map.
     */
    public Kryo get() throws Exception {
        return (Kryo) _internalPool.borrowObject();
    }

    public void release(final Kryo kryo) throws Exception {
        _internalPool.returnObject(kryo);
    }
    
    public void destroy() throws Exception {
        _internalPool.close();
    }
    
    private class KryoFactory implements PoolableObjectFactory {
        // Serializers already added to each pooled instance, keyed weakly by instance.
        private final Map<Kryo, Map<Class<?>, Serializer<?>>> _applied =
            Collections.synchronizedMap(new WeakHashMap<Kryo, Map<Class<?>, Serializer<?>>>());

        private KryoFactory() {
        }
        
        @Override
        public Object makeObject() throws Exception {
           // Runs creation with this class's own permissions when a security manager is active.
           return AccessController.doPrivileged(
           new PrivilegedExceptionAction<Kryo>() {
              public Kryo run() {
                 Kryo kryo = new Kryo();
                 kryo.setInstantiatorStrategy(
                    new InstantiatorStrategy() {
                       public ObjectInstantiator newInstantiatorOf(Class type) {
                          try {
                         	 // getConstructor finds only a public no-arg constructor; when one
                         	 // exists, Kryo's default strategy is used to call it.
                         	 type.getConstructor();
                             return new Kryo.DefaultInstantiatorStrategy().newInstantiatorOf(type);
                          } catch(NoSuchMethodException | SecurityException e) {
                             // no usable public no-arg constructor: fall back to Objenesis
                             return new StdInstantiatorStrategy().newInstantiatorOf(type);
                          }
                       }
                    }
                 );
                 // Adds serializers for the unmodifiable collection wrappers, which lack usable
                 // constructors.
                 UnmodifiableCollectionsSerializer.registerSerializers(kryo);
                 return kryo;
              }
           });
        }

        @Override
        public void destroyObject(final Object obj) throws Exception {
        }

        @Override
        public boolean validateObject(final Object obj) {
            // An instance is reused unless activation found one of its serializers replaced.
            return _applied.containsKey(obj);
        }

        @Override
        public void activateObject(final Object obj) throws Exception {
            final Kryo kryo = (Kryo) obj;
            // A fresh instance has no record yet, so it gets an empty one here.
            Map<Class<?>, Serializer<?>> applied = _applied.get(kryo);
            if (applied == null) {
                applied = Maps.newHashMap();
                _applied.put(kryo, applied);
            }
            // Example: the instance recorded A→s1 and the map now holds A→s2; the identity check
            // differs, the record is dropped, and validation then fails.
            for(final Map.Entry<Class<?>, Serializer<?>> each : _serializers.entrySet()) {
                final Serializer<?> previous = applied.get(each.getKey());
                if (previous == null) {
                    // A class not yet seen is added and recorded, so later activations skip it.
                    kryo.addDefaultSerializer(each.getKey(), each.getValue());
                    applied.put(each.getKey(), each.getValue());
                } else if (previous != each.getValue()) {
                    // A replaced serializer cannot be taken off this instance, so it is discarded.
                    _applied.remove(kryo);
                    return;
                }
            }
        }

        @Override
        public void passivateObject(final Object obj) throws Exception {
        }
    }
}
