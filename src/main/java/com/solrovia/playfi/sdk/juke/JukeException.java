package com.solrovia.playfi.sdk.juke;

/**
 * This class is returned to the caller when the Juke Client API encounters an error.
 *
 */
public class JukeException extends Exception {

    private static final long serialVersionUID = 495227484941644698L;

	/**
	 * Set from a JukeErrorCode, or through setErrorEnum(int) from a raw code converted by
	 * JukeErrorCode.fromValue. Null until either setter runs.
	 */
	private JukeErrorCode mJukeboxErrorEnum;

	/**
	 * Null until setErrors runs; the array is stored and returned as given.
	 */
	private Error[] mErrors;
		
	/**
	 * @return the errorEnum
	 */
	public JukeErrorCode getErrorEnum() {
		return mJukeboxErrorEnum;
	}
	/**
	 * @return the errors
	 */
	public Error[] getErrors() {
		return mErrors;
	}
	/**
	 * @param aErrorEnum the errorEnum to set
	 */
	public void setErrorEnum(int aErrorEnum) {
		mJukeboxErrorEnum = JukeErrorCode.fromValue(aErrorEnum);
	}
	/**
	 * @param aErrors the errors to set
	 */
	public void setErrors(Error[] aErrors) {
		mErrors = aErrors;
	}
	/**
	 * @param aErrorEnum the errorEnum to set
	 */
	public void setErrorEnum(JukeErrorCode aErrorEnum) {
		mJukeboxErrorEnum = aErrorEnum;
	}

}
