package com.zentaria.util.exceptions;

import java.util.List;

/**
 * Exception used when numerical bounds validation of evaluations fails. Errors from several
 * objects can be gathered into one exception.
 */
public class IllegalEvaluationException extends FlDetailedException {
    private final String evaluationError;

    /**
     * Constructor for the exception class.
     * @param evaluationError the evaluation error message.
     * @param formObjectError the form object where the error occurred.
     */
    public IllegalEvaluationException(final String evaluationError,
                                      final String formObjectError) {
        // The fixed summary comes first. The specific error follows as a second message with its
        // Form_object pair.
        super("Numerical_bounds_validation_failed");
        this.evaluationError = evaluationError;
        appendMessage(evaluationError, new String[][] {new String[] {"Form_object", formObjectError}});
    }


    @Override
    public boolean throwImmediatelyFromEventHandler() {
        return true;
    }

    @Override
    public void mergeMessage(final FlException executionError) {
        if (executionError instanceof IllegalEvaluationException) {
            final IllegalEvaluationException evalException =
                (IllegalEvaluationException)executionError;

            // Every non-null parameter list of the other exception is appended under its
            // evaluationError. Its summary message, which has null parameters, is therefore
            // skipped, and only the evaluation errors are added.
            final String error = evalException.evaluationError;
            final List<String[][]> parameters = executionError.getParameterPairs();
            for (int i = 0; i < parameters.size(); i++) {
                if (parameters.get(i) != null) {
                    appendMessage(error, parameters.get(i));
                }
            }
        } else {
            super.mergeMessage(executionError);
        }
    }
}
