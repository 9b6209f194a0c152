/*
 * Posts, for one accounting date, the interest provisions accrued up to the next accounting date.
 * processAccounting first deletes that date's movements on accounts whose number starts with
 * PROVISION. It then sums, per group of thirteen key columns, the ACC provision balances in force
 * on the accounting date, adds each group's same-day interest adjustment, and posts the total
 * through processByRecord. Each group's key columns are kept in instance fields that getAdjust,
 * getAccountNumber, getTaccount, createTaccount and getTitemdefinition read, so they must be set
 * before those calls and an instance handles one run at a time. Accounts are found or created from
 * a number hashed from the key and cached per instance.
 */
package com.torravio.fin.common.provision;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.Transaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.TaccountidKey;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.SQLQuery;

/**
 * Clase que contabiliza las provisiones acumuladas hasta la fecha contable
 * siguiente
 */
public class ProvisionAccountingFirstDay {

    
    /**
     * Key of the current group, overwritten for each row of the main query.
     */
    private Integer    company;
    private String     subsystem;
    private String     productgroup;
    private String     product;
    private String     status;
    private String     currency;
    private String     clasification;
    private String     accountingCode;
    private Integer    branch;
    private Integer    office;
    private String     category;
    private String     balancegroup;
    private String     accountingGroup;
    /**
     * Hold the group's total and zero; in this class they are only printed, in getTaccount.
     */
    private BigDecimal actualProvision;
    private BigDecimal previousProvision;

    /**
     * Accounts by generated number, filled by getTaccount and kept for the life of the instance.
     */
    private Map<String, Taccount> mTaccount = new HashMap<String, Taccount>();

    /**
     * Each balance row adds round(days from fdesde to the next accounting date times provisiondia,
     * plus saldomonedacuenta only for subsystem '04', minus montodescargaprovision, 2) to its
     * group. For example 5 days x 1.2345 - 0.50 = 5.6725 gives 5.67. Only rows with category type
     * ACC, principal '1' and the accounting date between fdesde and fhasta count.
     */
    private static final String SQL = " select cpersona_compania compania,csubsistema,cgrupoproducto,cproducto,cestatuscuenta estatus,ts.cmoneda_cuenta moneda, " + " cclasificacioncontable,codigocontable,csucursal,coficina,categoria,cgrupobalance,cagrupacioncontable, "
            + " sum( (round( (( :nextAccountingDate - ts.fdesde ) * ts.provisiondia)+ " + " decode(ts.csubsistema,'04',ts.saldomonedacuenta,0) - ts.montodescargaprovision,2 ) ) " + " \t )  " + "  provisiondia " + " from tsaldos ts "
            + "  where :accountingdate between ts.fdesde and ts.fhasta " + "  and ts.ctiposaldocategoria = 'ACC' " + "  and ts.principal = '1' " + "  group by ts.cpersona_compania,ts.csubsistema,ts.cgrupoproducto,ts.cproducto,ts.cestatuscuenta,ts.cmoneda_cuenta, "
            + " ts.cclasificacioncontable,ts.codigocontable,ts.csucursal,ts.coficina,ts.categoria,ts.cgrupobalance,ts.cagrupacioncontable ";

    /**
     * Sums ajusteinteres, rounded to two places per row, over ACC principal rows that start
     * exactly on the accounting date and match all thirteen key columns; nvl makes a group with no
     * such rows return 0. A null key value matches nothing under '=', so such a group also gets 0.
     */
    private static final String SQLADJUST = " select nvl(sum( round( ts.ajusteinteres ,2 )  ),0) balance " + "  from tsaldos ts " + "  where ts.fdesde = :accountingdate " + "  and ts.ctiposaldocategoria = 'ACC' "
            + "  and ts.principal = '1' " + "  and ts.cpersona_compania = :company " + " and ts.csubsistema = :subsystem " + "  and ts.cgrupoproducto = :productgroup " + "  and ts.cproducto = :product " + " and ts.cestatuscuenta = :status "
            + " and ts.cmoneda_cuenta = :currency " + "  and ts.cclasificacioncontable = :clasification " + " and ts.codigocontable = :accountingCode " + " and ts.csucursal = :branch " + " and ts.coficina = :office "
            + "  and ts.categoria = :category " + " and ts.cgrupobalance = :balancegroup " + " and ts.cagrupacioncontable = :accountingGroup ";

    /**
     * Covers every account number beginning with PROVISION, as the numbers built by
     * getAccountNumber all do.
     */
    private static final String SQLDELETE = "delete from tmovimientos where fcontable = :accountingdate and ccuenta like 'PROVISION%'";

    /**
     * Runs processAccounting for the company's accounting date at branch 0 and the next accounting
     * date after it.
     */
    public void test(FinancialRequest pFinancialRequest) throws Exception {
        Taccountingdatebranch taccountingdatebranch = FinancialHelper.getInstance().getAccountingdate(pFinancialRequest.getCompany(), 0);
        Date nextaccountingdate = FinancialHelper.getInstance().getNextAccountingdate(pFinancialRequest.getCompany(), 0, taccountingdatebranch.getFcontable());
        Date accountingdate = taccountingdatebranch.getFcontable();
        this.processAccounting(pFinancialRequest, accountingdate, nextaccountingdate);
    }

    public void processAccounting(FinancialRequest pFinancialRequest, Date pAccountingDate, Date pNextAccountingDate) throws Exception {
        
    	PreparedStatement pstm = null;
    	ResultSet rs = null;
        BigDecimal provison;
        BigDecimal balance;
        
        // Done before any group is posted, so the movements posted in this run are not the ones
        // deleted.
        this.deleteMovements(pAccountingDate);

        // One request, from cloneMe with the accounting date and the accounting-provision flag
        // set, is reused for every group.
        FinancialRequest financialRequest = pFinancialRequest.cloneMe();
        financialRequest.setAccountingDate(pAccountingDate);
        financialRequest.setAccountingProvision(true);
      
        try {
	        // The two named placeholders are bound by position in the order they appear: the next
	        // accounting date inside the sum, then the accounting date in the where clause.
	        pstm = Helper.getConnection().prepareStatement(SQL);	
	        pstm.setDate(1, pNextAccountingDate);
	        pstm.setDate(2, pAccountingDate);
	        rs = pstm.executeQuery();
	        while (rs.next()) {
		        company = rs.getInt("compania");
		        subsystem = rs.getString("csubsistema");
		        productgroup = rs.getString("cgrupoproducto");
		        product = rs.getString("cproducto");
		        status = rs.getString("estatus");
		        currency = rs.getString("moneda");
		        clasification = rs.getString("cclasificacioncontable");
		        accountingCode = rs.getString("codigocontable");
		        // getInt returns 0 for a null branch or office.
		        branch = rs.getInt("csucursal");
		        office = rs.getInt("coficina");
		        category = rs.getString("categoria");
		        balancegroup = rs.getString("cgrupobalance");
		        accountingGroup = rs.getString("cagrupacioncontable");
		
		        provison = rs.getBigDecimal("provisiondia");
		        // getAdjust reads the key fields just set, so it must come after them.
		        balance = this.getAdjust(pAccountingDate);
		        // For example a group sum of 5.67 and an adjustment of 0.10 posts 5.77.
		        provison = provison.add(balance);
		        actualProvision = provison;
		        previousProvision = Constant.BD_ZERO;
		
		        this.processByRecord(financialRequest, provison);
	      }
        } catch(Exception e){
        	e.printStackTrace();
        	throw e;
        } finally {
        	// Statement and result set are closed whether or not a group fails.
        	if ( pstm != null ) pstm.close();
        	if ( rs != null )	rs.close();
        }

    }

    /**
     * Posts one group's amount as two items of equal value on the group's provision account and
     * subaccount: the defined item with the group's accounting code, and its paired item without
     * one. Each group is posted by its own FinancialTransaction.
     */
    private void processByRecord(FinancialRequest pFinancialRequest, BigDecimal pProvision) throws Exception {
        Taccount taccount = this.getTaccount(pProvision);
        Titemdefinition titemdefinition = this.getTitemdefinition();

        pFinancialRequest.cleanItems();
        pFinancialRequest.setSubsystem(titemdefinition.getPk().getCsubsistema());
        pFinancialRequest.setTransaction(titemdefinition.getPk().getCtransaccion());
        pFinancialRequest.setVersion(titemdefinition.getPk().getVersiontransaccion());
        // Set on the shared request, so it stays false for every later group.
        pFinancialRequest.setAddAssociatedItem(false);

        ItemRequest item = new ItemRequest(titemdefinition.getPk().getRubro(), company, taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pProvision, currency);
        item.setAccountingcode(accountingCode);
        pFinancialRequest.addItem(item);
        ItemRequest itempar = new ItemRequest(titemdefinition.getRubro_par(), company, taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pProvision, currency);
        pFinancialRequest.addItem(itempar);

        System.out.println("sub: "+titemdefinition.getPk().getCsubsistema()+" tran: "+titemdefinition.getPk().getCtransaccion()+" rubro "+titemdefinition.getPk().getRubro()+" rubro par: "+titemdefinition.getRubro_par()+" estatus: "+titemdefinition.getCestatuscuenta());
        
        new FinancialTransaction(pFinancialRequest);
    }

    /**
     * Binds the current group's key to SQLADJUST; uniqueResult gives the single summed value,
     * which nvl keeps from being null.
     */
    private BigDecimal getAdjust(Date pAccountingDate) throws Exception {
        SQLQuery qry = Helper.createSQLQuery(SQLADJUST);
        try {
            qry.setDate("accountingdate", pAccountingDate);
            qry.setInteger("company", company);
            qry.setString("subsystem", subsystem);
            qry.setString("productgroup", productgroup);
            qry.setString("product", product);
            qry.setString("status", status);
            qry.setString("currency", currency);
            qry.setString("clasification", clasification);
            qry.setString("accountingCode", accountingCode);
            qry.setInteger("branch", branch);
            qry.setInteger("office", office);
            qry.setString("category", category);
            qry.setString("balancegroup", balancegroup);
            qry.setString("accountingGroup", accountingGroup);
            return (BigDecimal) qry.uniqueResult();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Searches every provision transaction of the subsystem and keeps the last item definition
     * found. A FIN032 from a single transaction is ignored and any other error is thrown; FIN032 is
     * thrown only when none of them defines the items.
     */
    private Titemdefinition getTitemdefinition() throws Exception {

        Titemdefinition titemdefinition = null;

        List<Tprovisiontransaction> lTprovisiontransaction = FinancialHelper.getInstance().getTprovisiontransactionSubsystem(subsystem, company);
        for (Tprovisiontransaction obj : lTprovisiontransaction) {
            Transaction transaction = new Transaction(obj.getCsubsistema(), obj.getCtransaccion(), obj.getVersiontransaccion());
            try {
                titemdefinition = transaction.getTitemdefinition(category, balancegroup, status);
            } catch (TorravioException e) {
                if (e.getCode().compareTo("FIN032") != 0) {
                    throw e;
                }
            }
        }
        if (titemdefinition == null) {
            throw new TorravioException("FIN032", "RUBROS NO DEFINIDOS PARA CONTABILIZAR PROVISION DIARIA ", new Object[] { category, balancegroup, status });
        }
        return titemdefinition;
    }

    /**
     * Tries the cache first, then the company's automatic account for the number, and creates and
     * saves a new account only when both return null. The result is cached either way, so later
     * groups with the same number skip the lookups.
     */
    private Taccount getTaccount(BigDecimal pProvision) throws Exception {
        AccountHelper ah = new AccountHelper();
        String account = this.getAccountNumber();
        System.out.println(account+"==> " +
        		"CIA: "+company+" SUB: "+subsystem+" GP: "+productgroup+" PROD: "+product+" STAT: "+status+" CURR: "+currency+
        		" CLASCONT: "+clasification+" SUC: "+branch+" OFIC: "+office+" CAT: "+category+" BAL: "+balancegroup+
        		" "+pProvision+" PROVHOY "+actualProvision+" PROVAYER "+previousProvision);
        Taccount taccount = null;
        taccount = mTaccount.get(account);
        if (taccount == null) {
            taccount = ah.getAutomaticAccount(company, account);
        }
        if (taccount == null) {
            taccount = this.createTaccount(company, account, currency, branch, office, status, subsystem, null, productgroup, product, "1");
        }
        mTaccount.put(account, taccount);
        return taccount;
    }

    // Genera el numero de cuenta a partir de la suma ponderada de los caracteres de la clave
    private String getAccountNumber() throws Exception {
        // The fields are joined with "^" and each step multiplies the total by 31, so the field
        // boundaries and the order of the characters count. For example, "A1" gives
        // 65 x 444 x 31 + 49 x 444 = 916416, which is hex dfbc0, so the account is "PROVISIONdfbc0".
        String account = company + "^" + subsystem + "^" + productgroup + "^" + product + "^" + status + "^" + currency + "^" + clasification + "^" + branch + "^" + office + "^" + category + "^" + balancegroup
                + "^" + (accountingGroup == null ? "" : accountingGroup) + "^" + accountingCode;
        // A null field is joined as the text null, except accountingGroup, which becomes an empty
        // string.
        Integer total = 0;
        for (int i = 0; i < account.length(); i++) {
            int character = account.charAt(i);
            // total is an int, so long keys overflow and wrap around; Integer.toHexString prints a
            // negative total as its eight-digit two's complement, so the suffix has one to eight
            // hex digits.
            total = total * 31 + (character * 444);
        }
        return "PROVISION" + Integer.toHexString(total);
    }

    /**
     * Builds an account keyed by the generated number, the default expiry timestamp and the
     * company, passes the number also as the constructor's two text arguments, copies the group's
     * data onto it and saves it. cagrupacioncontable ends up as the group's accountingGroup field,
     * overwriting the argument set just before; classification also comes from the field.
     */
    private Taccount createTaccount(Integer pCompany, String pAccount, String pCurrency, Integer pBranch, Integer pOffice, String pAccountstatus, String pSubsystem, String pAccountinggroup, String pProductgroup,
            String pProduct, String pBanktype) throws Exception {
        FormatDates.getInstance();
        TaccountKey taccountKey = new TaccountKey(pAccount, FormatDates.getDefaultExpiryTimestamp(), pCompany);
        Taccount account = new Taccount(taccountKey, ApplicationDates.getDBTimestamp(), pAccount, pAccount);
        account.setCmoneda(pCurrency);
        account.setCsucursal(pBranch);
        account.setCoficina(pOffice);
        account.setCestatuscuenta(pAccountstatus);
        account.setCsubsistema(pSubsystem);
        account.setCagrupacioncontable(pAccountinggroup);
        account.setCgrupoproducto(pProductgroup);
        account.setCproducto(pProduct);
        account.setCtipobanca(pBanktype);
        account.setCagrupacioncontable(accountingGroup);
        account.setCclasificacioncontable(clasification);
        this.saveTprocessviewaccount(account);
        return account;
    }

    /**
     * Saves, in order, the account id with the configured accounttype, the account, and subaccount
     * 0. Any failure rolls the transaction back before an exception leaves the method.
     */
    private void saveTprocessviewaccount(Taccount pTaccount) throws Exception {

        try {
            String accounttype = FinancialParameters.getConfig().getString("accounttype");
            TaccountidKey taccountidkey = new TaccountidKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania());
            Taccountid taccountid = new Taccountid(taccountidkey, accounttype);
            Helper.saveOrUpdate(taccountid);
            Helper.saveOrUpdate(pTaccount);
            TsubaccountidKey subaccountkey = new TsubaccountidKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania(), 0);
            Tsubaccountid subaccount = new Tsubaccountid(subaccountkey);
            Helper.saveOrUpdate(subaccount);
        } catch (NonUniqueObjectException e) {
            // A non-unique object in the session is rethrown unchanged after rollback.
            Helper.rollbackTransaction();
            throw e;
        } catch (Exception e) {
            Helper.rollbackTransaction();
            // An exception without a cause is rethrown as is; one whose cause is not a
            // BatchUpdateException is rethrown at the end.
            if (e.getCause() == null)
                throw e;

            Throwable cause = e.getCause();

            // A batch update failure is converted through ExceptionHandler into a TorravioException
            // that carries the user message.
            if ((cause instanceof BatchUpdateException)) {
                ExceptionHandler eh = new ExceptionHandler(e, "es");
                GeneralResponse gr = eh.manage();
                throw new TorravioException(gr.getCode(), gr.getUserMessage(), new Object[0]);
            }
            if ((cause instanceof BatchUpdateException)) {
                ExceptionHandler eh = new ExceptionHandler(e, "es");
                GeneralResponse gr = eh.manage();
                throw new TorravioException(gr.getCode(), gr.getUserMessage(), new Object[0]);
            }
            throw e;
        }
    }

    /**
     * Runs through the Hibernate session, while the main query uses the JDBC connection from
     * Helper.
     */
    private void deleteMovements(Date pAccountingDate) throws Exception {
        SQLQuery qry = Helper.getSession().createSQLQuery(SQLDELETE);
        qry.setDate("accountingdate", pAccountingDate);
        qry.executeUpdate();
    }
    
}
