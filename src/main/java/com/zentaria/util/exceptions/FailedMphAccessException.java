package com.zentaria.util.exceptions;

import com.zentaria.util.file.ModelFile;

import java.io.IOException;

/**
 * Exception that can arise while trying to read a model file.
 */
public class FailedMphAccessException extends FailedModelResourceException {
	/**
	 * Generates an exception with a generic message about a failed model file read and adds the path parameter.
	 */
	public FailedMphAccessException(ModelFile modelFile, IOException cause) {
		// modelFile must be non-null because its path is read before anything else.
		this(modelFile.getPath(), cause);
	}
	
	/**
	 * Generates an exception with a generic message about a failed model file read and adds the path parameter,
	 * and the cause's message if there is one.
	 */
	public FailedMphAccessException(String path, IOException cause) {
		super("Failed_to_read_model_file", cause);
		addParameterPair("Path", path);
		// The cause may be null. The Error parameter is added only when the cause has a non-empty
		// message.
		final String causeMessage = cause!=null?cause.getMessage():null; 
		if (causeMessage!=null && causeMessage.length()>0) {
			addParameterPair("Error", causeMessage);
		}
	}
}
