package com.torravio.processor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.Template;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.processor.helper.TemplateHelper;

/**
 * Arranque del programa: lee un mensaje XML, ejecuta en una transaccion los comandos que
 * Tcommandmanagement configura para su subsistema, transaccion y version, y escribe la respuesta
 * en XML. Uso: Processor mensaje.xml
 */
public final class Processor {

	private Processor() {
	}

	/**
	 * args[0] is the path of a UTF-8 XML file. The session factory is closed before the answer is
	 * printed. Exit code 1 marks an answer that carries errorCode.
	 */
	public static void main(String[] args) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		Detail answer = process(new Detail(new XMLParser(xml)));
		HbSession.close();
		System.out.println(answer.toXml());
		if (answer.getHeaderValue("errorCode") != null) {
			System.exit(1);
		}
	}

	/** Ejecuta el mensaje; un error deshace la transaccion y vuelve con su codigo y texto. */
	public static Detail process(Detail pDetail) throws Exception {
		// A command may return a new Detail, so this local follows the latest one and errors are
		// written on it.
		Detail detail = pDetail;
		// Every message has its own number: one that comes without it gets one.
		if (detail.getMessageId() == null) {
			detail.setHeaderValue("messageId", MessageIdGenerator.getInstance().generateId(detail.getChannel()));
		}
		Helper.setSession(HbSession.getInstance().openSession());
		// Set before the loop and again after each command, so every command sees the current
		// message through RequestData.
		RequestData.setDetail(detail);
		try {
			Helper.beginTransaction();
			// Commands run in the configured order, all in one transaction. An exception in any of
			// them rolls back the earlier ones too.
			for (Tcommandmanagement command : getCommands(detail)) {
				// The class must be an AbstractCommand with an accessible no-arg constructor.
				// Otherwise the error code is the name of the exception class.
				AbstractCommand instance = (AbstractCommand) Class.forName(command.getPk().getComando())
						.getDeclaredConstructor().newInstance();
				// Un comando de plantilla corre solo si la plantilla de la transaccion esta activada.
				if (instance instanceof Template && !TemplateHelper.getInstance().isActivated(detail.getSubsystem(),
						detail.getTransaction(), detail.getVersion(), detail.getLanguage(), detail.getCompany())) {
					continue;
				}
				detail = instance.executeCommand(detail);
				RequestData.setDetail(detail);
			}
			Helper.commitTransaction();
		} catch (Exception e) {
			Helper.rollbackTransaction();
			// A TorravioException keeps its own code; any other exception reports its class name.
			// A null message becomes the text "null".
			detail.setHeaderValue("errorCode", e instanceof TorravioException ? ((TorravioException) e).getCode()
					: e.getClass().getName());
			detail.setHeaderValue("errorMessage", String.valueOf(e.getMessage()));
		} finally {
			// Thread-held state is cleared even on error, so the next message never starts with
			// the previous message's detail or balances.
			Helper.closeSession();
			RequestData.setDetail(null);
			TransactionHelper.clean();
			TransactionBalance.setBalanceData(null);
		}
		return detail;
	}

	private static List<Tcommandmanagement> getCommands(Detail pDetail) throws Exception {
		return FinancialHelper.getInstance().getCommandmanagement(pDetail.getSubsystem(), pDetail.getTransaction(),
				pDetail.getVersion());
	}
}
