/*
 * Checks UploadTemplateFile, run as 04-5601-01, which stores a template sent as a Base64 .xls
 * workbook for version 02 of another transaction. setUp registers the command rows for the upload,
 * for EvaluateTemplate on 5602, for ObtainTemplateHeads on 5603 and for MarkTemplate on 5604. It
 * also stores rule 335 and an earlier item command for 5606. Each test uploads a workbook, or an
 * empty PLANTILLA to rebuild the stored template. It then queries the header, posts through the
 * target transaction or reads the stored rows.
 */
package com.torravio.general.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Template;
import com.torravio.dto.management.Detail;
import com.torravio.general.query.ObtainTemplateHeads;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Txmltemplateformat;
import com.torravio.hb.persistence.gene.TxmltemplateformatKey;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;

public class UploadTemplateFileTest {

	/**
	 * Column names of the item sheet, in the order that CASH and DEPOSIT fill their cells. Every
	 * cell, including the -1 rule, is written as text.
	 */
	private static final String[] HEADS = { "RUBRO", "DESCRIPCIONRUBRO", "CUENTA", "VALOR", "CATEGORIA", "GRUPOBALANCE",
			"DEBITOCREDITO", "CODIGOCONTABLE", "CONCEPTO", "REGLACODIGOCONTABLE" };

	private static final String[] CASH = { "1", "EFECTIVO", "1001", "MONTO", "EFECTIVO", "1", "D", "", "", "-1" };

	private static final String[] DEPOSIT = { "2", "DEPOSITO", "1002", "MONTO", "DEPOSITO", "2", "C", "", "", "-1" };

	/** Comando de plantilla de prueba: marca el mensaje cuando corre. */
	public static class MarkTemplate extends Template {

		private static final long serialVersionUID = 1L;

		/**
		 * Sets PLANTILLAEJECUTADA to "1", creating the field if needed, so a test can tell from
		 * the answer whether the template command ran.
		 */
		public Detail normalProcess(Detail pDetail) throws Exception {
			pDetail.findFieldByNameCreate("PLANTILLAEJECUTADA").setValue("1");
			return pDetail;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("upload");
		TestDatabase.script("/posting.sql");
		// TRANSACTIONID declares version 02 of 5602. In rule 335, each sequence pairs a FILTRO
		// condition with a TIPO class and a COMMAND: VALIDAR gives an item validation command, and
		// INICIAR gives a transaction begin command. The TCOMANDOSRUBRO row gives item 2 of 5606 a
		// command that the validation upload is expected to remove.
		TestDatabase.sql("INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION) VALUES ('04', '5602', '02')",
				command("5601", "01", UploadTemplateFile.class), command("5602", "02", EvaluateTemplate.class),
				command("5603", "01", ObtainTemplateHeads.class), command("5604", "02", MarkTemplate.class),
				"INSERT INTO TRULECONDITION (CREGLA, SECUENCIA, CAMPO, OPERADOR, TIPO, TIPODATO, VALOR) VALUES"
						+ " (335, 1, 'FILTRO', '=', 'CONDICION', 'S', 'VALIDAR'),"
						+ " (335, 1, 'TIPO', NULL, 'RESULTADO', NULL, 'com.torravio.fin.helper.ValidateItem'),"
						+ " (335, 1, 'COMANDO', NULL, 'RESULTADO', NULL, 'com.torravio.test.ValidarEfectivo'),"
						+ " (335, 2, 'FILTRO', '=', 'CONDICION', 'S', 'INICIAR'),"
						+ " (335, 2, 'TIPO', NULL, 'RESULTADO', NULL, 'com.torravio.fin.helper.BeginTransactionCommand'),"
						+ " (335, 2, 'COMANDO', NULL, 'RESULTADO', NULL, 'com.torravio.test.Iniciar')",
				"INSERT INTO TCOMANDOSRUBRO (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, SECUENCIA, COMANDO)"
						+ " VALUES ('04', '5606', '02', 2, 1, 'com.torravio.test.Anterior')");
	}

	private static String command(String pTransaction, String pVersion, Class<?> pCommand) {
		return "INSERT INTO TCOMMANDMANAGEMENT (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMANDO, ORDEN) VALUES ('04', '"
				+ pTransaction + "', '" + pVersion + "', '" + pCommand.getName() + "', 1)";
	}

	/** Un libro .xls en Base64; cada hoja es un nombre y sus filas de celdas de texto. */
	private static String workbook(Object... pSheets) throws Exception {
		// pSheets alternates a sheet name and a String[][] of rows. Row r and column c map
		// straight to cell positions, so {"045602"} becomes the first cell of the sheet.
		HSSFWorkbook workbook = new HSSFWorkbook();
		for (int i = 0; i < pSheets.length; i += 2) {
			HSSFSheet sheet = workbook.createSheet((String) pSheets[i]);
			String[][] rows = (String[][]) pSheets[i + 1];
			for (int r = 0; r < rows.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		workbook.write(bytes);
		return Base64.encodeBase64String(bytes.toByteArray());
	}

	/**
	 * Carga (o, sin libro, rehace) la plantilla de 04-pTransaction-02 por la transaccion 04-5601-01: la
	 * version de la carga no es la de la plantilla, y la cabecera debe seguir a VERSIONTRANSACCION.
	 */
	private static Detail upload(String pTransaction, String pActivated, String pWorkbook) throws Exception {
		// The target subsystem, transaction and version 02 go both in the header fields and in the
		// workbook record, while the upload itself runs as version 01.
		String target = "<field name=\"CSUBSISTEMA\">04</field><field name=\"CTRANSACCION\">" + pTransaction
				+ "</field><field name=\"VERSIONTRANSACCION\">02</field>";
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"5601\" version=\"01\""
				+ " type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\" reverse=\"0\">"
				+ target + "<field name=\"MODOEJECUCION\">NOR</field><field name=\"REFERENCIA\">CUENTA</field>"
				+ "<field name=\"ACTIVADO\">" + pActivated + "</field><field name=\"FORZARFINANCIERO\">1</field>"
				+ "<field name=\"USARCACHE\">0</field><field name=\"AJUSTARDECIMALES\">0</field>"
				+ (pWorkbook == null ? "" : "<table name=\"TFORMATOPLANTILLAXML\" alias=\"t1\"><record number=\"1\">"
						+ "<field name=\"PLANTILLA\">" + pWorkbook + "</field>" + target + "</record></table>")
				+ "</detail>"));
	}

	private static Detail send(String pTransaction, String pVersion, String pFields) throws Exception {
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction
				+ "\" version=\"" + pVersion + "\" type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\""
				+ " channel=\"OFI\" terminal=\"T01\" area=\"A1\" reverse=\"0\">" + pFields + "</detail>"));
	}

	@Test
	public void uploadedTemplateAnswersItsHeaderAndPostsItsItems() throws Exception {
		Detail answer = upload("5602", "1", workbook("template", new String[][] { { "045602" }, HEADS, CASH, DEPOSIT }));
		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));

		Detail heads = send("5603", "01", "<field name=\"CSUBSISTEMA\">04</field><field name=\"CTRANSACCION\">5602</field>"
				+ "<field name=\"VERSIONTRANSACCION\">02</field>");
		// The query is expected to return the header values the upload sent: NOR, CUENTA, forced
		// financial 1, cache 0 and activated 1.
		assertEquals(Arrays.asList("NOR", "CUENTA", "1", "0", "1"), Arrays.asList(heads.findFieldByName("MODOEJECUCION").getValue(),
				heads.findFieldByName("REFERENCIA").getValue(), heads.findFieldByName("FORZARFINANCIERO").getValue(),
				heads.findFieldByName("USARCACHE").getValue(), heads.findFieldByName("ACTIVADO").getValue()));

		Detail posting = send("5602", "02", "<field name=\"MONTO\">40.25</field>");
		assertNull(posting.getHeaderValue("errorMessage"), posting.getHeaderValue("errorCode"));
		List<?> movements = TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.rubro",
				posting.findFieldByName("__NUMEROMENSAJE").getValue());
		assertEquals(2, movements.size());
		assertEquals("1001", ((Tmovement) movements.get(0)).getCcuenta());
		// Ordering by item code puts cash account 1001 first and the deposit second, with MONTO
		// 40.25.
		assertEquals("40.25", ((Tmovement) movements.get(1)).getValormonedacuenta().toPlainString());
	}

	@Test
	public void itemOfAnUndefinedCategoryIsRefused() throws Exception {
		String[] unknown = CASH.clone();
		// Index 4 is the CATEGORIA column.
		unknown[4] = "NOEXISTE";
		Detail answer = upload("5605", "1", workbook("template", new String[][] { { "045605" }, HEADS, unknown }));

		assertEquals("FIN003", answer.getHeaderValue("errorCode"));
		// Besides refusing with FIN003, the upload must leave no stored format row for 5605 under
		// the default expiry timestamp.
		assertNull(TestDatabase.find(Txmltemplateformat.class, new TxmltemplateformatKey("ES", 2, "5605", "04", "02",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP)));
	}

	@Test
	public void validationSheetGivesTheItemsTheCommandsOfRule335() throws Exception {
		// The validacionitems sheet holds column names, then each column's role (CONDICION or
		// RESULTADO), then one row per category. EFECTIVO asks for both VALIDAR and INICIAR, and
		// DEPOSITO asks only for INICIAR.
		Detail answer = upload("5606", "1", workbook("template", new String[][] { { "045606" }, HEADS, CASH, DEPOSIT },
				"validacionitems", new String[][] { { "CATEGORIA", "VALIDAR", "INICIAR" },
						{ "CONDICION", "RESULTADO", "RESULTADO" }, { "EFECTIVO", "1", "1" }, { "DEPOSITO", "0", "1" } }));
		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));

		// El comando anterior del rubro 2 se borra; el rubro 1 valida, y la transaccion inicia una vez.
		List<?> itemCommands = TestDatabase.list("select c.pk.rubro, c.comando, c.validacion from Tcommanditem c"
				+ " where c.pk.ctransaccion = :p0", "5606");
		assertEquals(1, itemCommands.size());
		assertEquals(Arrays.asList(1, "com.torravio.test.ValidarEfectivo", "1"), Arrays.asList((Object[]) itemCommands.get(0)));
		List<?> transactionCommands = TestDatabase.list("select c.evento, c.comando from Tcommandtransaction c"
				+ " where c.pk.ctransaccion = :p0", "5606");
		assertEquals(1, transactionCommands.size());
		assertEquals(Arrays.asList("I", "com.torravio.test.Iniciar"), Arrays.asList((Object[]) transactionCommands.get(0)));
	}

	@Test
	public void templateCommandRunsOnceTheRebuiltTemplateIsActivated() throws Exception {
		// Uploaded with ACTIVADO 0, the template is stored, but its command is not expected to
		// run.
		assertNull(upload("5604", "0", workbook("template", new String[][] { { "045604" }, HEADS, CASH, DEPOSIT }))
				.getHeaderValue("errorCode"));
		assertNull(send("5604", "02", "").findFieldByName("PLANTILLAEJECUTADA"));

		// Sin libro (PLANTILLA vacia) la plantilla se rehace desde la guardada.
		Detail answer = upload("5604", "1", "");
		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// After the rebuild with ACTIVADO 1 the command runs, and the two item definitions from
		// the first upload are still stored.
		assertEquals("1", send("5604", "02", "").findFieldByName("PLANTILLAEJECUTADA").getValue());
		assertEquals(2, TestDatabase.list("from Titemdefinition d where d.pk.ctransaccion = :p0", "5604").size());
	}
}
