package com.zentaria.util.exceptions;

/**
 * Exception that can arise when a temporary model resource file cannot be found.
 */
public class FailedTempFileAccessException extends FailedModelResourceException {

	public FailedTempFileAccessException(String path) {
		// There is no underlying cause. Only the path is recorded as a parameter.
		super("Failed_to_find_temporary_model_resource_file", null);
		addParameterPair("Path", path);
	}

}
