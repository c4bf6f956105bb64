package com.zentaria.util.classes;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Store objects into a multimap which is just a hashmap with allowing duplicate
 * entry when the key is identical.
 */
public class LinkedMultiMap<T,S extends LinkedMultiMap.ChainNode> {
    
    /** 
     * A ChainNode is a node which object can get chained linearly to other similar 
     * nodes managed by the LinkedMultiMap class. This interface specifies the properties
     * required to be implemented to be chained.
     */
    public static interface ChainNode {
        ChainNode next();
        ChainNode previous();
        void next(ChainNode next);
        void previous(ChainNode previous);
        void removeNext();
        void addNext(ChainNode node);
    }
    
    /**
     * An default implemetation of the ChainNode class so that the object does
     * not need to extend the ChainNod recursively. 
     **/
    public static class DefaultChainNode implements ChainNode {
        private ChainNode next;
        private ChainNode previous;
        
        public DefaultChainNode() {     
        }
        
        private DefaultChainNode(ChainNode next) {
            this.next = next;
        }
            
        public ChainNode next() {
            return next;
        }

        public ChainNode previous() {
            return previous;
        }

        public void next(ChainNode next) {
            this.next = next;
        }
        
        public void previous(ChainNode previous) {
            this.previous = previous;
        }

        /**
         * Unlinks the node after this one and clears both of its links, so it can be chained again
         * elsewhere. Requires a non-null next node.
         */
        public void removeNext() {
            ChainNode del = next;
            next = del.next();
            if (next!=null) {
                next.previous(this);
            }
            del.next((ChainNode)null);
            del.previous((ChainNode)null);           
        }
        
        /**
         * Inserts the node directly after this one, not at the end of the chain.
         */
        public void addNext(ChainNode node) {
            if (next!=null) {
                next.previous(node);
            }
            node.next(next);
            node.previous(this);
            next = node;
        }
        
        /**
         * Requires a linked node. When the previous node is a KeyBucket, its override drops the
         * bucket once the chain is empty.
         */
        public void removeMe() {
            previous().removeNext();
        }
    }

    /**
     * This is a linked list on top of the ChainNode interface. Adds an extra
     * ChainNode object before the actual first object as a key bucket for
     * the object and sets the next pointer of the bucket as the first object.
     * The bucket removes itself from the map when its last node is removed.
     **/
    private class KeyBucket extends DefaultChainNode {
        final private T key;
        
        /**
         * The bucket is the head of the chain and holds no value. The node's old next link is
         * dropped, so a node must not be shared with another chain.
         */
        public KeyBucket(T key, S node) {
            super(node);
            node.next((ChainNode)null);
            node.previous(this);
            this.key = key;
        }
        
        /**
         * Because addNext inserts right after the bucket, the newest node comes first. For
         * example, putting a and then b gives bucket, b, a.
         */
        public void append(S node) {
            addNext(node);
        }
        
        int count() {
            int s = 0;
            ChainNode n = next();
            while (n != null) {
                ++s;
                n = n.next();
            }
            return s;
        }
        
        /**
         * Keeps the invariant that every bucket in the map has at least one node.
         */
        public void removeNext() {
            super.removeNext();
            if (next() == null) {
                buckets.remove(key);
            }
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            ChainNode p = next();
            while (p != null) {
                if (builder.length()>0) {
                    builder.append(", ");
                }
                builder.append(p.toString());
                p = p.next();
            }
            return builder.toString();
        }
    }
    
    /**
     * A read-only collection view of the nodes chained after a key bucket.
     **/
    private class ValueView implements Collection<S> {
        private final KeyBucket head;
        
        public ValueView(KeyBucket head) {
            this.head = head;
        }

        public boolean addItem(S o) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(Collection<? extends S> c) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            throw new UnsupportedOperationException();
        }

        public boolean contains(Object o) {
            for (ChainNode p = head.next(); p != null; p = p.next()) {
                if (p.equals(o)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Makes one forward pass over the chain. Every node passed is remembered in the set, so an
         * element that was matched earlier is not searched for again. This relies on node hashCode
         * agreeing with equals.
         */
        public boolean containsAll(Collection<?> col) {
            HashSet<Object> check = new HashSet<Object>();
            ChainNode p = head.next();
            colloop: for (Object o : col) {
                if (check.contains(o)) {
                    continue;
                }
                while (p != null) {
                    check.add(p);
                    if (p.equals(o)) {
                        continue colloop;
                    }
                    p = p.next();
                }
                return false;
            }
            return true;
        }

        /**
         * The view is live, so the chain may become empty after it was created.
         */
        public boolean isEmpty() {
            return head.next() == null;
        }

        /**
         * Walks the live chain. The unchecked casts assume that only S nodes are ever chained.
         */
        public Iterator<S> iterator() {
            return new Iterator<S>(){
                S current;
                {
                    current = (S) head.next();
                }

                public boolean hasNext() {
                    return current!=null;
                }

                public S advance() {
                    if (current!=null) {
                        S n = current;
                        current = (S) current.next();
                        return n;
                    } else {
                        throw new NoSuchElementException();
                    }
                }
                
                public void remove() {
                    throw new UnsupportedOperationException();
                }

                public S next() {
                    return advance();
                }
            };        
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        public boolean removeAll(Collection<?> col) {
            throw new UnsupportedOperationException();
        }

        public boolean retainAll(Collection<?> col) {
            throw new UnsupportedOperationException();
        }

        /**
         * Walks the whole chain, so this is O(n).
         */
        public int size() {
            return head.count();
        }

        /**
         * Fills the array from the end. A chain of b, a (newest first) gives [a, b], which is
         * insertion order, the reverse of the iterator's order.
         */
        public Object[] toArray() {
            int s = head.count();
            Object[] res = new Object[s];
            ChainNode p = head.next();
            while (p != null) {
                res[--s] = p;
                p = p.next();
            }
            return res;
        }

        /**
         * Any length other than the exact size, larger or smaller, gets a new array. The contents
         * are filled from the end, as in toArray().
         */
        public <U> U[] toArray(U[] a) {
            int s = head.count();
            if (a.length != s) {
                a = (U[])Array.newInstance(a.getClass().getComponentType(), s);
            }
            ChainNode p = head.next();
            while (p != null) {
                a[--s] = (U)p;
                p = p.next();
            }
            return a;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean add(S o) {
            return addItem(o);
        }
    }
    
    /**
     * Key to chain head. Each KeyBucket removes itself from this map when its last node is
     * unlinked.
     */
    final HashMap<T, KeyBucket> buckets;
    
    /**
     * Construct a multimap backed by a plain hash map
     */
    public LinkedMultiMap() {
        this(false);
    }
    
    /**
     * Constuct a hashmap/hashset with the buckets. 
     * 
     * Using a linked hash map preserves the order of the items in the construction. 
     * The linked hash map is more expensive in terms on memory consumption but the
     * order is predictable regardless of the hashes of the objects. 
     * 
     * @param linkedHashMap whether the buckets are kept in a linked hash map
     */
    public LinkedMultiMap(boolean linkedHashMap) {
        this(linkedHashMap, 16, 0.75f);
    }    
        
    public LinkedMultiMap(boolean linkedHashMap, int inititalCapacity, float load) {
        if(linkedHashMap) {
            buckets = new LinkedHashMap<T, KeyBucket>(inititalCapacity, load);
        } else {
            buckets = new HashMap<T, KeyBucket>(inititalCapacity, load);
        }
    }
            
    /**
     * A node has only one pair of links, so it can belong to one key's chain at a time.
     */
    public void put(T key, S node) {
        KeyBucket b = buckets.get(key);
        if (b!=null) {
            b.append(node);
        } else {
            buckets.put(key, new KeyBucket(key, node));
        }
    }

    /**
     * Drops the whole chain. The removed nodes keep their links to each other.
     */
    public void removeKey(T key) {
        buckets.remove(key);
    }

    public void clear() {
        buckets.clear();
    }

    public boolean containsKey(T key) {
        return buckets.containsKey(key);
    }

    public boolean isEmpty() {
        return buckets.isEmpty();
    }

    public Set<T> keySet() {
        return buckets.keySet();
    }

    public void putAll(Map<? extends T, ? extends S> m) {
        for (Map.Entry<? extends T, ? extends S> e: m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * Counts every chain on each call, so the cost is O(total nodes).
     */
    public int size() {
        int s = 0;
        for (KeyBucket b: buckets.values()) {
            s += b.count();
        }
        return s;
    }

    /**
     * Returns a live, read-only view. A missing key gives an immutable empty set, never null.
     */
    public Collection<S> get(T key) {
        KeyBucket entry = buckets.get(key);
        if (entry!=null) {
            return new ValueView(entry);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Return a collection which combines the nodes of all keys.
     * @return collection of all nodes
     */
    public Collection<S> values() {
        ChainedCollection<S> result = new ChainedCollection<S>();
        for (KeyBucket b: buckets.values()) {
            result.addAll(new ValueView(b));
        }
        return result;
    }

}
