package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountingdateaccount;
import com.torravio.hb.persistence.acco.Tbatchrecordaccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.gene.Taccountingclassificationid;
import com.torravio.hb.persistence.gene.Tenterprisetypeaccoutingcode;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault;
import com.torravio.hb.persistence.gene.Tuserspreadrate;
import com.torravio.hb.persistence.prod.Tproductaccoutingcode;
import com.torravio.hb.persistence.prod.Tproductgroupsaccoutingcode;
import com.torravio.hb.persistence.safe.Tusercompanyid;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FinancialHelper extends SqlHelper implements HelperCleaner {

	private static final Logger log = LoggerFactory.getLogger(FinancialHelper.class);

	private static String separator = "^";

	private Map<String, Taccountingclassificationid> mTaccountingclassificationid;

	private Map<String, Tproductgroupsaccoutingcode> mTproductgroupsaccoutingcode;

	private Map<String, Tproductaccoutingcode> mTproductaccoutingcode;

	private Map<String, Tusercompanyid> mTusercompanyid;

	private Map<String, Tsubsystemcategorygroup> mTsubsystemcategorygroup;

	private Map<String, List<Tquotacategoryorder>> mTquotacategoryorder;

	private Map<String, Tsubsystemcategorygroupdefault> mTsubsystemcategorygroupdefault;
	
	/**
	 * Obtiene Tproductgroupsaccoutingcode
	 * @param pCompany
	 * @param pSubsystem
	 * @param pProductGroup
	 * @return
	 * @throws Exception
	 */
	public Tproductgroupsaccoutingcode getTproductgroupsaccoutingcode(Integer pCompany, String pSubsystem,
			String pProductGroup) throws Exception {
		Tproductgroupsaccoutingcode tproductgroupsaccoutingcode = null;

		// The key joins the arguments with "^"; values containing "^" could collide, for example
		// "A^B" plus "C" and "A" plus "B^C".
		String key = pCompany + separator + pSubsystem + separator + pProductGroup;

		// The map is created on first use, so the first call always goes to the database even when
		// another instance would have the row.
		if (mTproductgroupsaccoutingcode == null) {
			mTproductgroupsaccoutingcode = new HashMap<String, Tproductgroupsaccoutingcode>();
		} else {
			tproductgroupsaccoutingcode = mTproductgroupsaccoutingcode.get(key);
		}

		if (tproductgroupsaccoutingcode == null) {
			UtilHB utilHB = new UtilHB(
					" from Tproductgroupsaccoutingcode t "
					+ " where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem "
					+ " and t.pk.cgrupoproducto = :productgroup ");

			utilHB.setInteger("company", pCompany);
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("productgroup", pProductGroup);
			tproductgroupsaccoutingcode = (Tproductgroupsaccoutingcode) utilHB.getObject();

			// Misses are not cached: a key with no row is queried again on every call.
			if (tproductgroupsaccoutingcode == null) {
				return tproductgroupsaccoutingcode;
			}

			// SINCRONIZADO
			synchronized (mTproductgroupsaccoutingcode) {
				// Keeps the first value stored for a key, so a concurrent later query never
				// replaces it.
				if (!mTproductgroupsaccoutingcode.containsKey(key)) {
					mTproductgroupsaccoutingcode.put(key, tproductgroupsaccoutingcode);
				}
			}
		}

		return tproductgroupsaccoutingcode;
	}

	/** Obtiene Tproductaccoutingcode
	 * 
	 * @param pCompany
	 * @param pSubsystem
	 * @param pProductGroup
	 * @param pProduct
	 * @return
	 * @throws Exception
	 */
	public Tproductaccoutingcode getTproductaccoutingcode(Integer pCompany, String pSubsystem, String pProductGroup,
			String pProduct) throws Exception {
		Tproductaccoutingcode tproductaccoutingcode = null;

		String key = pCompany + separator + pSubsystem + separator + pProductGroup + separator + pProduct;

		if (mTproductaccoutingcode == null) {
			mTproductaccoutingcode = new HashMap<String, Tproductaccoutingcode>();
		} else {
			tproductaccoutingcode = mTproductaccoutingcode.get(key);
		}

		if (tproductaccoutingcode == null) {
			UtilHB utilHB = new UtilHB(
					" from Tproductaccoutingcode t "
					+ " where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem "
					+ " and t.pk.cgrupoproducto = :productgroup and t.pk.cproducto = :product ");

			utilHB.setInteger("company", pCompany);
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("productgroup", pProductGroup);
			utilHB.setString("product", pProduct);
			tproductaccoutingcode = (Tproductaccoutingcode) utilHB.getObject();

			if (tproductaccoutingcode == null) {
				return tproductaccoutingcode;
			}

			// SINCRONIZADO
			synchronized (mTproductaccoutingcode) {
				if (!mTproductaccoutingcode.containsKey(key)) {
					mTproductaccoutingcode.put(key, tproductaccoutingcode);
				}

			}
		}

		return tproductaccoutingcode;
	}

	/**
	 * Obtiene Tenterprisetypeaccoutingcode del tipo de empresa vigente de la persona juridica
	 * @param pPersoncode
	 * @return
	 * @throws Exception
	 */
	public Tenterprisetypeaccoutingcode getTenterprisetypeaccoutingcode(Integer pPersoncode) throws Exception {

		// The subquery takes the current legal-person record, the one whose fhasta equals the
		// default expiry timestamp. Results are not cached.
		UtilHB utilHB = new UtilHB(
				" from Tenterprisetypeaccoutingcode t "
				+ " where t.pk = (select t1.ctipoempresa from Tbasicinformationjuridical t1 "
				+ " where t1.pk.cpersona = :personcode and t1.fhasta = :dateto )");

		utilHB.setInteger("personcode", pPersoncode);
		// The default expiry timestamp marks the current, not yet expired, version of a row; the
		// same filter is used on fhasta in the other current-row queries.
		utilHB.setTimestamp("dateto", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Tenterprisetypeaccoutingcode) utilHB.getObject();

	}

	/**
	 * Obtiene Taccountingclassificationid
	 * @param pSubsystem
	 * @param pClasificationcode
	 * @return
	 * @throws Exception
	 */
	public Taccountingclassificationid getTaccountingclassificationid(String pSubsystem, String pClasificationcode)
	throws Exception {


		Taccountingclassificationid taccountingclassificationid = null;
		// Not scoped by company, so one cached entry serves all companies.
		String key = pSubsystem + separator + pClasificationcode;
		if (mTaccountingclassificationid == null) {
			mTaccountingclassificationid = new HashMap<String, Taccountingclassificationid>();
		} else {
			taccountingclassificationid = mTaccountingclassificationid.get(key);
		}

		if (taccountingclassificationid == null) {
			UtilHB utilHB = new UtilHB(
							" from Taccountingclassificationid  t where t.pk.csubsistema = :subsystem "
					+ " and t.pk.cclasificacioncontable  = :clasicationcode ");

			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("clasicationcode", pClasificationcode);

			taccountingclassificationid = (Taccountingclassificationid) utilHB.getObject();

			if (taccountingclassificationid == null) {
				return taccountingclassificationid;
			}
			// SINCRONIZADO
			synchronized (mTaccountingclassificationid) {
				if (!mTaccountingclassificationid.containsKey(key)) {
					mTaccountingclassificationid.put(key, taccountingclassificationid);
				}

			}

		}
		return taccountingclassificationid;

	}

	/** Obtiene Tprocessdateaccount
	 * @param pAccount
	 * @param pCompany
	 * @return
	 * @throws Exception 
	 */
	public Tprocessdateaccount getTprocessdateaccount(String pAccount, Integer pCompany) throws Exception {

		// Not cached, so each call reflects the current row.
		UtilHB utilhb = new UtilHB(" from Tprocessdateaccount p " + " where p.pk.ccuenta = :account"
				+ " and p.pk.cpersona_compania = :company ");

		utilhb.setString("account", pAccount);
		utilhb.setInteger("company", pCompany);

		return (Tprocessdateaccount) utilhb.getObject();
	}
	
	/**
	 * Gets the accounting-date row for an account, transaction and version within a company;
	 * returns null when none exists. Not cached.
	 */
	public Taccountingdateaccount getTaccountingdateaccount(String pAccount, Integer pCompany,
										String pSubsystem, String pSubsystem_transaction, String pTransaction, 
										String pVersion) throws Exception {

		UtilHB utilhb = new UtilHB(" from Taccountingdateaccount  t where t.pk.ccuenta = :account"
				+ " and t.pk.csubsistema = :subsystem  and t.pk.csubsistema_transaccion = :subsystem_transaction"
				+ " and t.pk.ctransaccion = :transaction  and t.pk.versiontransaccion = :version"
				+ " and t.pk.cpersona_compania  = :company ");

		utilhb.setString("account", pAccount);
		utilhb.setString("subsystem", pSubsystem);
		utilhb.setString("subsystem_transaction", pSubsystem_transaction);
		utilhb.setString("transaction", pTransaction);
		utilhb.setString("version", pVersion);		
		utilhb.setInteger("company", pCompany);

		return (Taccountingdateaccount) utilhb.getObject();
	}
	
	/**
	 * Like getTaccountingdateaccount, but also filtered by processing code and batch registration
	 * date.
	 */
	public Tbatchrecordaccount getTbatchrecordaccount(String pAccount, Integer pCompany,
			String pSubsystem, String pSubsystem_transaction, String pTransaction, 
			String pVersion, String code, Date accountingDate) throws Exception {

		UtilHB utilhb = new UtilHB(" from Tbatchrecordaccount  t where t.pk.ccuenta = :account"
				+ " and t.pk.csubsistema = :subsystem  and t.pk.csubsistema_transaccion = :subsystem_transaction"
				+ " and t.pk.ctransaccion = :transaction  and t.pk.versiontransaccion = :version"
				+ " and t.pk.cpersona_compania  = :company and  t.pk.ccodigoprocesar = :code and t.pk.fregistrobatch = :date ");

		utilhb.setString("account", pAccount);
		utilhb.setString("subsystem", pSubsystem);
		utilhb.setString("subsystem_transaction", pSubsystem_transaction);
		utilhb.setString("transaction", pTransaction);
		utilhb.setString("version", pVersion);		
		utilhb.setInteger("company", pCompany);
		utilhb.setString("code", code);
		utilhb.setDate("date", accountingDate);

		return (Tbatchrecordaccount) utilhb.getObject();
	}
	
	/**
	 * A null pType clears every Map field of this class; otherwise pType must be the exact field
	 * name, such as "mTusercompanyid". An unknown name or any reflection failure is only logged as
	 * a warning, not thrown.
	 */
	public void clean(String pType) {
		try {
			if (pType == null) {
				Field[] fs = this.getClass().getDeclaredFields();
				for (Field f : fs) {
					// All cache fields are private members of this class, so reflection from
					// within it can read them without setAccessible.
					Object obj = f.get(this);
					// Fields still null were never used and are skipped because instanceof is
					// false for null.
					if (obj instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<Object, Object> m = (Map<Object, Object>) obj;
						if (m != null) {
							// Clears under the same lock the getters use for put, so a clear does
							// not interleave with an insert; a get outside the lock may still see
							// a partly cleared map.
							synchronized (m) {
								m.clear();
							}
						}
					}
				}
			} else {
				Field f = this.getClass().getDeclaredField(pType);
				Object obj = f.get(this);
				if (obj instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<Object, Object> m = (Map<Object, Object>) obj;
					if (m != null) {
						synchronized (m) {
							m.clear();
						}
					}
				}
			}
		} catch (Exception e) {
			log.warn("No se pudo limpiar el cache de " + pType, e);
		}
	}

	/**
	 * Obtiene Tusercompanyid
	 * 
	 * @param pCompany
	 * @param pUser
	 * @return
	 */
	public Tusercompanyid getTusercompanyid(Integer pCompany, String pUser) throws Exception {
		Tusercompanyid tusercompanyid = null;

		// A missing user-company row returns null and is not cached.
		String key = pCompany + separator + pUser;
		if (mTusercompanyid == null) {
			mTusercompanyid = new HashMap<String, Tusercompanyid>();
		} else {
			tusercompanyid = mTusercompanyid.get(key);
		}

		if (tusercompanyid == null) {
			UtilHB utilHB = new UtilHB(
					" from Tusercompanyid t where t.pk.cpersona_compania = :company  and t.pk.cusuario = :user ");

			utilHB.setInteger("company", pCompany);
			utilHB.setString("user", pUser);
			tusercompanyid = (Tusercompanyid) utilHB.getObject();

			if (tusercompanyid == null) {
				return tusercompanyid;
			}
			// SINCRONIZADO
			synchronized (mTusercompanyid) {
				if (!mTusercompanyid.containsKey(key)) {
					mTusercompanyid.put(key, tusercompanyid);
				}
			}

		}

		return tusercompanyid;

	}

	/**
	 * Obtiene Tsubsystemcategorygroup
	 * 
	 * @param pCategory
	 * @param pBalanceGroup
	 * @param pSubsystem
	 * @param pCompany
	 * @return
	 * @throws TorravioException 
	 */
	public Tsubsystemcategorygroup getTsubsystemcategorygroup(String pCategory, String pBalanceGroup, String pSubsystem,
			Integer pCompany) throws Exception {

		Tsubsystemcategorygroup tsubsystemcategorygroup = null;

		// The key omits pSubsystem while the query filters on it, so the first subsystem looked up
		// for a category, balance group and company is returned for every later subsystem with the
		// same three values.
		String key = pCategory + separator + pBalanceGroup + separator + pCompany;

		if (mTsubsystemcategorygroup == null) {
			mTsubsystemcategorygroup = new HashMap<String, Tsubsystemcategorygroup>();
		} else {
			tsubsystemcategorygroup = mTsubsystemcategorygroup.get(key);
		}

		if (tsubsystemcategorygroup == null) {
			UtilHB utilHB = new UtilHB(
					" FROM Tsubsystemcategorygroup a WHERE a.pk.categoria = :category and a.pk.cgrupobalance = :balancegroup and "
					+ "  a.pk.csubsistema = :subsystem and a.pk.cpersona_compania = :company and "
					+ "  a.pk.fhasta= :v_timestamp ");

			utilHB.setString("category", pCategory);
			utilHB.setString("balancegroup", pBalanceGroup);
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setInteger("company", pCompany);
			utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			tsubsystemcategorygroup = (Tsubsystemcategorygroup) utilHB.getObject();
			if (tsubsystemcategorygroup == null) {
				// Unlike most lookups here, a missing row throws instead of returning null, and
				// the failure is not cached, so every later call queries again.
				throw new TorravioException("FIN050", "CATEGORIA {0}, GRUPO BALANCE {1}, SUBSISTEMA {2} NO DEFINIDA EN TGRUPOCATEGORIASUBSISTEMA", new Object[] {
						pCategory, pBalanceGroup, pSubsystem });
			}

			// SINCRONIZADO
			synchronized (mTsubsystemcategorygroup) {
				if (!mTsubsystemcategorygroup.containsKey(key)) {
					mTsubsystemcategorygroup.put(key, tsubsystemcategorygroup);
				}
			}

		}
		return tsubsystemcategorygroup;
	}

	/**
	 *  Obtiene Tuserspreadrate
	 * @param pUser
	 * @param pReferencialRate
	 * @param pCurrency
	 * @param pCategory
	 * @param pBalanceGroup
	 * @param pCompany
	 * @return
	 * @throws Exception
	 */
	public Tuserspreadrate getTuserspreadrate(String pUser, String pReferencialRate, String pCurrency,
			String pCategory, String pBalanceGroup, Integer pCompany) throws Exception {

		// Only the current row, by default expiry timestamp, is considered; not cached.
		UtilHB utilHB = new UtilHB(
				" FROM Tuserspreadrate a WHERE a.pk.cusuario = :user  and   a.pk.ctasareferencial = :referentialrate"
				+ " and   a.pk.cmoneda = :currency and   a.pk.categoria = :category"
				+ " and   a.pk.cgrupobalance = :balancegroup and   a.pk.cpersona_compania = :company and "
				+ "a.pk.fhasta= :v_timestamp ");

		utilHB.setString("user", pUser);
		utilHB.setString("referentialrate", pReferencialRate);
		utilHB.setString("currency", pCurrency);
		utilHB.setString("category", pCategory);
		utilHB.setString("balancegroup", pBalanceGroup);
		utilHB.setInteger("company", pCompany);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Tuserspreadrate) utilHB.getObject();
	}

	/** Obtiene Tcategoriesratesaccount
	 * 
	 * @param pCompany
	 * @param pAccount
	 * @param pBalanceGroup
	 * @param pCategory
	 * @return
	 * @throws Exception
	 */
	public Tcategoriesratesaccount getTcategoriesratesaccount(Integer pCompany, String pAccount, String pBalanceGroup,
			String pCategory) throws Exception {

		UtilHB utilHB = new UtilHB(" FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and a.pk.ccuenta = :account"
						+ " and   a.pk.cgrupobalance = :balancegroup and a.pk.categoria = :category and   a.pk.fhasta= :v_timestamp ");

		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);
		utilHB.setString("balancegroup", pBalanceGroup);
		utilHB.setString("category", pCategory);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Tcategoriesratesaccount) utilHB.getObject();
	}
	
	/** Obtiene Tcategoriesratesaccount
	 * 
	 * @param pCompany
	 * @param pAccount
	 * @param pCategory
	 * @return
	 * @throws Exception
	 */
	public Tcategoriesratesaccount getTcategoriesratesaccount(Integer pCompany, String pAccount, String pCategory) throws Exception {

		UtilHB utilHB = new UtilHB(" FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and "
						+ "  a.pk.ccuenta = :account and "
						+ "  a.pk.categoria = :category and   a.pk.fhasta= :v_timestamp ");

		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);		
		utilHB.setString("category", pCategory);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Tcategoriesratesaccount) utilHB.getObject();
	}	
	
	/** Obtiene Tcategoriesratesaccount; si pCapital es verdadero busca por la categoria de capital
	 * 
	 * @param pCompany
	 * @param pAccount
	 * @param pCategory
	 * @param pCapital
	 * @return
	 * @throws Exception
	 */
	public Tcategoriesratesaccount getTcategoriesratesaccount(Integer pCompany, String pAccount, String pCategory,
			Boolean pCapital) throws Exception {
		
		// pCapital is a Boolean, so a null value throws a NullPointerException when unboxed here.
		if (!pCapital)
			return getTcategoriesratesaccount(pCompany, pAccount, pCategory);

		// Matches the capital category column instead of the plain category.
		UtilHB utilHB = new UtilHB(" FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and "
						+ "  a.pk.ccuenta = :account and "
						+ "  a.pk.categoria_capital = :category and   a.pk.fhasta= :v_timestamp ");

		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);		
		utilHB.setString("category", pCategory);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Tcategoriesratesaccount) utilHB.getObject();
	}
	
	/**
	 * Returns every current rate row of the account; an empty list when none exists.
	 */
	@SuppressWarnings("unchecked")
	public List<Tcategoriesratesaccount> getListTcategoriesratesaccount(Integer pCompany, String pAccount)
		throws Exception {

		UtilHB utilHB = new UtilHB(" FROM Tcategoriesratesaccount T WHERE T.pk.cpersona_compania = :company and "
				+ "  T.pk.ccuenta = :account and "
				+ "  T.pk.fhasta= :vFecha ");

		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);		
		utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (List<Tcategoriesratesaccount>) utilHB.getList(false);
	}

	
	/**
	 * Adds the rates of all current categories of the account, for example 5.5 and 1.25 giving
	 * 6.75. With no categories the result is zero.
	 */
	public BigDecimal getRateAccount(Taccount pTaccount) throws Exception {
		BigDecimal rate = Constant.BD_ZERO;

		List<Tcategoriesratesaccount> lTcategoriesratesaccount = 
			getListTcategoriesratesaccount(pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta());

		for (Tcategoriesratesaccount tcategoriesratesaccount : lTcategoriesratesaccount) {
			// A row with a null rate would throw here.
			rate = rate.add(tcategoriesratesaccount.getTasa());
		}
		
		return rate;
	}
	
	/**
	 * Obtiene las categorias del orden de cobro en orden ascendente
	 * @param pCompany
	 * @param pSubsystem
	 * @param pQuotacategoryOrder
	 * @return
	 * @throws Exception
	 */
	public List<Tquotacategoryorder> getTquotacategoryorders(Integer pCompany, String pSubsystem,
			Integer pQuotacategoryOrder) throws Exception {
		// Keeps ascending order by the orden column.
		return getTquotacategoryorders(pCompany, pSubsystem, pQuotacategoryOrder, true);
	}

	/**
	 * Obtiene las categorias del orden de cobro
	 * @param pCompany
	 * @param pSubsystem
	 * @param pQuotacategoryOrder
	 * @param pAscendantOrder
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Tquotacategoryorder> getTquotacategoryorders(Integer pCompany, String pSubsystem,
			Integer pQuotacategoryOrder, boolean pAscendantOrder) throws Exception {
		if (mTquotacategoryorder == null) {
			mTquotacategoryorder = new HashMap<String, List<Tquotacategoryorder>>();
		}
		// The key includes the sort direction, so ascending and descending lists are cached
		// separately; dropping it would return a list in the wrong order for the other flag value.
		String key = pCompany + separator + pSubsystem + separator + pQuotacategoryOrder + separator + pAscendantOrder;
		List<Tquotacategoryorder> lTloancollectionorder = mTquotacategoryorder.get(key);
		// An empty cached list is treated as a miss and queried again, though an empty query
		// result throws before anything is cached.
		if ((lTloancollectionorder == null) || lTloancollectionorder.isEmpty()) {
			UtilHB utilHB = new UtilHB();
			if (pAscendantOrder) {
				utilHB
						.setSentence(" from Tquotacategoryorder catord "
								+ " where catord.pk.cpersona_compania = :company and catord.pk.csubsistema = :subsystem "
								+ " and   catord.pk.cordencategoriacuota = :quotacategoryorder "
								+ " order by catord.orden ");
			} else {
				utilHB
						.setSentence(" from Tquotacategoryorder catord "
								+ " where catord.pk.cpersona_compania = :company and catord.pk.csubsistema = :subsystem "
								+ " and   catord.pk.cordencategoriacuota = :quotacategoryorder "
								+ " order by catord.orden desc ");
			}

			utilHB.setInteger("company", pCompany);
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setInteger("quotacategoryorder", pQuotacategoryOrder);
			lTloancollectionorder = (List<Tquotacategoryorder>) utilHB.getList(false);

			// An empty order list is an error rather than an empty result, so callers never
			// receive an empty list from this method.
			if (lTloancollectionorder.isEmpty()) {
				throw new TorravioException("COL046", "ORDEN DE COBRO NO DEFINIDO EN EL PRODUCTO", new Object[] {});
			}

			// SINCRONIZADO
			synchronized (mTquotacategoryorder) {
				if (!mTquotacategoryorder.containsKey(key)) {
					mTquotacategoryorder.put(key, lTloancollectionorder);
				}
			}
		}
		return lTloancollectionorder;
	}
	
	/** 
	 * Obtiene Tsubsystemcategorygroupdefault
	 * @param pDefaultCategory
	 * @param pDefaultBalanceGroup
	 * @param pSubsystem
	 * @return
	 * @throws Exception
	 */
	public Tsubsystemcategorygroupdefault getTsubsystemcategorygroupdefault(String pDefaultCategory,
			String pDefaultBalanceGroup, String pSubsystem) throws Exception {

		Tsubsystemcategorygroupdefault tsubsystemcategorygroupdefault = null;
		// The key holds only category and balance group; pSubsystem is not in the query either and
		// only appears in the error message.
		String key = pDefaultCategory + separator + pDefaultBalanceGroup;

		if (mTsubsystemcategorygroupdefault == null) {
			mTsubsystemcategorygroupdefault = new HashMap<String, Tsubsystemcategorygroupdefault>();
		} else {
			tsubsystemcategorygroupdefault = mTsubsystemcategorygroupdefault.get(key);
		}

		if (tsubsystemcategorygroupdefault == null) {

			UtilHB utilHB = new UtilHB(
					" from Tsubsystemcategorygroupdefault a  where a.pk.categoria_mora = :default_category "
					+ " and a.pk.cgrupobalance_mora = :default_balancegroup and a.pk.fhasta= :v_timestamp ");

			utilHB.setString("default_category", pDefaultCategory);
			utilHB.setString("default_balancegroup", pDefaultBalanceGroup);
			utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			tsubsystemcategorygroupdefault = (Tsubsystemcategorygroupdefault) utilHB.getObject();

			if (tsubsystemcategorygroupdefault == null) {
				// A missing row throws, and nothing is cached for that key.
				throw new TorravioException("FIN051", "CATEGORIA {0}, GRUPO BALANCE {1}, SUBSISTEMA {2} NO DEFINIDA "
						+ "EN TGRUPOCATEGORIASUBSISTEMAMORA", new Object[] { pDefaultCategory,
						pDefaultBalanceGroup, pSubsystem });
			}

			// SINCRONIZADO
			synchronized (mTsubsystemcategorygroupdefault) {
				if (!mTsubsystemcategorygroupdefault.containsKey(key)) {
					mTsubsystemcategorygroupdefault.put(key, tsubsystemcategorygroupdefault);
				}
			}
		}
		return tsubsystemcategorygroupdefault;
	}

}
