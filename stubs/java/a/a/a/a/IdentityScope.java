package a.a.a.a;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for greenDAO's identity scope (its ProGuard name is never written in the project; it is
 * only reached through the DaoConfig field j): one live entity instance per key. Entities are held
 * weakly, so the scope does not keep unused rows in memory.
 */
public final class IdentityScope {

    private final Map<Object, WeakReference<Object>> entities = new HashMap<>();

    /** The live entity for key, or null. */
    public synchronized Object get(Object key) {
        WeakReference<Object> ref = entities.get(key);
        return ref == null ? null : ref.get();
    }

    public synchronized void put(Object key, Object entity) {
        entities.put(key, new WeakReference<>(entity));
    }

    /** Stores entity unless a live one is held for key already; returns the one now held. */
    public synchronized Object putIfAbsent(Object key, Object entity) {
        Object held = get(key);
        if (held != null) {
            return held;
        }
        put(key, entity);
        return entity;
    }

    public synchronized void remove(Object key) {
        entities.remove(key);
    }

    /** clear */
    public synchronized void a() {
        entities.clear();
    }
}
