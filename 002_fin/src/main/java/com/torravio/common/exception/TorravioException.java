package com.torravio.common.exception;

import java.text.MessageFormat;

/**
 * Error de negocio con su codigo; el texto se arma con MessageFormat y los parametros dados.
 */
public class TorravioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public TorravioException(String pCode, String pMessage, Object... pParameters) {
		// Quotes are doubled so an apostrophe in the text prints as is. Without parameters the
		// text is used unformatted, with its quotes untouched.
		super(pParameters == null || pParameters.length == 0 ? pMessage
				: MessageFormat.format(pMessage.replace("'", "''"), pParameters));
		this.code = pCode;
	}

	public String getCode() {
		return code;
	}
}
