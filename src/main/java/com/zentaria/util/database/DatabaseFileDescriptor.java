package com.zentaria.util.database;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.methods.FlStringUtil;

import java.net.URI;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DatabaseFileDescriptor {
	
	/**
	 * toUri and fromUriParts must use the same query names, or a descriptor will not survive the
	 * round trip.
	 */
	private static final String DATABASE_KEY_QUERY = "databaseKey";
	private static final String DATABASE_LABEL_QUERY = "databaseLabel";
	
	private static final String FILE_KEY_QUERY = "fileKey";
	
	private static final String BRANCH_KEY_QUERY = "branchKey";
	private static final String COMMIT_KEY_QUERY = "commitKey";
	
	private static final String FILE_VERSION_KEY_QUERY = "fileVersionKey";
	private static final String FILE_SAVE_TYPE_ID_QUERY = "fileSaveTypeId";
	private static final String FILE_VERSION_TYPE_ID_QUERY = "fileVersionTypeId";
	private static final String FILE_VERSION_TITLE_QUERY = "fileVersionTitle";
	private static final String SAVED_QUERY = "saved";
	private static final String SAVED_BY_QUERY = "savedBy";
	private static final String OWNER_QUERY = "owner";

	private static final String RESOURCE_SIZE_QUERY = "resourceSize";
	private static final String TRANSIENT_QUERY = "transient";
	
	private final DatabaseSource descriptor;
	
	private final UUID fileKey;
	
	private final UUID branchKey;
	private final UUID commitKey;
	
	private final UUID fileVersionKey;
	private final DatabaseEntityWorkflowType fileSaveType;
	private final DatabaseEntityVersionType fileVersionType;
	private final String title;
	private final Instant saved;
	private final String savedBy;
	private final String owner;
	/**
	 * getPathSegments returns this same array instance.
	 */
	private final String[] pathSegments;

	private final Long resourceSize;
	/**
	 * toUri writes transient=true only when set; parseTransient reads a missing parameter as
	 * false.
	 */
	private final boolean transientFlag;
	
	private DatabaseFileDescriptor(
			DatabaseSource descriptor,
			UUID fileKey,
			UUID branchKey,
			UUID commitKey,
			UUID fileVersionKey,
			DatabaseEntityWorkflowType fileSaveType,
			DatabaseEntityVersionType fileVersionType,
			String title,
			Instant saved,
			String savedBy,
			String owner,
			String[] pathSegments,
			Long resourceSize,
			boolean transientFlag) {
		
		// Non-optional data.

		this.descriptor = Objects.requireNonNull(descriptor, "databaseDescriptor");
		this.fileKey = Objects.requireNonNull(fileKey, "dbFileKey");

		// These optional fields may be null; their getters wrap them in Optional.
		this.branchKey = branchKey;
		this.commitKey = commitKey;
		this.fileVersionKey = Objects.requireNonNull(fileVersionKey, "dbFileVersionKey");
		this.fileSaveType = fileSaveType;
		this.fileVersionType = fileVersionType;
		this.title = Objects.requireNonNull(title, "title");
		this.saved = saved;
		this.savedBy = savedBy;
		this.owner = owner;

		this.pathSegments = Objects.requireNonNull(pathSegments, "relativeFilePathSegments");
		
		this.resourceSize = resourceSize;
		this.transientFlag = transientFlag;
	}
	
	public DatabaseSource getDescriptor() {

		return descriptor;
	}
	
	public UUID getFileKey() {

		return fileKey;
	}
	
	public Optional<UUID> getBranchKey() {

		return Optional.ofNullable(branchKey);
	}
	
	public Optional<UUID> getCommitKey() {

		return Optional.ofNullable(commitKey);
	}
	
	public UUID getFileVersionKey() {

		return fileVersionKey;
	}
	
	public Optional<DatabaseEntityWorkflowType> getFileSaveType() {

		return Optional.ofNullable(fileSaveType);
	}
	
	public Optional<DatabaseEntityVersionType> getFileVersionType() {

		return Optional.ofNullable(fileVersionType);
	}
	
	public String getTitle() {

		return title;
	}
	
	public Optional<Instant> getSaved() {

		return Optional.ofNullable(saved);
	}
	
	public Optional<String> getSavedBy() {

		return Optional.ofNullable(savedBy);
	}
	
	public Optional<String> getOwner() {

		return Optional.ofNullable(owner);
	}
	
	public String[] getPathSegments() {

		return pathSegments;
	}
	
	/**
	 * Returns the last path segment, or "" when there are none; for example, {"dir", "a.txt"}
	 * gives "a.txt".
	 */
	public String getFileName() {

		return pathSegments.length > 0 ? pathSegments[pathSegments.length - 1] : "";
	}
	
	public Optional<Long> getResourceSize() {

		return Optional.ofNullable(resourceSize);
	}
	
	public boolean isTransient() {

		return transientFlag;
	}

	/**
	 * Delegates to toUri, so the output holds the full encoded URI and fails wherever toUri fails.
	 */
	@Override
	@Deprecated
	public String toString() {

	    return String.format("DatabaseFileDescriptor [DbFileUri=%s]", this.toUri());
	}

	/**
	 * Each path segment is encoded on its own and the segments are joined with '/'. databaseKey,
	 * databaseLabel, fileKey, fileVersionKey and fileVersionTitle are always written, in that
	 * order. The optional parameters are inserted between them only when set, and CsURI.parse
	 * turns the result into the returned URI.
	 */
	public CsURI toUri() {
		
		String joinedPathSegmentsPart = Stream.of(this.pathSegments)
				.map(FlStringUtil::encodeURIPathSegment)
				.collect(Collectors.joining("/"));
		
		String queryPart = new StringBuilder()
				.append(DATABASE_KEY_QUERY).append('=').append(FlStringUtil.encodeURIQueryElement(this.descriptor.getKey().toString()))
				.append('&')
				.append(DATABASE_LABEL_QUERY).append('=').append(FlStringUtil.encodeURIQueryElement(this.descriptor.getLabel()))
				.append('&')
				.append(FILE_KEY_QUERY).append('=').append(FlStringUtil.encodeURIQueryElement(this.fileKey.toString()))
				.toString();

		// Branch and commit keys appear only when non-null, matching parseBranchKey and
		// parseCommitKey, which map a missing parameter to null.
		if (this.branchKey != null) {
			
			queryPart += "&" + BRANCH_KEY_QUERY + "=" + FlStringUtil.encodeURIQueryElement(this.branchKey.toString());
		}
		
		if (this.commitKey != null) {
			
			queryPart += "&" + COMMIT_KEY_QUERY + "=" + FlStringUtil.encodeURIQueryElement(this.commitKey.toString());
		}
		
		queryPart += "&" + FILE_VERSION_KEY_QUERY + "=" + FlStringUtil.encodeURIQueryElement(this.fileVersionKey.toString());
		if (this.fileSaveType != null) {
			
			// Types are written as numeric ids rather than identifiers, e.g. DRAFT as 2 and
			// APPLICATION as 202; the fromTypeId methods reverse this on parse.
			queryPart += "&" + FILE_SAVE_TYPE_ID_QUERY + "=" + Integer.toString(this.fileSaveType.getTypeId());
		}
		
		if (this.fileVersionType != null) {
			
			queryPart += "&" + FILE_VERSION_TYPE_ID_QUERY + "=" + Integer.toString(this.fileVersionType.getTypeId());
		}

		queryPart += "&" + FILE_VERSION_TITLE_QUERY + "=" + FlStringUtil.encodeURIQueryElement(this.title);
		
		if (this.saved != null) {
			
			// The saved time is written as epoch milliseconds, e.g. 1.5 s after the epoch gives
			// saved=1500. parseSaved rebuilds it with Instant.ofEpochMilli, so any sub-millisecond
			// part is lost.
			queryPart += "&" + SAVED_QUERY + "=" + FlStringUtil.encodeURIQueryElement(Long.toString(this.saved.toEpochMilli()));
		}
		
		if (this.savedBy != null) {
			
			queryPart += "&" + SAVED_BY_QUERY + "=" + FlStringUtil.encodeURIQueryElement(this.savedBy);
		}
		
		if (this.owner != null) {
			
			queryPart += "&" + OWNER_QUERY + "=" + FlStringUtil.encodeURIQueryElement(this.owner);
		}

		if (this.resourceSize != null) {
			
			// A Long's text is only digits and an optional minus sign, so it is appended without
			// encoding.
			queryPart += "&" + RESOURCE_SIZE_QUERY + "=" + this.resourceSize;
		}
		if(this.transientFlag) {
			
			queryPart += "&" + TRANSIENT_QUERY + "=" + this.transientFlag;
		}
		
        // The three slashes leave the authority empty, so getPath yields "/seg1/seg2", and
        // parsePathSegments strips the one leading slash.
        String fileUri = "dbfile:///" + joinedPathSegmentsPart + "?" + queryPart;
		
		return CsURI.parse(fileUri);
	}

	public static boolean isFileUri(String uriString) {
		
		return CsURI.isDbFileUri(uriString);
	}
	
	/**
	 * Gives a fresh descriptor with no commit key, saved time, saver, owner or size, with the
	 * NORMAL workflow and the transient flag set.
	 */
	public static DatabaseFileDescriptor createNew(
			DatabaseSource descriptor,
			UUID fileKey,
			UUID branchKey,
			UUID fileVersionKey,
			DatabaseEntityVersionType fileVersionType,
			String title,
			String[] pathSegments) {
		
		return new DatabaseFileDescriptor(
				descriptor,
				fileKey,
				branchKey,
				null,
				fileVersionKey,
				DatabaseEntityWorkflowType.NORMAL,
				fileVersionType,
				title,
				null,
				null,
				null,
				pathSegments,
				null,
				true);
	}
	
	/**
	 * The scheme check throws outside the try block. Any RuntimeException raised later while
	 * parsing, such as a bad UUID, a missing parameter or a non-numeric id, is rethrown as
	 * IllegalArgumentException carrying the URI and the cause.
	 */
	public static DatabaseFileDescriptor fromUri(String databaseFileUri) {
		
		Objects.requireNonNull(databaseFileUri);
		
		if (!isFileUri(databaseFileUri)) {
			
			throw new IllegalArgumentException("Internal error. URI does not start with the expected file scheme: " + databaseFileUri);
		}
		
		try {
			
			URI uri = URI.create(databaseFileUri);
			
			// The raw query is passed, so the escapes written by toUri reach parseQueryParameters
			// unchanged.
			return fromUriParts(uri, FlStringUtil.parseQueryParameters(uri.getRawQuery()));
		} catch (RuntimeException e) {

			throw new IllegalArgumentException("Internal error. Malformed URI: " + databaseFileUri, e);
		}
	}
	
	/**
	 * Only the required fields are given here; optional ones are set with chained setters before
	 * build().
	 */
	public static Builder builder(
			DatabaseSource descriptor,
			UUID fileKey,
			UUID fileVersionKey,
			String title,
			String[] pathSegments) {
		
		return new Builder(descriptor, fileKey, fileVersionKey, title, pathSegments);
	}
	
	/**
	 * An empty path or "/" gives zero segments. Otherwise one leading slash is removed and the
	 * rest is split on '/'. For example, "/dir/a.txt" gives {"dir", "a.txt"}, and "/dir/" gives
	 * {"dir"} because split drops trailing empty strings.
	 */
	private static String[] parsePathSegments(URI uri) {
		
		String path = uri.getPath();
		if (path.isEmpty() || path.equals("/")) {
			
			return new String[] { };
		}
		
		return path.replaceFirst("^/", "").split("/");
	}
	
	/**
	 * Required values come from requireQueryParameter, which accepts an empty string. So an empty
	 * title passes, while an empty key fails in UUID.fromString. Optional values come from the
	 * parse helpers.
	 */
	private static DatabaseFileDescriptor fromUriParts(URI uri, Map<String, String> queryParameters) {
		
		UUID databaseKey = UUID.fromString(requireQueryParameter(queryParameters, DATABASE_KEY_QUERY));
		
		String databaseLabel = requireQueryParameter(queryParameters, DATABASE_LABEL_QUERY);
		
		DatabaseSource descriptor = new DatabaseSource(databaseKey, databaseLabel);

		UUID fileKey = UUID.fromString(requireQueryParameter(queryParameters, FILE_KEY_QUERY));
		
		UUID branchKey = parseBranchKey(queryParameters.get(BRANCH_KEY_QUERY));
		UUID commitKey = parseCommitKey(queryParameters.get(COMMIT_KEY_QUERY));

		UUID fileVersionKey = UUID.fromString(requireQueryParameter(queryParameters, FILE_VERSION_KEY_QUERY));
		DatabaseEntityWorkflowType fileSaveType = parseFileSaveType(queryParameters.get(FILE_SAVE_TYPE_ID_QUERY));
		// An unknown numeric id makes fromTypeId return null, so the descriptor ends up with no
		// version type instead of failing.
		DatabaseEntityVersionType fileVersionType = parseFileVersionType(queryParameters.get(FILE_VERSION_TYPE_ID_QUERY));
		
		String fileVersionTitle = requireQueryParameter(queryParameters, FILE_VERSION_TITLE_QUERY);
		Instant saved = parseSaved(queryParameters.get(SAVED_QUERY));
		String savedBy = parseSavedBy(queryParameters.get(SAVED_BY_QUERY));
		String owner = parseOwner(queryParameters.get(OWNER_QUERY));

		String[] pathSegments = parsePathSegments(uri);

		Long resourceSize = parseResourceSize(queryParameters.get(RESOURCE_SIZE_QUERY));
		boolean transientFlag = parseTransient(queryParameters.get(TRANSIENT_QUERY));
		
		return new DatabaseFileDescriptor(
				descriptor,
				fileKey,
				branchKey,
				commitKey,
				fileVersionKey,
				fileSaveType,
				fileVersionType,
				fileVersionTitle,
				saved,
				savedBy,
				owner,
				pathSegments,
				resourceSize,
				transientFlag);		
	}
	
	/**
	 * Like the other optional parse helpers, this treats null and "" alike as absent. Malformed
	 * text lets the parse exception propagate to the catch in fromUri.
	 */
	private static UUID parseBranchKey(String branchKeyParameter) {
		
		if (branchKeyParameter != null && !branchKeyParameter.isEmpty()) {
			
			return UUID.fromString(branchKeyParameter);	
		}
				
		return null;
	}
	
	private static UUID parseCommitKey(String commitKeyParameter) {
		
		if (commitKeyParameter != null && !commitKeyParameter.isEmpty()) {
			
			return UUID.fromString(commitKeyParameter);	
		}
				
		return null;
	}

	private static String parseSavedBy(String savedByParameter) {
		
		if (savedByParameter != null && !savedByParameter.isEmpty()) {
			
			return savedByParameter;
		}
			
		return null;
	}
	
	private static String parseOwner(String ownerParameter) {
		
		if (ownerParameter != null && !ownerParameter.isEmpty()) {
			
			return ownerParameter;
		}
			
		return null;
	}
	
	private static Long parseResourceSize(String resourceSizeParameter) {
		
		if (resourceSizeParameter != null && !resourceSizeParameter.isEmpty()) {
			
			return Long.parseLong(resourceSizeParameter);
		}
		return null;
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; any other text reads as
	 * false.
	 */
	private static boolean parseTransient(String transientParameter) {
		
		if (transientParameter != null && !transientParameter.isEmpty()) {
			return Boolean.parseBoolean(transientParameter);
		}
		return false;
	}
	
	private static DatabaseEntityWorkflowType parseFileSaveType(String fileSaveType) {
		
		if (fileSaveType != null && !fileSaveType.isEmpty()) {
			
			// Integer.parseInt throws NumberFormatException on non-numeric text, which fromUri
			// turns into IllegalArgumentException.
			return DatabaseEntityWorkflowType.fromTypeId(Integer.parseInt(fileSaveType));
		}
		
		return null;
	}
	
	private static DatabaseEntityVersionType parseFileVersionType(String fileVersionType) {
		
		if (fileVersionType != null && !fileVersionType.isEmpty()) {
			
			return DatabaseEntityVersionType.fromTypeId(Integer.parseInt(fileVersionType));
		}
		
		return null;
	}
	
	private static Instant parseSaved(String saved) {
		
		if (saved != null && !saved.isEmpty()) {
			
			return Instant.ofEpochMilli(Long.parseLong(saved));
		}
		
		return null;
	}
	
	/**
	 * Only a missing key counts as absent; a present but empty value is returned as "".
	 */
	private static String requireQueryParameter(Map<String, String> queryParameters, String queryParameterName) {
		
		String parameterValue = queryParameters.get(queryParameterName);
		
		if (parameterValue == null) {
			
			throw new IllegalArgumentException(String.format("Missing required query parameter '%s'.", queryParameterName));
		}
		
		return parameterValue;
	}
	
	/**
	 * Required values are fixed when the builder is created, but their null checks happen only in
	 * the constructor called by build(), so a null key or title fails at build time.
	 */
	public static final class Builder {
		
		private final DatabaseSource descriptor;
		private final UUID fileKey;
		private final UUID fileVersionKey;
		private final String title;
		private final String[] pathSegments;
		
		private UUID branchKey;
		private UUID commitKey;
		
		private DatabaseEntityWorkflowType fileSaveType;
		private DatabaseEntityVersionType fileVersionType;
		private Instant saved;
		private String savedBy;
		private String owner;

		private Long resourceSize;
		
		private boolean transientFlag;

		private Builder(
				DatabaseSource descriptor,
				UUID fileKey,
				UUID fileVersionKey,
				String title,
				String[] pathSegments) {
			
			this.descriptor = descriptor;
			this.fileKey = fileKey;
			this.fileVersionKey = fileVersionKey;
			this.title = title;
			// The caller's array is copied so that later changes to it do not reach built
			// descriptors. A null array throws NullPointerException here, before build().
			this.pathSegments = pathSegments.clone();
		}
		
		public Builder setBranchKey(UUID branchKey) {

			this.branchKey = branchKey;

			return this;
		}

		public Builder setCommitKey(UUID commitKey) {

			this.commitKey = commitKey;

			return this;
		}

		public Builder setFileSaveType(DatabaseEntityWorkflowType fileSaveType) {

			this.fileSaveType = fileSaveType;

			return this;
		}

		public Builder setFileVersionType(DatabaseEntityVersionType fileVersionType) {

			this.fileVersionType = fileVersionType;

			return this;
		}

		public Builder setSaved(Instant saved) {

			this.saved = saved;

			return this;
		}

		public Builder setSavedBy(String savedBy) {

			this.savedBy = savedBy;

			return this;
		}
		
		public Builder setOwner(String owner) {

			this.owner = owner;

			return this;
		}

		public Builder setResourceSize(Long resourceSize) {

			this.resourceSize = resourceSize;

			return this;
		}

		public Builder setTransient(boolean transientFlag) {

			this.transientFlag = transientFlag;

			return this;
		}
		
		/**
		 * Each call creates a new descriptor. Descriptors built from the same builder share its
		 * copied path array.
		 */
		public DatabaseFileDescriptor build() {
			
			return new DatabaseFileDescriptor(
					this.descriptor,
					this.fileKey,
					this.branchKey,
					this.commitKey,
					this.fileVersionKey,
					this.fileSaveType,
					this.fileVersionType,
					this.title,
					this.saved,
					this.savedBy,
					this.owner,
					this.pathSegments,
					this.resourceSize,
					this.transientFlag);
		}
	}
}
