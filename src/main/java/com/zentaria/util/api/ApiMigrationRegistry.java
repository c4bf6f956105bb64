/*
 * Maps old model names and values to their replacements, per model feature, using a list of
 * migrator objects. Migrators describe their migrations with the fluent Migration builder. The
 * first lookup after the migrator list changes turns every migration into one OperationTable per
 * feature, keyed by slash-joined strings such as "PARENT/name/value"; the tables are then cached
 * until addMigrators or removeMigrators clears them. Lookup and set methods build candidate keys
 * from prefixes, try them in a fixed order that usually ends with wildcard keys, and return the
 * first hit or else the caller's input or default. The single instance starts with the physics
 * name replacements pending, and they take effect only after applyPendingMigrators.
 */
package com.zentaria.util.api;

import com.zentaria.util.api.IApiMigrator.ModelFeature;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A registry of API migrators. The migrations of all registered migrators are collected per model feature into
 * operation tables that map names to replacement names, to replacement values or to properties of other features.
 * <p>
 * Names are looked up with {@link #nameLookup} and the other lookup methods. If no migration is registered for a name
 * the input is returned unchanged.
 * <p>
 * The replacements registered through {@link #registerReplacements(String[], String[])} are kept pending. They are
 * activated with {@link #applyPendingMigrators()} and removed again with {@link #removePendingMigrators()}.
 */
public final class ApiMigrationRegistry {
    
    /**
     * Cache of the built tables, one per feature. Null means stale, and getOperations rebuilds it
     * from migrators on the next lookup.
     */
    private HashMap<IApiMigrator.ModelFeature, OperationTable> operationsByFeature = null;
    /**
     * Active migrators in the order they were added. That order decides which migration owns a
     * name and which ones become child alternatives.
     */
    private List<IApiMigrator> migrators = null;
    /**
     * Replacement migrators built by the latest registerReplacements call. Each call replaces this
     * list, so removePendingMigrators only reaches migrators from the latest call.
     */
    private List<IApiMigrator> pendingMigrators = null;
    
    private static ApiMigrationRegistry instance = null;
    
    // Constructor
    private ApiMigrationRegistry() {
    }
    
    // Get the instance
    public static ApiMigrationRegistry getInstance() {
        // Created on the first call. The physics replacements are registered here as pending only,
        // so physics names are not mapped until applyPendingMigrators runs.
        if (instance == null) {
            instance = new ApiMigrationRegistry();
            // The two arrays are paired by position, so their lengths must agree; otherwise
            // getInstance throws IllegalArgumentException.
            instance.registerReplacements(physicsNames, codedPhysicsNames);
        }
        return instance;
    }
    
    public static ApiMigrationRegistry getSharedInstance(int questMode) {
        return getInstance();
    }
    
    /**
     * The next getInstance builds a new registry with no active migrators and the physics
     * replacements pending again; migrators added to the old instance are gone.
     */
    public static void reset() {
        instance = null;
    }
    
    /**
     * Adds migrators.
     */
    public void addMigrators(final IApiMigrator[] m) {
        
        // Clearing the cache forces the next lookup to rebuild every table from scratch, because
        // an added migration can change which operation owns an existing key.
        operationsByFeature = null;
        
        if (migrators == null) {
            migrators = new ArrayList<IApiMigrator>();
        }
        
        // Duplicates are not filtered. If a migrator that is already active is added again, the
        // next rebuild meets each of its names twice, and addMigration throws a RuntimeException
        // for an identical migration under the same name.
        migrators.addAll(Arrays.asList(m));
        
    }
    
    /**
     * Only removePendingMigrators calls this; the cache is cleared for the same reason as in
     * addMigrators.
     */
    private void removeMigrators(final List<IApiMigrator> m) {
        
        operationsByFeature = null;
        
        if (migrators == null) {
            migrators = new ArrayList<IApiMigrator>();
        }
        
        // removeAll drops every occurrence of each listed migrator, including ones added more than
        // once.
        migrators.removeAll(m);
        
    }
    
    public void registerReplacements(String[] from, String[] to) {
        // The arrays are paired by index: from[i] is replaced by to[i].
        if (from.length != to.length) {
            throw new IllegalArgumentException("The number of original and replacement IDs must agree");
        }
        // A new list replaces any earlier pending list without touching the active migrators, so
        // migrators applied from an earlier call stay active.
        pendingMigrators = new ArrayList<IApiMigrator>();
        for (int i = 0; i < from.length; i++) {
            final String original = from[i];
            final String replacement = to[i];
            // Each pair becomes its own migrator with one PHYSICS migration whose only key is the
            // original name and whose group is the replacement. Once applied, nameLookup(PHYSICS,
            // "HeatTransfer") yields "_Coded_HeatTransfer".
            pendingMigrators.add(new IApiMigrator() {
                @Override
                public Migration[] getApiMigration() {
                    // A fresh Migration is built on every call, so each cache rebuild gets its own
                    // objects.
                    ArrayList<Migration> migrations = new ArrayList<Migration>();
                    migrations.add(new Migration(ModelFeature.PHYSICS, original).withGroup(replacement));
                    return migrations.toArray(new Migration[0]);
                }
            });
        }
    }
    
    /**
     * Adds the migrators registered through {@link #registerReplacements(String[], String[])} to the active migrators.
     */
    public void applyPendingMigrators() {
        // This does nothing if registerReplacements has never been called. Applying twice puts the
        // same migrators in the active list twice, and the rebuild on the next lookup then throws
        // on the repeated names.
        if (pendingMigrators != null) {
            addMigrators(pendingMigrators.toArray(new IApiMigrator[0]));
        }
    }
    
    /**
     * Removes the migrators added through {@link #registerReplacements(String[], String[])}
     */
    public void removePendingMigrators() {
        // Removes the pending migrators from the active list and clears the cache. The pending
        // list itself is kept, so the same migrators can be applied again.
        if (pendingMigrators != null) {
            removeMigrators(pendingMigrators);
        }
    }
    
    public String getString(ModelFeature feature, String[] names, String suffix, String def, int index, boolean hasFlag) {
        // def serves both as the name looked up and as the result when nothing matches. The prefix
        // array that FlStringUtil.append combines with the suffix is tried entry by entry.
        String[] allNames = FlStringUtil.append("/" + suffix, names);
        return getString(feature, allNames, def, index, hasFlag);
    }

    /**
     * Looks up a name under each of the given prefixes. The first replacement found is returned, otherwise the input
     * name.
     */
    public String nameLookup(ModelFeature feature, String[] names, String value) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            for (String n : names) {
                String obj = operations.lookupString(n, value, -1, false);
                // A result equal to the input counts as no match, so a key whose operation has no
                // replacement name lets the search continue with the next prefix.
                if (!value.equals(obj)) return obj;
            }
            return value;
        }
        return value;
    }

    /**
     * Only the bare value is tried as the key, with no prefix and no wildcard; this is the form
     * the physics replacements use.
     */
    public String nameLookup(ModelFeature feature, String value) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            return operations.lookupString(null, value, -1, false);
        }
        return value;
    }

    public String nameLookup(ModelFeature feature, ModelFeature parent, String name, String value) {
        return nameLookup(feature, new String[] { parent.name() + "/" + name }, value);
    }
    
    /**
     * Looks up a replacement name for the given index and flag.
     */
    public String getString(ModelFeature feature, String[] names, String value, int index, boolean hasFlag) {
        // Same search as the prefixed nameLookup, but index and hasFlag choose among child
        // operations registered under the same key. An operation qualifies when its index is -1 or
        // equals index, and when it has no flag or its flag equals hasFlag.
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            for (String n : names) {
                String obj = operations.lookupString(n, value, index, hasFlag);
                if (!value.equals(obj)) return obj;
            }
            return value;
        }
        return value;
    }

    /**
     * Uses the single exact key value; def is both the original integer matched against the pairs
     * and the fallback.
     */
    public int getInt(ModelFeature feature, String value, int def, int index, boolean hasFlag) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            return operations.lookupInt(null, value, def, index, hasFlag);
        }
        return def;
    }

    /**
     * A result equal to def is treated as no match and the next prefix is tried, so a pair that
     * maps def to itself cannot stop the search.
     */
    public int getInt(ModelFeature feature, String[] names, String value, int def, int index, boolean hasFlag) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            for (String n : names) {
                int obj = operations.lookupInt(n, value, def, index, hasFlag);
                if (def != obj) return obj;
            }
            return def;
        }
        return def;
    }

    /**
     * True only when an exact "n/value" key exists and its top operation was built withEnabled.
     * There is no wildcard fallback, and child operations are ignored.
     */
    public boolean hasValue(ModelFeature feature, String[] names, String value) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            for (String n : names) {
                if (operations.hasOperation(n, value))
                    return true;
            }
            return false;
        }
        return false;
    }

    public Object getObject(FeatureNode target, ModelFeature feature, String[] names, String value) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            if (names == null) {
                return operations.getSelection(target, value);
            } else {
                for (String n : names) {
                    Object obj = operations.getSelection(target, n + "/" + value);
                    if (obj != null) return obj;
                }
                return operations.getSelection(target, "*/" + value);
            }
        }
        return null;
    }
    
    public boolean setValue(FeatureNode target, ModelFeature feature, ModelFeature parent, String name, String value, String value2) {
        return setValue(target, feature, new String[] { parent.name() }, name, value, value2);
    }
    
    public boolean setArrayValue(FeatureNode target, ModelFeature feature, ModelFeature parent, String name, String oldName, String[] value) {
        return setArrayValue(target, feature, new String[] { parent.name() }, name, oldName, value);
    }
    
    public boolean setMatrixValue(FeatureNode target, ModelFeature feature, ModelFeature parent, String name, String oldName, String[][] value) {
        return setMatrixValue(target, feature, new String[] { parent.name() }, name, oldName, value);
    }
    
    public boolean setValue(FeatureNode target, ModelFeature feature, String[] names, String name, String oldName, String value) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            if (names == null) {
                return operations.setValue(target, name, oldName, value);
            } else {
                for (String n : names) {
                    if (operations.setValue(target, n + "/" + name, oldName, value)) return true;
                    if (operations.setValue(target, n + "/*", oldName, value)) return true;
                }
                return operations.setValue(target, "*/" + name, oldName, value);
            }
        } else {
            return false;
        }
    }
    
    /**
     * Same key order as setValue. An operation here reports success only when its accessor accepts
     * the array or when at least one element was replaced from its pairs.
     */
    public boolean setArrayValue(FeatureNode target, ModelFeature feature, String[] names, String name, String oldName, String[] value) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            if (names == null) {
                return operations.setArrayValue(target, name, oldName, value);
            } else {
                for (String n : names) {
                    if (operations.setArrayValue(target, n + "/" + name, oldName, value)) return true;
                    if (operations.setArrayValue(target, n + "/*", oldName, value)) return true;
                }
                return operations.setArrayValue(target, "*/" + name, oldName, value);
            }
        } else {
            return false;
        }
    }
    
    /**
     * Same key order as setValue, applied element by element to a two-level array.
     */
    public boolean setMatrixValue(FeatureNode target, ModelFeature feature, String[] names, String name, String oldName, String[][] value) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            if (names == null) {
                return operations.setMatrixValue(target, name, oldName, value);
            } else {
                for (String n : names) {
                    if (operations.setMatrixValue(target, n + "/" + name, oldName, value)) return true;
                    if (operations.setMatrixValue(target, n + "/*", oldName, value)) return true;
                }
                return operations.setMatrixValue(target, "*/" + name, oldName, value);
            }
        } else {
            return false;
        }
    }

    public String getString(FeatureNode target, ModelFeature feature, ModelFeature parent, String name, String value) {
        return getString(target, feature, new String[] { parent.name() }, name, value);
    }

    public String[] getStringArray(FeatureNode target, ModelFeature feature, ModelFeature parent, String name, String value) {
        return getStringArray(target, feature, new String[] { parent.name() }, name, value);
    }

    public String[][] getStringMatrix(FeatureNode target, ModelFeature feature, ModelFeature parent, String name, String value) {
        return getStringMatrix(target, feature, new String[] { parent.name() }, name, value);
    }

    public String getString(FeatureNode target, ModelFeature feature, String[] names, String value, String oldName) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            if (names == null) {
                return operations.getString(target, value, oldName);
            } else {
                for (String n : names) {
                    String s = operations.getString(target, n+ "/" + value, oldName);
                    if (s != null) return s;
                }

                return operations.getString(target, "*/" + value, oldName);
            }
        }
        return null;
    }

    /**
     * Same key order as getString; returns the first non-null array.
     */
    public String[] getStringArray(FeatureNode target, ModelFeature feature, String[] names, String value, String oldName) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            if (names == null) {
                return operations.getStringArray(target, value, oldName);
            } else {
                for (String n : names) {
                    String[] s = operations.getStringArray(target, n + "/" + value, oldName);
                    if (s != null) return s;
                }

                return operations.getStringArray(target, "*/" + value, oldName);
            }
        }
        return null;
    }

    /**
     * Same key order as getString; returns the first non-null matrix.
     */
    public String[][] getStringMatrix(FeatureNode target, ModelFeature feature, String[] names, String value, String oldName) {
        OperationTable operations = getOperations().get(feature);
        if (operations != null) {
            if (names == null) {
                return operations.getStringMatrix(target, value, oldName);
            } else {
                for (String n : names) {
                    String[][] s = operations.getStringMatrix(target, n + "/" + value, oldName);
                    if (s != null) return s;
                }

                return operations.getStringMatrix(target, "*/" + value, oldName);
            }
        }
        return null;
    }

    /**
     * Rebuilds on demand. Every migration of every active migrator is added, in list order, to the
     * table of its feature, and a table is created when a feature first appears. A feature with no
     * migration gets no table, and callers treat a missing table as no mapping.
     */
    private HashMap<ModelFeature, OperationTable> getOperations() {
        if (operationsByFeature == null) {
            // With no migrators yet, an empty map is cached so later calls skip the rebuild until
            // the migrators change.
            if (migrators == null) return operationsByFeature = new HashMap<IApiMigrator.ModelFeature, OperationTable>();
            
            operationsByFeature = new HashMap<IApiMigrator.ModelFeature, OperationTable>();

            for (IApiMigrator m : migrators) {
                // getApiMigration is called once per rebuild for each migrator.
                Migration[] migration = m.getApiMigration();
                for (Migration m2 : migration) {
                    OperationTable operationTable = operationsByFeature.get(m2.feature);
                    if (operationTable == null) {
                        operationTable = new OperationTable();
                        operationsByFeature.put(m2.feature, operationTable);
                    }
                    addMigration(m2, operationTable);
                }
            }
        }
        return operationsByFeature;
    }

    /**
     * One Operation is built per migration, and the same object is stored under every name that
     * the migration yields.
     */
    private void addMigration(Migration m, OperationTable operationTable) {
        Operation operation = new Operation();
        if (m.group != null) {
            operation.setOperation(m.group);
        }
        if (m.stringPairs != null) {
            // addStringPair always adds two entries, so this list is even and non-empty whenever
            // it is non-null, and setPairs does not reject it.
            operation.setPairs(m.stringPairs.toArray(new String[0]));
        }
        if (m.intPairs != null) {
            operation.setIntPairs(m.intPairs.toArray(new Integer[0]));
        }
        if (m.otherFeatureRef != null) {
            operation.setOtherFeature(m.otherFeatureRef);
        }
        // Copies the matching settings: index -1 means any index, and hasIndex says whether the
        // flag must equal indexValue.
        operation.enabled = m.enabled;
        operation.selection = m.selection;
        operation.index = m.index;
        operation.hasIndex = m.hasFlag;
        operation.indexValue = m.flag;
        for (int i = 0; i < m.nameCount(); i++) {
            String name = m.nameAt(i);
            // A name that is already taken is allowed again only when both migrations set a
            // replacement name, or both set integer pairs, and they differ in index or flag. The
            // new operation then goes at the end of the child chain for that name. For example,
            // group "A" withIndex(0) followed by group "B" withIndex(1) on the same name makes "B"
            // a child of "A"; a lookup with index 1 skips "A" and finds "B", and one with index -1
            // finds neither.
            if (operationTable.operations.containsKey(name)) {
                // we have an entry already. Make sure this object does not conflict
                Operation previous = operationTable.operations.get(name);
                if (conflictsWith(m, previous) && !matchesMigration(previous, m)) {
                    // We must create an extra definition
                    while (previous.children != null && previous.children.containsKey(name)) {
                        previous = previous.children.get(name);
                        // Any child in the chain with the same index and flag makes the new
                        // migration a duplicate.
                        if (matchesMigration(previous, m)) throw new RuntimeException("Operation already defined on object + '" + name + "'.");
                    }
                    if (previous.children == null) previous.children = new HashMap<String, ApiMigrationRegistry.Operation>();
                    previous.children.put(name, operation);
                    continue;
                }
                // Any other reuse of a name ends the rebuild with this exception, including two
                // migrations that only set pairs, selections or other-feature references.
                throw new RuntimeException("Operation already defined on object + '" + name + "'.");
            }
            operationTable.operations.put(name, operation);
        }
    }
    
    /**
     * Checks whether both define a replacement name or both define integer pairs.
     */
    private boolean conflictsWith(Migration m, Operation previous) {
        // Compares the new group with the stored replacement name, and integer pairs with integer
        // pairs. String pairs, accessors and other-feature references never count.
        if ((previous.stringValue != null) && (m.group != null)) return true;
        if ((previous.intPairs != null) && (m.intPairs != null)) return true;
        return false;
    }

    private boolean matchesMigration(Operation m1, Migration m2) {
        // Requires the same index and the same presence of a flag; when both carry a flag, its
        // value must match too.
        boolean indexMatches = m1.index == m2.index;
        if (!indexMatches || m1.hasIndex != m2.hasFlag) return false;
        if (!m1.hasIndex) return true;
        return m1.indexValue == m2.flag;
    }

    private static class OperationTable {
        private final HashMap<String, Operation> operations = new HashMap<String, Operation>();

        private String lookupString(String suffix, String name, int index, boolean hasFlag) {
            String key = suffix != null ? suffix + "/" + name : name;
            Operation op = operations.get(key);
            // The key is passed on so that child operations registered under the same key can be
            // reached when the top one does not fit the index or flag.
            if (op != null) return op.lookupString(key, name, index, hasFlag);
            if (suffix != null) key = suffix + "/*";
            op = operations.get(key);
            if (op != null) return op.lookupString(key, name, index, hasFlag);
            return name;
        }

        private int lookupInt(String suffix, String name, int def, int index, boolean hasFlag) {
            // Same two-step key as lookupString; def is returned when neither key is registered.
            String key = suffix != null ? suffix + "/" + name : name;
            Operation op = operations.get(key);
            if (op != null) return op.lookupInt(key, name, def, index, hasFlag);
            if (suffix != null) key = suffix + "/*";
            op = operations.get(key);
            if (op != null) return op.lookupInt(key, name, def, index, hasFlag);
            return def;
        }

        public boolean hasOperation(String name, String value) {
            String key = name != null ? name + "/" + value : value;
            Operation op = operations.get(key);
            // Child operations are not consulted here.
            if (op != null) return op.isEnabled(value);
            return false;
        }

        public String[][] getStringMatrix(FeatureNode target, String suffix, String name) {
            // suffix is the prefix built by the registry and name is the old name, so the key is
            // "prefix/name". name is also the property name handed to the operation.
            Operation op = operations.get(suffix + "/" + name);
            if (op == null) return null;
            return op.getStringMatrix(target, name);
        }

        public String[] getStringArray(FeatureNode target, String suffix, String name) {
            Operation op = operations.get(suffix + "/" + name);
            if (op == null) return null;
            return op.getStringArray(target, name);
        }

        private String getString(FeatureNode target, String suffix, String name) {
            Operation op = operations.get(suffix + "/" + name);
            if (op == null) return null;
            return op.getString(target, name);
        }

        private boolean setValue(FeatureNode target, String suffix, String name, String value) {
            // Key "prefix/name"; name is also the property written when the operation has no
            // replacement name of its own.
            Operation op = operations.get(suffix + "/" + name);
            if (op == null) return false;
            return op.setValue(target, name, value);
        }

        private boolean setArrayValue(FeatureNode target, String suffix, String name, String[] value) {
            Operation op = operations.get(suffix + "/" + name);
            if (op == null) return false;
            return op.setArrayValue(target, name, value);
        }

        private boolean setMatrixValue(FeatureNode target, String suffix, String name, String[][] value) {
            Operation op = operations.get(suffix + "/" + name);
            if (op == null) return false;
            return op.setMatrixValue(target,name, value);
        }

        /**
         * Unlike the other accessors, the name is used as the whole key.
         */
        private Object getSelection(FeatureNode target, String name) {
            Operation op = operations.get(name);
            if (op == null) return null;
            return op.evaluate(target);
        }
    }
    
    /**
     * Says where an operation forwards reads and writes. featureName locates the other feature
     * from the target, featureType is used when that feature must be created, and selectionName,
     * when set, replaces the property name.
     */
    private static class OtherFeatureRef {
        String featureName;
        String featureType;
        String selectionName;
        
        
    }

    /**
     * Callback run on the other feature once forwardToOther has found or created it, together with
     * the property name to use.
     */
    private static interface FeatureAction {
        void apply(FeatureNode oFeature, String name);
    }

    /**
     * One built migration. A lookup first picks, through findOperation, the first operation in its
     * child chain whose index and flag fit, then reads stringValue or intPairs. Getters and
     * setters try the accessor first, then the other-feature reference where supported, then the
     * string pairs where supported.
     */
    private static class Operation {
        private int index = -1;
        private boolean hasIndex = false;
        private boolean indexValue = false;
        private PropertyAccessor selection;
        private String stringValue;
        /**
         * Alternating original and replacement strings: even indexes hold originals and odd
         * indexes hold replacements.
         */
        private String[] pairs;
        private Integer[] intPairs;
        private OtherFeatureRef otherFeatureRef;
        private boolean enabled = false;
        /**
         * Alternatives for the same key that differ in index or flag; each is reached with
         * children.get(key), and together they form a chain.
         */
        private Map<String, Operation> children; 

        private Operation setOperation(String operation) {
            if (this.stringValue != null) throw new RuntimeException("Operation already defined");
            this.stringValue = operation;
            return this;
        }
        
        public Object evaluate(FeatureNode target) {
            if (selection != null) {
                return selection.getSelection(target);
            }
            return null;
        }

        private Operation setOtherFeature(OtherFeatureRef otherFeatureRef) {
            if (this.otherFeatureRef != null) throw new RuntimeException("Operation already defined");
            this.otherFeatureRef = otherFeatureRef;
            return this;
        }

        private Operation setPairs(String[] pairs) {
            if (this.pairs != null) throw new RuntimeException("Operation already defined");
            // Pairs come in twos, so an empty or odd-length array is rejected.
            if (pairs.length == 0 || ((pairs.length % 2) == 1)) throw new IllegalArgumentException();
            this.pairs = pairs;
            return this;
        }

        private Operation setIntPairs(Integer[] pairs) {
            if (this.intPairs != null) throw new RuntimeException("Operation already defined");
            if (pairs.length == 0 || ((pairs.length % 2) == 1)) throw new IllegalArgumentException();
            this.intPairs = pairs;
            return this;
        }

        public String[][] getStringMatrix(FeatureNode target, final String name) {
            if (selection != null) {
                return selection.getStringMatrix(target, name);
            }
            if (otherFeatureRef != null) {
                // A single-element array carries the result out of the anonymous callback, because
                // the callback may only capture effectively final locals.
                final String[][][] res = new String[1][][];
                forwardToOther(target, name, new FeatureAction() {
                    
                    @Override
                    public void apply(FeatureNode oFeature, String oSelection) {
                        res[0] = oFeature.getMatrix(oSelection);
                    }
                });
                return res[0];
            }
            return null;
        }

        public String[] getStringArray(FeatureNode target, final String name) {
            if (selection != null) {
                return selection.getStringArray(target, name);
            }
            if (otherFeatureRef != null) {
                final String[][] res = new String[1][];
                forwardToOther(target, name, new FeatureAction() {
                    
                    @Override
                    public void apply(FeatureNode oFeature, String oSelection) {
                        res[0] = oFeature.getArray(oSelection);
                    }
                });
                return res[0];
            }
            return null;
        }

        private String getString(FeatureNode target, final String name) {
            if (selection != null) {
                return selection.getString(target, name);
            }
            if (otherFeatureRef != null) {
                final String[] string = new String[1];
                forwardToOther(target, name, new FeatureAction() {
                    
                    @Override
                    public void apply(FeatureNode oFeature, String oSelection) {
                        string[0] = oFeature.getString(oSelection);
                    }
                });
                return string[0];
            }
            return null;
        }

        private boolean setValue(FeatureNode target, final String name, final String value) {
            // An accessor that returns false lets the remaining steps run.
            if (selection != null && selection.set(target, name, value)) return true;
            // Forwarding always reports true here.
            if (otherFeatureRef != null) {
                forwardToOther(target, name, new FeatureAction() {
                    
                    @Override
                    public void apply(FeatureNode oFeature, String oSelection) {
                        oFeature.set(oSelection, value);
                    }
                });
                return true;
            }
            if (pairs == null) return false;
            // The first pair whose original equals value wins. With pairs {"a","b","c",null},
            // value "a" writes "b" and returns true, value "c" writes nothing but still returns
            // true, and value "d" returns false so the registry tries the next key.
            for (int i = 0; i < pairs.length; i+=2) {
                if (pairs[i].equals(value)) {
                    if (pairs[i+1] != null) {
                        // When a replacement name is set, it is the property written instead of
                        // the looked-up name.
                        target.set(stringValue != null ? stringValue : name, pairs[i + 1]);
                    }
                    return true;
                }
            }
            return false;
        }

        private void forwardToOther(FeatureNode target, String name, FeatureAction action) {
            // The other feature is looked up by name first and created only if absent. featureName
            // may carry "../" prefixes from withOtherFeatureRelative or withOtherFeatureUp and is
            // passed to the target as given. withOtherFeatureUp sets no featureType, so creation
            // then receives null.
            FeatureNode oFeature = target.getOtherFeature(otherFeatureRef.featureName);
            if (oFeature == null) {
                oFeature = target.createOtherFeature(otherFeatureRef.featureName, otherFeatureRef.featureType);
            }
            String propName = otherFeatureRef.selectionName;
            if (propName == null) propName = name;
            action.apply(oFeature, propName);
        }

        private boolean setArrayValue(FeatureNode target, String name, String[] value) {
            if (selection != null && selection.set(target, name, value)) return true;
            if (pairs == null) return false;
            String[] out = null;
            // Each element is checked against every pair, always comparing the input element, so
            // when two pairs share an original the later replacement wins. The input is cloned on
            // the first hit and never modified. For example, pairs {"a","b"} on {"a","c"} write
            // {"b","c"} under name; with no hit nothing is written and false is returned.
            for (int i = 0; i < value.length; i++) {
                for (int k = 0; k < pairs.length; k+=2) {
                    if (pairs[k].equals(value[i]) && pairs[k+1] != null) {
                        if (out == null) out = value.clone();
                        out[i] = pairs[k + 1];
                    }
                }
            }
            if (out != null) {
                // The array is written under the looked-up name; unlike setValue, stringValue is
                // not used as the property name here.
                target.set(name, out);
                return true;
            }
            return false;
        }
        
        private boolean setMatrixValue(FeatureNode target, String name, String[][] value) {
            if (selection != null && selection.set(target, name, value)) return true;
            if (pairs == null) return false;
            // Rows stay null until the first hit, when every row is cloned, so a non-null out[0]
            // marks that at least one element was replaced. For example, pairs {"a","b"} on
            // {{"a"},{"c"}} give {{"b"},{"c"}}.
            String[][] out = new String[value.length][];
            for (int i = 0; i < value.length; i++) {
                for (int j = 0; j < value[i].length; j++) {
                    for (int k = 0; k < pairs.length; k+=2) {
                        if (pairs[k].equals(value[i][j]) && pairs[k+1] != null) {
                            if (out[0] == null) {
                                for (int l = 0; l < value.length; l++) {
                                    out[l] = value[l].clone();
                                }
                            }
                            out[i][j] = pairs[k + 1];
                        }
                    }
                }
            }
            // An empty matrix, or one with no hit, writes nothing.
            if (out.length > 0 && out[0] != null) {
                target.set(name, out);
                return true;
            }
            return false;
        }

        private String lookupString(String key, String def, int index, boolean indexFlag) {
            Operation operation = findOperation(key, index, indexFlag);
            // If no operation fits the index and flag, or the fitting one sets no replacement
            // name, the input is returned.
            if (operation != null && operation.stringValue != null) return operation.stringValue;
            return def;
        }

        private Operation findOperation(String key, int index, boolean indexFlag) {
            Operation operation = this;
            while (operation != null) {
                // Stops at the first operation in the chain whose index is -1 or equals the
                // requested index, and which has no flag or a flag equal to indexFlag. A top
                // operation with index -1 and no flag fits every request, so lookups never reach
                // its children.
                if ((operation.index == -1 || index == operation.index) && (!operation.hasIndex || indexFlag == operation.indexValue)) break;
                operation = operation.children != null ? operation.children.get(key) : null;
            }
            return operation;
        }

        private int lookupInt(String key, String value, int def, int index, boolean indexFlag) {
            Operation operation = findOperation(key, index, indexFlag);
            if (operation != null) {
                // A fitting operation without integer pairs yields the default.
                if (operation.intPairs == null) return def;
                int i = 0;
                // a null original value matches any value
                for (; i < operation.intPairs.length; i += 2) {
                    if (operation.intPairs[i] == null || operation.intPairs[i] == def) break;
                }
                if (i >= operation.intPairs.length) return def;
                if (operation.intPairs[i+1] != null) return operation.intPairs[i+1];
            }
            return def;
        }

        public boolean isEnabled(String value) {
            return enabled;
        }
    }
    
    /**
     * Builder for one migration. The constructors fix the feature and the keys, as a list of names
     * each optionally followed by "/suffix". The with and add methods then set what the keys map
     * to and for which index and flag they apply. addMigration reads its fields.
     */
    public static class Migration {

        private final ModelFeature feature;
        private final String[] names;
        private final String suffix;
        /**
         * -1 means the migration applies for any requested index.
         */
        private int index = -1;
        private boolean hasFlag = false;
        private boolean flag = false;
        private String group;
        private List<String> stringPairs = null;
        private List<Integer> intPairs = null;
        private PropertyAccessor selection = null;
        private OtherFeatureRef otherFeatureRef = null;
        private boolean enabled = false;
        
        public Migration(ModelFeature feature, String name, String suffix) {
            this(feature, new String[] { name }, suffix);
        }
        
        public Migration(ModelFeature feature, String name, String subfeature, String suffix) {
            this(feature, new String[] { name }, subfeature, suffix);
        }
        
        /**
         * Each name is joined with subfeature before the suffix: names {"A","B"} with subfeature
         * "s" and suffix "x" give the keys "A/s/x" and "B/s/x".
         */
        public Migration(ModelFeature feature, String[] name, String subfeature, String suffix) {
            this.feature = feature;
            this.names = new String[name.length];
            for (int i = 0; i < name.length; i++) {
                this.names[i] = name[i] + "/" + subfeature;
            }
            this.suffix = suffix;
        }
        
        public Migration(ModelFeature feature, String name) {
            this(feature, name, null);
        }
        
        /**
         * Here the ModelFeature called suffix is the leading part and subfeature is the trailing
         * one. PARENT, values {"a"} and "v" give "PARENT/a/v", which is the first key getString
         * with a parent looks up.
         */
        public Migration(ModelFeature feature, ModelFeature suffix, String[] values, String subfeature) {
            this.feature = feature;
            this.names = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                this.names[i] = suffix.name() + "/" + values[i];
            }
            this.suffix = subfeature;
        }
        
        /**
         * The array is stored as given, without a copy, so later changes to it change the keys.
         */
        public Migration(ModelFeature feature, String[] name, String suffix) {
            this.feature = feature;
            this.names = name;
            this.suffix = suffix;
        }
        
        public Migration(ModelFeature feature, ModelFeature suffix, String subfeature) {
            this.feature = feature;
            this.names = new String[] {suffix.name() + "/*" };
            this.suffix = subfeature;
        }
        
        public Migration withGroup(String group) {
            this.group = group;
            return this;
        }
        
        private int nameCount() {
            return names.length;
        }
        
        private String nameAt(int n) {
            // Names {"A"} with suffix "b" give "A/b"; with a null suffix the name is used alone.
            return suffix != null ? names[n] + "/" + suffix : names[n];
        }

        public Migration withIndex(int index) {
            this.index  = index;
            return this;
        }

        /**
         * Once set, the flag makes the operation fit only lookups whose flag argument equals this
         * value.
         */
        public Migration withFlag(boolean flag) {
            this.hasFlag  = true;
            this.flag = flag;
            return this;
        }

        public Migration withOtherFeature(String featureName, String featureType, String featureTag) {
            this.otherFeatureRef = new OtherFeatureRef();
            this.otherFeatureRef.featureType = featureType;
            this.otherFeatureRef.featureName = featureName;
            this.otherFeatureRef.selectionName = featureTag;
            return this;
        }
        
        /**
         * The "../" prefix stays in the name handed to FeatureNode; withOtherFeatureUp uses
         * "../../" and leaves the feature type unset.
         */
        public Migration withOtherFeatureRelative(String featureName, String featureType, String featureTag) {
            this.otherFeatureRef = new OtherFeatureRef();
            this.otherFeatureRef.featureType = featureType;
            this.otherFeatureRef.featureName = "../" + featureName;
            this.otherFeatureRef.selectionName = featureTag;
            return this;
        }
        
        public Migration withOtherFeatureUp(String featureName, String featureTag) {
            this.otherFeatureRef = new OtherFeatureRef();
            this.otherFeatureRef.featureName = "../../" + featureName;
            this.otherFeatureRef.selectionName = featureTag;
            return this;
        }
        
        /**
         * Only hasValue reads this setting.
         */
        public Migration withEnabled() {
            this.enabled = true;
            return this;
        }

        /**
         * A null replacement makes setValue accept the value without writing anything. Pairs are
         * checked in insertion order, and for single values the first match wins.
         */
        public Migration addStringPair(String original, String replacement) {
            if (this.stringPairs == null) {
                this.stringPairs = new ArrayList<String>(2);
            }
            this.stringPairs.add(original);
            this.stringPairs.add(replacement);
            return this;
        }
        
        public Migration withSelection(PropertyAccessor accessor) {
            this.selection = accessor;
            return this;
        }
        
        public Migration addIntPair(int original, int replacement) {
            if (this.intPairs == null) {
                this.intPairs = new ArrayList<Integer>(2);
            }
            this.intPairs.add(original);
            this.intPairs.add(replacement);
            return this;
        }

        /**
         * A null original matches any value in lookupInt, so a default added before a specific
         * pair hides that pair.
         */
        public Migration addIntDefault(int replacement) {
            if (this.intPairs == null) {
                this.intPairs = new ArrayList<Integer>(2);
            }
            this.intPairs.add(null);
            this.intPairs.add(replacement);
            return this;
        }
    }

    /**
     * Old physics names, paired by position with codedPhysicsNames in getInstance.
     */
    private static final String[] physicsNames = new String[] {
        "SolidMechanics",
        "Shell",
        "DriftDiffusion",
        "FreeMolecularFlow",
        "LinearizedPotentialFlowTransient",
        "LinearizedPotentialFlowFrequency",
        "LinearizedPotentialFlowBoundaryMode",
        "CompressiblePotentialFlow",
        "TransientPressureAcoustics",
        "PressureAcoustics",
        "BoundaryModeAcoustics",
        "ThermoacousticsSinglePhysics",
        "HeatTransfer",
        "HeatTransferInFluids",
        "BioHeat",
        "PorousMediaHeat",
        "HeatTransferWithSurfaceToSurface",
        "HeatTransferWithRadiationInParticipatingMedia",
        "HeatTransferInThinShells",
        "ParticipatingMediaRadiation",
        "Electrostatics",
        "ConductiveMedia",
        "ConductiveMediaShell",
        "InductionCurrents",
        "ElectricInductionCurrents",
        "RotatingMachineryMagnetic",
        "ElectromagneticWaves",
        "TransientElectromagneticWaves",
        "SecondaryCurrentDistribution",
        "LeadAcidBattery",
        "PrimaryCurrentDistribution",
        "Electroanalysis",
        "LithiumIonBatteryMPH",
        "BatteryBinaryElectrolyte",
        "TertiaryCurrentDistributionNernstPlanck",
        "DilutedSpecies",
        "NernstPlanck",
        "SurfaceReactions",
        "ConcentratedSpecies",
        "LaminarFlow",
        "TurbulentFlowkeps",
        "TurbulentFlowkomega",
        "TurbulentFlowlowRekeps",
        "TurbulentFlowSpalartAllmaras",
        "TurbulentFlowSST",
        "CreepingFlow",
        "LaminarBubblyFlow",
        "TurbulentBubblyFlow",
        "SlipFlow",
        "HighMachNumberFlow",
        "Brinkman",
        "DarcysLaw",
        "RichardsEquation",
        "FractureFlow",
        "WallDistance",
        "PhaseField",
        "LevelSet",
        "LaminarMixtureModel",
        "TurbulentMixtureModel",
        "LaminarEulerEulerModel",
        "EulerEulerModelkeps",
    };
    
    /**
     * Each entry replaces the entry at the same position in physicsNames; both arrays must keep
     * the same length.
     */
    private static final String[] codedPhysicsNames = new String[] {
        "_Coded_SolidMechanics",
        "_Coded_Shell",
        "TestDriftDiffusion",
        "TestFreeMolecularFlow",
        "_Coded_TransientAeroacoustics",
        "_Coded_Aeroacoustics",
        "_Coded_BoundaryModeAeroacoustics",
        "_Coded_CompressiblePotentialFlow",
        "_Coded_TransientPressureAcoustics",
        "_Coded_PressureAcoustics",
        "_Coded_BoundaryModeAcoustics",
        "_Coded_ThermoacousticsSinglePhysics",
        "_Coded_HeatTransfer",
        "_Coded_HeatTransferInFluids",
        "_Coded_BioHeat",
        "_Coded_PorousMediaHeat",
        "_Coded_HeatTransferWithSurfaceToSurface",
        "_Coded_HeatTransferWithRadiationInParticipatingMedia",
        "_Coded_HeatTransferInThinShells",
        "_Coded_ParticipatingMediaRadiation",
        "_Coded_Electrostatics",
        "_Coded_ConductiveMedia",
        "_Coded_ConductiveMediaShell",
        "_Coded_InductionCurrents",
        "_Coded_ElectricInductionCurrents",
        "_Coded_RotatingMachineryMagnetic",
        "_Coded_ElectromagneticWaves",
        "_Coded_TransientElectromagneticWaves",
        "_Coded_SecondaryCurrentDistribution",
        "_Coded_LeadAcidBattery",
        "_Coded_PrimaryCurrentDistribution",
        "_Coded_Electroanalysis",
        "_Coded_LithiumIonBatteryMPH",
        "_Coded_BatteryBinaryElectrolyte",
        "_Coded_TertiaryCurrentDistributionNernstPlanck",
        "_Coded_DilutedSpecies",
        "_Coded_NernstPlanck",
        "_Coded_SurfaceReactions",
        "_Coded_ConcentratedSpecies",
        "_Coded_LaminarFlow",
        "_Coded_TurbulentFlowkeps",
        "_Coded_TurbulentFlowkomega",
        "_Coded_TurbulentFlowlowRekeps",
        "_Coded_TurbulentFlowSpalartAllmaras",
        "_Coded_TurbulentFlowSST",
        "_Coded_CreepingFlow",
        "_Coded_LaminarBubblyFlow",
        "_Coded_TurbulentBubblyFlow",
        "_Coded_SlipFlow",
        "_Coded_HighMachNumberFlow",
        "_Coded_Brinkman",
        "_Coded_DarcysLaw",
        "_Coded_RichardsEquation",
        "_Coded_FractureFlow",
        "_Coded_WallDistance",
        "_Coded_PhaseField",
        "_Coded_LevelSet",
        "_Coded_LaminarMixtureModel",
        "_Coded_TurbulentMixtureModel",
        "_Coded_LaminarEulerEulerModel",
        "_Coded_EulerEulerModelkeps",
    };
}
