package com.zentaria.util.thinclient;

/** The class the thin client tests run in a child JVM: exits with the status given. */
public class ExitStatus {
	public static void main(String[] args) {
		System.exit(Integer.parseInt(args[0]));
	}
}
