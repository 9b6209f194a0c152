/*
 * Base for query commands: executeCommand passes the message straight to execute, with no reverse
 * branch, and returns whatever execute returns.
 */
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

/**
 * Comando de consulta (tipo CON).
 */
public abstract class QueryCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public abstract Detail execute(Detail pDetail) throws Exception;

	@Override
	public Detail executeCommand(Detail detail) throws Exception {
		return execute(detail);
	}
}
