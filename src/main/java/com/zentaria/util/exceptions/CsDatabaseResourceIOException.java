package com.zentaria.util.exceptions;

import com.zentaria.util.methods.FlLocale;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.NoSuchFileException;
import java.util.Objects;

/**
 * An IO exception that occurred while attempting to load a model resource from a database. Contains details about
 * the database and the resource being loaded, which are added to a wrapping {@link FlException}.
 */
public class CsDatabaseResourceIOException extends IOException implements FlException.ExceptionListener {
	private static final String loadFailureMessage = "Failed_to_load_model_resource";

	private final IOException underlyingIOCause;

	private final String databaseLabel;
	private final String resourceDescription;

	public CsDatabaseResourceIOException(IOException cause, String databaseLabel, String resourceDescription) {
		// The cause handed to IOException is a new FlException wrapping the original, not the
		// original itself. The original is kept separately.
		super(loadFailureMessage, wrapLoadFailure(cause, databaseLabel, resourceDescription));
		this.underlyingIOCause = cause;
		// Both labels are required. Null throws NullPointerException naming the parameter.
		this.databaseLabel = Objects.requireNonNull(databaseLabel, "databaseLabel");
		this.resourceDescription = Objects.requireNonNull(resourceDescription, "resourceDescription");
	}

	public String getDatabaseLabel() {
		return databaseLabel;
	}

	public String getResourceDescription() {
		return resourceDescription;
	}

	@Override
	public void onWrapped(FlException newException) {
		// Do not add the load failure message if it has already been added, to prevent duplication.
		if (!newException.getMessages().contains(loadFailureMessage)) {
			newException.appendMessage(loadFailureMessage);
		}

		newException.appendMessage(describeFailure(underlyingIOCause, databaseLabel, resourceDescription));
	}
	
	public RuntimeException toRuntimeException() {
		throw new RuntimeException(getMessage(), this);
	}

	private static FlException wrapLoadFailure(IOException cause, String databaseLabel, String resourceDescription) {
		return new FlException(loadFailureMessage, cause).appendMessage(describeFailure(cause, databaseLabel,
						resourceDescription));
	}

	/** Creates a readable message describing why the operation failed. */
	private static String describeFailure(IOException exception, String databaseLabel, String resourceDescription) {
		// ConnectException is checked first. FileNotFoundException and NoSuchFileException both
		// mean the resource is missing, and any other IOException gets the generic text. The
		// labels are encoded before being joined with "#".
		if (exception instanceof ConnectException) {
			return new StringBuilder("Failed_to_connect_to_database_X#").append(FlLocale.encode(databaseLabel)).toString();
		} else if (exception instanceof FileNotFoundException || exception instanceof NoSuchFileException) {
			return new StringBuilder("The_model_resource_X_was_not_found_in_database_Y#").append(FlLocale.encode(resourceDescription))
					.append("#").append(FlLocale.encode(databaseLabel)).toString();
		} else {
			return new StringBuilder("An_I_O_error_occurred_when_trying_to_load_resource_X_from_database_Y#")
					.append(FlLocale.encode(resourceDescription)).append("#").append(FlLocale.encode(databaseLabel)).toString();
		}
	}
}
