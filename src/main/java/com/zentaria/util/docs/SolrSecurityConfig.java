package com.zentaria.util.docs;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

public class SolrSecurityConfig {

	public static final String solrUser = "cshelpsolruser";
	public static final String securityFileName = "security.json";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Canonicalizing makes different spellings of the same root give the same key. The suffix
	 * gives a doc application a key distinct from the plain root.
	 */
	public static String getKeyForName(String docRoot) {
		String canonicalDocRoot = FileManagerUtil
				.canonicalizePath(SystemUtil.isDocApplication() ? docRoot + "_docapplication" : docRoot);
		return FlStringUtil.getKey(canonicalDocRoot);

	}

	/**
	 * Creates a file in the `configFolder` with the file name of `templateFile`.
	 * The file is generated from the template `templateFile`. The secret is
	 * transformed with `transformSecret` and then salted, hashed and encoded using
	 * `Base64`.
	 * 
	 * 
	 * @param configFolder The folder the file is written to.
	 * @param templateFile The template file to use to create the file. The
	 *                     template file must contain the substrings "CREDENTIALS"
	 *                     and "ROLE" which are substituted by the encoded
	 *                     credentials and roles.
	 * @param user         The name the user.
	 * @param secret       The secret of the user.
	 * @throws IOException Thrown if an error occurs when reading the template or
	 *                     writing the file to the target directory.
	 */
	static void writeConfig(Path configFolder, Path templateFile, String user, String secret) throws IOException {
		final Path fileName = templateFile.getFileName();
		if (!Files.isDirectory(configFolder)) {
			Files.createDirectories(configFolder);
		}
		final Path securityFile = configFolder.resolve(fileName);

		final String encodedSecret = transformSecret(secret);
		writeAtomically(securityFile, target -> {
			// The hash is computed inside the writer, so every write gets a fresh salt.
			final String password = hashPassword(encodedSecret);
			final String credentials = String.format("\"%s\" : \"%s\"", user, password);
			final String roles = String.format("\"%s\" : \"%s\"", user, "admin");
			// Every occurrence of CREDENTIALS and ROLE on every line is replaced; the role is
			// always "admin".
			Files.write(target,
					Files.readAllLines(templateFile).stream().map(line -> line.replace("CREDENTIALS", credentials))
							.map(line -> line.replace("ROLE", roles)).collect(Collectors.toList()));
		});
	}

	/**
	 * The output is twice the input length; an empty password gives "". Example: "ab" gives
	 * 'M','N' (each shifted by -20, being below 'i'), then 'l','k' (reversed, each +10), which is
	 * "MNlk".
	 */
	public static final String transformSecret(String password) {
		// Shifted characters followed by the reversed characters with another
		// shift.
		char[] secretChars = password.toCharArray();
		StringBuilder encodedSecret = new StringBuilder(2 * secretChars.length);
		for (char c : secretChars) {
			encodedSecret.append((char) (c < 'i' ? c - 20 : c - 10));
		}
		for (int i = secretChars.length - 1; i >= 0; i--) {
			char c = secretChars[i];
			encodedSecret.append((char) (c < 'i' ? c + 10 : c - 5));
		}
		return encodedSecret.toString();
	}

	/**
	 * SHA-256 over the salt and the UTF-8 password, hashed once more. The result is "base64(hash)
	 * base64(salt)". A random 32-byte salt means the same input never gives a predictable result.
	 */
	public static String hashPassword(String password) {
		byte[] salt = new byte[32];
		random.nextBytes(salt);
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException ex) {
			// SHA-256 is available on all Java platforms.
			throw new IllegalStateException("Internal error. Failed to use SHA-256");
		}
		digest.reset();
		digest.update(salt);
		byte[] hash = digest.digest((password.getBytes(StandardCharsets.UTF_8)));
		digest.reset();
		hash = digest.digest(hash);
		return Base64.getEncoder().encodeToString(hash) + " " + Base64.getEncoder().encodeToString(salt);
	}

	@FunctionalInterface
	interface PathWriter<T> {
		void accept(T path) throws IOException;
	}

	/**
	 * Writes a file atomically by using a temporary file in the same folder that
	 * is filled by the provided writer and then moved to the target file. The
	 * temporary file is deleted if writing or moving fails.
	 * 
	 * @param targetFile The provided file path that is used after a successful write
	 *                   operation.
	 * @param writer     A writer that accepts a writable path and fills it with
	 *                   content.
	 * @throws IOException Thrown if writing or moving the file fails.
	 */
	private static void writeAtomically(Path targetFile, PathWriter<Path> writer) throws IOException {
		Path targetDir = targetFile.getParent();
		if (targetDir == null) {
			throw new IllegalArgumentException(
					String.format("Internal error. The provided path %s does not have a parent path.", targetFile));
		}

		// The temp file sits in the target folder so the final move stays on one file system and
		// can be atomic.
		Path targetTempFile = Files.createTempFile(targetDir, getFileName(targetFile), ".temp");
		try {
			writer.accept(targetTempFile);
			moveAtomically(targetTempFile, targetFile);
			return;
		} catch (RuntimeException | IOException ex) {
			try {
				Files.delete(targetTempFile);
			} catch (IOException dex) {
				ex.addSuppressed(dex);
			}
			throw ex;
		}
	}

	private static String getFileName(Path path) {
		Path filePath = path.getFileName();
		if (filePath == null) {
			throw new IllegalStateException("Internal error. The provided path has no elements.");
		}
		return filePath.toString();
	}

	private static void moveAtomically(Path src, Path dst) throws IOException {
		try {
			Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException ex) {
			// Falls back to a plain replacing move where the file system cannot move atomically.
			Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
