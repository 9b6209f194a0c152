package com.torravio.common;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

/**
 * Comando de plantilla: ejecuta su proceso normal sobre el mensaje.
 */
public abstract class Template extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public abstract Detail normalProcess(Detail detail) throws Exception;

	@Override
	public Detail executeCommand(Detail detail) throws Exception {
		// Subclasses implement only normalProcess; every command runs it on the message.
		return normalProcess(detail);
	}
}
