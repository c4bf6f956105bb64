package com.zentaria.util.usermanager;

/**
 * Hides the echo of what is typed on the console: until stopped, it rewrites the prompt over the
 * line again and again, so each typed character is blanked right after it shows.
 */
public class PasswordEchoMasker implements Runnable {

	private final String prompt;
	private volatile boolean masking = true;

	public PasswordEchoMasker(String prompt) {
		this.prompt = prompt;
	}

	@Override
	public void run() {
		System.out.print(prompt);
		while (masking) {
			System.out.print("\r" + prompt + " \r" + prompt);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public void stopMasking() {
		masking = false;
	}
}
