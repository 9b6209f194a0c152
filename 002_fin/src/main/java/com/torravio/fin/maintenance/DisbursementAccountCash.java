/*
 * Posts cash movements for disbursement-account rows and undoes them on reversal. processNormal
 * stores the request's transaction and subsystem in instance fields, then process walks each
 * record of the TCUENTADESEMBOLSO table, loads its open disbursement row through fillData, builds
 * entries with addItems and hands the request to FinancialTransaction. The message id of each
 * posting is written into the row, and processReverse later finds the row by that id through
 * fillAccount before restoring the prior version found by fillAccountPrevious. fillAccountBefore
 * is a separate lookup of the version just below a given row.
 */
package com.torravio.fin.maintenance;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountdisbursement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clase para el manejo de Transacciones de Cuentas de Desembolso.
 */
public class DisbursementAccountCash {

    // Transaccion y subsistema en proceso.
    private String vTransaccion = "";

    /**
     * Both fields stay empty until processNormal sets them, and process copies them onto every
     * financial request it builds.
     */
    private String vSubsistema = "";

    // Querys a utilizar en la programacion.
    private static final String HQL_ACCOUNTSEARCH = "FROM com.torravio.hb.persistence.acco.Taccountdisbursement T " +
            "WHERE T.pk.ccuenta = :vCuenta AND " +
            "T.pk.fhasta = :vFecha AND " +
            "T.pk.cpersona_compania = :vCompania AND " +
            "T.pk.scuentadesembolso = :vsecuencia AND " +
            "T.subcuenta = :vSubCuenta";

    /**
     * Returns the rows carrying a message number for one account, keeping only the lowest
     * versioncontrol among that account's rows with that message and fhasta up to the bound
     * timestamp; for example, if versions 3 and 4 carry the message, only version 3 rows come
     * back.
     */
    public static final String HQL_ACCOUNTMESSAGE =
    "FROM com.torravio.hb.persistence.acco.Taccountdisbursement T WHERE T.numeromensaje = :vnumeromensaje " +
    " AND T.versioncontrol=(select min(T.versioncontrol) from com.torravio.hb.persistence.acco.Taccountdisbursement T where T.pk.ccuenta=:ccuenta and T.pk.fhasta <= :vtimestamp" +
    " and T.numeromensaje=:vnumeromensaje) ";
    
    /**
     * The version parameter is the current row's own versioncontrol and the query subtracts one,
     * so a row at version 7 matches its version 6 predecessor with the same account, event date,
     * company and sequence.
     */
    public static final String HQL_ACCOUNTMESSAGEPREVIOUS = "FROM com.torravio.hb.persistence.acco.Taccountdisbursement T WHERE T.pk.ccuenta" +
	" = :ccuenta " +
	" and T.pk.fevento = :fevento" +
    " and T.pk.cpersona_compania =:compania" +
    " and T.pk.scuentadesembolso =:secuencia" +
    " and T.versioncontrol =:version-1";
    
    /**
     * Here the caller computes the earlier version itself, and rows come ordered newest fhasta
     * first, so the first result is the latest copy of that version.
     */
    public static final String HQL_ACCOUNTBEFORE = 
	    "FROM  com.torravio.hb.persistence.acco.Taccountdisbursement  T" +
		" WHERE T.pk.ccuenta = :vCuenta" +
		" AND T.pk.fevento = :vFechaevento" +
		" AND T.pk.cpersona_compania = :vCompania" +
		" AND T.pk.scuentadesembolso = :vSecuencia" +
	    " AND T.versioncontrol = :vVersionAnterior ORDER BY T.pk.fhasta DESC ";

    /**
     * Procesamiento normal.
     *
     * @param pDetail
     *            Contiene las etquetas-datos de comunicacion
     */
    public void processNormal(Detail pDetail) throws Exception {
        // Both fields belong to this instance, so each request posts under its own transaction
        // and subsystem.
        this.vTransaccion = pDetail.getTransaction();
        this.vSubsistema = pDetail.getSubsystem();
        process(pDetail);
    }
    
    /**
     * Procesa los registros de la tabla TCUENTADESEMBOLSO
     * @param pDetail contiene el detalle a procesar
     */
    private void process(Detail pDetail) throws Exception {
		// Only records whether the table appeared; a table present with zero records still counts
		// and raises nothing.
		boolean existsTable = false;
		// Tables are read from the detail held by RequestData, while each financial request is
		// built from pDetail.
		for (Table tabla : RequestData.getDetail().getTables()) {
			if (tabla.getName().compareTo("TCUENTADESEMBOLSO") == 0) {
				existsTable = true;
				List<Record> lRegistro = tabla.getRecords();
				for (Record record : lRegistro) {
					// A new request is derived for every record and its items cleared, so entries
					// from one record do not carry into the next.
					FinancialRequest financialRequest =
					  pDetail.toFinancialRequest();
					Taccountdisbursement taccountdisbursement = fillData(record);
					financialRequest.cleanItems();
					financialRequest.setSubsystem(this.vSubsistema);
					financialRequest.setTransaction(this.vTransaccion);
					addItems(financialRequest, taccountdisbursement);
					// traspasar el ID de Aplicacion a la tabla definida
					taccountdisbursement.setNumeromensaje(financialRequest.getMessageId());
					// The message id is stored on the row before it goes to Helper.expire;
					// fillAccount later searches rows by that number when this message is
					// reversed.
					Helper.expire(taccountdisbursement);
					// Posting is skipped when the request ends up with no items; transaction and
					// balance data come from the current TransactionHelper and TransactionBalance
					// holders.
					if (!financialRequest.getItems().isEmpty()) {
						new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
					}
				}
			}
		}
		if (!existsTable) {
			throw new TorravioException("FIN080", "DETALLE DE DESEMBOLSO NO LOCALIZADO.");
		}
	}

    /**
     * Busca la cuenta de desembolso vigente del registro.
     * @param pRecord el registro a procesar
     * @return el pojo cargado con datos
     * @exception Exception
     */
    private Taccountdisbursement fillData(Record pRecord) throws Exception {
        // Raw field values are converted to the types the keys need by BeanManager.convertObject.
        String vCuenta = (String) BeanManager.convertObject(pRecord
                .findFieldByName("CCUENTA").getValue(), String.class);
        Integer vCompany = (Integer) BeanManager.convertObject(pRecord
                .findFieldByName("CPERSONA_COMPANIA").getValue(),
                Integer.class);
        // The account is read at its open version, keyed by the default expiry timestamp; if none
        // exists, FIN046 is raised with the account number.
        TaccountKey taccountKey = new TaccountKey(vCuenta,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, vCompany);
        Taccount taccount =
            Helper.getSession().get(Taccount.class,
                    taccountKey);
        if (taccount == null) {
            throw new TorravioException("FIN046",
                    "LA CUENTA DESEMBOLSO {0} NO LOCALIZADA.", vCuenta);
        }
        // Sequence and subaccount select the disbursement row under the account confirmed above.
        Integer vSecuencia = (Integer) BeanManager.convertObject(pRecord
                .findFieldByName("SCUENTADESEMBOLSO").getValue(), Integer.class);
        Integer vSubCuenta = (Integer) BeanManager.convertObject(pRecord
                .findFieldByName("SUBCUENTA").getValue(), Integer.class);
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(DisbursementAccountCash.HQL_ACCOUNTSEARCH);
        // Account number and company are bound from the loaded Taccount key rather than from the
        // raw record values.
        utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
        utilHB.setInteger("vsecuencia", vSecuencia);
        utilHB.setInteger("vSubCuenta", vSubCuenta);
        Taccountdisbursement taccountdisbursement = (Taccountdisbursement) utilHB
                .getObject();
        // The same FIN046 code and text cover both a missing account and a missing disbursement
        // row, so the error alone does not tell which lookup failed.
        if (taccountdisbursement == null) {
            throw new TorravioException("FIN046",
                    "LA CUENTA DESEMBOLSO {0} NO LOCALIZADA.", vCuenta);
        }
        return taccountdisbursement;
    }

    /**
     * Ingreso de Items
     * @param pFinancialRequest contiene todas las etiquetas comunicación
     * @param taccountdisbursement el pojo modificado
     * @exception Exception
     */
    private void addItems(FinancialRequest pFinancialRequest, Taccountdisbursement taccountdisbursement) throws Exception {
        // Amount and currency come straight from the disbursement row, so the posted value equals
        // its stored monto.
        String vCuenta = taccountdisbursement.getPk().getCcuenta();
        Integer vCompany = taccountdisbursement.getPk().getCpersona_compania();
        String vMoneda = taccountdisbursement.getCmoneda(); 
        BigDecimal vMonto = taccountdisbursement.getMonto();
        //DEBITO
        ItemRequest itemdeb = new ItemRequest(
                Integer.valueOf(1),
                vCompany,
                vCuenta,
                Constant.BD_SUBACCOUNT,
                vMonto,
                vMoneda);
        itemdeb.setRepeating(true);
        itemdeb.setDebitcredit("D");
        pFinancialRequest.addItem(itemdeb);
        //CREDITO
        ItemRequest itemcre = new ItemRequest(
                Integer.valueOf(1),
                vCompany,
                vCuenta,
                Constant.BD_SUBACCOUNT,
                vMonto,
                vMoneda);
        itemcre.setDebitcredit("C");
        itemcre.setRepeating(true);
    }

    /**
     * Proceso de reverso.
     * @param pDetail extrae el detalle a ser revertido
     * @exception Exception
     */
	public void processReverse(Detail pDetail) throws Exception {

		// The id of the message being reversed and the CCUENTA field of the detail decide which
		// rows fillAccount returns.
		String vMensaje = pDetail.getMessageidreverse().toString();
		List<Taccountdisbursement> listTaccountdisbursement = fillAccount(
				vMensaje, pDetail.findFieldByName("CCUENTA").getStringValue());
		Taccountdisbursement PreviuosAccountDisbursementClone = null;
		for (Taccountdisbursement taccountdisbursement : listTaccountdisbursement) {
			// Each row written by the reversed message is replaced by a clone of every row one
			// version lower, with its fhasta reset to the default expiry timestamp so it becomes
			// the open version that HQL_ACCOUNTSEARCH matches; the current row is deleted before
			// the clone is saved.
			List<Taccountdisbursement> PreviuosAccountDisbursement = fillAccountPrevious(taccountdisbursement);
			for (Taccountdisbursement taccountdisbursementPrevious : PreviuosAccountDisbursement) {
				PreviuosAccountDisbursementClone = (Taccountdisbursement) taccountdisbursementPrevious
						.cloneMe();
				PreviuosAccountDisbursementClone.getPk().setFhasta(
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Helper.getSession().delete(taccountdisbursement);
				Helper.getSession().save(PreviuosAccountDisbursementClone);
			}
		}

	}

	/**
	 * Carga los datos de la cuenta de desembolso (Tabla Taccountdisbursement).
	 * @param pMessage el mensaje
	 * @param pCuenta la cuenta
	 * @throws Exception
	 */
	public List<Taccountdisbursement> fillAccount(String pMessage,
			String pCuenta) throws Exception {
		// The result is cast to ArrayList; a null list raises FIN047, while an empty list is
		// returned as is and leaves processReverse with nothing to do.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DisbursementAccountCash.HQL_ACCOUNTMESSAGE);
		utilHB.setString("vnumeromensaje", pMessage);
		utilHB.setString("ccuenta", pCuenta);
		utilHB.setTimestamp("vtimestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Taccountdisbursement> taccountdisbursementVigente =(ArrayList<Taccountdisbursement>) utilHB.getList();
		if (taccountdisbursementVigente == null) {
			throw new TorravioException("FIN047",
					"CUENTA DESEMBOLSO {0} NO LOCALIZADA.");
		}
		return taccountdisbursementVigente;
	}
	
	/**
	 * Carga los datos de la cuenta de desembolso anterior (Tabla Taccountdisbursement).
	 * @param taccountdisbursement la cuenta de desembolso actual
	 * @throws Exception
	 */
	public List<Taccountdisbursement> fillAccountPrevious(Taccountdisbursement taccountdisbursement)throws Exception {
		// Binds the current row's key fields and its own versioncontrol, leaving the minus one to
		// the query; a null list raises FIN047 and an empty list is returned.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DisbursementAccountCash.HQL_ACCOUNTMESSAGEPREVIOUS);
		utilHB.setString("ccuenta", taccountdisbursement.getPk().getCcuenta());
		utilHB.setDate("fevento", taccountdisbursement.getPk().getFevento());
		utilHB.setInteger("compania", taccountdisbursement.getPk().getCpersona_compania());
		utilHB.setInteger("secuencia", taccountdisbursement.getPk().getScuentadesembolso());
		utilHB.setInteger("version", taccountdisbursement.getVersioncontrol());
		List<Taccountdisbursement> taccountdisbursementPrevious = utilHB.getList();
		if (taccountdisbursementPrevious == null) {
			throw new TorravioException("FIN047",
					"CUENTA DESEMBOLSO {0} NO LOCALIZADA.");
		}
		return taccountdisbursementPrevious;
	}
	
	/**
	 * obtiene una cuenta de desembolso pago antes del cambio en el detalle de desembolso
	 * @param taccountdisbursement		cuenta desembolso
	 * @return Taccountdisbursement 	cuenta de desembolso antes del cambio
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public  Taccountdisbursement fillAccountBefore(Taccountdisbursement taccountdisbursement)
		throws Exception{
		
		Integer versionAnterior 	   = 0;
		Iterator iterator              = null;
		Taccountdisbursement taccountdisbursementreturn   = null;
		
		// Example: a row at versioncontrol 5 is looked up at version 4; a null versioncontrol
		// fails here on unboxing.
		versionAnterior = taccountdisbursement.getVersioncontrol()-1;
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DisbursementAccountCash.HQL_ACCOUNTBEFORE);
		utilHB.setString("vCuenta", taccountdisbursement.getPk().getCcuenta());
		utilHB.setDate("vFechaevento", taccountdisbursement.getPk().getFevento());
		utilHB.setInteger("vCompania", taccountdisbursement.getPk().getCpersona_compania());
		utilHB.setInteger("vSecuencia", taccountdisbursement.getPk().getScuentadesembolso());
		utilHB.setInteger("vVersionAnterior", versionAnterior);
		// The result of getList(false) is cast to ArrayList, and a null list raises FIN047.
		List<Taccountdisbursement>litTaccountdisbursementBefore = (ArrayList<Taccountdisbursement>)utilHB.getList(false);
		if (litTaccountdisbursementBefore == null) {
			throw new TorravioException("FIN047",
					"CUENTA DESEMBOLSO {0} NO LOCALIZADA.");
		}
		
		// Only the first element is kept, which is the highest fhasta given the query's order; an
		// empty list leaves the return value null.
		for(iterator = litTaccountdisbursementBefore.iterator();iterator.hasNext();){
			
			taccountdisbursementreturn = (Taccountdisbursement)iterator.next();
			break;
		}
		
		
		return taccountdisbursementreturn;
	}  	
}
