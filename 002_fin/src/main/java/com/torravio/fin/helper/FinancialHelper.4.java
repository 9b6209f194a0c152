package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Templetereceiveaccount;
import com.torravio.hb.persistence.gene.Tautomaticaccountstructure;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.loc.Tdateaccounting;
import com.torravio.hb.persistence.tariff.Tgeneraltariff;
import com.torravio.hb.persistence.tariff.Tproducttariff;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.hb.persistence.trans.Tcommandtransaction;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FinancialHelper extends SqlHelper implements HelperCleaner {

    private static String separator = "^";

    private Map<String, List<Tcommandtransaction>> mcommandtransaction;

    private Map<String, List<Tcommandmanagement>> mcommandmanagemet;

    private Map<String, List<Tautomaticaccountstructure>> mautomaticaccountstructure;

    private Map<String, Templetereceiveaccount> mtempletereceiveaccount;

    private Map<String, List<Tgeneraltariff>> mgeneraltariff;

    private Map<String, List<Tproducttariff>> mproductltariff;

    public List<Tcommandtransaction> getCommandtransaction(
                                                           FinancialRequest pFinancialRequest) throws Exception {
        List<Tcommandtransaction> commands = null;
        // The key joins subsystem, transaction and version with "^". A value that contains "^"
        // could produce the same key as a different triple.
        String key = pFinancialRequest.getSubsystem() + FinancialHelper.separator +
        pFinancialRequest.getTransaction() + FinancialHelper.separator + pFinancialRequest.getVersion();
        // The map is created lazily and without a lock. Two threads arriving at the same time
        // could each create a map, and entries put into the one that gets replaced would be lost.
        // The synchronized block below guards only the put, on whichever map instance is current.
        if (this.mcommandtransaction == null) {
            this.mcommandtransaction = new HashMap<String, List<Tcommandtransaction>>();
        } else {
            commands = this.mcommandtransaction.get(key);
        }
        if (commands == null) {
            // A cache miss, or a new map, loads the list ordered by "orden". That order is
            // preserved in the cached list.
            commands = this.getComands(pFinancialRequest);
            if (!commands.isEmpty()) {
                Tcommandtransaction command = commands.get(0);
                // The cache flag is read from the first row in "orden" order only. That row
                // decides whether the whole list for this subsystem, transaction and version is
                // cached. An empty result is never cached, so every later call repeats the query.
                if (command != null && command.getUsacache() != null && command.getUsacache().compareTo("1") == 0) {
                    synchronized (this.mcommandtransaction) {
                        // The containsKey check keeps the first list stored for a key. A list
                        // loaded at the same time by another thread is returned to its caller but
                        // never replaces the cached one.
                        if (!this.mcommandtransaction.containsKey(key)) {
                            this.mcommandtransaction.put(key, commands);
                        }
                    }
                }
            }
        }
        return commands;
    }

    private List<Tcommandtransaction> getComands(FinancialRequest pFinancialRequest) throws Exception {
        UtilHB utilHB = new UtilHB(
                                   "select  tran from Tcommandtransaction  tran "
                                   + " where tran.pk.csubsistema = :subsystem and tran.pk.ctransaccion = :transaction  "
                                   + "and tran.pk.versiontransaccion = :version order by orden ");
        utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
        utilHB.setString("transaction", pFinancialRequest.getTransaction());
        utilHB.setString("version", pFinancialRequest.getVersion());
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    public List<Tcommandmanagement> getCommandmanagement(
                                                         String pSubsystem, String pTransaction,
                                                         String pVersion) throws Exception {
        List<Tcommandmanagement> commands = null;
        String key = pSubsystem + FinancialHelper.separator + pTransaction + FinancialHelper.separator + pVersion;
        if (this.mcommandmanagemet == null) {
            this.mcommandmanagemet = new HashMap<String, List<Tcommandmanagement>>();
        } else {
            commands = this.mcommandmanagemet.get(key);
        }
        if (commands == null) {
            // Commands are loaded in "orden" order.
            commands = this.gerComandsManagement(pSubsystem, pTransaction, pVersion);
            if (!commands.isEmpty()) {
                Tcommandmanagement command = commands.get(0);
                // The same first-row rule applies here: the cache flag of the lowest "orden" row
                // decides for the whole list. An empty list is never cached.
                if (command != null && command.getUsacache() != null && command.getUsacache().compareTo("1") == 0) {
                    synchronized (this.mcommandmanagemet) {
                        if (!this.mcommandmanagemet.containsKey(key)) {
                            this.mcommandmanagemet.put(key, commands);
                        }
                    }
                }
            }
        }
        return commands;
    }

    private List<Tcommandmanagement> gerComandsManagement(
                                                          String pSubsystem, String pTransaction,
                                                          String pVersion) throws Exception {
        UtilHB utilHB = new UtilHB(
                                   "select tran from Tcommandmanagement  tran  where tran.pk.csubsistema = :subsystem and tran.pk.ctransaccion = :transaction  "
                                   + "and tran.pk.versiontransaccion = :version order by orden ");
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    public List<Tautomaticaccountstructure> getAutomaticaccountstructure(
                                                                         Integer pCompany,
                                                                         Integer pStructurecode) throws Exception {
        List<Tautomaticaccountstructure> structure = null;
        String key = pCompany + FinancialHelper.separator + pStructurecode;
        if (this.mautomaticaccountstructure == null) {
            this.mautomaticaccountstructure = new HashMap<String, List<Tautomaticaccountstructure>>();
        } else {
            structure = this.mautomaticaccountstructure.get(key);
        }
        if (structure == null) {
            structure = this.getListEstructure(pCompany, pStructurecode);
            // Unlike the command lookups, this method does not check for an empty list. It relies
            // on getListEstructure throwing GEN003 when nothing is found, so that get(0) always
            // has a row.
            Tautomaticaccountstructure command = structure.get(0);
            if (command != null && command.getUsacache() != null && command.getUsacache().compareTo("1") == 0) {
                synchronized (this.mautomaticaccountstructure) {
                    if (!this.mautomaticaccountstructure.containsKey(key)) {
                        this.mautomaticaccountstructure.put(key, structure);
                    }
                }
            }
        }
        return structure;
    }

    private List<Tautomaticaccountstructure> getListEstructure(
                                                               Integer pCompany,
                                                               Integer pStructurecode) throws Exception {
        List<Tautomaticaccountstructure> listEstructure = null;
        UtilHB utilHB = new UtilHB(
                                   " from Tautomaticaccountstructure est"
                                   + " where  est.pk.cpersona_compania = :cia "
                                   + " and  est.pk.cestructuracuenta = :code order by orden ");
        utilHB.setInteger("cia", pCompany);
        utilHB.setInteger("code", pStructurecode);
        utilHB.setReadonly(true);
        listEstructure = utilHB.getList(false);

        if (listEstructure.isEmpty()) {
            throw new TorravioException("GEN003", "ESTRUCTURA {0} DE LA CUENTA AUTOMATICA NO DEFINIDA",
                    new Object[] { pStructurecode });
        }
        return listEstructure;
    }

    public Boolean isAccountingdate(
                                    Integer pCompany, Integer pBranch,
                                    Date pAccountingdate) throws Exception {
        UtilHB utilHB = new UtilHB(
                                   "from com.torravio.hb.persistence.loc.Tdateaccounting fcont "
                                   + "  where fcont.pk.cpersona_compania = :cia and fcont.pk.csucursal = :branch  "
                                   + "and fcont.pk.fhasta = :v_timestamp and fcont.fcontable = :accountingdate");
        utilHB.setInteger("cia", pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setDate("accountingdate", pAccountingdate);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        // This is expected to match at most one row. It returns true only when the given date is
        // the current accounting date for the company and branch on the row valid until the
        // default expiry.
        Tdateaccounting accountingdate = (Tdateaccounting) utilHB.getObject();
        if (accountingdate != null) {
            return true;
        }
        return false;
    }

    public Date getNextAccountingdate(
                                      Integer pCompany, Integer pBranch,
                                      Date pAccountingdate) throws Exception {
        // min() over an empty set gives null rather than no row. That null is what triggers FIN000
        // below.
        UtilHB utilHB = new UtilHB(
                                   " select min(fcont.fcontable) from com.torravio.hb.persistence.loc.Tdateaccounting fcont "
                                   + "  where fcont.pk.cpersona_compania = :cia and fcont.pk.csucursal = :branch  "
                                   + "and fcont.pk.fhasta = :v_timestamp and fcont.fcontable > :accountingdate");
        utilHB.setInteger("cia", pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setDate("accountingdate", pAccountingdate);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        Date accountingdate = (Date) utilHB.getObject();
        if (accountingdate == null) {
            throw new TorravioException("FIN000",
                    "FECHA CONTABLE PROXIMA NO DEFINIDA PARA LA SUCURSAL {0} FCONTABLE {1}", new Object[] {
                pBranch, pAccountingdate });
        }
        return accountingdate;
    }

    public Date getHoldCheckDate(
                                 Integer pDepositBranch, Integer pCompany,
                                 Date pLoadDate,
                                 Integer pHoldDays) throws Exception {
        Date loadDate = pLoadDate;
        Dates dates = new Dates(pLoadDate);
        // Field 6 is Calendar.DAY_OF_YEAR, so the first due date is the load date plus pHoldDays
        // calendar days, before any non-working days are counted.
        dates.addField(6, pHoldDays);
        Integer difference = 0;

        // keep extending the hold by the non-working days inside the last added span until none remain
        do {

            // The window is (loadDate, current due date], open at the start. After the first pass
            // loadDate moves to the old due date, so each non-working day is counted once. For
            // example, a hold of 3 days from the 1st gives the 4th. If the 2nd and 3rd are
            // non-working, the due date moves to the 6th and the next pass counts only the 5th and
            // 6th.
            difference = this.checkDates(loadDate, dates.getDate(), pDepositBranch, pCompany);
            if (difference != 0) {
                loadDate = dates.getDate();
                dates.addField(6, difference);
            }

        } while (difference != 0);
        return dates.getDate();
    }

    private Integer checkDates(
                               Date pLoadDate, Date date, Integer pDepositBranch,
                               Integer pCompany) {
        UtilHB utilHB = new UtilHB(
                                   "select count(distinct twd.pk.fnolaborable) from Tworkabledate twd where twd.pk.cpersona_compania = :company "
                                   + " and twd.pk.csucursal = :branch and twd.pk.fhasta = :fhasta "
                                   + "and twd.pk.fnolaborable > :dateFrom  and twd.pk.fnolaborable <= :dateTo ");
        utilHB.setInteger("company", pCompany);
        utilHB.setInteger("branch", pDepositBranch);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setDate("dateFrom", pLoadDate);
        utilHB.setDate("dateTo", date);
        // count(distinct) returns a Long, never null, so the cast and unboxing are fine even when
        // no rows match.
        return ((Long) utilHB.getObject()).intValue();
    }

    public Texchangecurrency getExchangeTcurrency(
                                                  String pCurrency,
                                                  String pExchangetype,
                                                  Integer pCompany) throws Exception {
        UtilHB utilHB = new UtilHB(
                                   " from Texchangecurrency c "
                                   + " where c.pk.cmoneda = :currency and c.pk.ctipocambio = :exchangetype  "
                                   + "and c.pk.cpersona_compania = :company and c.pk.fhasta = :v_timestamp "
                                   + " and :value between c.montominimo and c.montomaximo");
        utilHB.setString("currency", pCurrency);
        utilHB.setString("exchangetype", pExchangetype);
        utilHB.setInteger("company", pCompany);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The rate row is picked by the range that contains the value 1, not by an actual
        // transaction amount.
        utilHB.setBigDecimal("value", BigDecimal.ONE);
        utilHB.setReadonly(true);
        Texchangecurrency texchangecurrency = (Texchangecurrency) utilHB.getObject();
        if (texchangecurrency == null) {
            throw new TorravioException("GEN024", "COTIZACION PARA LA MONEDA {0} NO DEFINIDA EN TMONEDATIPOSCAMBIO",
                    new Object[] { pCurrency });
        }
        return texchangecurrency;
    }

    public Templetereceiveaccount getTempletereceiveaccount(
                                                            Integer pCompany,
                                                            Integer pTemplate) throws Exception {
        Templetereceiveaccount template = null;
        UtilHB utilHB = new UtilHB();
        String key = pCompany + FinancialHelper.separator + pTemplate;
        // A miss or a new map leads to a lookup of the template valid until the default expiry.
        if (this.mtempletereceiveaccount == null) {
            this.mtempletereceiveaccount = new HashMap<String, Templetereceiveaccount>();
        } else {
            template = this.mtempletereceiveaccount.get(key);
        }
        if (template == null) {
            utilHB.setSentence(" from Templetereceiveaccount temp where  temp.pk.cpersona_compania = :cia "
                    + " and  temp.pk.cplantilla = :template and temp.pk.fhasta = :v_timestamp  ");
            utilHB.setInteger("cia", pCompany);
            utilHB.setInteger("template", pTemplate);
            utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);
            template = (Templetereceiveaccount) utilHB.getObject();
            if (template == null) {
                throw new TorravioException("FIN005", "PLANTILLA {0} NO DEFINIDA EN TCUENTASPORCOBRARPLANTILLAS",
                        new Object[] { pTemplate });
            }
            // A missing template throws FIN005 above, so only found templates reach this point.
            // They are cached only when their own flag is "1".
            if (template.getUsacache() != null && template.getUsacache().compareTo("1") == 0) {
                synchronized (this.mtempletereceiveaccount) {
                    if (!this.mtempletereceiveaccount.containsKey(key)) {
                        this.mtempletereceiveaccount.put(key, template);
                    }
                }
            }
        }
        return template;
    }

    public Tgeneraltariff getTgeneraltariff(
                                            String pTariffCode,
                                            String pSubsystem, String pTransaction,
                                            String pVersion, Integer pItem,
                                            String pChannel, String pAccountStatus,
                                            BigDecimal pAmount) throws Exception {
        Tgeneraltariff tgeneraltariff = null;
        // The key has no account status or currency. It shares the mgeneraltariff map with
        // getTgeneraltariffCurrency, whose keys carry one more "^"-separated segment at the end.
        String key = pTariffCode + FinancialHelper.separator + pSubsystem + FinancialHelper.separator + pTransaction
                + FinancialHelper.separator + pVersion + FinancialHelper.separator + pItem + FinancialHelper.separator
                + pChannel;
        List<Tgeneraltariff> tariffs = null;
        if (this.mgeneraltariff == null) {
            this.mgeneraltariff = new HashMap<String, List<Tgeneraltariff>>();
        } else {
            tariffs = this.mgeneraltariff.get(key);
        }
        // A cached list whose rows do not cover pAmount still leads to a new query with
        // pAccountStatus. The cache key leaves out the account status, so a list cached for one
        // status can serve a request made with another.
        if (tariffs != null) {
            tgeneraltariff = this.getGeneraltariff(tariffs, pAmount);
        }
        if (tgeneraltariff == null) {
            tariffs = this.getGeneralTariffList(pTariffCode, pSubsystem, pTransaction, pVersion, pItem, pChannel,
                    pAccountStatus);
            // Tariff lists are cached regardless of any flag, and the list is stored even if no
            // row covers pAmount. Only an empty result is left uncached.
            if (!tariffs.isEmpty()) {
                tgeneraltariff = this.getGeneraltariff(tariffs, pAmount);
                synchronized (this.mgeneraltariff) {
                    if (!this.mgeneraltariff.containsKey(key)) {
                        this.mgeneraltariff.put(key, tariffs);
                    }
                }
            }
        }
        return tgeneraltariff;
    }

    public Tgeneraltariff getTgeneraltariffCurrency(
                                            String pTariffCode,
                                            String pSubsystem, String pTransaction,
                                            String pVersion, Integer pItem,
                                            String pChannel, String pAccountStatus,
                                            BigDecimal pAmount, String pMoneda) throws Exception {
        Tgeneraltariff tgeneraltariff = null;
        String key = pTariffCode + FinancialHelper.separator + pSubsystem + FinancialHelper.separator + pTransaction
                + FinancialHelper.separator + pVersion + FinancialHelper.separator + pItem + FinancialHelper.separator
                + pChannel + FinancialHelper.separator + pMoneda;
        List<Tgeneraltariff> tariffs = null;
        if (this.mgeneraltariff == null) {
            this.mgeneraltariff = new HashMap<String, List<Tgeneraltariff>>();
        } else {
            tariffs = this.mgeneraltariff.get(key);
        }
        if (tariffs != null) {
            tgeneraltariff = this.getGeneraltariff(tariffs, pAmount);
        }
        if (tgeneraltariff == null) {
            tariffs = this.getGeneralTariffListCurrency(pTariffCode, pSubsystem, pTransaction, pVersion, pItem, pChannel,
                    pAccountStatus, pMoneda);
            if (!tariffs.isEmpty()) {
                tgeneraltariff = this.getGeneraltariff(tariffs, pAmount);
                synchronized (this.mgeneraltariff) {
                    if (!this.mgeneraltariff.containsKey(key)) {
                        this.mgeneraltariff.put(key, tariffs);
                    }
                }
            }
        }
        return tgeneraltariff;
    }

    private List<Tgeneraltariff> getGeneralTariffListCurrency(
                                                    String pTariffCode,
                                                    String pSubsystem,
                                                    String pTransaction,
                                                    String pVersion,
                                                    Integer pItem,
                                                    String pChannel,
                                                    String pAccountStatus,
                                                    String pMonedaCta) throws Exception {
        UtilHB utilHB = new UtilHB(
                                   " from Tgeneraltariff tariff "
                                   + "  where tariff.pk.ctarifario = :tariffcode and tariff.pk.csubsistema = :subsystem  "
                                   + " and tariff.pk.ctransaccion = :transaction "
                                   + "and tariff.pk.versiontransaccion = :version  and tariff.pk.rubro = :item "
                                   + "and tariff.pk.ccanal = :channel  and tariff.pk.cestatuscuenta = :status  "
                                   + "and tariff.pk.fhasta = :v_timestamp  and tariff.cmoneda = :currency ");
        utilHB.setString("currency", pMonedaCta);
        utilHB.setString("tariffcode", pTariffCode);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setString("channel", pChannel);
        utilHB.setString("status", pAccountStatus);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    private List<Tgeneraltariff> getGeneralTariffList(
                                                      String pTariffCode,
                                                      String pSubsystem,
                                                      String pTransaction,
                                                      String pVersion,
                                                      Integer pItem,
                                                      String pChannel,
                                                      String pAccountStatus) throws Exception {
        UtilHB utilHB = new UtilHB(
                                   " from Tgeneraltariff tariff "
                                   + "  where tariff.pk.ctarifario = :tariffcode and tariff.pk.csubsistema = :subsystem  "
                                   + " and tariff.pk.ctransaccion = :transaction "
                                   + "and tariff.pk.versiontransaccion = :version  and tariff.pk.rubro = :item "
                                   + "and tariff.pk.ccanal = :channel  and tariff.pk.cestatuscuenta = :status  "
                                   + "and tariff.pk.fhasta = :v_timestamp ");
        utilHB.setString("tariffcode", pTariffCode);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setString("channel", pChannel);
        utilHB.setString("status", pAccountStatus);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    private Tgeneraltariff getGeneraltariff(
                                            List<Tgeneraltariff> tariffs,
                                            BigDecimal pAmount) throws Exception {
        Tgeneraltariff tgeneraltariff = null;
        for (Tgeneraltariff tariff : tariffs) {
            // Both bounds are inclusive, and the first row whose range covers the amount wins.
            // Overlapping ranges therefore resolve by query order. Null bounds or a null pAmount
            // would throw.
            if (tariff.getMontominimo().compareTo(pAmount) <= 0 && tariff.getMontomaximo().compareTo(pAmount) >= 0) {
                tgeneraltariff = tariff;
                break;
            }
        }
        return tgeneraltariff;
    }

    public Tproducttariff getTproducttariff(
                                            Taccount pAccount, String pSubsystem,
                                            String pTransaction, String pVersion,
                                            Integer pItem, String pChannel,
                                            BigDecimal pAmount) throws Exception {
        // The company, product group, product, status and currency all come from the account, so
        // an account with null fields passes nulls into the query and the key.
        return this.getTproducttariff(pAccount.getPk().getCpersona_compania(), pAccount.getCgrupoproducto(),
                pAccount.getCproducto(), pAccount.getCestatuscuenta(), pSubsystem, pTransaction, pVersion, pItem,
                pChannel, pAmount, pAccount.getCmoneda());
    }

    public Tproducttariff getTproducttariff(
                                            Integer pCia,
                                            String pProductGroup,
                                            String pProduct, String pStatus,
                                            String pSubsystem, String pTransaction,
                                            String pVersion, Integer pItem,
                                            String pChannel, BigDecimal pAmount, String moneda) throws Exception {
        Integer cia = pCia;
        String productgroup = pProductGroup;
        String product = pProduct;
        Tproducttariff tproducttariff = null;
        // The key has no account status (pStatus), while the query filters by it. A cached list
        // for one status is reused for another until no row in it covers pAmount.
        String key = pSubsystem + FinancialHelper.separator + pTransaction + FinancialHelper.separator + pVersion
                + FinancialHelper.separator + pItem + FinancialHelper.separator + pChannel + FinancialHelper.separator
                + cia + FinancialHelper.separator + productgroup + FinancialHelper.separator + product;
        // The currency is added to the key only when filterByCurrency says so for this company.
        // This keeps the key the same shape as the query built in getListProductTarriff.
        if (filterByCurrency(pCia)) {
            key+=FinancialHelper.separator+moneda;
        }

        List<Tproducttariff> tariffs = null;
        if (this.mproductltariff == null) {
            this.mproductltariff = new HashMap<String, List<Tproducttariff>>();
        } else {
            tariffs = this.mproductltariff.get(key);
        }
        // When the cached list has no row for this amount, the query runs again. The fresh list is
        // not stored, because the key is already present.
        if (tariffs != null) {
            tproducttariff = this.getProducttariff(tariffs, pAmount);
        }
        if (tproducttariff == null) {
            tariffs = this.getListProductTarriff(pSubsystem, pTransaction, pVersion, pItem, pChannel, pCia,
                    pProductGroup, pProduct, pStatus, moneda);

            if (!tariffs.isEmpty()) {
                tproducttariff = this.getProducttariff(tariffs, pAmount);
                synchronized (this.mproductltariff) {
                    if (!this.mproductltariff.containsKey(key)) {
                        this.mproductltariff.put(key, tariffs);
                    }
                }
            }
        }
        return tproducttariff;
    }

    private List<Tproducttariff> getListProductTarriff(
                                                       String pSubsystem,
                                                       String pTransaction,
                                                       String pVersion,
                                                       Integer pItem, String pChannel,
                                                       Integer pCia,
                                                       String pProductgroup,
                                                       String pProduct,
                                                       String pStatus, String moneda) throws Exception {
        UtilHB utilHB = new UtilHB(

        );
        // The currency filter and its parameter must be set together. Binding "currency" without
        // the matching clause in the sentence would fail.
        if (filterByCurrency(pCia)) {
                utilHB.setSentence(
                     " from Tproducttariff tariff "
                     + "  where tariff.pk.csubsistema = :subsystem and tariff.pk.ctransaccion = :transaction  "
                     + "and tariff.pk.versiontransaccion = :version and tariff.pk.rubro = :item  "
                     + "and tariff.pk.ccanal = :channel and tariff.pk.cpersona_compania = :cia  "
                     + "and tariff.pk.cgrupoproducto = :productgroup and tariff.pk.cproducto = :product  "
                     + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = :v_timestamp  and tariff.cmoneda = :currency ");
                utilHB.setString("currency", moneda);
        }else{
            utilHB.setSentence(
                 " from Tproducttariff tariff "
                 + "  where tariff.pk.csubsistema = :subsystem and tariff.pk.ctransaccion = :transaction  "
                 + "and tariff.pk.versiontransaccion = :version and tariff.pk.rubro = :item  "
                 + "and tariff.pk.ccanal = :channel and tariff.pk.cpersona_compania = :cia  "
                 + "and tariff.pk.cgrupoproducto = :productgroup and tariff.pk.cproducto = :product  "
                 + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = :v_timestamp ");
        }
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setString("channel", pChannel);
        utilHB.setInteger("cia", pCia);
        utilHB.setString("productgroup", pProductgroup);
        utilHB.setString("product", pProduct);
        utilHB.setString("status", pStatus);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

}
