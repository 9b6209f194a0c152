package com.torravio.fin.acco.subsystemdata;

import com.torravio.common.exception.TorravioException;
import com.torravio.fin.helper.FinancialParameters;

/**
 * Subsistemas que graban datos propios de sus cuentas: el parametro financiero
 * "subsystemdata.command.SUBSISTEMA" nombra la clase (SaveSubsystemDataCommand) de ese subsistema.
 */
public final class SaveSubsystemDataTypes {

	private static final String COMMAND_KEY = "subsystemdata.command.";

	private final String command;

	private SaveSubsystemDataTypes(String pCommand) {
		this.command = pCommand;
	}

	/**
	 * El tipo del subsistema; null si el subsistema es null o no tiene clase configurada.
	 */
	public static SaveSubsystemDataTypes getSaveSubsystemDataType(String pSubsystem) {
		if (pSubsystem == null) {
			return null;
		}
		String command = FinancialParameters.getConfig().getString(COMMAND_KEY + pSubsystem);
		// A blank value counts as not configured; the class name is trimmed before use.
		if (command == null || command.trim().length() == 0) {
			return null;
		}
		return new SaveSubsystemDataTypes(command.trim());
	}

	/**
	 * Una instancia nueva de la clase configurada; FIN010 si no existe, FIN056 si no implementa
	 * SaveSubsystemDataCommand.
	 */
	public SaveSubsystemDataCommand getCommand() throws Exception {
		try {
			// Every call loads and builds a new instance, so the class needs a public no-argument
			// constructor. Other reflection errors propagate untranslated.
			return (SaveSubsystemDataCommand) Class.forName(this.command).newInstance();
		} catch (ClassNotFoundException e) {
			throw new TorravioException("FIN010", "COMANDO {0} A EJECUTAR NO EXISTE", new Object[] { this.command });
		} catch (ClassCastException e) {
			throw new TorravioException("FIN056", "LA CLASE {0} NO IMPLEMENTA {1}",
					new Object[] { this.command, SaveSubsystemDataCommand.class.getName() });
		}
	}
}
