package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileScheme;
import com.zentaria.util.methods.FlStringUtil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.Arrays;
import java.util.stream.Collectors;

public abstract class AbstractUriScheme implements FileScheme {

	protected String[] processURI(String uri) {
		// The prefix is cut off by its length alone, so the caller must pass a URI that starts
		// with getName() + "://".
		String uriData = uri.substring((getName() + "://").length());
		String[] urlComponents = FlStringUtil.strSplit(uriData, '/', true);
		if (urlComponents.length < getMinURIComponents() || urlComponents.length > getMaxURIComponents()) {
			throw new FlException("Malformed_url_X#" + uri);
		}
		if (requiresEmptyAuthority() && !(urlComponents[0].length() == 0)) {
			FlException exc = new FlException("The_authority_part_of_the_URI_must_be_empty");
			exc.addParameterPair("URI", uri);
			throw exc;
		}
		Charset charset = Charset.forName("UTF-8");
		CharsetDecoder decoder = charset.newDecoder();
		for (int compIdx = 0; compIdx < urlComponents.length; compIdx++) {
			CharBuffer charBuffer = CharBuffer.allocate(urlComponents[compIdx].length());
			// Each decoded byte comes from three characters "%XX", so length/3 bytes is enough;
			// for example "%C3%A9" (6 chars) needs 2 bytes.
			ByteBuffer byteBuffer = ByteBuffer.allocate(urlComponents[compIdx].length() / 3);
			try {
				for (int currentIdx = 0; currentIdx < urlComponents[compIdx].length(); currentIdx++) {
					char currentChar = urlComponents[compIdx].charAt(currentIdx);
					if (currentChar == '%') {
						// Two hex digits must follow '%'; for example "ab%4" ends too early and is
						// rejected.
						if(currentIdx + 2 >= urlComponents[compIdx].length()) {
							throw new FlException("Malformed_url_X#" + uri);
						}
						int i=-1;
						try {
							i = Integer.parseInt(urlComponents[compIdx].substring(currentIdx+1, currentIdx+3), 16);
						}catch (NumberFormatException exc) {
							throw new FlException("Malformed_url_X#" + uri);
						}
						currentIdx += 2;
						byteBuffer.put((byte)i);
					}else {
						// Pending bytes are decoded before the literal character is added, which
						// keeps the order; for example "%C3%A9x" decodes to é and then x.
						decodeChunk(decoder, byteBuffer, charBuffer);
						charBuffer.append(currentChar);
					}
				}
				decodeChunk(decoder, byteBuffer, charBuffer);
			}catch (CharacterCodingException exc) {
				throw new FlException("Malformed_url_X#" + uri, exc);
			}
			// flip sets the limit to the number of chars written, so toString returns only the
			// decoded text.
			urlComponents[compIdx] = charBuffer.flip().toString();
		}
		return urlComponents;
	}

	/**
	 * Decodes the accumulated bytes with endOfInput true, so a cut-off UTF-8 sequence is reported
	 * as an error rather than held back. reset and clear make the decoder and buffer reusable for
	 * the next run, and an empty buffer produces nothing.
	 */
	private void decodeChunk(CharsetDecoder decoder, ByteBuffer byteBuffer, CharBuffer charBuffer)
			throws CharacterCodingException
	{
		byteBuffer.flip();
		CoderResult decodeResult = decoder.decode(byteBuffer, charBuffer, true);
		if (decodeResult.isError()) {
			decodeResult.throwException();
		}
		CoderResult flushResult = decoder.flush(charBuffer);
		if (flushResult.isError()) {
			flushResult.throwException();
		}
		decoder.reset();
		byteBuffer.clear();
	}

	protected abstract boolean requiresEmptyAuthority();

	protected abstract int getMinURIComponents();

	protected abstract int getMaxURIComponents();

	@Override
	public String createPath(String currentFilePath, String newName) {
		String result = newName;
		if (result == null) result = "";
		// Leading slashes are stripped but a lone "/" is kept, and the next check turns it into
		// the empty name, which returns the base unchanged.
		while (result.length() > 1 && result.charAt(0) == '/') {
			result = result.substring(1);
		}
		if (result.equals("/")) {
			result = "";
		}
		String[] urlComponents = processURI(currentFilePath);
		// The base counts as having no file components when every decoded component is empty or
		// blank once joined.
		boolean baseDoesNotContainFileComponents = "".equals(FlStringUtil.delimitedString(urlComponents," ").trim());
		if ("".equals(result)) {
			return currentFilePath;
		} else if (baseDoesNotContainFileComponents) {
			if (requiresEmptyAuthority()) {
				return getName() + ":///" + result;
			} else {
				// authLen is zero only when the joined components are empty; otherwise an extra
				// '/' is added before the name.
				int authLen = FlStringUtil.delimitedString(urlComponents,"/").length();
				return getName() + "://" + (authLen>0? "/" : "") + result;
			}
		} else {
			// Trailing slashes are removed so exactly one '/' separates the base from the new
			// name.
			while (currentFilePath.endsWith("/")) {
				currentFilePath = currentFilePath.substring(0, currentFilePath.length() - 1);
			}
			return currentFilePath + "/" + result;
		}
	}

	@Override
	public String getClientFileDisplayName(String url) {
		return Arrays.stream(processURI(url)).collect(Collectors.joining("/"));
	}

	@Override
	public String getParentName(String url) {
		String[] urlComponents = processURI(url);
		// Returns the second-to-last decoded component, so the URI must have at least two
		// components or the index fails.
		return urlComponents[urlComponents.length - 2];
	}

	@Override
	public String getParentPath(String url) {
		String[] urlComponents = processURI(url);
		// Raw components keep their percent-encoding, so the parent path stays encoded while the
		// count comes from the decoded split.
		String[] rawComponents = FlStringUtil.strSplit(url.substring((getName() + "://").length()), '/', true);
		StringBuilder sb = new StringBuilder();
		sb.append(getName()).append("://");
		if (requiresEmptyAuthority() && urlComponents.length == 2 && "".equals(urlComponents[0])) {
			sb.append('/');
		}
		for (int idx = 0; idx < urlComponents.length - 1; idx++) {
			if (idx > 0) {
				sb.append('/');
			}
			sb.append(rawComponents[idx]);
		}
		return sb.toString();
	}

	@Override
	public void clusterExportPrepare(String url) {}
}
