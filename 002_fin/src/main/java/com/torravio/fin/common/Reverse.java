/*
 * Reverses every movement recorded under a given message id. The movements are loaded and all
 * validated before anything is posted: none may already be reversed, and the first loan movement
 * with an account must be that account's last. They are then grouped by subsystem, transaction and
 * version in first-seen order, and the transaction data's FinancialTransaction processes each
 * group under a request from cloneMe. Only after every group succeeds are the movements stamped
 * with the reversing message id and updated. Finally, a foreign-exchange record for the reversed
 * message, if one exists, is marked REV.
 */
package com.torravio.fin.common;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.exchange.ExchangeHelper;
import com.torravio.fin.helper.MovementHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.prod.Tforeignexchange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reverse {

	private FinancialRequest financialrequest;
	private static final String SEPARATOR = "^";

	/**
	 * Holds the movements loaded by process(); null until then.
	 */
	public List<Tmovement> ltmovements;

	public Reverse() {

	}

	/**
	 * A missing message id to reverse is rejected with FIN008 before anything is loaded.
	 */
	public Reverse(FinancialRequest pFinancialrequest) throws Exception {
		if (pFinancialrequest.getMessageidreverse() == null) {
			throw new TorravioException("FIN008",
					"NUMERO DE MENSAJE A REVERSAR OBLIGATORIO", new Object[] {});
		}

		this.financialrequest = pFinancialrequest;

	}

	public void process() throws Exception {

		MovementHelper mh = new MovementHelper();
		ltmovements = mh.getReverseMovements(financialrequest
				.getMessageidreverse());

		process(ltmovements, financialrequest);
		reverseTforeignexchange(financialrequest.getMessageidreverse());

	}

	protected void process(List<Tmovement> pTmovements,
			FinancialRequest pFinancialRequest) throws Exception {

		Map<String, List<Tmovement>> mtmovements = new LinkedHashMap<String, List<Tmovement>>();

		String key = "";
		boolean firstvalidation = true;

		for (Tmovement tmovement : pTmovements) {

			// Any movement that already carries a reversal message fails the whole request with
			// FIN068, before any group is processed.
			if (tmovement.getNumeromensaje_reverso() != null) {
				throw new TorravioException("FIN068",
						"MOVIMIENTOS ASOCIADOS AL MENSAJE {0} YA  REVERSADOS ",
						new Object[] { pFinancialRequest.getMessageidreverse() });
			}

			firstvalidation = validatransaccionpost(tmovement,
					firstvalidation);

			// For these two categories the account-currency value is taken from the
			// movement-currency value; the later Helper.update saves the change.
			if (tmovement.getCategoria().compareTo("UTICAM") == 0
					|| tmovement.getCategoria().compareTo("PERCAM") == 0) {
				tmovement.setValormonedacuenta(tmovement
						.getValormonedamovimiento());
			}

			// Movements with the same subsystem, transaction and version, such as "A^B^1", share
			// one request; LinkedHashMap keeps the groups in first-seen order.
			key = tmovement.getCsubsistema_transaccion() + SEPARATOR
					+ tmovement.getCtransaccion() + SEPARATOR
					+ tmovement.getVersiontransaccion();

			List<Tmovement> movs = mtmovements.get(key);
			if (movs == null) {
				movs = new ArrayList<Tmovement>();
				mtmovements.put(key, movs);
			}

			movs.add(tmovement);

		}

		Iterator<List<Tmovement>> itr = mtmovements.values().iterator();

		while (itr.hasNext()) {

			List<Tmovement> tmovements = itr.next();

			// Each group uses the request returned by cloneMe, with subsystem, transaction and
			// version taken from the group's first movement.
			FinancialRequest financialrequest = pFinancialRequest.cloneMe();
			financialrequest.setSubsystem(tmovements.get(0)
					.getCsubsistema_transaccion());
			financialrequest.setTransaction(tmovements.get(0)
					.getCtransaccion());
			financialrequest
					.setVersion(tmovements.get(0).getVersiontransaccion());

			FinancialTransaction ft = TransactionHelper.getTransactionData()
					.getFinancialTransaction();
			ft.processTransaction(financialrequest, tmovements);
		}

		// Reached only when every group was processed without an exception.
		for (Tmovement tmovement : pTmovements) {
			TorravioLogger.getLogger().debug(
					tmovement.getPk().getNumeromensaje() + "  msg reverso "
							+ tmovement.getNumeromensaje_reverso());
			tmovement.setNumeromensaje_reverso(pFinancialRequest
					.getMessageid());
			TorravioLogger.getLogger().debug(
					"despues del cambio "
							+ tmovement.getPk().getNumeromensaje()
							+ "  msg reverso "
							+ tmovement.getNumeromensaje_reverso());

			Helper.update(tmovement);
		}

	}

	/**
	 * Only the first loan movement with an account is checked. MovementHelper.isLastMovement is
	 * given its freal, subsystem and account, and a false result throws COL013. The returned flag
	 * is then false, so later loan movements skip the check.
	 */
	public boolean validatransaccionpost(Tmovement tmovement,
			boolean firstvalidation) throws Exception {
		if (tmovement.getCcuenta() != null
				&& tmovement.getCsubsistema().compareTo(SubsystemTypes.LOAN.getCode()) == 0) {
			MovementHelper mh = new MovementHelper();
			if (!mh.isLastMovement(tmovement.getFreal(),
					tmovement.getCsubsistema(), tmovement.getCcuenta())
					&& firstvalidation) {
				throw new TorravioException("COL013",
						"DEBE REVERSAR PRIMERO TRANSACCIONES POSTERIORES A ESTA {0}",
						new Object[] { tmovement.getPk().getNumeromensaje() });
			}
			firstvalidation = false;
		}
		return firstvalidation;
	}

	/**
	 * Looks up the exchange record by the reversed message id. When one exists, it takes the
	 * reversing request's message id as document number and status REV.
	 */
	public void reverseTforeignexchange(String messageidreverse)
			throws Exception {

		ExchangeHelper helper = new ExchangeHelper();
		Tforeignexchange tforeignexchange = helper
				.getTforeignexchange(messageidreverse);
		if (tforeignexchange != null) {

			tforeignexchange.setNumerodocumento(financialrequest.getMessageId());
			tforeignexchange.setEstatus("REV");
			Helper.saveOrUpdate(tforeignexchange);
		}
	}

}
