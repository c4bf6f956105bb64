package com.zentaria.util.database;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.methods.FlStringUtil;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Represents a reference to a model version in a database.
 */
public class DatabaseModelDescriptor {
	/**
	 * Parameter key names used both when writing (toKeyValueArray, toUri) and when reading
	 * (fromUri, fromNode); changing one stops earlier written arrays and URIs from reading back.
	 */
	private static final String databaseKeyName = "databaseKey"; //$NON-NLS-1$

	private static final String databaseLabelName = "databaseLabel"; //$NON-NLS-1$

	private static final String modelKeyName = "modelKey"; //$NON-NLS-1$

	private static final String originModelKeyName = "originModelKey"; //$NON-NLS-1$

	private static final String branchKeyName = "branchKey"; //$NON-NLS-1$

	private static final String commitKeyName = "commitKey"; //$NON-NLS-1$

	private static final String modelVersionKeyName = "modelVersionKey"; //$NON-NLS-1$

	/**
	 * In every form this key carries the type id of workflowType.
	 */
	private static final String modelSaveTypeIdName = "modelSaveTypeId"; //$NON-NLS-1$

	private static final String modelVersionTypeIdName = "modelVersionTypeId"; //$NON-NLS-1$

	private static final String modelVersionTitleName = "modelVersionTitle"; //$NON-NLS-1$

	private static final String savedName = "saved"; //$NON-NLS-1$

	private static final String savedByName = "savedBy"; //$NON-NLS-1$

	private static final String ownerName = "owner"; //$NON-NLS-1$

	/**
	 * The array always writes "true" or "false" under this key, while toUri writes it only when
	 * the flag is true.
	 */
	private static final String transientName = "transient"; //$NON-NLS-1$

	/**
	 * The database’s descriptor.
	 */
	private final DatabaseSource descriptor;

	/**
	 * The model’s database key.
	 */
	private final UUID modelKey;

	/**
	 * The model’s origin model key.
	 */
	private final UUID originModelKey;

	/**
	 * The branch’s database key.
	 */
	private final UUID branchKey;

	/**
	 * The branch’s commit’s database key.
	 */
	private final UUID commitKey;

	/**
	 * The model version’s database key.
	 */
	private final UUID modelVersionKey;

	/**
	 * The workflow type the model version was created by.
	 */
	private final DatabaseEntityWorkflowType workflowType;

	/**
	 * The type of the model version.
	 */
	private final DatabaseEntityVersionType versionType;

	/**
	 * The title of the model version.
	 */
	private final  String versionTitle;

	/**
	 * The time when the model version was saved.
	 */
	private final Instant savedTime;

	/**
	 * The user who saved the model version.
	 */
	private final String savedBy;

	/**
	 * The owner of the model version.
	 */
	private final String owner;

	/**
	 * Whether this model is a transient.
	 */
	private final boolean transientFlag;

	/**
	 * Construct a new model descriptor.
	 */
	public DatabaseModelDescriptor(DatabaseSource descriptor, UUID modelKey, UUID originModelKey,
                                   UUID branchKey, UUID commitKey, UUID modelVersionKey,
                                   DatabaseEntityWorkflowType workflowType,
                                   DatabaseEntityVersionType versionType, String versionTitle,
                                   Instant savedTime, String savedBy, String owner, boolean transientFlag) {
		// Only descriptor, modelKey, modelVersionKey and versionTitle are null-checked here; each
		// fails with a NullPointerException carrying the given message.
		this.descriptor = Objects.requireNonNull(descriptor, "databaseDescriptor"); //$NON-NLS-1$
		this.modelKey = Objects.requireNonNull(modelKey, "dbModelKey"); //$NON-NLS-1$
		// The remaining object arguments may be null; the getters wrap most of them in Optional.
		this.originModelKey = originModelKey;
		this.branchKey = branchKey;
		this.commitKey = commitKey;
		this.modelVersionKey = Objects.requireNonNull(modelVersionKey, "dbModelVersionKey"); //$NON-NLS-1$
		this.workflowType = workflowType;
		this.versionType = versionType;
		this.versionTitle = Objects.requireNonNull(versionTitle, "versionTitle"); //$NON-NLS-1$
		this.savedTime = savedTime;
		this.savedBy = savedBy;
		this.owner = owner;
		this.transientFlag = transientFlag;
	}

	/**
	 * Get the database's descriptor.
	 */
	public DatabaseSource getDescriptor() {
		return this.descriptor;
	}

	/**
	 * Get the model's database key.
	 */
	public UUID getModelKey() {
		return modelKey;
	}

	/**
	 * Get the model’s origin model key.
	 */
	public UUID getOriginModelKey() {
		// Unlike the branch and commit keys, this value is returned unwrapped, so callers get null
		// when no origin key was set.
		return originModelKey;
	}

	/**
	 * Get the branch’s database key.
	 */
	public Optional<UUID> getBranchKey() {
		// A null branch key comes back as Optional.empty().
		return Optional.ofNullable(branchKey);
	}

	/**
	 * Get the branch’s commit’s database key.
	 */
	public Optional<UUID> getCommitKey() {
		return Optional.ofNullable(commitKey);
	}

	/**
	 * Get the model version's database key.
	 */
	public UUID getModelVersionKey() {
		return modelVersionKey;
	}

	/**
	 * Get the workflow type the model version was created by.
	 */
	public Optional<DatabaseEntityWorkflowType> getWorkflowType() {
		return Optional.ofNullable(workflowType);
	}

	/**
	 * Get the type of the model version.
	 */
	public Optional<DatabaseEntityVersionType> getVersionType() {
		return Optional.ofNullable(versionType);
	}

	/**
	 * Get the title of the model version.
	 */
	public String getVersionTitle() {
		return versionTitle;
	}

	/**
	 * Get the time when the model version was saved.
	 */
	public Optional<Instant> getSavedTime() {
		return Optional.ofNullable(savedTime);
	}

	/**
	 * Get the user who saved the model version.
	 */
	public Optional<String> getSavedBy() {
		return Optional.ofNullable(savedBy);
	}

	/**
	 * Get the owner of the model version.
	 */
	public Optional<String> getOwner() {
		return Optional.ofNullable(owner);
	}

	/**
	 * Whether this model is a model app version.
	 */
	public boolean isApplication() {
		// A null versionType compares unequal to APPLICATION, so a descriptor without a version
		// type is not an application.
		if (versionType == DatabaseEntityVersionType.APPLICATION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Whether this model is a transient.
	 */
	public boolean isTransient() {
		return transientFlag;
	}

	//********* Conversion

	/**
	 * Convert this model descriptor to a key-value array.
	 */
	public String[] toKeyValueArray() {
		// Alternates key and value, 14 pairs in 28 elements, so even indexes hold keys and odd
		// indexes hold values; each null optional field becomes "", which the parse helpers used
		// by fromNode read back as null. For example, a saved time of Instant.ofEpochMilli(1500)
		// is written as the pair "saved", "1500".
		return new String[] {
				DatabaseModelDescriptor.databaseKeyName, this.descriptor.getKey().toString(),
				DatabaseModelDescriptor.databaseLabelName, this.descriptor.getLabel(),
				DatabaseModelDescriptor.modelKeyName, this.modelKey.toString(),
				DatabaseModelDescriptor.originModelKeyName, this.originModelKey != null ? originModelKey.toString() : "", // $NON-NLS-1$
				DatabaseModelDescriptor.branchKeyName, this.branchKey != null ? branchKey.toString() : "", // $NON-NLS-1$
				DatabaseModelDescriptor.commitKeyName, this.commitKey != null ? commitKey.toString() : "", // $NON-NLS-1$
				DatabaseModelDescriptor.modelVersionKeyName, this.modelVersionKey.toString(),
				DatabaseModelDescriptor.modelSaveTypeIdName, this.workflowType != null ? Integer.toString(this.workflowType.getTypeId()) : "", //$NON-NLS-1$
				DatabaseModelDescriptor.modelVersionTypeIdName, this.versionType != null ? Integer.toString(this.versionType.getTypeId()) : "", //$NON-NLS-1$
				DatabaseModelDescriptor.modelVersionTitleName, this.versionTitle,
				DatabaseModelDescriptor.savedName, this.savedTime != null ? Long.toString(this.savedTime.toEpochMilli()) : "", //$NON-NLS-1$
				DatabaseModelDescriptor.savedByName, this.savedBy != null ? this.savedBy : "", //$NON-NLS-1$
				DatabaseModelDescriptor.ownerName, this.owner != null ? this.owner : "", //$NON-NLS-1$
				DatabaseModelDescriptor.transientName, String.valueOf(this.transientFlag)
		};
	}

	/**
	 * Create a URI for this database descriptor.
	 */
	public CsURI toUri() {
		// The required parameters come first and are always present; string values pass through
		// FlStringUtil.encodeURIQueryElement before being joined with "=" and "&".
		String uri = "dbmodel:///?" //$NON-NLS-1$
				+ DatabaseModelDescriptor.databaseKeyName + "=" + FlStringUtil.encodeURIQueryElement(this.descriptor.getKey().toString()) + "&" //$NON-NLS-1$ //$NON-NLS-2$
				+ DatabaseModelDescriptor.databaseLabelName + "=" + FlStringUtil.encodeURIQueryElement(this.descriptor.getLabel()) + "&" //$NON-NLS-1$ //$NON-NLS-2$
				+ DatabaseModelDescriptor.modelKeyName + "=" + FlStringUtil.encodeURIQueryElement(this.modelKey.toString());

		// Each optional parameter is appended only when its field is set; fromUri then gets null
		// from the map and the parse helper returns null, restoring the field.
		if (this.originModelKey != null) {
			uri += "&" + DatabaseModelDescriptor.originModelKeyName + "=" + FlStringUtil.encodeURIQueryElement(this.originModelKey.toString());
		}

		if (this.branchKey != null) {
			uri += "&" + DatabaseModelDescriptor.branchKeyName + "=" + FlStringUtil.encodeURIQueryElement(this.branchKey.toString());
		}
		if (this.commitKey != null) {
			uri += "&" + DatabaseModelDescriptor.commitKeyName + "=" + FlStringUtil.encodeURIQueryElement(this.commitKey.toString());
		}
		uri += "&" + DatabaseModelDescriptor.modelVersionKeyName + "=" + FlStringUtil.encodeURIQueryElement(this.modelVersionKey.toString()); //$NON-NLS-1$ //$NON-NLS-2$

		if (this.workflowType != null) {
			// Type ids are plain integers and are appended without encoding.
			uri += "&" + DatabaseModelDescriptor.modelSaveTypeIdName + "=" + Integer.toString(this.workflowType.getTypeId()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (this.versionType != null) {
			uri += "&" + DatabaseModelDescriptor.modelVersionTypeIdName + "=" + Integer.toString(this.versionType.getTypeId()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		uri += "&" + DatabaseModelDescriptor.modelVersionTitleName + "=" + FlStringUtil.encodeURIQueryElement(this.versionTitle); //$NON-NLS-1$ //$NON-NLS-2$

		if (this.savedTime != null) {
			// The saved time travels as epoch milliseconds, for example Instant.ofEpochMilli(1500)
			// gives "saved=1500", which parseSavedTime turns back into the same instant.
			uri += "&" + DatabaseModelDescriptor.savedName + "=" + FlStringUtil.encodeURIQueryElement(String.valueOf(this.savedTime.toEpochMilli())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (this.savedBy != null) {
			uri += "&" + DatabaseModelDescriptor.savedByName + "=" + FlStringUtil.encodeURIQueryElement(this.savedBy); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (this.owner != null) {
			uri += "&" + DatabaseModelDescriptor.ownerName + "=" + FlStringUtil.encodeURIQueryElement(this.owner); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A false flag is left out because parseTransient reads an absent value as false, so the
		// round trip keeps the flag either way.
		if (this.transientFlag) {
			uri += "&" + DatabaseModelDescriptor.transientName + "=" + this.transientFlag; //$NON-NLS-1$
		}

		// The assembled string is turned into a CsURI, so any parse failure in CsURI.parse
		// surfaces here.
		return CsURI.parse(uri);
	}

	/**
	 * Checks whether a URI refers to a database model.
	 */
	public static boolean isDatabaseModelUri(String uri) {
		// Works on the raw string, so callers can test a value before calling CsURI.parse and
		// fromUri.
		return CsURI.isDbModelUri(uri);
	}

	/**
	 * Create a database model descriptor from a URI.
	 */
	public static DatabaseModelDescriptor fromUri(CsURI uri) {
		// The scheme check runs before any query parsing, so a URI of another kind never reaches
		// the parameter lookups.
		if (!uri.isDbModel()) {
			throw new IllegalArgumentException("Internal error. Not a database model URI: " + uri.toString()); //$NON-NLS-1$
		}
		String query = uri.getQuery();
		// Guards a null or empty query up front; without it the required-parameter checks would
		// fail one by one with less useful messages.
		if (query == null || query.isEmpty()) {
			throw new IllegalArgumentException("No query string."); //$NON-NLS-1$
		}

		// Values are read from this map by the same key constants that toUri wrote.
		Map<String, String> queryElements = FlStringUtil.parseQueryParameters(query);
		// getRequiredParameter rejects an absent key, and UUID.fromString throws
		// IllegalArgumentException on a present but malformed or empty value.
		UUID databaseKey = UUID.fromString(getRequiredParameter(queryElements, DatabaseModelDescriptor.databaseKeyName));
		String databaseLabel = getRequiredParameter(queryElements, DatabaseModelDescriptor.databaseLabelName);
		DatabaseSource descriptor = new DatabaseSource(databaseKey, databaseLabel);

		UUID modelKey = UUID.fromString(getRequiredParameter(queryElements, DatabaseModelDescriptor.modelKeyName));
		// Optional keys are read with a plain get, so a missing parameter yields null and the
		// helper keeps it null.
		UUID originModelKey = parseOriginModelKey(queryElements.get(DatabaseModelDescriptor.originModelKeyName));
		UUID branchKey = parseBranchKey(queryElements.get(DatabaseModelDescriptor.branchKeyName));
		UUID commitKey = parseCommitKey(queryElements.get(DatabaseModelDescriptor.commitKeyName));
		UUID modelVersionKey = UUID.fromString(getRequiredParameter(queryElements, DatabaseModelDescriptor.modelVersionKeyName));
		DatabaseEntityWorkflowType workflowType = parseWorkflowType(queryElements.get(DatabaseModelDescriptor.modelSaveTypeIdName));
		DatabaseEntityVersionType versionType = parseVersionType(queryElements.get(DatabaseModelDescriptor.modelVersionTypeIdName));
		// Only presence is checked, so an empty title is accepted as an empty string.
		String versionTitle = getRequiredParameter(queryElements, DatabaseModelDescriptor.modelVersionTitleName);

		Instant savedTime = parseSavedTime(queryElements.get(DatabaseModelDescriptor.savedName));
		String savedBy = parseSavedBy(queryElements.get(DatabaseModelDescriptor.savedByName));
		String owner = parseOwner(queryElements.get(DatabaseModelDescriptor.ownerName));
		boolean transientFlag = parseTransient(queryElements.get(DatabaseModelDescriptor.transientName));

		// The constructor repeats the null checks on the required fields, though
		// getRequiredParameter has already ensured they are set.
		return new DatabaseModelDescriptor(descriptor, modelKey, originModelKey, branchKey, commitKey, modelVersionKey,
				workflowType, versionType, versionTitle, savedTime, savedBy, owner, transientFlag);
	}

	/**
	 * Create a user-friendly string representation.
	 */
	@Override
	public String toString() {
		// The text is the whole URI from toUri, so it includes every set field, owner and savedBy
		// among them.
		return String.format("DatabaseModelDescriptor [DbModelUri=%s]", toUri());
	}

	/**
	 * Convert a node to an instance of this class.
	 */
	public static DatabaseModelDescriptor fromNode(TreeNode2 node) {
		// Reads the keys written by toKeyValueArray but without getRequiredParameter; a required
		// value arriving as null fails in UUID.fromString or in the constructor's null check
		// instead of with a named-parameter message.
		final UUID databaseKey = UUID.fromString(node.get(DatabaseModelDescriptor.databaseKeyName));
		final String databaseLabel = node.get(DatabaseModelDescriptor.databaseLabelName);
		final DatabaseSource descriptor = new DatabaseSource(databaseKey, databaseLabel);

		final UUID modelKey = UUID.fromString(node.get(DatabaseModelDescriptor.modelKeyName));
		final UUID originModelKey = parseOriginModelKey(node.get(DatabaseModelDescriptor.originModelKeyName));
		final UUID branchKey = parseBranchKey(node.get(DatabaseModelDescriptor.branchKeyName));
		final UUID commitKey = parseCommitKey(node.get(DatabaseModelDescriptor.commitKeyName));
		final UUID modelVersionKey = UUID.fromString(node.get(DatabaseModelDescriptor.modelVersionKeyName));
		final DatabaseEntityWorkflowType workflowType = parseWorkflowType(node.get(DatabaseModelDescriptor.modelSaveTypeIdName));
		final DatabaseEntityVersionType versionType = parseVersionType(node.get(DatabaseModelDescriptor.modelVersionTypeIdName));
		// A null title fails in the constructor, while an empty one is kept as an empty string.
		final String versionTitle = node.get(DatabaseModelDescriptor.modelVersionTitleName);

		final Instant savedTime = parseSavedTime(node.get(DatabaseModelDescriptor.savedName));
		final String savedBy = parseSavedBy(node.get(DatabaseModelDescriptor.savedByName));
		final String owner = parseOwner(node.get(DatabaseModelDescriptor.ownerName));
		final boolean transientFlag = parseTransient(node.get(DatabaseModelDescriptor.transientName));

		return new DatabaseModelDescriptor(descriptor, modelKey, originModelKey, branchKey, commitKey, modelVersionKey, workflowType,
				versionType, versionTitle, savedTime, savedBy, owner, transientFlag);
	}

	/**
	 * Null and "" both mean absent, which covers the empty placeholder from toKeyValueArray and
	 * the missing parameter from toUri; any other malformed text throws from UUID.fromString.
	 */
	private static UUID parseOriginModelKey(final String originModelKey) {
	    return (originModelKey == null || originModelKey.isEmpty()) ? null : UUID.fromString(originModelKey);
    }

	private static UUID parseBranchKey(final String branchKey) {
		return (branchKey == null || branchKey.isEmpty()) ? null : UUID.fromString(branchKey);
	}

	private static UUID parseCommitKey(final String commitKey) {
		return (commitKey == null || commitKey.isEmpty()) ? null : UUID.fromString(commitKey);
	}

	private static DatabaseEntityWorkflowType parseWorkflowType(final String workflowType) {
		// Integer.parseInt throws NumberFormatException on non-numeric text; mapping the id to a
		// constant is left to fromTypeId.
		return (workflowType == null || workflowType.isEmpty()) ? null : DatabaseEntityWorkflowType.fromTypeId(Integer.parseInt(workflowType));
	}

	/**
	 * Same scheme as parseWorkflowType, reading the id written under modelVersionTypeId.
	 */
	private static DatabaseEntityVersionType parseVersionType(final String versionType) {
		return (versionType == null || versionType.isEmpty()) ? null : DatabaseEntityVersionType.fromTypeId(Integer.parseInt(versionType));
	}
    
	private static Instant parseSavedTime(final String savedTime) {
		// Long.parseLong reads the epoch milliseconds written by toKeyValueArray and toUri, and
		// throws NumberFormatException on other text.
		return (savedTime == null || savedTime.isEmpty()) ? null : Instant.ofEpochMilli(Long.parseLong(savedTime));
    }

	private static String parseSavedBy(final String savedBy) {
		// An empty savedBy becomes null, so "" and an unset value read back the same way.
		return (savedBy == null || savedBy.isEmpty()) ? null : savedBy;
    }

	private static String parseOwner(final String owner) {
		// As with savedBy, an empty owner reads back as no owner.
		return (owner == null || owner.isEmpty()) ? null : owner;
    }

	private static boolean parseTransient(final String transientFlag) {
		// Boolean.parseBoolean yields true only for "true" in any letter case, so any other text
		// reads as false rather than failing.
		return (transientFlag == null || transientFlag.isEmpty()) ? false : Boolean.parseBoolean(transientFlag);
	}

	/**
	 * Get a required parameter from a query parameters map.
	 */
	private static String getRequiredParameter(final Map<String, String> queryParameters, final String key) {
		// Only absence is rejected; a key present with an empty value is returned as "".
		final String value = queryParameters.get(key);
		if (value == null) {
			throw new IllegalArgumentException(String.format("Missing required query parameter '%s'.", key));
		}
		return value;
	}
}
