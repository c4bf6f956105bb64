/*
 * Wraps a URI behind a private delegate interface so callers see one API whatever parser backs it.
 * The three factories (parse, fromFile, ofHierarchical) each build an EmfUri delegate through
 * createDelegate and then fill it, and the instance getters forward to that delegate. Equality,
 * hashing and toString rest on the delegate alone. Static helpers check raw strings without
 * building an instance, using java.net classes or plain prefix tests. A per-instance flag set
 * records the server-file mark, which only file URIs accept; JavaUri is a second delegate on
 * java.net.URI that derives device, path and segments itself.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Optional;

public class CsURI {

	public static final String MODEL_SCHEME = "dbmodel";
	public static final String DBFILE_SCHEME = "dbfile";
	public static final String EMBEDDED_SCHEME = "embedded";
	public static final String UPLOAD_SCHEME = "upload";
	/**
	 * Assigned once in the constructor; the delegate holds no URI until a factory calls one of its
	 * parse or set methods, so getters must only be used on instances returned by a factory.
	 */
	private UriDelegate delegate;

	private enum ExtraInfo {
		SERVER_FILE
	}

	/**
	 * Not part of equals or hashCode, so two instances that differ only in the server-file mark
	 * compare equal.
	 */
	private final EnumSet<ExtraInfo> extraInfos = EnumSet.noneOf(ExtraInfo.class);

	private CsURI(UriDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Every factory goes through here, so each instance is backed by the EMF URI implementation.
	 */
	private static CsURI createDelegate() {
		return new CsURI(new EmfUri());
	}

	public static CsURI parse(String uri) {
		CsURI csUri = createDelegate();
		csUri.delegate.parse(uri);
		return csUri;
	}

	public static boolean isValidUrl(String url) {
		try {
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Optional.map turns a null scheme into an empty Optional, so "a/b" gives false and "mailto:x"
	 * gives true; strings that java.net.URI cannot parse, such as ones with spaces, give false.
	 */
	public static boolean hasScheme(String uri) {
		try {
			return Optional.of(new URI(uri))
					.map(URI::getScheme)
					.filter(scheme -> !scheme.isEmpty())
					.isPresent();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	public static boolean isDbModelUri(String uri) {
		return uri.startsWith(MODEL_SCHEME + ":///");
	}

	public static boolean isDbFileUri(String uri) {
		return uri.startsWith(DBFILE_SCHEME + ":///");
	}

	public static CsURI fromFile(String path) {
		CsURI csUri = createDelegate();
		csUri.delegate.parseFile(path);
		return csUri;
	}

	/**
	 * In the EMF delegate basePath becomes the device argument of createHierarchicalURI; in
	 * JavaUri it is kept as the device and stripped from the path.
	 */
	public static CsURI ofHierarchical(String scheme, String authority, String basePath, String[] segments, String query, String fragment) {
		CsURI csUri = createDelegate();
		csUri.delegate.setHierarchical(scheme, authority, basePath,segments, query, fragment);
		return csUri;
	}

	public static String decode(String encoded) {
		return org.eclipse.emf.common.util.URI.decode(encoded);
	}

	public String getAuthority() {
		return delegate.getAuthority();
	}

	/**
	 * Returns the scheme of the URI.
	 * @return the scheme of the URI; <code>null</code> for a relative path URI
	 */
	public String getScheme() {
		return delegate.getScheme();
	}

	/**
	 * Returns the fragment of the URI.
	 * @return the fragment of the URI; <code>null</code> for a URI with no fragment
	 */
	public String getFragment() {
		return delegate.getFragment();
	}

	/**
	 * Returns the device of the URI.
	 * @return the device of the URI; <code>null</code> for a URI without a device
	 */
	public String getDevice() {
		return delegate.getDevice();
	}

	/**
	 * Returns the query of the URI.
	 * @return the query of the URI; <code>null</code> for a URI with no query
	 */
	public String getQuery() {
		return delegate.getQuery();
	}

	public String getPath() {
		return delegate.getPath();
	}

	public String getDevicePath() {
		return delegate.getDevicePath();
	}

	public boolean hasPath() {
		return delegate.hasPath();
	}

	public boolean hasRelativePath() {
		return delegate.hasRelativePath();
	}

	public boolean hasAbsolutePath() {
		return delegate.hasAbsolutePath();
	}

	/** All path segments of the URI. */
	public String[] getSegments() {
		return delegate.getSegments();
	}

	/** Whether the URI has no path segments. */
	public boolean hasNoSegments() {
		// Both delegates return an empty array rather than null when there is no path, so this is
		// safe to call on a path-less URI.
		return getSegments().length == 0;
	}

	public String getLastSegment() {
		return delegate.getLastSegment();
	}

	public boolean isFile() {
		return delegate.isFile();
	}

	/**
	 * Needs both the mark and a file URI; the mark is only ever set through markAsServerFile.
	 */
	public boolean isServerFile() {
		if (isFile() && extraInfos.contains(ExtraInfo.SERVER_FILE)) {
			return true;
		}
		return false;
	}

	/**
	 * Mutates this instance and returns it for chaining; a non-file URI throws
	 * IllegalArgumentException and stays unmarked.
	 */
	public CsURI markAsServerFile() {
		if (isFile()) {
			extraInfos.add(ExtraInfo.SERVER_FILE);
		} else {
			throw new IllegalArgumentException("Only a file URI can be a server file URI");
		}
		return this;
	}

	public boolean isDbModel() {
		return MODEL_SCHEME.equals(delegate.getScheme());
	}

	public boolean isDbFile() {
		return DBFILE_SCHEME.equals(delegate.getScheme());
	}

	public boolean isEmbedded() {
		return EMBEDDED_SCHEME.equals(delegate.getScheme());
	}

	public boolean isPlugin() {
		final String PLUGIN = "plugin://";
		return (delegate.getScheme() != null
				&& PLUGIN.equals(delegate.getScheme() + "://")
				&& (delegate.getAuthority() != null && !delegate.getAuthority().isEmpty()));
	}

	public boolean isRelative() {
		return delegate.isRelative();
	}

	public String getFileExtension() {
		return delegate.getFileExtension();
	}

	public URL toUrl() throws MalformedURLException {
		return delegate.toUrl();
	}

	/**
	 * Anything that is not a CsURI falls back to identity comparison and so compares unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof CsURI) {
			return delegate.equals(((CsURI)o).delegate);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	public org.eclipse.emf.common.util.URI toEmfUri() {
		return delegate.toEmfUri();
	}

	/**
	 * The contract a backing implementation fulfils: parse, parseFile and setHierarchical replace
	 * the held URI, and every other method reads it.
	 */
	private interface UriDelegate {

		void parse(String uriString);

		void parseFile(String path);

		void setHierarchical(String scheme, String authority, String basePath, String[] segments, String query, String fragment);

		String getAuthority();

		String getScheme();

		String getFragment();

		String getDevice();

		String getQuery();

		String getPath();

		String getDevicePath();

		boolean hasPath();

		boolean hasRelativePath();

		boolean hasAbsolutePath();

		String[] getSegments();

		String getLastSegment();

		boolean isFile();

		boolean isRelative();

		String getFileExtension();

		URL toUrl() throws MalformedURLException;

		String toString();

		org.eclipse.emf.common.util.URI toEmfUri();
	}

	/**
	 *
	 * A uri as specified by {@link org.eclipse.emf.common.util.URI org.eclipse.emf.common.util.URI}
	 *
	 */
	private static class EmfUri implements UriDelegate {

		/**
		 * Null until parse, parseFile or setHierarchical runs; each of them replaces it wholesale.
		 */
		private org.eclipse.emf.common.util.URI uri;

		@Override
		public void parse(String uriString) {
			uri = org.eclipse.emf.common.util.URI.createURI(uriString);
		}

		@Override
		public void parseFile(String path) {
			uri = org.eclipse.emf.common.util.URI.createFileURI(path);
		}

		@Override
		public void setHierarchical(String scheme, String authority, String basePath, String[] segments, String query, String fragment) {
			uri = org.eclipse.emf.common.util.URI.createHierarchicalURI(scheme, authority, basePath, segments, query, fragment);
		}

		@Override
		public boolean hasRelativePath() {
			return uri.hasRelativePath();
		}

		@Override
		public String[] getSegments() {
			return uri.segments();
		}

		@Override
		public String getAuthority() {
			return uri.authority();
		}

		@Override
		public String getScheme() {
			return uri.scheme();
		}

		@Override
		public boolean isFile() {
			return uri.isFile();
		}

		@Override
		public boolean hasAbsolutePath() {
			return uri.hasAbsolutePath();
		}

		@Override
		public String getFragment() {
			return uri.fragment();
		}

		@Override
		public String getDevice() {
			return uri.device();
		}

		@Override
		public String getQuery() {
			return uri.query();
		}

		@Override
		public String getPath() {
			return uri.path();
		}

		@Override
		public URL toUrl() throws MalformedURLException {
			// Goes through java.net.URI.create first, so a string that java.net.URI rejects raises
			// IllegalArgumentException instead of MalformedURLException.
			return URI.create(uri.toString()).toURL();
		}

		@Override
		public boolean hasPath() {
			return uri.hasPath();
		}

		@Override
		public String getLastSegment() {
			return uri.lastSegment();
		}

		@Override
		public boolean isRelative() {
			return uri.isRelative();
		}

		@Override
		public String getFileExtension() {
			return uri.fileExtension();
		}

		@Override
		public String getDevicePath() {
			return uri.devicePath();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof EmfUri) {
				return uri.equals(((EmfUri)o).uri);
			} else {
				return super.equals(o);
			}
		}

		@Override
		public int hashCode() {
			return uri.hashCode();
		}

		@Override
		public String toString() {
			return uri.toString();
		}

		@Override
		public org.eclipse.emf.common.util.URI toEmfUri() {
			return uri;
		}
	}

	/**
	 *
	 * A uri as specified by {@link java.net.URI java.net.URI}.
	 * 
	 */
	private static class JavaUri implements UriDelegate {

		private URI uri;

		// Device part; removed from the path returned by getPath()
		private String basePath;

		@Override
		public void parse(String uriString) {
			// URI.create raises IllegalArgumentException for a string it cannot parse.
			uri = URI.create(uriString);
			// Read before basePath is set, so these segments come from the full, unstripped path.
			String[] segments = getSegments();
			if (hasColon(uriString)) {
				basePath = segments[0];
			}
		}

		private boolean hasColon(String string) {
			if (string.indexOf(":") > -1) {
				return true;
			}
			return false;
		}

		@Override
		public void parseFile(String path) {
			path = new File(path).getAbsolutePath();
			String filePrefix = "file://";
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			parse(filePrefix + path);
		}

		@Override
		public void setHierarchical(String scheme, String authority, String basePath, String[] segments, String query, String fragment) {
			String path = FlStringUtil.join(segments, "/");
			try {
				// This multi-argument constructor quotes illegal characters in the parts; a syntax
				// error is rethrown unchecked as IllegalArgumentException.
				uri = new URI(scheme, authority, path, query, fragment);
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException(e);
			}
			this.basePath = basePath;
		}

		@Override
		public boolean hasRelativePath() {
			return !hasAbsolutePath();
		}

		/**
		 * The leading slash is dropped first so "/a/b" yields "a", "b" with no empty first entry;
		 * the path used here already has the device removed.
		 */
		@Override
		public String[] getSegments() {
			if (hasPath()) {
				String s = getPath();
				if (s.startsWith("/"))
					s = s.substring(1);
				return s.split("/");
			} else {
				return new String[0];
			}
		}

		@Override
		public String getAuthority() {
			return uri.getAuthority();
		}

		@Override
		public String getScheme() {
			return uri.getScheme();
		}

		/**
		 * Absolute URIs count as files only with the "file" scheme; relative ones count unless
		 * they carry a query.
		 */
		@Override
		public boolean isFile() {
			if ((uri.isAbsolute() && getScheme().equals("file"))
					|| (!uri.isAbsolute() && uri.getQuery() == null)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean hasAbsolutePath() {
			String path = uri.getPath();
			// For "file:/a" the path and the scheme-specific part both start with "/", so the
			// result is true; "mailto:x" has a null path and gives false.
			if (path != null && path.startsWith("/") && hasRootedSpecificPart()) {
				return true;
			} else {
				return false;
			}
		}

		private boolean hasRootedSpecificPart() {
			if (uri.isAbsolute() && !uri.getSchemeSpecificPart().startsWith("/")) {
				return false;
			}
			return true;
		}

		@Override
		public String getFragment() {
			return uri.getFragment();
		}

		@Override
		public String getDevice() {
			return basePath;
		}

		@Override
		public String getQuery() {
			return uri.getQuery();
		}

		@Override
		public String getPath() {
			String path = uri.getPath();
			if (basePath == null) {
				return path;
			}
			// Removes every occurrence of basePath plus "/": "/c:/a/b" with basePath "c:" becomes
			// "/a/b".
			return path.replace(basePath + "/", "");
		}

		@Override
		public URL toUrl() throws MalformedURLException {
			return uri.toURL();
		}

		@Override
		public boolean hasPath() {
			if (getPath() != null) {
				return true;
			}
			return false;
		}

		@Override
		public String getLastSegment() {
			String[] segments = getSegments();
			// With no segments the index is -1 and ArrayIndexOutOfBoundsException is thrown.
			return segments[(segments.length - 1)];
		}

		@Override
		public boolean isRelative() {
			return !uri.isAbsolute();
		}

		@Override
		public String getFileExtension() {
			return FlStringUtil.getExtension(getPath(), FileType.IOType.UNKNOWN);
		}

		@Override
		public String getDevicePath() {
			return getPath();
		}

		@Override
		public String toString() {
			return uri.toString();
		}

		@Override
		public org.eclipse.emf.common.util.URI toEmfUri() {
			// Builds a new EMF URI from the string form on each call rather than keeping one.
			return org.eclipse.emf.common.util.URI.createURI(uri.toString());
		}
	}
}
