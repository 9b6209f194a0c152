/*
 * Runs the inter-branch step after posting for requests of type MAN. It acts unless the
 * NOPROCESSPOSFINANCIAL field is "1", reads the item groups of the current transaction movement
 * and, when there are any, installs fresh TransactionData and BalanceData, runs InterBranchProcess
 * over those groups with a request built from the RequestData detail, then sets both holders back
 * to null.
 */
package com.torravio.fin.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.InterBranchProcess;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.processor.AbstractCommand;

import org.apache.commons.collections.MultiMap;

/**
 * Procesa la transaccion despues del contabilizado.
 */
public class TransactionPosFinancial extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeCommand(Detail detail) throws Exception {
		if (detail.getType().compareTo("MAN") == 0) {
			String noprocessposfinancial = detail.findFieldByNameCreate("NOPROCESSPOSFINANCIAL").getStringValue();
			// A null field value counts as not set, so processing goes ahead.
			boolean isnoprocess = noprocessposfinancial != null && noprocessposfinancial.compareTo("1") == 0; 
			if (!isnoprocess) {
				MultiMap itemsgroup;
				try {
					// Any failure reading the movement is treated as having no groups, so the step
					// is skipped instead of failing the request.
					itemsgroup = TransactionHelper.getTransactionMovement().getItemsgroup();
				} catch (Exception ex) {
					itemsgroup = null;
				}
				if (itemsgroup != null && (!itemsgroup.isEmpty())
						&& itemsgroup.size() > 0) {
					// Fresh holders give the inter-branch posting its own transaction and balance
					// data instead of the data left by the main posting.
					TransactionHelper.setTransactionData(new TransactionData());
					TransactionBalance.setBalanceData(new BalanceData());
					InterBranchProcess interbranch = new InterBranchProcess(
							RequestData.getDetail().toFinancialRequest(),
							itemsgroup);
					interbranch.process();
					TransactionHelper.setTransactionData(null);
					TransactionBalance.setBalanceData(null);
				}
			}
		}
		return detail;

	}

}
