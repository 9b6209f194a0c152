package com.torravio.test;

import java.util.ArrayList;
import java.util.List;

import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;

/**
 * Plantillas financieras de las pruebas: sus rubros y las filas de la transaccion 04-pTransaction-01 de
 * la compania 2 en idioma ES que las usa, vigentes hasta 2999-12-31.
 */
public final class TestTemplates {

	private TestTemplates() {
	}

	/** Rubro pCode de la cuenta pAccount por el valor pAmount. */
	public static TItem item(int pCode, String pAccount, String pAmount) {
		TItem item = new TItem();
		item.setCode(pCode);
		item.setAccount(pAccount);
		item.setAmount(pAmount);
		return item;
	}

	/**
	 * Rubro pCode que contabiliza la categoria pCategory del grupo de balance pBalancegroup; su regla contable
	 * -1 no se aplica.
	 */
	public static TItem item(int pCode, String pAccount, String pAmount, String pCategory, String pBalancegroup,
			String pDebitcredit) {
		TItem item = item(pCode, pAccount, pAmount);
		item.setCategory(pCategory);
		item.setBalancegroup(pBalancegroup);
		item.setDebitcredit(pDebitcredit);
		item.setRuleaccountingcode("-1");
		return item;
	}

	/** Plantilla del modo pMode con los rubros pItems en ese orden. */
	public static TDetail template(String pMode, TItem... pItems) {
		TDetail template = new TDetail();
		template.setMode(pMode);
		for (TItem item : pItems) {
			template.addItem(item);
		}
		return template;
	}

	/** Fila TXMLTEMPLATEFORMAT con el XML de la plantilla pTemplate. */
	public static String xml(String pTransaction, TDetail pTemplate) throws Exception {
		return "INSERT INTO TXMLTEMPLATEFORMAT (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION,"
				+ " VERSIONTRANSACCION, FHASTA, FUENTEXML) VALUES ('ES', 2, '04', '" + pTransaction
				+ "', '01', TIMESTAMP '2999-12-31 00:00:00', '" + pTemplate.getXmlData() + "')";
	}

	/** Filas de la transaccion: su TRANSACTIONID, los comandos pCommands con ORDEN desde 1 y su plantilla. */
	public static String[] transaction(String pTransaction, TDetail pTemplate, Class<?>... pCommands)
			throws Exception {
		List<String> rows = new ArrayList<String>();
		// Subsystem 04, version 01, company 2 and language ES are fixed; only the transaction code
		// varies.
		rows.add("INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION) VALUES ('04', '"
				+ pTransaction + "', '01')");
		// ORDEN follows the argument order starting at 1, so commands A and B get 1 and 2.
		for (int i = 0; i < pCommands.length; i++) {
			rows.add("INSERT INTO TCOMMANDMANAGEMENT (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMANDO, ORDEN)"
					+ " VALUES ('04', '" + pTransaction + "', '01', '" + pCommands[i].getName() + "', " + (i + 1) + ")");
		}
		// The template row is added last, after its TRANSACTIONID and command rows.
		rows.add(xml(pTransaction, pTemplate));
		return rows.toArray(new String[rows.size()]);
	}

	/** Las filas de {@link #transaction} y la fila TTEMPLATEFORMAT que activa su plantilla, de ejecucion NOR. */
	public static String[] activatedTransaction(String pTransaction, TDetail pTemplate, Class<?>... pCommands)
			throws Exception {
		// List.of gives an immutable list, so it is copied into an ArrayList before the activation
		// row is added.
		List<String> rows = new ArrayList<String>(List.of(transaction(pTransaction, pTemplate, pCommands)));
		rows.add("INSERT INTO TTEMPLATEFORMAT (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION,"
				+ " VERSIONTRANSACCION, FHASTA, TIPOEJECUCION, ACTIVADO) VALUES ('ES', 2, '04', '" + pTransaction
				+ "', '01', TIMESTAMP '2999-12-31 00:00:00', 'NOR', '1')");
		return rows.toArray(new String[rows.size()]);
	}
}
