/*
 * A cache whose values are held by SoftReferences, so the collector may drop them under memory
 * pressure. Each successful get also pushes the value onto a strong list trimmed to hardSize,
 * which keeps recently read values alive; a value read twice takes two slots. Collected references
 * arrive on the reference queue, and their entries are dropped on the next put, remove or clear.
 * Every method is synchronized on the instance.
 */
package com.brinofen.rentarix.core.structure;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p>Description: 值为软引用的缓存，最近读过的 hardSize 个值保持强引用</p>
 */
public class SoftHashMap<K, V> {

	private final HashMap<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();
	/** The most recently read values, kept from the garbage collector */
	private final LinkedList<V> hardCache = new LinkedList<V>();
	private final int hardSize;

	public SoftHashMap(int hardSize) {
		this.hardSize = hardSize;
	}

	public synchronized V get(K key) {
		SoftValue<K, V> ref = map.get(key);
		if (ref == null) {
			return null;
		}
		V value = ref.get();
		if (value == null) {
			map.remove(key);
			return null;
		}
		hardCache.addFirst(value);
		if (hardCache.size() > hardSize) {
			hardCache.removeLast();
		}
		return value;
	}

	public synchronized V put(K key, V value) {
		expungeStaleEntries();
		SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(key, value, queue));
		// Returns the replaced value, or null if it had already been collected.
		return old == null ? null : old.get();
	}

	public synchronized V remove(K key) {
		expungeStaleEntries();
		SoftValue<K, V> old = map.remove(key);
		return old == null ? null : old.get();
	}

	public synchronized void clear() {
		hardCache.clear();
		expungeStaleEntries();
		map.clear();
	}

	@SuppressWarnings("unchecked")
	private void expungeStaleEntries() {
		SoftValue<K, V> ref;
		while ((ref = (SoftValue<K, V>) queue.poll()) != null) {
			// Removes the entry only if it still holds this reference, so a newer put for the same
			// key survives.
			if (map.get(ref.key) == ref) {
				map.remove(ref.key);
			}
		}
	}

	private static class SoftValue<K, V> extends SoftReference<V> {
		private final K key;

		SoftValue(K key, V value, ReferenceQueue<? super V> queue) {
			super(value, queue);
			this.key = key;
		}
	}
}
