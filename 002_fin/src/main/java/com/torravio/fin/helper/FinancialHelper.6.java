package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.acco.Tfixedassetsaccountingcode;
import com.torravio.hb.persistence.accounting.Taccountingcatalog;
import com.torravio.hb.persistence.fin.Tnonaccrualcategory;
import com.torravio.hb.persistence.fin.Toperaccountantcodeoperation;
import com.torravio.hb.persistence.fin.ToperaccountantcodeoperationKey;
import com.torravio.hb.persistence.gene.Tclassificationaccountingcode;
import com.torravio.hb.persistence.gene.Tclassificationrange;
import com.torravio.hb.persistence.gene.Tcurrencyaccountingcode;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.gene.Tstatusaccountaccoutingcode;
import com.torravio.hb.persistence.person.Trangescreditqualification;
import com.torravio.hb.persistence.prod.Tactivefixedaccount;
import com.torravio.hb.persistence.prod.TactivefixedaccountKey;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.hb.persistence.trans.Tconsulttransactioncompany;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches lookup rows per helper instance in lazily created maps, keyed by the query arguments
 * joined with "^" (for example company 2, rate "TB", currency "USD" gives "2^TB^USD"). Map
 * creation and reads happen outside any lock; only the put is synchronized on the map. Two
 * arguments whose concatenations collide share one entry, since the separator is not escaped.
 */
public final class FinancialHelper extends SqlHelper implements HelperCleaner {

	/**
	 * Join character for composite cache keys; a value that contains "^" can make two different
	 * argument sets produce the same key.
	 */
	private static String separator = "^";

	private Map<String, Treferentialrates> mreferentialrates;

	private Map<String, Tprovisiontransaction> mprovisiontransaction;

	private Map<String, List<Tprovisiontransaction>> mprovisiontransactionsubsystem;

	private Map<String, Tnonaccrualcategory> mnonaccualcategory;

	private Map<String, Tfrecuencyid> mfrecuencyid;
	
	private Map<String,List<Tclassificationrange>> mTclassificationrange;
	
	private Map<String,Tstatusaccountaccoutingcode> mTstatusaccountaccoutingcode;
	
	private Map<String,Tclassificationaccountingcode> mTclassificationaccountingcode;
	
	private Map<String,Toperaccountantcodeoperation> mToperaccountantcodeoperation;
	
	private Map<String,Tcurrencyaccountingcode> mTcurrencyaccountingcode;
	
	private Map<String, Tconsulttransactioncompany> mTconsulttransactioncompany;
	
	private Map<String, List<Trangescreditqualification>> mTrangescreditqualification;

	public Treferentialrates getTreferencialrates(Integer pCompany,
			String pReferencialrate,
			String pCurrecy) throws Exception {
		Treferentialrates treferencialrates = null;
		UtilHB utilHB = new UtilHB();
		// Key order here is company, rate, currency; getNonAccrualCategory uses its own order, so
		// keys are only comparable within one map.
		String key = pCompany + separator + pReferencialrate + separator
				+ pCurrecy;
		// The first call only creates the map and always goes to the database; later calls read
		// the cache first.
		if (mreferentialrates == null) {
			mreferentialrates = new HashMap<String, Treferentialrates>();
		} else {
			treferencialrates = mreferentialrates.get(key);
		}
		if (treferencialrates == null) {
			utilHB.setSentence(" from Treferentialrates tariff " +
					"  where tariff.pk.cpersona_compania = :cia and tariff.pk.ctasareferencial = :referencialrate " +
					" and tariff.pk.cmoneda = :currency " +
					"  and tariff.pk.fhasta = :v_timestamp ");
			utilHB.setInteger("cia", pCompany);
			utilHB.setString("referencialrate", pReferencialrate);
			utilHB.setString("currency", pCurrecy);
			utilHB.setTimestamp("v_timestamp",
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setReadonly(true);
			treferencialrates = (Treferentialrates) utilHB.getObject();
			// A missing rate is an error, not a null result, so callers never receive null from
			// this method.
			if (treferencialrates == null) {
				throw new TorravioException("GEN010", "TASA REFERENCIAL {0}, MONEDA {1} NO DEFINIDA ",
						new Object[] { pReferencialrate, pCurrecy });
			} else {
				// Another thread may have stored the same key after the unsynchronized read;
				// containsKey keeps the first stored instance so all callers share one object.
				synchronized (mreferentialrates) {
					if (!mreferentialrates.containsKey(key))
						mreferentialrates.put(key, treferencialrates);
				}
			}
		}
		return treferencialrates;
	}

	public Tprovisiontransaction getTprovisiontransaction(String pCapitalCategory,
			String pBalancegroup, Integer pCompany) throws Exception {
		String key = pCapitalCategory + separator + pBalancegroup + separator + pCompany;
		Tprovisiontransaction provision = null;
		UtilHB utilHB = new UtilHB();
		if (mprovisiontransaction == null) {
			mprovisiontransaction = new HashMap<String, Tprovisiontransaction>();
		} else
			provision = mprovisiontransaction.get(key);
		// Cache hit returns before any query is built.
		if (provision != null)
			return provision;

		if (provision == null) {
			utilHB.setSentence(" from Tprovisiontransaction prov " +
					"  where prov.pk.categoriacapital = :capitalcategory and prov.pk.cgrupobalance = :balancegroup " +
					" and prov.pk.cpersona_compania = :company ");
			utilHB.setString("capitalcategory", pCapitalCategory);
			utilHB.setString("balancegroup", pBalancegroup);
			utilHB.setInteger("company", pCompany);
			utilHB.setReadonly(true);
			provision = (Tprovisiontransaction) utilHB.getObject();
			// No row for the category, balance group and company raises GEN018; nothing is cached
			// on failure, so the next call queries again.
			if (provision == null) {
				throw new TorravioException("GEN018",
						"TRANSACCION DE PROVISION NO DEFINIDA EN TTRANSACCIONPROVISIONES PARA LA CATEGORIA {0} GRUPOBALANCE {1} ",
						new Object[] { pCapitalCategory,
								pBalancegroup });
			} else {
				synchronized (mprovisiontransaction) {
					if (!mprovisiontransaction.containsKey(key))
						mprovisiontransaction.put(key, provision);
				}
			}
		}

		return provision;
	}

	public List<Tprovisiontransaction> getTprovisiontransactionSubsystem(String pSubsystem, Integer pCompany) throws Exception {
		// Key is subsystem then company, for example "04^2".
		String key = pSubsystem + separator + pCompany;
		List<Tprovisiontransaction> lprovision = null;
		UtilHB utilHB = new UtilHB();
		if (mprovisiontransactionsubsystem == null) {
			mprovisiontransactionsubsystem = new HashMap<String, List<Tprovisiontransaction>>();
		} else
			lprovision = mprovisiontransactionsubsystem.get(key);
		if (lprovision != null)
			return lprovision;

		if (lprovision == null) {
			utilHB.setSentence(" from Tprovisiontransaction prov " +
					"  where prov.csubsistema = :subsystem" +
					" and prov.pk.cpersona_compania = :company ");
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setInteger("company", pCompany);
			utilHB.setReadonly(true);
			// getList is expected to return a list; an empty list is cached like any other result,
			// so a subsystem with no provisions keeps returning the same empty list without
			// querying again.
			lprovision = utilHB.getList();
			// This exception is raised only if getList returns null; an empty result does not
			// reach it.
			if (lprovision == null) {
				throw new TorravioException("GEN018",
						"TRANSACCION DE PROVISION NO DEFINIDA EN TTRANSACCIONPROVISIONES PARA EL SUBSYSTEMA {0} COMPANIA {1} ",
						new Object[] { pSubsystem, pCompany });
			} else {
				synchronized (mprovisiontransactionsubsystem) {
					if (!mprovisiontransactionsubsystem.containsKey(key))
						mprovisiontransactionsubsystem.put(key, lprovision);
				}
			}
		}

		return lprovision;
	}

	public Tnonaccrualcategory getNonAccrualCategory(String pCategory, String pBalancegroup, Integer pCompany)throws Exception {
		// Key order is company, balance group, category, which differs from the parameter order;
		// pCompany must not be null because toString is called on it.
		String key = pCompany.toString() + separator + pBalancegroup + separator + pCategory;
		Tnonaccrualcategory tnonaccrualcategory = null;
		if (mnonaccualcategory == null) {
			mnonaccualcategory = new HashMap<String, Tnonaccrualcategory>();
		} else
			tnonaccrualcategory = mnonaccualcategory.get(key);

		if (tnonaccrualcategory == null) {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(" from Tnonaccrualcategory prov " +
					"  where prov.pk.categoria = :category  and prov.pk.cgrupobalance = :balancegroup " +
					" and prov.pk.cpersona_compania = :company ");
			utilHB.setString("category", pCategory);
			utilHB.setString("balancegroup", pBalancegroup);
			utilHB.setInteger("company", pCompany);
			utilHB.setReadonly(true);
			tnonaccrualcategory = (Tnonaccrualcategory) utilHB.getObject();
			if (tnonaccrualcategory == null) {
				// Raised as FIN000 when the category and balance group have no row; nothing is
				// cached.
				throw new TorravioException("FIN000", "CATEGORIA {0}, GRUPO DE BALANCE {1} NO DEFINIDO", new Object[] { pCategory, pBalancegroup });
			} else {
				synchronized (mnonaccualcategory) {
					if (!mnonaccualcategory.containsKey(key))
						mnonaccualcategory.put(key, tnonaccrualcategory);
				}
			}
		}
		
		return tnonaccrualcategory;
	}

	/**
	 * Not cached: every call queries the current catalog row (fhasta equal to the default expiry)
	 * and may return null when the code does not exist.
	 */
	public Taccountingcatalog getTaccountingcatalog(String pCode, Integer pCompany) throws Exception {
		UtilHB utilHB = new UtilHB(" from Taccountingcatalog cat " +
				" where cat.pk.codigocontable  = :code " +
				" and cat.pk.cpersona_compania = :cia and cat.pk.fhasta = :v_timestamp");
		utilHB.setString("code", pCode);
		utilHB.setInteger("cia", pCompany);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);

		return (Taccountingcatalog) utilHB.getObject();
	}

	public Tfrecuencyid getTfrecuencyid(Integer pCode) throws Exception {
		Tfrecuencyid tfrecuencyid = null;
		UtilHB utilHB = new UtilHB();
		// pCompany-style toString means a null code fails here with a NullPointerException before
		// any query.
		String key = pCode.toString();
		if (mfrecuencyid == null) {
			mfrecuencyid = new HashMap<String, Tfrecuencyid>();
		} else
			tfrecuencyid = mfrecuencyid.get(key);
		if (tfrecuencyid == null) {
			// Matches the whole primary key against the integer code, so the key is a single
			// column.
			utilHB.setSentence(" from Tfrecuencyid  frec where frec.pk = :code ");
			utilHB.setInteger("code", pCode);
			utilHB.setReadonly(true);
			tfrecuencyid = (Tfrecuencyid) utilHB.getObject();
			if (tfrecuencyid == null) {
				throw new TorravioException("GEN013", "FRECUENCIA {0}, NO DEFINIDA ", new Object[] { pCode });
			} else {
				synchronized (mfrecuencyid) {
					if (!mfrecuencyid.containsKey(key))
						mfrecuencyid.put(key, tfrecuencyid);
				}
			}
		}
		return tfrecuencyid;
	}

	public List<Tclassificationrange> getTclassificationrange(
			String pSubsystem, String pClassificationcode, String pStatus,
			String pOperationStatus) throws Exception {
		// Four-part key: subsystem, classification code, account status, operation status.
		String key = pSubsystem + separator + pClassificationcode + separator
				+ pStatus + separator + pOperationStatus;
		List<Tclassificationrange> lclassificationrange = null;
		UtilHB utilHB = new UtilHB();
		if (mTclassificationrange == null) {
			mTclassificationrange = new HashMap<String, List<Tclassificationrange>>();
		} else {
			lclassificationrange = mTclassificationrange.get(key);
		}
		if (lclassificationrange != null) {
			return lclassificationrange;
		}

		if (lclassificationrange == null) {
			utilHB
					.setSentence(" from com.torravio.hb.persistence.gene.Tclassificationrange range "
							+ " where range.pk.csubsistema = :subsystem "
							+ " and range.pk.cclasificacioncontable = :classificationcode "
							+ " and range.pk.cestatuscuenta = :status "
							+ " and range.pk.cestadooperacion = :operationstatus ");
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("classificationcode", pClassificationcode);
			utilHB.setString("status", pStatus);
			utilHB.setString("operationstatus", pOperationStatus);
			utilHB.setReadonly(true);
			// The false argument is passed to getList as given here; the result is used at once
			// with isEmpty, so it must not be null.
			lclassificationrange = utilHB.getList(false);
			// Empty results are returned but not cached, so an unmatched combination queries the
			// database on every call, unlike getTprovisiontransactionSubsystem.
			if (lclassificationrange.isEmpty()) {
				return lclassificationrange;
			} else {
				synchronized (mTclassificationrange) {
					if (!mTclassificationrange.containsKey(key)) {
						mTclassificationrange.put(key, lclassificationrange);
					}
				}
			}
		}
		return lclassificationrange;
	}
	
	public List<Trangescreditqualification> getTrangescreditqualification(String pSubsystem,String pClassificationcode,String pOperationStatus) throws Exception {
		// Three-part key without account status, unlike getTclassificationrange.
		String key = pSubsystem + separator + pClassificationcode + separator+ pOperationStatus;
		List<Trangescreditqualification> ldata = null;
		UtilHB utilHB = new UtilHB();
		if (mTrangescreditqualification == null) {
			mTrangescreditqualification = new HashMap<String, List<Trangescreditqualification>>();
		} else {
			ldata = mTrangescreditqualification.get(key);
		}
		if (ldata != null) {
			return ldata;
		}
		if (ldata == null) {
			utilHB.setSentence(" from com.torravio.hb.persistence.person.Trangescreditqualification range "
							+ " where range.pk.csubsistema = :subsystem "
							+ " and range.pk.cclasificacioncontable = :classificationcode "
							+ " and range.pk.cestadooperacion = :operationstatus ");
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("classificationcode", pClassificationcode);
			utilHB.setString("operationstatus", pOperationStatus);
			utilHB.setReadonly(true);
			ldata = utilHB.getList(false);
			// Empty lists are not cached, so missing ranges are queried again each time.
			if (ldata.isEmpty()) {
				return ldata;
			} else {
				synchronized (mTrangescreditqualification) {
					if (!mTrangescreditqualification.containsKey(key)) {
						mTrangescreditqualification.put(key, ldata);
					}
				}
			}
		}
		return ldata;
	}
	
	/**
	 * Returns null instead of throwing when no current row exists; callers must handle null.
	 */
	public Tconsulttransactioncompany getTconsulttransactioncompany(
			String pSubsystem, String pTransaction, String pVersion)
			throws Exception {
		Tconsulttransactioncompany tconsulttransactioncompany = null;
		UtilHB utilHB = new UtilHB();
		String key = pSubsystem + separator + pTransaction + separator
				+ pVersion;
		if (mTconsulttransactioncompany == null) {
			mTconsulttransactioncompany = new HashMap<String, Tconsulttransactioncompany>();
		} else {
			tconsulttransactioncompany = mTconsulttransactioncompany.get(key);
		}
		if (tconsulttransactioncompany == null) {
			utilHB
					.setSentence(" from Tconsulttransactioncompany trans "
							+ "  where "
							+ " trans.pk.csubsistema = :subsystem "
							+ " and trans.pk.ctransaccion = :transaction "
							+ " and trans.pk.versiontransaccion = :version"
							+ " and trans.pk.fhasta = :v_timestamp ");
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("transaction", pTransaction);
			utilHB.setString("version", pVersion);
			utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setReadonly(true);
			tconsulttransactioncompany = (Tconsulttransactioncompany) utilHB
					.getObject();
			if (tconsulttransactioncompany == null) {
				// Null results are not cached, so the lookup is repeated until a row exists.
				return tconsulttransactioncompany;
			} else {
				synchronized (mTconsulttransactioncompany) {
					if (!mTconsulttransactioncompany.containsKey(key)) {
						mTconsulttransactioncompany.put(key, tconsulttransactioncompany);
					}
				}
			}
		}

		return tconsulttransactioncompany;
	}
	
	/**
	 * Returns null when the subsystem and account status have no row; null is not cached.
	 */
	public Tstatusaccountaccoutingcode getTstatusAccountAccountingCode(
			String pSubsystem, String pAccoutstatus) throws Exception {
		Tstatusaccountaccoutingcode tstatusaccountaccoutingcode = null;
		String key = pSubsystem + separator + pAccoutstatus;
		
		if (mTstatusaccountaccoutingcode == null) {
			mTstatusaccountaccoutingcode = new HashMap<String, Tstatusaccountaccoutingcode>();
		}else {
			tstatusaccountaccoutingcode = mTstatusaccountaccoutingcode.get(key);
		}
		if (tstatusaccountaccoutingcode == null) {
			// This query does not set read-only, unlike the earlier lookups, so the entity is
			// loaded as it is by default.
			UtilHB utilHB = new UtilHB(" from Tstatusaccountaccoutingcode stat "
					+ " where stat.pk.csubsistema = :subsystem"
					+ " and stat.pk.cestatuscuenta = :accountstatus");
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("accountstatus", pAccoutstatus);
			tstatusaccountaccoutingcode = (Tstatusaccountaccoutingcode) utilHB.getObject();
			if (tstatusaccountaccoutingcode == null) {
				return tstatusaccountaccoutingcode;
			} else {
				synchronized (mTstatusaccountaccoutingcode) {
					if (!mTstatusaccountaccoutingcode.containsKey(key)) {
						mTstatusaccountaccoutingcode.put(key,tstatusaccountaccoutingcode);
					}
				}
			 }
		}

		return tstatusaccountaccoutingcode;
	}
	
	/**
	 * Returns null when the subsystem and classification code have no row; null is not cached.
	 */
	public Tclassificationaccountingcode getTclassificationaccountingcode(
			String pSubsystem, String pClassificationcode) throws Exception {
		Tclassificationaccountingcode tclassificationaccountingcode = null;
		String key = pSubsystem + separator + pClassificationcode;
		if (mTclassificationaccountingcode == null) {
			mTclassificationaccountingcode = new HashMap<String, Tclassificationaccountingcode>();
		} else {
			tclassificationaccountingcode = mTclassificationaccountingcode.get(key);
		 }
		if (tclassificationaccountingcode == null) {
			UtilHB utilHB = new UtilHB(" from Tclassificationaccountingcode cc "
					+ " where cc.pk.csubsistema = :subsystem"
					+ " and cc.pk.cclasificacioncontable = :classificationcode ");
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("classificationcode", pClassificationcode);
			tclassificationaccountingcode = (Tclassificationaccountingcode) utilHB.getObject();
			if (tclassificationaccountingcode == null) {
				return tclassificationaccountingcode;
			} else {
				synchronized (mTclassificationaccountingcode) {
					if (!mTclassificationaccountingcode.containsKey(key)) {
						mTclassificationaccountingcode.put(key, tclassificationaccountingcode);
					 }
				}
			}
		}

		return tclassificationaccountingcode;
	}
	
	/**
	 * Loaded by primary key through the session rather than a query; returns null when absent and
	 * null is not cached.
	 */
	public Toperaccountantcodeoperation getToperaccountantcodeoperation(String pSubsystem,
			String pClassificationcode, String pOperStatus)throws Exception {
		Toperaccountantcodeoperation toperaccountantcodeoperation = null;
		String key = pSubsystem + separator + pClassificationcode+ separator+pOperStatus;
		if (mToperaccountantcodeoperation == null) {
			mToperaccountantcodeoperation = new HashMap<String, Toperaccountantcodeoperation>();
		} else {
			toperaccountantcodeoperation = mToperaccountantcodeoperation.get(key);
		}
		if (toperaccountantcodeoperation == null) {

			ToperaccountantcodeoperationKey toperaccountantcodeoperationkey = new ToperaccountantcodeoperationKey(
					pSubsystem, pClassificationcode, pOperStatus);
			// The key object is built from the same three values as the cache key, in the same
			// order.
			toperaccountantcodeoperation = (Toperaccountantcodeoperation) Helper.getSession().get(Toperaccountantcodeoperation.class, toperaccountantcodeoperationkey);
			if (toperaccountantcodeoperation != null) {
				// Refresh reloads the row from the database so a copy already held in the session
				// does not supply stale values before caching.
				Helper.getSession().refresh(toperaccountantcodeoperation);
			}
			if (toperaccountantcodeoperation == null) {
				return toperaccountantcodeoperation;
			} else {
				synchronized (mToperaccountantcodeoperation) {
					if (!mToperaccountantcodeoperation.containsKey(key)) {
						mToperaccountantcodeoperation.put(key, toperaccountantcodeoperation);
					  }
				}
			}
		}

		return toperaccountantcodeoperation;
	}
	
	/**
	 * Not cached. Resolves the current fixed-asset account (fhasta equal to the default expiry)
	 * and then its accounting code by the account's fixed-asset code; returns null when the
	 * account is absent, and may also return null when getBean finds no accounting code.
	 */
	public Tfixedassetsaccountingcode getTfixedassetsaccountingcode(Integer company,String account)throws Exception {
		TactivefixedaccountKey key = new TactivefixedaccountKey(company,account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tactivefixedaccount tactivefixedaccount = (Tactivefixedaccount) Helper.getBean(Tactivefixedaccount.class, key);
		if (tactivefixedaccount != null) {
			Tfixedassetsaccountingcode tfixedassetsaccountingcode = (Tfixedassetsaccountingcode) Helper.getBean(Tfixedassetsaccountingcode.class,tactivefixedaccount.getCactivofijo());
			return tfixedassetsaccountingcode;
		}
		return null;
	}
	
	public Tcurrencyaccountingcode getTcurrencyAccountingCode(
			String pCurrency) throws Exception {
		Tcurrencyaccountingcode tcurrencyaccountingcode = null;
		// The currency code itself is the cache key, with no separator.
		if (mTcurrencyaccountingcode == null) {
			mTcurrencyaccountingcode = new HashMap<String, Tcurrencyaccountingcode>();
		} else
			tcurrencyaccountingcode = mTcurrencyaccountingcode.get(pCurrency);

		if (tcurrencyaccountingcode == null) {
			UtilHB utilHB = new UtilHB(" from Tcurrencyaccountingcode curr "
					+ " where curr.pk = :currency");
			utilHB.setString("currency", pCurrency);
			tcurrencyaccountingcode = (Tcurrencyaccountingcode) utilHB.getObject();
			// Null results are not cached, so an unknown currency queries the database on every
			// call.
			if (tcurrencyaccountingcode == null) {
				return tcurrencyaccountingcode;
			} else {
				synchronized (mTcurrencyaccountingcode) {
					if (!mTcurrencyaccountingcode.containsKey(pCurrency)) {
						mTcurrencyaccountingcode.put(pCurrency, tcurrencyaccountingcode);
					}
				}
			}
		}

		return tcurrencyaccountingcode;
	}

}
