package com.torravio.fin.helper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.tariff.Tbranchtariff;
import com.torravio.hb.persistence.tariff.Tgeneralrate;
import com.torravio.hb.persistence.tariff.Tofficetariff;
import com.torravio.hb.persistence.tariff.Tpersontariff;
import com.torravio.hb.persistence.tariff.Tproductpromotiontariff;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Tproducttariff;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Looks up branch, office, person, product, promotion and general rate tariffs, caching
 * the query results in maps keyed by their criteria.
 */
public final class FinancialHelper extends SqlHelper implements HelperCleaner {

    private static String separator = "^";
    private Map<String, List<Tbranchtariff>> mbranchtariff;
    private Map<String, List<Tofficetariff>> mofficetariff;
    private Map<String, List<Tproductratetariff>> mproductratetariff;
    private Map<String, List<Tgeneralrate>> mgeneralratetariff;

    /**
     * Reads the company parameter FILTERBYCURRENCY that is current at the default expiry
     * timestamp; only the text value "1" yields true.
     */
    public boolean filterByCurrency(Integer pCia) throws Exception {
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(pCia,
                "FILTERBYCURRENCY", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        if (tsystemparametercompanyKey != null) {
            Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper
                    .getSession().get(Tsystemparametercompany.class,
                            tsystemparametercompanyKey);
            // The text value is compared exactly, so "1" with surrounding spaces does not count as
            // true.
            return (tsystemparametercompany.getValortexto().compareTo("1") == 0) ? true
                    : false;
        } else {
            return false;
        }
    }

    public Tbranchtariff getTbranchtariff(Taccount pAccount, Integer pBranch, String pSubsystem,
            String pTransaction, String pVersion, Integer pItem, String pChannel, BigDecimal pAmount) throws Exception {
        Integer cia = pAccount.getPk().getCpersona_compania();
        Tbranchtariff tbranchtariff = null;
        // The key joins company, branch, subsystem, transaction, version, item and channel with
        // "^"; account status and amount are not part of it. For example company 2, branch 1,
        // subsystem "04", transaction "1000", version "01", item 3 and channel "OFI" give
        // "2^1^04^1000^01^3^OFI". A null argument becomes the text "null" in the key.
        String key = cia + separator + pBranch + separator + pSubsystem + separator
                + pTransaction + separator + pVersion + separator + pItem + separator
                + pChannel;
        List<Tbranchtariff> tariffs = null;
        // The first call on a fresh instance only creates the map, so the cached list is read from
        // the second call on.
        if (mbranchtariff == null) {
            mbranchtariff = new HashMap<String, List<Tbranchtariff>>();
        } else {
            tariffs = mbranchtariff.get(key);
        }
        if (tariffs != null) {
            tbranchtariff = getBranchtariff(tariffs, pAmount);
        }
        // A cached list without a row for this amount is not trusted; the rows are queried again.
        if (tbranchtariff == null) {
            tariffs = listTariffs(cia, pBranch, pSubsystem, pTransaction, pVersion,
                    pItem, pChannel, pAccount);
            // An empty result is not cached, so a key with no tariff rows is queried on every call
            // and null is returned.
            if (!tariffs.isEmpty()) {
                tbranchtariff = getBranchtariff(tariffs, pAmount);
                synchronized (mbranchtariff) {
                    // Only the first list stored under a key is kept, so a later query under the
                    // same key does not overwrite it.
                    if (!mbranchtariff.containsKey(key)) {
                        mbranchtariff.put(key, tariffs);
                    }
                }
            }
        }
        return tbranchtariff;
    }

    /**
     * Reads only current rows, those whose fhasta equals the default expiry timestamp, for the
     * account's status; amount ranges are checked later in memory.
     */
    private List<Tbranchtariff> listTariffs(Integer cia, Integer pBranch, String pSubsystem,
            String pTransaction, String pVersion, Integer pItem, String pChannel,
            Taccount pAccount) throws Exception {
        UtilHB utilHB = new UtilHB(" from Tbranchtariff tariff "
                + "  where tariff.pk.cpersona_compania = :cia and tariff.pk.csucursal = :branch "
                + "  and tariff.pk.csubsistema = :subsystem "
                + " and tariff.pk.ctransaccion = :transaction "
                + " and tariff.pk.versiontransaccion = :version and tariff.pk.rubro = :item "
                + " and tariff.pk.ccanal = :channel "
                + " and tariff.pk.cestatuscuenta = :status "
                + " and tariff.pk.fhasta = :v_timestamp ");
        utilHB.setInteger("cia", cia);
        utilHB.setInteger("branch", pBranch);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setString("channel", pChannel);
        utilHB.setString("status", pAccount.getCestatuscuenta());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    /**
     * Returns the first row whose inclusive range montominimo to montomaximo holds the amount, or
     * null when none does.
     */
    private Tbranchtariff getBranchtariff(List<Tbranchtariff> tariffs, BigDecimal pAmount) throws Exception {
        Tbranchtariff tbranchTariff = null;
        for (Tbranchtariff obj : tariffs) {
            if ((obj.getMontominimo().compareTo(pAmount) <= 0)
                    && (obj.getMontomaximo().compareTo(pAmount) >= 0)) {
                tbranchTariff = obj;
                break;
            }
        }
        return tbranchTariff;
    }

    public Tofficetariff getTofficetariff(Taccount pAccount, Integer pBranch, Integer pOffice,
            String pSubsystem, String pTransaction, String pVersion, Integer pItem,
            String pChannel, BigDecimal pAmount) throws Exception {
        Integer cia = pAccount.getPk().getCpersona_compania();
        Tofficetariff tofficetariff = null;
        // Same key layout as the branch tariff key with the office added after the branch, for
        // example "2^1^5^04^1000^01^3^OFI".
        String key = cia + separator + pBranch + separator + pOffice + separator
                + pSubsystem + separator + pTransaction + separator + pVersion + separator
                + pItem + separator + pChannel;
        List<Tofficetariff> tariffs = null;
        if (mofficetariff == null) {
            mofficetariff = new HashMap<String, List<Tofficetariff>>();
        } else {
            tariffs = mofficetariff.get(key);
        }
        if (tariffs != null) {
            tofficetariff = getOfficetariff(tariffs, pAmount);
        }
        // As with branch tariffs, a cached list that has no row for this amount leads to a fresh
        // query.
        if (tofficetariff == null) {
            tariffs = listOfficeTariffs(cia, pBranch, pOffice, pSubsystem, pTransaction,
                    pVersion, pItem, pChannel, pAccount);
            // Empty results are not cached, so a missing office tariff is looked up in the
            // database each time.
            if (!tariffs.isEmpty()) {
                tofficetariff = getOfficetariff(tariffs, pAmount);
                synchronized (mofficetariff) {
                    if (!mofficetariff.containsKey(key)) {
                        mofficetariff.put(key, tariffs);
                    }
                }
            }
        }
        return tofficetariff;
    }

    /**
     * Reads the current office tariff rows for the account's status; the amount is matched later
     * in getOfficetariff.
     */
    private List<Tofficetariff> listOfficeTariffs(Integer cia, Integer pBranch, Integer pOffice, String pSubsystem,
            String pTransaction, String pVersion, Integer pItem, String pChannel, Taccount pAccount) throws Exception {
        UtilHB utilHB = new UtilHB(" from Tofficetariff tariff "
                + "  where tariff.pk.cpersona_compania = :cia and tariff.pk.csucursal = :branch "
                + " and tariff.pk.coficina = :office "
                + "  and tariff.pk.csubsistema = :subsystem "
                + " and tariff.pk.ctransaccion = :transaction "
                + " and tariff.pk.versiontransaccion = :version and tariff.pk.rubro = :item "
                + " and tariff.pk.ccanal = :channel "
                + " and tariff.pk.cestatuscuenta = :status "
                + " and tariff.pk.fhasta = :v_timestamp ");
        utilHB.setInteger("cia", cia);
        utilHB.setInteger("branch", pBranch);
        utilHB.setInteger("office", pOffice);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setString("channel", pChannel);
        utilHB.setString("status", pAccount.getCestatuscuenta());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    /**
     * The first row whose inclusive minimum and maximum amount range holds the amount wins; null
     * when none fits.
     */
    private Tofficetariff getOfficetariff(List<Tofficetariff> tariffs, BigDecimal pAmount) throws Exception {
        Tofficetariff tofficeTariff = null;
        for (Tofficetariff obj : tariffs) {
            if ((obj.getMontominimo().compareTo(pAmount) <= 0)
                    && (obj.getMontomaximo().compareTo(pAmount) >= 0)) {
                tofficeTariff = obj;
                break;
            }
        }
        return tofficeTariff;
    }

    /**
     * Not cached: each call queries current rows for the account's client, subsystem and status,
     * and lets the database apply the amount range.
     */
    public Tpersontariff getTpersontariff(Taccount pAccount, String pSubsystem, String pTransaction, String pVersion,
            Integer pItem, String pChannel, BigDecimal pAmount) throws Exception {
        Tpersontariff tpersontariff = null;
        UtilHB utilhb = new UtilHB(
                " from com.torravio.hb.persistence.tariff.Tpersontariff pt "
                        + " where pt.pk.cpersona = :personcode and pt.pk.csubsistema = :subsystem "
                        + "  and pt.pk.ctransaccion = :transaction and pt.pk.versiontransaccion = :version "
                        + " and pt.pk.rubro = :item and pt.pk.ccanal = :channel "
                        + " and pt.pk.csubsistema_cuenta = :accosub and pt.pk.cestatuscuenta = :status "
                        + " and pt.pk.fhasta = :v_timestamp and :amount between pt.montominimo and pt.montomaximo ");
        utilhb.setInteger("personcode", pAccount.getCpersona_cliente());
        utilhb.setString("subsystem", pSubsystem);
        utilhb.setString("transaction", pTransaction);
        utilhb.setString("version", pVersion);
        utilhb.setInteger("item", pItem);
        utilhb.setString("channel", pChannel);
        utilhb.setString("accosub", pAccount.getCsubsistema());
        utilhb.setString("status", pAccount.getCestatuscuenta());
        utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setBigDecimal("amount", pAmount);
        // getObject returns a single row, so the criteria are expected to pick at most one tariff
        // for the amount.
        tpersontariff = (Tpersontariff) utilhb.getObject();
        return tpersontariff;
    }

    /**
     * Not cached: the account supplies company, product group, product, subsystem and status, and
     * the amount range is checked in the query.
     */
    public Tproductpromotiontariff getTproductpromotiontariff(Taccount pAccount, Date pDate,
            String pSubsystem, String pTransaction, String pVersion, Integer pItem, String pChannel,
            BigDecimal pAmount) throws Exception {
        Tproductpromotiontariff tariff = null;
        UtilHB utilhb = new UtilHB(" from " + Tproductpromotiontariff.class.getName()
                + " pp "
                + " where pp.pk.fvigenciahasta <= :date "
                + " and pp.pk.csubsistema = :subsystem "
                + " and pp.pk.ctransaccion = :transaction "
                + " and pp.pk.versiontransaccion = :version "
                + " and pp.pk.rubro = :item "
                + " and pp.pk.ccanal = :channel "
                + " and pp.pk.cpersona_compania = :cia "
                + " and pp.pk.cgrupoproducto = :productgroup "
                + " and pp.pk.cproducto = :product "
                + " and pp.pk.csubsistema_cuenta = :accosub "
                + " and pp.pk.cestatuscuenta = :status "
                + " and pp.pk.fhasta = :v_timestamp and :amount between pp.montominimo and pp.montomaximo ");
        utilhb.setDate("date", pDate);
        utilhb.setString("subsystem", pSubsystem);
        utilhb.setString("transaction", pTransaction);
        utilhb.setString("version", pVersion);
        utilhb.setInteger("item", pItem);
        utilhb.setString("channel", pChannel);
        utilhb.setInteger("cia", pAccount.getPk().getCpersona_compania());
        utilhb.setString("productgroup", pAccount.getCgrupoproducto());
        utilhb.setString("product", pAccount.getCproducto());
        utilhb.setString("accosub", pAccount.getCsubsistema());
        utilhb.setString("status", pAccount.getCestatuscuenta());
        utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setBigDecimal("amount", pAmount);
        tariff = (Tproductpromotiontariff) utilhb.getObject();
        return tariff;
    }

    /**
     * Inclusive amount range match returning the first fitting row, or null.
     */
    private Tproducttariff getProducttariff(List<Tproducttariff> tariffs, BigDecimal pAmount) throws Exception {
        Tproducttariff tproducttariff = null;
        for (Tproducttariff tariff : tariffs) {
            if ((tariff.getMontominimo().compareTo(pAmount) <= 0)
                    && (tariff.getMontomaximo().compareTo(pAmount) >= 0)) {
                tproducttariff = tariff;
                break;
            }
        }
        return tproducttariff;
    }

    /**
     * Takes company, product group, product, subsystem and currency from the account and delegates
     * to the overload below.
     */
    public Tproductratetariff getTproductratetariff(Taccount pAccount, String pCategory,
            String pBalancegroup, BigDecimal pAmount, Integer pTerm) throws Exception {
        Integer cia = pAccount.getPk().getCpersona_compania();
        String productgroup = pAccount.getCgrupoproducto();
        String product = pAccount.getCproducto();
        String subsystem = pAccount.getCsubsistema();
        String currency = pAccount.getCmoneda();
        return getTproductratetariff(cia, productgroup, product, subsystem, currency, pCategory,
                pBalancegroup, pAmount, pTerm);
    }

    public Tproductratetariff getTproductratetariff(Integer pCia, String pProductgroup, String pProduct,
            String pSubsystem, String pCurrency, String pCategory, String pBalancegroup, BigDecimal pAmount,
            Integer pTerm) throws Exception {
        // The cache key leaves out the balance group, amount and term, so one cached list serves
        // every amount and term for the same company, subsystem, product group, product, category
        // and currency, and a cached list is filtered again on each call.
        List<Tproductratetariff> rates = null;
        Tproductratetariff tproducratetariff = null;
        String key = pCia + separator + pSubsystem + separator + pProductgroup + separator
                + pProduct + separator + pCategory + separator + pCurrency;
        if (mproductratetariff == null) {
            mproductratetariff = new HashMap<String, List<Tproductratetariff>>();
        } else {
            rates = mproductratetariff.get(key);
        }
        if (rates != null) {
            tproducratetariff = getProductrate(rates, pAmount, pTerm);
        }
        // A miss in the cached list, including a key never seen, triggers a fresh query; that
        // query filters by term, so a list cached for one term may hold no row for another term
        // and the lookup falls through to the database.
        if (tproducratetariff == null) {
            rates = getListProductTariff(pCia, pSubsystem, pProductgroup, pProduct, pCategory,
                                         pBalancegroup, pCurrency, pAmount, pTerm);
            // getListProductTariff throws GEN015 rather than returning an empty list, so an empty
            // result never reaches this point and is never cached.
            if (rates != null) {
                tproducratetariff = getProductrate(rates, pAmount, pTerm);
                // The check inside the lock keeps the first list stored under a key; a later query
                // for another term does not replace it, so the cache grows only by new keys.
                synchronized (mproductratetariff) {
                    if (!mproductratetariff.containsKey(key)) {
                        mproductratetariff.put(key, rates);
                    }
                }
            }

        }
        return tproducratetariff;
    }

    public Tproductratetariff getTproductratetarifffrecuency(Integer pCia, String pProductgroup, String pProduct,
            String pSubsystem, String pCurrency, String pCategory, String pBalancegroup, BigDecimal pAmount,
                                                         Integer pTerm, Integer pFrecuency) throws Exception {
        List<Tproductratetariff> rates = null;
        Tproductratetariff tproducratetariff = null;
        String key = pCia + separator + pSubsystem + separator + pProductgroup + separator
                     + pProduct + separator + pCategory + separator + pCurrency;
        if (mproductratetariff == null) {
            mproductratetariff = new HashMap<>();
        } else {
            rates = mproductratetariff.get(key);
        }
        if (rates != null) {
            tproducratetariff = getProductrateFrecuency(rates, pAmount, pTerm, pFrecuency);
        }
        // Same flow as the plain product rate lookup, but a row must also match the frequency, and
        // the first match in list order wins.
        if (tproducratetariff == null) {
            rates = getListProductTariff(pCia, pSubsystem, pProductgroup, pProduct, pCategory,
                                         pBalancegroup, pCurrency, pAmount, pTerm);
            if (rates != null) {
                tproducratetariff = getProductrateFrecuency(rates, pAmount, pTerm, pFrecuency);
                // Unlike the plain lookup, this variant throws GEN015 when rows exist for the term
                // but none fits the amount and frequency, so callers never get null from a
                // database hit.
                if (tproducratetariff == null) {
                    throw new TorravioException("GEN015", "TASA NO DEFINIDO VALOR {0} PLAZO {1} FRECUENCIA {2}",
                                               new Object[] { pAmount, pTerm, pFrecuency });
                }
                // The list is cached only after a rate was found, because a missing frequency
                // throws before this point.
                synchronized (mproductratetariff) {
                    if (!mproductratetariff.containsKey(key)) {
                        mproductratetariff.put(key, rates);
                    }
                }
            }

        }
        return tproducratetariff;
    }


    /**
     * Loads every current rate row for the product, category, balance group and currency whose
     * term range holds pTerm. pAmount is used only in the error message; amount filtering is left
     * to the caller.
     */
    public List<Tproductratetariff> getListProductTariff(Integer pCia, String pSubsystem,
            String pProductgroup, String pProduct, String pCategory, String pBalancegroup,
            String pCurrency, BigDecimal pAmount, Integer pTerm) throws Exception {
        List<Tproductratetariff> list = null;
        UtilHB utilHB = new UtilHB(" from Tproductratetariff tariff "
                + "  where tariff.pk.cpersona_compania = :cia and tariff.pk.csubsistema = :subsystem "
                + " and tariff.pk.cgrupoproducto = :productgroup and tariff.pk.cproducto = :product "
                + " and tariff.pk.categoria = :category and tariff.pk.cgrupobalance = :balancegroup "
                + " and tariff.pk.cmoneda = :currency and :term between tariff.plazominimo and tariff.plazomaximo "
                + " and tariff.pk.fhasta = :v_timestamp ");
        utilHB.setInteger("cia", pCia);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("productgroup", pProductgroup);
        utilHB.setString("product", pProduct);
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalancegroup);
        utilHB.setString("currency", pCurrency);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("term", pTerm);
        utilHB.setReadonly(true);
        list = utilHB.getList(false);
        // An empty result is an error for all callers, reported with the full set of criteria.
        if (list.isEmpty()) {
            throw new TorravioException("GEN015",
                    "TARIFARIO TASAS NO DEFINID0 CIA {0} G.PRO {1} PRO {2} SUB {3} MON {4} CAT {5} GB {6} MONTO {7} PLAZO {8}",
                    new Object[] { pCia, pProductgroup, pProduct, pSubsystem, pCurrency, pCategory,
                    pBalancegroup, pAmount, pTerm });
        }
        return list;
    }

    private Tproductratetariff getProductrate(List<Tproductratetariff> rates, BigDecimal pAmount, Integer pTerm) throws Exception {
        Tproductratetariff tproducratetariff = null;
        for (Tproductratetariff rate : rates) {
            // Both bounds are inclusive: with plazominimo 1, plazomaximo 30, montominimo 0 and
            // montomaximo 1000, a term of 30 with an amount of 1000 matches. The first row in
            // query order that fits is returned; later overlapping rows are ignored.
            if ((rate.getPlazominimo().compareTo(pTerm) <= 0)
                    && (rate.getPlazomaximo().compareTo(pTerm) >= 0)
                    && (rate.getMontominimo().compareTo(pAmount) <= 0)
                    && (rate.getMontomaximo().compareTo(pAmount) >= 0)) {
                tproducratetariff = rate;
                break;
            }
        }
        return tproducratetariff;
    }

    private Tproductratetariff getProductrateFrecuency(List<Tproductratetariff> rates, BigDecimal pAmount,
            Integer pTerm, Integer frecuency) throws Exception {
        Tproductratetariff tproducratetariff = null;
        for (Tproductratetariff rate : rates) {
            if ((rate.getPlazominimo().compareTo(pTerm) <= 0) && (rate.getPlazomaximo().compareTo(pTerm) >= 0)
                    && (rate.getMontominimo().compareTo(pAmount) <= 0) && (rate.getMontomaximo().compareTo(pAmount) >= 0)
                    && (rate.getCfrecuencia().compareTo(frecuency) == 0)) {
                tproducratetariff = rate;
                break;
            }
        }
        return tproducratetariff;
    }

    /**
     * The key holds tariff code, company, category and currency; balance group, amount and term
     * are matched afterwards, so one cached list serves all of them.
     */
    public Tgeneralrate getTgeneralRatetariff(String pTariffcode, Integer pCia, String pCategory,
            String pBalancegroup, String pCurrency, BigDecimal pAmount, Integer pTerm) throws Exception {
        List<Tgeneralrate> rates = null;
        Tgeneralrate tgeneralRate = null;
        // For example tariff code "TA", company 2, category "NOR" and currency "USD" give
        // "TA^2^NOR^USD".
        String key = pTariffcode + separator + pCia + separator + pCategory + separator
                + pCurrency;
        if (mgeneralratetariff == null) {
            mgeneralratetariff = new HashMap<String, List<Tgeneralrate>>();
        } else {
            rates = mgeneralratetariff.get(key);
        }
        if (rates != null) {
            tgeneralRate = getTgeneralrate(rates, pAmount, pTerm);
        }
        // A cached list with no row for this amount and term is queried again, but the cached list
        // itself is not replaced.
        if (tgeneralRate == null) {
            rates = getListTgeneralrate(pTariffcode, pCategory, pBalancegroup, pCia,
                    pCurrency);
            // An empty result returns null and is not cached.
            if (!rates.isEmpty()) {
                tgeneralRate = getTgeneralrate(rates, pAmount, pTerm);
                synchronized (mgeneralratetariff) {
                    if (!mgeneralratetariff.containsKey(key)) {
                        mgeneralratetariff.put(key, rates);
                    }
                }
            }
        }
        return tgeneralRate;
    }

    /**
     * Loads current rows for the tariff code, category, balance group, company and currency,
     * without term or amount filters; those are applied by getTgeneralrate.
     */
    private List<Tgeneralrate> getListTgeneralrate(String pTariffcode, String pCategory,
            String pBalancegroup, Integer pCia, String pCurrency) throws Exception {
        UtilHB utilHB = new UtilHB(" from Tgeneralrate tariff "
                + "  where " + " tariff.pk.ctarifariotasa = :ctariff "
                + " and tariff.pk.categoria = :category "
                + " and tariff.pk.cgrupobalance = :balancegroup "
                + " and tariff.pk.cpersona_compania = :cia "
                + "  and tariff.pk.cmoneda = :currency " + " and tariff.pk.fhasta = :v_timestamp ");
        utilHB.setString("ctariff", pTariffcode);
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalancegroup);
        utilHB.setInteger("cia", pCia);
        utilHB.setString("currency", pCurrency);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    /**
     * Term and amount must both fall inside their inclusive ranges; the first such row in list
     * order is returned, or null.
     */
    private Tgeneralrate getTgeneralrate(List<Tgeneralrate> rates, BigDecimal pAmount, Integer pTerm) throws Exception {
        Tgeneralrate tgeneralRate = null;
        for (Tgeneralrate rate : rates) {
            if ((rate.getPlazominimo().compareTo(pTerm) <= 0)
                    && (rate.getPlazomaximo().compareTo(pTerm) >= 0)
                    && (rate.getMontominimo().compareTo(pAmount) <= 0)
                    && (rate.getMontomaximo().compareTo(pAmount) >= 0)) {
                tgeneralRate = rate;
                break;
            }
        }
        return tgeneralRate;
    }

}
