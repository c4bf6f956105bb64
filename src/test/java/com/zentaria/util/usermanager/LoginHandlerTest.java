package com.zentaria.util.usermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoginHandlerTest {

	@AfterEach
	void reset() {
		UserStore.setPasswordStorage(true);
		for (String key : new String[] { "cs.passwd", "cs.user", "cs.login" }) {
			System.clearProperty(key);
		}
	}

	@Test
	void namedUserReplacesTheUsersOfAnInMemoryStore() {
		UserStore.setPasswordStorage(false);
		UserManager store = UserStore.getInstance();
		store.addUser("alice", "x".toCharArray());
		System.setProperty("cs.user", "bob");
		System.setProperty("cs.login", "auto");

		new LoginHandler();
		assertEquals(Set.of("bob"), store.getUserNames());
	}

	/** No users and no cs.user: the name and a confirmed password are read from the input, and the hash is stored. */
	@Test
	void asksForNameAndPasswordOnTheConsole() {
		UserStore.setPasswordStorage(false);
		UserManager store = UserStore.getInstance();
		byte[] typed = "bob\nsecret\nsecret\n".getBytes();
		InputStream in = System.in;
		System.setIn(new InputStream() { // hands out one line per read, as a terminal does
			int at;

			public int read() {
				return at < typed.length ? typed[at++] : -1;
			}

			public int read(byte[] b, int off, int len) {
				int n = 0;
				while (n < len && at < typed.length && (n == 0 || typed[at - 1] != '\n'))
					b[off + n++] = typed[at++];
				return n == 0 ? -1 : n;
			}
		});
		try {
			new LoginHandler();
			assertEquals(Set.of("bob"), store.getUserNames());
			assertEquals(String.valueOf(PasswordCodec.DEFAULT_CODEC.encode("secret".toCharArray())), String.valueOf(store.getPassword("bob")));
		} finally {
			System.setIn(in);
		}
	}

	/** Piped input: reading the name leaves the password lines for the password prompts. */
	@Test
	void readsNameAndPasswordFromPipedInput() {
		UserStore.setPasswordStorage(false);
		UserManager store = UserStore.getInstance();
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("bob\nsecret\nsecret\n".getBytes()));
		try {
			new LoginHandler();
			assertEquals(Set.of("bob"), store.getUserNames());
		} finally {
			System.setIn(in);
		}
	}
}
