/*
 * Map on top of ArrayMapBase's hash and slot arrays, adding the Map bulk operations and entry, key
 * and value views. The copy constructor either bulk-copies the source arrays into an empty map or
 * inserts entry by entry, and putAll reserves capacity once before its puts. Each view is created
 * on its first request and cached in its field, so later calls return that same object.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ArrayMap extends ArrayMapBase implements Map {
    public MapEntrySet entrySetCache;
    public MapKeySet keySetCache;
    public MapValues valuesCache;

    public ArrayMap(ArrayMapBase source) {
        super(0);
        // Capacity for all source entries is reserved before copying. If this map is still empty,
        // the raw arrays are copied directly: count hashes and count << 1 object slots, two per
        // entry, so 3 entries copy 6 slots. Otherwise each entry goes through put.
        int count = source.size;
        ensureCapacity(this.size + count);
        if (this.size != 0) {
            for (int i = 0; i < count; i++) {
                put(source.keyAt(i), source.valueAt(i));
            }
            return;
        }
        if (count > 0) {
            ArrayCopy.copyInts(0, 0, count, source.hashes, this.hashes);
            ArrayCopy.copyObjects(source.array, this.array, 0, 0, count << 1);
            this.size = count;
        }
    }

    @Override
    public final Set entrySet() {
        if (this.entrySetCache == null) {
            MapEntrySet entrySet = new MapEntrySet(this);
            this.entrySetCache = entrySet;
            return entrySet;
        }
        return this.entrySetCache;
    }

    /**
     * Treats each element of the collection as a key; an empty collection gives true.
     */
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!super.containsKey(it.next())) {
                return false;
            }
        }
        return true;
    }

    public final boolean removeAll(Collection collection) {
        int oldSize = this.size;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            super.remove(it.next());
        }
        // True when at least one element removed a key.
        return oldSize != this.size;
    }

    @Override
    public final Set keySet() {
        if (this.keySetCache == null) {
            MapKeySet keySet = new MapKeySet(this);
            this.keySetCache = keySet;
            return keySet;
        }
        return this.keySetCache;
    }

    @Override
    public final void putAll(Map map) {
        int size = this.size;
        // Growing once to current size plus incoming size avoids repeated growth during the puts.
        ensureCapacity(map.size() + size);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        if (this.valuesCache == null) {
            MapValues values = new MapValues(this);
            this.valuesCache = values;
            return values;
        }
        return this.valuesCache;
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }
}
