package com.torravio.fin.common;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.rules.helper.RuleHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Valida que el rol del usuario le permita debitar el monto de la transaccion en la cuenta. El
 * maximo lo da la regla del parametro financiero "validaterol.rule" (resultado MONTOMAXIMO) segun
 * el usuario, el canal, la transaccion y la cuenta; sin secuencia que se cumpla, o sin maximo, el
 * rol no tiene limite.
 */
public class RoleValidator {

	private static final String RULE_KEY = "validaterol.rule";

	private static final String RESULT = "MONTOMAXIMO";

	/**
	 * The check runs in the constructor: building the object is the validation, and it throws if
	 * the check fails.
	 */
	public RoleValidator(FinancialRequest pFinancialRequest, Taccount pAccount, BigDecimal pAmount) throws Exception {
		// Without this parameter every validation fails with FIN099, even for small amounts.
		Integer rule = FinancialParameters.getConfig().getInteger(RULE_KEY, null);
		if (rule == null) {
			throw new TorravioException("FIN099", "REGLA DE VALIDACION DE ROL NO DEFINIDA EN EL PARAMETRO {0}",
					new Object[] { RULE_KEY });
		}
		// The keys are the names the rule reads. The request gives who and what; the account gives
		// where.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CPERSONA_COMPANIA", pFinancialRequest.getCompany());
		parameters.put("CUSUARIO", pFinancialRequest.getUser());
		parameters.put("CANAL", pFinancialRequest.getChannel());
		parameters.put("CSUBSISTEMA", pFinancialRequest.getSubsystem());
		parameters.put("CTRANSACCION", pFinancialRequest.getTransaction());
		parameters.put("VERSIONTRANSACCION", pFinancialRequest.getVersion());
		parameters.put("CSUBSISTEMA_CUENTA", pAccount.getCsubsistema());
		parameters.put("CMONEDA", pAccount.getCmoneda());
		parameters.put("CSUCURSAL", pAccount.getCsucursal());
		parameters.put("COFICINA", pAccount.getCoficina());
		parameters.put("MONTO", pAmount);
		// Only the MONTOMAXIMO result is read; null means the role has no limit.
		Object maximum = RuleHelper.getInstance().executeUniqueResult(rule, parameters, RESULT);
		// Read through its string form, so any numeric result works. An equal amount passes: with
		// maximum 500, 500.00 passes and 500.01 fails.
		if (maximum != null && pAmount.compareTo(new BigDecimal(maximum.toString().trim())) > 0) {
			throw new TorravioException("FIN099", "MONTO {0} SUPERA EL MAXIMO {1} DEL ROL DEL USUARIO {2} EN LA CUENTA {3}",
					new Object[] { pAmount.toPlainString(), maximum, pFinancialRequest.getUser(), pAccount.getPk().getCcuenta() });
		}
	}
}
