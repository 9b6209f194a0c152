/*
 * Posts each day's change in accrued provision as financial transactions, one per group of balance
 * rows. processAccounting first deletes the day's PRO movements. It then scrolls a grouped,
 * dialect-specific query of cumulative provision per grouping key and copies each row's key into
 * instance fields. getPreviousprovision, getTaccount, getTitemdefinition and processByRecord read
 * those fields, so they only work after a row has been loaded. A non-zero difference between the
 * cumulative and the previously accrued amount is posted through a FinancialTransaction. Accounts
 * are derived from the key, cached per instance, and created with their id and subaccount rows
 * when not found.
 */
package com.torravio.fin.common.provision;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.TaccountidKey;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;
import com.torravio.util.Debug;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.dialect.Dialect;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;

/**
 * Provision Daily Accounting
 */
public class ProvisionAccounting {

	/**
	 * Static, so every instance and caller sees the last outcome: "TERMINADO" after the scroll
	 * finishes, or the error text when processAccounting catches an exception.
	 */
	private static String messageError = "";
	private static final String ORACLE = "Oracle";
	private static final String SQL_SERVER = "SqlServer";

	/**
	 * Grouping key of the current result row. processAccounting overwrites these fields for each
	 * row, and the helper methods read them instead of taking parameters.
	 */
	private Integer subaccount;
	private Integer company;
	private String subsystem;
	private String productgroup;
	private String product;
	private String status;
	private String currency;
	private String clasification;
	private String accountingCode;
	private String coupleaccountingCode;
	private Integer branch;
	private Integer office;
	private String category;
	private String balancegroup;
	private String accountingGroup;
	private String banktype;

	/**
	 * Accounts already resolved by this instance, keyed by the number getAccountNumber derives.
	 * Repeated keys within one run skip the lookup and creation steps.
	 */
	private final Map<String,Taccount> mTaccount = new HashMap<String,Taccount>();

	private static final String PACCOUNTINGDATE = "accountingdate";
	/**
	 * Shared select list for the current-provision query. The 16 columns it lists plus the
	 * provisiondia expression each dialect appends must match the addScalar calls in
	 * processAccounting, in the same order.
	 */
	private static final String SQL = " select 0 subcuenta, ts.cpersona_compania compania, ts.csubsistema, ts.cgrupoproducto, ts.cproducto, "
	+" ts.cestatuscuenta estatus, ts.cmoneda_cuenta moneda, ts.cclasificacioncontable, ts.codigocontable, ts.csucursal, ts.coficina, "
	+" ts.categoria, ts.cgrupobalance, ts.cagrupacioncontable, ts.codigocontable_contraparte, ts.ctipobanca, ";

	/**
	 * Limits the query to ACC principal balances whose validity range contains the accounting date
	 * and groups them by the full key. The left join adds the category-group row active at the
	 * default expiry timestamp, which the nominal Oracle expression reads through PROVISIONAHASTA.
	 */
	private static final String SQL_FROM = " from tsaldos ts left outer join TGRUPOCATEGORIASUBSISTEMA tg on tg.CATEGORIA = ts.categoria "
	+" and tg.cgrupobalance = ts.cgrupobalance and tg.cpersona_compania = :company and tg.fhasta = :fhasta "
	+" where :accountingdate between ts.fdesde and ts.fhasta and ts.ctiposaldocategoria = 'ACC' and ts.principal = '1' "
	+" group by ts.cpersona_compania, ts.csubsistema, ts.cgrupoproducto, ts.cproducto, ts.cestatuscuenta, ts.cmoneda_cuenta, "
	+" ts.cclasificacioncontable, ts.codigocontable, ts.csucursal, ts.coficina, ts.categoria, ts.cgrupobalance, ts.cagrupacioncontable, "
	+" ts.codigocontable_contraparte, ts.ctipobanca ";

	private static final String SQLPROVAYER = "";

	/**
	 * Like SQL_FROM without the grouping: it filters tsaldos to exactly one grouping key through
	 * named parameters, so the sum in getPreviousprovision yields a single value for the current
	 * row.
	 */
	private static final String SQLPROVAYER_FROM = " from tsaldos ts left outer join TGRUPOCATEGORIASUBSISTEMA tg on tg.CATEGORIA = ts.categoria "
	+" and tg.cgrupobalance = ts.cgrupobalance and tg.cpersona_compania = :company and tg.fhasta = :fhasta "
	+" where :accountingdate between ts.fdesde and ts.fhasta and ts.ctiposaldocategoria = 'ACC' and ts.principal = '1' "
	+" and ts.cpersona_compania = :company and ts.csubsistema = :subsystem and ts.cgrupoproducto = :productgroup  "
	+" and ts.cproducto = :product and ts.cestatuscuenta = :status and ts.cmoneda_cuenta = :currency "
	+" and ts.cclasificacioncontable = :clasification and ts.codigocontable = :accountingCode and ts.csucursal = :branch "
	+" and ts.coficina = :office and ts.categoria = :category and ts.cgrupobalance = :balancegroup "
	+" and ts.cagrupacioncontable = :accountingGroup and ts.codigocontable_contraparte = :coupleaccountingCode "
	+" and ts.ctipobanca = :ctipobanca ";


	/**
	 * Removes every movement on the accounting date whose account starts with PRO, the prefix
	 * getAccountNumber gives. Rerunning a day therefore replaces its provision postings instead of
	 * adding to them.
	 */
	private static final String SQL_DELETE = "delete from tmovimientos where fcontable = :accountingdate and ccuenta like 'PRO%'";

	/**
	 * Errors raised while scrolling or posting are caught and recorded in messageError instead of
	 * propagating. Only failures before the try block, such as the delete or building the query,
	 * reach the caller.
	 */
	public void processAccounting(FinancialRequest pFinancialRequest,Date pAccountingDate,Date pNextAccountingDate)  throws Exception{


		// Runs before any posting, so a partial earlier run for the same date leaves no PRO
		// movements behind.
		deleteMovements(pAccountingDate,SubsystemTypes.ASSETS.getCode());//assets

		// The per-record setters below and in processByRecord act on the object cloneMe returns,
		// not on pFinancialRequest.
		FinancialRequest financialRequest = pFinancialRequest.cloneMe();
		financialRequest.setAccountingDate(pAccountingDate);

		financialRequest.setAccountingProvision(true);

		ScrollableResults rs = null;
		String query = getQuery();
		SQLQuery qry = Helper.createSQLQuery(query);
		try {

			qry.addScalar("subcuenta",new IntegerType());
			qry.addScalar("compania",new IntegerType());
			qry.addScalar("csubsistema",new StringType());
			qry.addScalar("cgrupoproducto",new StringType());
			qry.addScalar("cproducto",new StringType());
			qry.addScalar("estatus",new StringType());
			qry.addScalar("moneda",new StringType());
			qry.addScalar("cclasificacioncontable",new StringType());
			qry.addScalar("codigocontable",new StringType());
			qry.addScalar("csucursal",new IntegerType());
			qry.addScalar("coficina",new IntegerType());
			qry.addScalar("categoria",new StringType());
			qry.addScalar("cgrupobalance",new StringType());
			qry.addScalar("cagrupacioncontable",new StringType());
			qry.addScalar("codigocontable_contraparte",new StringType());
			qry.addScalar("ctipobanca",new StringType());
			qry.addScalar("provisiondia",new BigDecimalType());


			// The current total accrues up to the next accounting date.
			qry.setDate("nextAccountingDate", pNextAccountingDate);
			Dates dates=new Dates(pNextAccountingDate);
			dates.addField(Calendar.DAY_OF_YEAR, -1);
			// Row selection uses the day before the next accounting date, so balances valid on
			// that last day are included. getPreviousprovision filters with pAccountingDate
			// instead.
			qry.setDate(PACCOUNTINGDATE, dates.getDate());

			qry.setInteger("company",pFinancialRequest.getCompany());
			qry.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// Scrolling lets each row be handled and posted as it is read, without loading the
			// whole grouped result first.
			rs = qry.scroll();
			while (rs.next()) {
				Object[] obj = rs.get();

				// Indexes follow the addScalar order above. The query always selects 0 for
				// subcuenta.
				subaccount= (Integer)obj[0];//-- subcuenta
				company = (Integer)obj[1];//-- compania
				subsystem = (String)obj[2];//-- subsistema
				productgroup = (String)obj[3];//-- producto grupo
				product = (String)obj[4];//-- producto
				status = (String)obj[5];//-- estatus
				currency= (String)obj[6];//-- moneda
				clasification = (String)obj[7];//-- clasificacion contable
				accountingCode = (String)obj[8];//-- codigo contable
				branch = (Integer)obj[9];//-- sucursal
				office = (Integer)obj[10];//-- oficina
				category = (String)obj[11];//-- tipo de categoria
				balancegroup = (String)obj[12];//-- grupo balance
				accountingGroup = (String)obj[13];//-- grupo contable
				coupleaccountingCode = (String)obj[14];//-- codigo contable par
				banktype = (String)obj[15];//-- tipo de banca


				// Cumulative provision for this key up to the next accounting date.
				BigDecimal provison = (BigDecimal)obj[16];
				BigDecimal previousProvision;

				// Uses the fields just set, so it must run after they are assigned. It returns
				// zero when nothing matches.
				previousProvision = getPreviousprovision(pAccountingDate,pNextAccountingDate);
				// For the assets subsystem both totals are compared as absolute values. This makes
				// the posted change independent of the sign the balances carry.
				Boolean absoluteValue=checkAssetsSubsystem();

				if(absoluteValue){
					provison=provison.abs();
					previousProvision= previousProvision.abs();
				}

				// The day's accrual is the new total minus the old one, for example 150.25 −
				// 120.00 = 30.25. Assets totals of −150.25 and −120.00 give the same 30.25 after
				// abs.
				provison=provison.subtract(previousProvision);
				// A zero change posts nothing, so null key fields only raise FIT067 for rows that
				// would post an amount.
				if(provison.compareTo(BigDecimal.ZERO)!=0){
					verifyNull(subaccount, "SUBACCOUNT");
					verifyNull(company, "COMPANY");
					verifyNull(subsystem, "SUBSYSTEM");
					verifyNull(productgroup, "PRODUCTGROUP");
					verifyNull(product, "PRODUCT");
					verifyNull(status, "STATUS");
					verifyNull(currency, "CURRENCY");
					verifyNull(clasification, "CLASIFICATION");
					verifyNull(accountingCode, "ACCOUNTINGCODE");
					verifyNull(branch, "BRANCH");
					verifyNull(office, "OFFICE");
					verifyNull(category, "CATEGORY");
					verifyNull(balancegroup, "BALANCEGROUP");
					verifyNull(accountingGroup, "ACCOUNTINGGROUP");
					verifyNull(coupleaccountingCode, "COUPLEACCOUNTINGCODE");
					verifyNull(banktype, "BANKTYPE");
					verifyNull(provison,"PROVISION");

					// Each call reuses the same cloned request. processByRecord clears its items
					// first, so earlier rows' items are not carried over.
					processByRecord(financialRequest,provison);

				}
			}
			// Set only after the loop completes; any exception skips it and sets the error text
			// instead.
			messageError="TERMINADO";
		}catch (Exception e) {
			messageError= "ERROR MENSAJE: "+ e.getMessage();
			Debug.error(e);
		}finally{
			// Closed on success and on error, so the cursor is released even when the catch
			// swallows the exception.
			if(rs!=null){
				rs.close();
			}
		}

		return;
	}

	/**
	 * Throws FIT067 with the field name as the message argument. Non-null values pass unchecked.
	 */
	public void verifyNull(Object field,String name) throws Exception {
		if(field==null){
			throw new TorravioException("FIT067", "PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO.",new Object[]{name});
		}
	}

	/**
	 * Compares the current row's subsystem with the ASSETS code. It throws NullPointerException if
	 * subsystem is null, because it runs before verifyNull.
	 */
	private Boolean checkAssetsSubsystem(){
		if(subsystem.compareTo(SubsystemTypes.ASSETS.getCode())==0){
			return true;
		}
		return false;
	}

	/**
	 * The configuration flag nominalrate selects a linear accrual (days × daily provision).
	 * Otherwise gethql builds a compounded form. The dialect class's simple name then picks the
	 * date arithmetic: Oracle, SqlServer, or a days() form for anything else.
	 */
	private String getQuery() throws Exception {
		String hql ;
		Dialect dialect = HbSession.getInstance().getDialect();
		if(FinancialParameters.getConfig().getBoolean("nominalrate")) {
			// Accrual ends at the next accounting date when tg.PROVISIONAHASTA is 'FPA'. Otherwise
			// it ends at the earlier of maturity and that date. For example, 10 days × 1.50 =
			// 15.00, plus interest adjustment and balance, rounded to 2 places, minus the
			// discharged amount.
			if (dialect.getClass().getSimpleName().startsWith(ORACLE)) {
				hql = SQL + " coalesce (sum( round( ((case when tg.PROVISIONAHASTA = 'FPA' "
				+"then :nextAccountingDate "
				+"else  (case when :nextAccountingDate > coalesce(ts.fvencimiento, :nextAccountingDate) "
				+"then ts.fvencimiento "
				+" else :nextAccountingDate end) end) - ts.fdesde ) * ts.provisiondia "
				+"+ COALESCE(ts.AJUSTEINTERES, 0) + "
				+" COALESCE(ts.saldomonedacuenta, 0),2 )- COALESCE(ts.montodescargaprovision, 0)), 0) provisiondia "
				+SQL_FROM;
			}else if (dialect.getClass().getSimpleName().startsWith(SQL_SERVER)) {

				// Same linear idea with datediff in days, but without the FPA or maturity cutoff
				// and without the adjustment column.
				hql = SQL + " coalesce (sum( round( datediff(day, ts.fdesde, :nextAccountingDate ) * ts.provisiondia"
				+" ,2 ) + saldomonedacuenta - montodescargaprovision "
				+" ), 0) provisiondia "
				+" from tsaldos ts left outer join TGRUPOCATEGORIASUBSISTEMA tg on tg.CATEGORIA = ts.categoria "
				+" and tg.cgrupobalance = ts.cgrupobalance and tg.cpersona_compania = :company and tg.fhasta = :fhasta "
				+" where :accountingdate between ts.fdesde and ts.fhasta and ts.ctiposaldocategoria = 'ACC' and ts.principal = '1' "
				+" group by ts.cpersona_compania, ts.csubsistema, ts.cgrupoproducto, ts.cproducto, ts.cestatuscuenta, ts.cmoneda_cuenta, "
				+" ts.cclasificacioncontable, ts.codigocontable, ts.csucursal, ts.coficina, ts.categoria, ts.cgrupobalance, ts.cagrupacioncontable, "
				+" ts.codigocontable_contraparte, ts.ctipobanca ";

			}else {
				// Day difference comes from days() on both dates. Otherwise it matches the
				// SqlServer form.
				hql = SQL + " coalesce (sum( round( (days(cast(:nextAccountingDate as date)) - days(ts.fdesde) ) * ts.provisiondia"
				+",2 ) +  saldomonedacuenta - montodescargaprovision), 0) "
				+" provisiondia "
				+" from tsaldos ts left outer join TGRUPOCATEGORIASUBSISTEMA tg on tg.CATEGORIA = ts.categoria "
				+" and tg.cgrupobalance = ts.cgrupobalance and tg.cpersona_compania = :company and tg.fhasta = :fhasta "
				+" where :accountingdate between ts.fdesde and ts.fhasta and ts.ctiposaldocategoria = 'ACC' and ts.principal = '1' "
				+" group by ts.cpersona_compania, ts.csubsistema, ts.cgrupoproducto, ts.cproducto, ts.cestatuscuenta, ts.cmoneda_cuenta, "
				+" ts.cclasificacioncontable, ts.codigocontable, ts.csucursal, ts.coficina, ts.categoria, ts.cgrupobalance, ts.cagrupacioncontable, "
				+" ts.codigocontable_contraparte, ts.ctipobanca ";
			}
		} else {
			// Compounded accrual when nominalrate is off.
			hql = gethql(dialect);
		}
		return hql;
	}

	/**
	 * Sums ((1 + r)^n − 1) / r × daily provision, rounded to 2 places per row, where r is tasadia
	 * and n the day count to the next accounting date. For r = 0.001, n = 2 and provisiondia 10:
	 * (1.002001 − 1) / 0.001 × 10 = 20.01.
	 */
	public String gethql(Dialect dialect){
		String hql;
		if(dialect.getClass().getSimpleName().startsWith(ORACLE)){
			hql = SQL + "sum(round(((power((1 + ts.tasadia), (:nextAccountingDate -ts.fdesde)"
			+"))-1) / ts.tasadia * ts.provisiondia, 2)) "
			+" provisiondia"
			+SQL_FROM;
		}else if (dialect.getClass().getSimpleName().startsWith(SQL_SERVER)) {
			hql = SQL + " sum( round((( power((1 + ts.tasadia),(datediff(day, ts.fdesde, :nextAccountingDate )) "
			+") )- 1) / ts.tasadia * "
			+" ts.provisiondia, 2)) "
			+" provisiondia "
			+" from tsaldos ts left outer join TGRUPOCATEGORIASUBSISTEMA tg on tg.CATEGORIA = ts.categoria "
			+" and tg.cgrupobalance = ts.cgrupobalance and tg.cpersona_compania = :company and tg.fhasta = :fhasta "
			+" where :accountingdate between ts.fdesde and ts.fhasta and ts.ctiposaldocategoria = 'ACC' and ts.principal = '1' "
			+" group by ts.cpersona_compania, ts.csubsistema, ts.cgrupoproducto, ts.cproducto, ts.cestatuscuenta, ts.cmoneda_cuenta, "
			+" ts.cclasificacioncontable, ts.codigocontable, ts.csucursal, ts.coficina, ts.categoria, ts.cgrupobalance, ts.cagrupacioncontable, "
			+" ts.codigocontable_contraparte, ts.ctipobanca ";

		}else {
			hql = SQL + "sum(round(((power((1 + ts.tasadia),(days(cast(:nextAccountingDate as date)) - days(ts.fdesde) "
			+"))) - 1) / ts.tasadia * "
			+" ts.provisiondia, 2)) "
			+" provisiondia "
			+SQL_FROM;
		}
		return hql;
	}


	/**
	 * Builds one transaction per row. The main item carries the row's accounting code, and an
	 * optional counterpart item uses the item definition's pair entry with the counterpart code,
	 * both on the same PRO account and amount.
	 */
	private void processByRecord(FinancialRequest pFinancialRequest,
			BigDecimal pProvision)
	throws Exception {

		//obtener cuenta contable
		Taccount taccount = getTaccount();

		TorravioLogger.getLogger().debug(taccount.getPk().getCcuenta()+ "==> " + "CIA: "+ company+" SUB: "+subsystem +" GP: "+ productgroup +" PROD: "+product+" STAT: "+status+" CURR: "+currency+" CLASCONT: "+clasification +" SUC: "+branch+" OFIC: "+office+" CAT: "+category+" BAL: "+balancegroup + " PROVISION "+pProvision);

		// obtener item definition
		Titemdefinition titemdefinition=getTitemdefinition();

		// Clears items left by the previous record, since the same request object is reused for
		// every row.
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(titemdefinition.getPk().getCsubsistema());
		pFinancialRequest.setTransaction(titemdefinition.getPk().getCtransaccion());
		pFinancialRequest.setVersion(titemdefinition.getPk().getVersiontransaccion());
		// Only the items added here are posted.
		pFinancialRequest.setAddAssociatedItem(false);

		ItemRequest item=new ItemRequest(titemdefinition.getPk().getRubro(), company, taccount.getPk().getCcuenta(), subaccount, pProvision, currency);
		item.setAccountingcode(accountingCode);//codigo contable
		pFinancialRequest.addItem(item);

		// The pair item is added when the subaccount is non-zero or a counterpart code exists.
		if (subaccount != 0 || coupleaccountingCode != null) {
			ItemRequest itempar=new ItemRequest(titemdefinition.getRubro_par(), company, taccount.getPk().getCcuenta(), subaccount, pProvision, currency);
			itempar.setAccountingcode(coupleaccountingCode);
			pFinancialRequest.addItem(itempar);
		}

		//Crear la transaccion financiera
		@SuppressWarnings("unused")
		FinancialTransaction financiaTransaction = new FinancialTransaction(pFinancialRequest);
	}

	/**
	 * Computes the same accrual as the main query for only the current key, but up to
	 * pAccountingDate. The result is rounded to the currency's decimals, and null becomes zero.
	 */
	private BigDecimal getPreviousprovision(Date pAccountingDate,Date pNextAccountingDate) throws Exception {
		String hqlProvayer;
		Dialect dialect = HbSession.getInstance().getDialect();
		if(FinancialParameters.getConfig().getBoolean("nominalrate")) {
			if (dialect.getClass().getSimpleName().startsWith(ORACLE)) {
				// Interest adjustment is left out when fdesde falls between the accounting date
				// and the day before the next one. This keeps a balance that starts within the
				// period from counting its adjustment in the previous total.
				hqlProvayer = "select COALESCE (SUM( ROUND( ((case when tg.PROVISIONAHASTA = 'FPA' "
				+"then :accountingdate "
				+"else (case when :accountingdate >  coalesce(ts.fvencimiento, :accountingdate) "
				+"then ts.fvencimiento else :accountingdate end) end) - ts.fdesde ) * "
				+" ts.provisiondia + ( CASE WHEN ts.fdesde BETWEEN :accountingdate AND :nextAccountingDate - 1 THEN 0 ELSE "
				+" COALESCE (ts.AJUSTEINTERES, 0) END) + COALESCE(ts.saldomonedacuenta, 0) - COALESCE(ts.montodescargaprovision, 0),2 )), "
				+" 0)  provisiondia "
				+SQLPROVAYER_FROM;
			} else if (dialect.getClass().getSimpleName().startsWith(SQL_SERVER)) {
				hqlProvayer = "select sum( round( datediff(day, ts.fdesde, :accountingdate ) * ts.provisiondia"
				+", 2 ) + saldomonedacuenta -  montodescargaprovision ) provisiondia "
				+SQLPROVAYER_FROM; 
			}else {
				hqlProvayer = "select sum( round( ( days(cast(:accountingdate as date))  - days(ts.fdesde) ) * "
				+"ts.provisiondia ,2 ) +  saldomonedacuenta - montodescargaprovision ) provisiondia "
				+SQLPROVAYER_FROM;
			}
		} else {
			if (dialect.getClass().getSimpleName().startsWith(ORACLE)) {
				// Compounded previous total. Unlike gethql it has no per-row round(), and rounding
				// happens once at the end.
				hqlProvayer = "select sum(((power((1+ts.tasadia),(:accountingdate - ts.fdesde ))"
				+")-1)/ts.tasadia*ts.provisiondia) "
				+" provisiondia"
				+SQLPROVAYER_FROM;
			}else if (dialect.getClass().getSimpleName().startsWith(SQL_SERVER)) {
				hqlProvayer = " select sum((( power((1 + ts.tasadia), (datediff(day, ts.fdesde, :accountingdate )))"
				+") - 1) / ts.tasadia *  ts.provisiondia) "
				+"provisiondia "
				+SQLPROVAYER_FROM;
			}else {
				hqlProvayer = "select sum(((power((1 + ts.tasadia),"
				+" (days(cast(:accountingdate as date))"
				+" -"
				+" days(ts.fdesde) "
				+"))) "
				+"- 1) / "
				+" ts.tasadia * ts.provisiondia) "
				+" provisiondia "
				+SQLPROVAYER_FROM;
			}
		}

		// Every filter in SQLPROVAYER_FROM is bound from the current row's fields, so this must
		// run after processAccounting sets them.
		SQLQuery qry = Helper.createSQLQuery(hqlProvayer);
		try {
			// Only the Oracle nominal form names the next accounting date.
			if(hqlProvayer.contains(":nextAccountingDate")){
				qry.setDate("nextAccountingDate", pNextAccountingDate);
			}
			qry.setDate(PACCOUNTINGDATE, pAccountingDate);
			qry.setInteger("company",company);
			qry.setString("subsystem",subsystem);
			qry.setString("productgroup",productgroup);
			qry.setString("product",product);
			qry.setString("status",status);
			qry.setString("currency",currency);
			qry.setString("clasification",clasification);
			qry.setString("accountingCode",accountingCode);
			qry.setInteger("branch",branch);
			qry.setInteger("office",office);
			qry.setString("category",category);
			qry.setString("balancegroup",balancegroup);
			qry.setString("accountingGroup",accountingGroup);
			qry.setString("coupleaccountingCode",coupleaccountingCode);
			qry.setString("ctipobanca",banktype);
			qry.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// uniqueResult is used because the filters fix one group and the sum returns a single
			// row.
			BigDecimal provision = (BigDecimal) BeanManager.convertObject(qry.uniqueResult(),BigDecimal.class);

			// No matching balances, or a SQL sum over nulls, yields null, treated as no prior
			// provision.
			if(provision==null){return Constant.BD_ZERO;}

			Tcurrencyid tcurrencyid=FinancialHelper.getInstance().getTcurrencyid(currency);
			// Divides by one only to set the scale. With 2 currency decimals, 12.345 becomes 12.35
			// under HALF_UP.
			provision=provision.divide(Constant.BD_ONE,tcurrencyid.getNumerodecimales(),BigDecimal.ROUND_HALF_UP);
			return provision;
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Tries each provision transaction set up for the subsystem and company in order, and keeps
	 * the first one that defines an item for this category, balance group and status. An FIN032
	 * error moves on to the next transaction; other errors are thrown.
	 */
	private Titemdefinition getTitemdefinition() throws Exception{
		Titemdefinition titemdefinition = null;
		List<Tprovisiontransaction> lTprovisiontransaction =  FinancialHelper.getInstance().getTprovisiontransactionSubsystem(subsystem,company);

		for (Tprovisiontransaction obj : lTprovisiontransaction) {
			Transaction transaction = new Transaction(obj.getCsubsistema(),obj.getCtransaccion(),obj.getVersiontransaccion());

			try {
				titemdefinition = transaction.getTitemdefinition(category, balancegroup, status);
				if (titemdefinition != null) {
					break;
				}
			} catch (TorravioException e) {
				if (e.getCode().compareTo("FIN032")==0) {
					continue;
				}
				throw e;
			}
		}

		if (titemdefinition == null) {
			throw new TorravioException("FIN032", "RUBROS NO DEFINIDOS PARA CONTABILIZAR PROVISION DIARIA ",category,balancegroup,status);
		}
		return titemdefinition;
	}

	/**
	 * Resolution order: this instance's cache, then an automatic account lookup for the company,
	 * then creation. The subaccount row is checked each time because the subaccount is not part of
	 * the cache key.
	 */
	private Taccount getTaccount()  throws Exception{
		
		AccountHelper accountHelper = new AccountHelper();
		String account = getAccountNumber();
		
		Taccount taccount = mTaccount.get(account);
		
		if(taccount == null) {
			taccount = accountHelper.getAutomaticAccount(company, account);
		}
		
		if(taccount == null) {
			taccount = createTaccount(	company, account, currency, branch, office,
					status, subsystem, null,productgroup,product, banktype);
		}
		
		validateSubAccount(taccount);
		// Cached even after a lookup hit, so later rows with the same key skip the lookup.
		mTaccount.put(account, taccount);
		return taccount;
	}

	/**
	 * Ensures a subaccount row exists for this account, company and current subaccount. If it is
	 * missing, it is created with only its key.
	 */
	private void validateSubAccount(Taccount pTaccount) throws Exception {
		//SUBCUENTA
		TsubaccountidKey subaccountkey = new TsubaccountidKey(pTaccount.getPk().getCcuenta(),pTaccount.getPk().getCpersona_compania(), subaccount);
		Tsubaccountid tsubaccount = (Tsubaccountid) Helper.getBean(Tsubaccountid.class, subaccountkey );
		if(tsubaccount == null) {
			tsubaccount = new Tsubaccountid(subaccountkey);
			Helper.saveOrUpdate(tsubaccount);
		}
	}


	/**
	 * Derives the PRO account number from the grouping fields, joined with "^". Each character of
	 * the joined text is weighted by 444 and added to the total times 31, so the order of the
	 * characters and the field boundaries count; then the numeric subsystem, product group,
	 * product, branch and office are added with weights 10 down to 6. The sum is hex-encoded and
	 * followed by branch and office. The subsystem, product group and product must parse as
	 * integers or Integer.valueOf throws.
	 */
	private String getAccountNumber() throws Exception {
		final StringBuffer sf = new StringBuffer();
		sf.append(company).append("^");
		sf.append(subsystem).append("^");
		sf.append(productgroup).append("^");
		sf.append(product).append("^");
		sf.append(banktype).append("^");
		sf.append(status).append("^");
		sf.append(currency).append("^");
		sf.append(clasification).append("^");
		sf.append(branch).append("^");
		sf.append(office).append("^");
		sf.append(category).append("^");
		sf.append(balancegroup).append("^");
		sf.append(accountingGroup==null?"":accountingGroup).append("^");
		sf.append(accountingCode);

		// Integer arithmetic wraps on overflow, so the total can turn negative.
		// Integer.toHexString then returns the two's-complement form of up to 8 hex digits.
		Integer total=0;

		for (int i = 0; i < sf.length(); i++) {
			int charValue= (sf.charAt(i));
			// Example for the text "1^": 0 × 31 + 49 × 444 = 21756, then 21756 × 31 + 94 × 444 =
			// 716172.
			total=total*31+(charValue * 444);
		}

		// Integer.valueOf on branch and office receives Integers and returns them unchanged. Only
		// the three String fields need to parse.
		total+=Integer.valueOf(subsystem)*10;
		total+=Integer.valueOf(productgroup)*9;
		total+=Integer.valueOf(product)*8;
		total+=Integer.valueOf(branch)*7;
		total+=Integer.valueOf(office)*6;

		// With branch 1 and office 2, the result is "PRO", the hex total, then "12".
		return "PRO"+Integer.toHexString(total)+branch+office;
	}

	/**
	 * The same account number is passed as both name arguments. The expiry-based key makes this
	 * the current version of the account.
	 */
	private Taccount createTaccount(Integer pCompany,String pAccount,String pCurrency,Integer pBranch,Integer pOffice,
			String pAccountstatus,String pSubsystem,String pAccountinggroup,String pProductgroup,String pProduct,
			String pBanktype)throws Exception{
		TaccountKey taccountKey = new TaccountKey(pAccount,FormatDates.getDefaultExpiryTimestamp(),pCompany);
		Taccount account = new Taccount(taccountKey, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,pAccount,pAccount);
		account.setCmoneda(pCurrency);
		account.setCsucursal(pBranch);
		account.setCoficina(pOffice);
		account.setCestatuscuenta(pAccountstatus);
		account.setCsubsistema(pSubsystem);
		account.setCagrupacioncontable(pAccountinggroup);
		account.setCgrupoproducto(pProductgroup);
		account.setCproducto(pProduct);
		account.setCtipobanca(pBanktype);
		// This replaces the pAccountinggroup value set above with the current row's
		// accountingGroup field.
		account.setCagrupacioncontable(accountingGroup);
		account.setCclasificacioncontable(clasification);
		account.setCpersona_cliente(pCompany);

		saveTprocessviewaccount(account);
		return account;
	}

	/**
	 * Saves the account id row with the configured account type, then the account, then a
	 * subaccount row keyed by the current subaccount. Any failure rolls back the transaction
	 * before rethrowing.
	 */
	public void saveTprocessviewaccount(Taccount pTaccount)throws Exception{
		try{
			String accounttype=FinancialParameters.getConfig().getString("accounttype");
			TaccountidKey taccountidkey = new TaccountidKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania());
			Taccountid taccountid = new Taccountid(taccountidkey, accounttype);
			Helper.saveOrUpdate(taccountid);
			Helper.saveOrUpdate(pTaccount);

			//SUBCUENTA
			TsubaccountidKey subaccountkey = new TsubaccountidKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania(), subaccount);
			Tsubaccountid subaccountLocal = new Tsubaccountid(subaccountkey);
			Helper.saveOrUpdate(subaccountLocal);
		}catch(NonUniqueObjectException e){
			Helper.rollbackTransaction();
			throw e;
		}catch (Exception e) {
			Helper.rollbackTransaction();
			// Exceptions without a cause are rethrown unchanged after the rollback.
			if (e.getCause() == null){
				throw e;
			}
			Throwable cause = e.getCause();
			// A batch update failure is turned into a TorravioException whose code and message
			// come from ExceptionHandler with the "es" locale.
			if (cause instanceof BatchUpdateException || cause instanceof BatchUpdateException) {
				ExceptionHandler eh = new ExceptionHandler(e, "es");
				GeneralResponse gr=eh.manage();
				throw new TorravioException(gr.getCode(), gr.getUserMessage(), e);
			}
			throw e;
		}
	}

	/**
	 * Only the accounting date is bound. The statement has no subsystem filter.
	 */
	private void deleteMovements(Date pAccountingDate,String psubsistem) throws Exception{
		SQLQuery qry = Helper.getSession().createSQLQuery(SQL_DELETE);
		qry.setDate("accountingdate", pAccountingDate);
		qry.executeUpdate();
	}

	/**
	 * Returns the static result text from the last processAccounting run in this class loader.
	 */
	public static String getMessageError(){
		return messageError;
	}

	/**
	 * Returns the same message it stores.
	 */
	public static String setMessageError(String message){
		messageError=message;
		return message;
	}
}
