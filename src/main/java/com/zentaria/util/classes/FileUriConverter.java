package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil.Platform;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileUriConverter {
	
	private static final String FILE_PREFIX = "file:/";
	private static final String FILE_AUTHORITY_PREFIX = "file://";
	private static final String FILE_ROOT_PREFIX = "file:///";
	private static final String FILE_UNC_PREFIX = "file:////";
	
	private FileUriConverter() {}
	
	public static boolean isLocalFileUri(String uriStr, Platform osType) {
		if(!uriStr.startsWith(FILE_PREFIX)) return false;
		if(uriStr.equals(FILE_PREFIX) || uriStr.equals(FILE_AUTHORITY_PREFIX) ||
		   uriStr.equals(FILE_ROOT_PREFIX)) return false;
		
		if(osType != Platform.WINDOWS && hasAuthority(uriStr))
			return false;
		return true;
	}
	
	
	public static boolean hasAuthority(String uriStr) {
		if(!uriStr.startsWith(FILE_AUTHORITY_PREFIX)) return false;
		if(uriStr.length() <= FILE_AUTHORITY_PREFIX.length()) return false;
		if(uriStr.charAt(FILE_AUTHORITY_PREFIX.length()) == '/') return false;
		return true;
	}

	
	public static String pathToFileUri(String path, Platform osType) {
		String prefix;
		if(osType == Platform.WINDOWS) {
			if(path.matches("^\\\\.+")) {
				prefix = "file:";
			} else if(path.matches("^[a-zA-Z]:\\\\.+")) {
				prefix = FILE_ROOT_PREFIX;
			} else
				throw new IllegalArgumentException("Internal error. Cannot convert a non-absolute path to a file URI. Windows file path: " + path);
		} else {
			if(path.matches("^/.+")) {
				prefix = FILE_AUTHORITY_PREFIX;
			} else
				throw new IllegalArgumentException("Internal error. Cannot convert a non-absolute path to a file URI. Non-windows file path: " + path);
		}
		
		return prefix + encodeUri(path, osType);
	}
	
	
	public static String fileUriToPath(String uri, Platform osType) {
		if(!isLocalFileUri(uri, osType)) {
			throw new IllegalArgumentException("Internal error. Converting the given file URI is not supported. File uri: " + uri);
		}
		
		String pathWithForwardSlashes;
		if(uri.startsWith(FILE_UNC_PREFIX)) {
			pathWithForwardSlashes = uri.substring(FILE_UNC_PREFIX.length()-2);
		} else if(uri.startsWith(FILE_ROOT_PREFIX)) {
			pathWithForwardSlashes = stripPrefix(uri, osType, FILE_ROOT_PREFIX);
		} else if(uri.startsWith(FILE_AUTHORITY_PREFIX)) {
			pathWithForwardSlashes = stripAuthorityPrefix(uri, osType, FILE_AUTHORITY_PREFIX);
		} else if(uri.startsWith(FILE_PREFIX)) {
			pathWithForwardSlashes = stripPrefix(uri, osType, FILE_PREFIX);
		} else {
			throw new IllegalStateException("Internal error. Invalid file URI: " + uri);
		}

		// Slashes become backslashes before decoding, so an encoded %2f still decodes to '/'.
		if(osType == Platform.WINDOWS) {
			return decodeUri(pathWithForwardSlashes.replace("/", "\\"));
		} else
			return decodeUri(pathWithForwardSlashes);
	}
	
	
	public static String normalizeFileUri(String uriStr) {
		if(isSingleSlashUri(uriStr)) { //Convert file:/ to file:///
			return FILE_ROOT_PREFIX + uriStr.substring(FILE_PREFIX.length());
		}
		return uriStr;
	}
	
	
	private static boolean isSingleSlashUri(String uriStr) {
		if(!uriStr.startsWith(FILE_PREFIX)) return false;
		if(uriStr.length() <= FILE_PREFIX.length() || uriStr.charAt(FILE_PREFIX.length()) == '/')
			return false;
		return true;
	}
	
	
	private static String decodeUri(String pathWithForwardSlashes) {
		try {
			// '+' is escaped first because URLDecoder turns '+' into a space, and encodeUri leaves
			// '+' unencoded.
			return URLDecoder.decode(pathWithForwardSlashes.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	
	private static String encodeUri(String pathWithForwardSlashes, Platform osType) {
		StringBuilder sb = new StringBuilder();
		for(char ch : pathWithForwardSlashes.toCharArray()) {
			if(isUnreservedChar(ch)) {
				sb.append(ch);
			} else if(osType == Platform.WINDOWS && ch == '\\') {
				sb.append('/');
			} else {
				// Only chars up to 127 reach this branch, so two hex digits are enough; for
				// example a space becomes %20.
				sb.append("%" + String.format("%02x", (int)ch));
			}
		}
		return sb.toString();
	}
	
	
	private static boolean isUnreservedChar(char ch) {
		if(		(ch >='a' && ch <='z') 
			||  (ch >='A' && ch <='Z') 
			||  (ch >='0' && ch <='9') 
			||  (ch == '+')
			||  (ch == '/')
			||  (ch == ':')
			||	(ch == '.') || (ch == '-') || (ch == '_') || (ch == '~')
			|| (ch > 127)
			)
		{
			return true;
		}
		return false;
	}
	
	
	private static String stripPrefix(String uriStr, Platform osType, String prefix) {
		String result;
		if(osType == Platform.WINDOWS) {
			result = uriStr.substring(prefix.length());
		} else {
			result = uriStr.substring(prefix.length()-1);
		}
		return result;
	}
	
	
	private static String stripAuthorityPrefix(String uriStr, Platform osType, String prefix) {
		if(osType == Platform.WINDOWS) {
			// On Windows, the host and folder part follow the double slashes.
			// For example: file://host/some/folder -> //host/some/folder
			// Therefore, in path strings two '/' characters are retained -> return //host/some/folder
			return uriStr.substring(prefix.length()-2);
		} else {
			throw new UnsupportedOperationException("Internal error. Non-empty authority is not implemented for non-Windows platforms.");
		}
	}

}
