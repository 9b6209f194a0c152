package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

/**
 * Comando de mantenimiento: el proceso normal, o el reverso cuando el mensaje es un reverso
 * (reverse = "1").
 */
public abstract class MaintenanceCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public abstract Detail executeNormal(Detail pDetail) throws Exception;

	public abstract Detail executeReverse(Detail pDetail) throws Exception;

	@Override
	public Detail executeCommand(Detail detail) throws Exception {
		// Only the exact text "1" selects the reverse. Null, "0" or any other value runs the
		// normal process.
		return "1".equals(detail.getReverse()) ? executeReverse(detail) : executeNormal(detail);
	}
}
