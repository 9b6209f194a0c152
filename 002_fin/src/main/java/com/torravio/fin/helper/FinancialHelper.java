package com.torravio.fin.helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.hb.persistence.acco.receive.Templetereceiveaccount;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.Tcategorymaturation;
import com.torravio.hb.persistence.fin.Tcategorytransfer;
import com.torravio.hb.persistence.fin.Tcategorytransferdetail;
import com.torravio.hb.persistence.fin.Tnonaccrualcategory;
import com.torravio.hb.persistence.fin.Toperaccountantcodeoperation;
import com.torravio.hb.persistence.gene.Taccountingclassificationid;
import com.torravio.hb.persistence.gene.Taccountinggroupid;
import com.torravio.hb.persistence.gene.Tautomaticaccountstructure;
import com.torravio.hb.persistence.gene.Tclassificationaccountingcode;
import com.torravio.hb.persistence.gene.Tclassificationrange;
import com.torravio.hb.persistence.gene.Tcodeaccountinggroup;
import com.torravio.hb.persistence.gene.Tcurrencyaccountingcode;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.gene.Tofficebranchaccountingcode;
import com.torravio.hb.persistence.gene.TofficebranchaccountingcodeKey;
import com.torravio.hb.persistence.gene.Tstatusaccountaccoutingcode;
import com.torravio.hb.persistence.tariff.Tbranchtariff;
import com.torravio.hb.persistence.tariff.Tgeneralrate;
import com.torravio.hb.persistence.tariff.Tgeneraltariff;
import com.torravio.hb.persistence.tariff.Tofficetariff;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Tproducttariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.hb.persistence.trans.Tcommanditem;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.hb.persistence.trans.Tcommandtransaction;
import com.torravio.hb.persistence.trans.Tconsulttransactioncompany;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper that caches financial lookups and holds the query strings used for them.
 */
public final class FinancialHelper extends SqlHelper implements HelperCleaner {
    /**
     * Shared by every instance, although the constructor is private and a single instance is held
     * in cache.
     */
    private static final Logger log = LoggerFactory.getLogger(FinancialHelper.class);

    /**
     * Fixed company value held by the helper. Keep its type Integer so it binds to the same
     * parameter type as the company columns.
     */
    private static final Integer COMPANY = 2;

    /**
     * The parameter-name constants here must match, letter for letter, the ":name" placeholders in
     * the query strings. For example, VBALANCEGROUP binds ":balancegroup" in HQL_CATEGORY, and
     * VCIA binds ":cia" in the tariff queries.
     */
    private static final String VBALANCEGROUP = "balancegroup";

    private static final String VCATEGORY = "category";

    private static final String VSUBSISTEM = "subsystem";

    private static final String VCOMPANY = "company";

    /**
     * Every query constant below binds its validity-end column with this name. It must match the
     * ":v_timestamp" placeholder exactly, or binding fails at run time.
     */
    private static final String VTIMESTAMP = "v_timestamp";

    private static final String VVERSION = "version";

    private static final String VTRANSACTION = "transaction";

    private static final String VSTATUS = "status";

    private static final String VPRODUCTGROUP = "productgroup";

    private static final String VPRODUCT = "product";

    private static final String VCURRENCY = "currency";

    private static final String VITEM = "item";

    private static final String VCIA = "cia";

    private static final String VACCOUNT = "account";

    private static final String VTERM = "term";

    private static final String UNCHECKED = "unchecked";

    private static final String CHANNEL = "channel";

    private static final String AMOUNT = "amount";

    private static final String EXPIREDATE = "expiredate";

    private static final String VBRANCH = "branch";

    private static final String VOFFICE = "office";

    private Map<String, TDetail> mtemplatedetail;

    private Map<String, List<TItem>> mtemplateitemTransaction;

    /**
     * Single instance of this helper. The private constructor means only code inside this class
     * can create it.
     */
    private static FinancialHelper cache;

    private FinancialHelper() {
    }

    /**
     * Static and not final, so any reassignment affects every user of the class.
     */
    private static String separator = "^";

    // **********Cache Accounting
    // Calendar***************************************************
    private static final String HQL_ACCOUNTING_DATE = "from com.torravio.hb.persistence.loc.Tdateaccounting fcont "
            + "  where fcont.pk.cpersona_compania = :cia and fcont.pk.csucursal = :branch "
            + " and fcont.pk.fhasta = :v_timestamp and fcont.fcontable = :accountingdate";

    /**
     * HQL min() over an empty match yields a null result rather than no row. Callers get null when
     * no accounting date after :accountingdate exists for the branch. The ">" is strict, so the
     * given date itself is never returned.
     */
    private static final String HQL_NEXT_ACCOUNTING_DATE = " select min(fcont.fcontable) from com.torravio.hb.persistence.loc.Tdateaccounting fcont "
            + "  where fcont.pk.cpersona_compania = :cia and fcont.pk.csucursal = :branch "
            + " and fcont.pk.fhasta = :v_timestamp and fcont.fcontable > :accountingdate";

    /**
     * "between" is inclusive at both ends. A value equal to one row's maximum and the next row's
     * minimum matches both rows. A unique result holds only when the minimum-maximum bands of a
     * currency and exchange type do not overlap.
     */
    private static final String HQL_EXCHANGE_CURRENCY = " from Texchangecurrency c "
            + " where c.pk.cmoneda = :currency and c.pk.ctipocambio = :exchangetype "
            + " and c.pk.cpersona_compania = :company and c.pk.fhasta = :v_timestamp "
            + " and :value between c.montominimo and c.montomaximo";

    // **********Cache Category***************************************************
    private Map<String, Tcategorydetail> mcategory;

    private static final String HQL_CATEGORY = "select cat from Tcategorydetail "
            + " cat  where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup "
            + " and cat.pk.cpersona_compania = :company";

    /**
     * Without the company filter, the same category and balance group can return one row per
     * company. A caller expecting a single row must tolerate or prevent that.
     */
    private static final String HQL_CATEGORY_WITHOUT_COMPANY = "select cat from Tcategorydetail "
            + " cat  where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup ";

    private Map<String, List<Tcategorytransfer>> mTcategorytransfer;

    private static final String HQL_CATEGORY_TRANSFER = " from Tcategorytransfer "
            + " tra  where tra.pk.csubsistema = :subsystem  ";

    private Map<String, List<Tcategorytransferdetail>> mTcategorytransferdetail;

    private static final String HQL_CATEGORY_TRANSFER_DETAIL = " from Tcategorytransferdetail "
            + " cat  where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup ";

    private Map<String, List<Tcategorymaturation>> mTcategorymaturation;

    private static final String HQL_CATEGORY_MATURATION = " from Tcategorymaturation "
            + " bal  where bal.pk.csubsistema_cuenta = :subsystem ";

    private Map<String, Tsubsystemtransactionevent> mTsubsystemtransactionevent;

    /**
     * Event, subsystem, company and validity end together form the key. Omitting v_timestamp would
     * return historical rows too.
     */
    private static final String HQL_TRANSACTION_SUBSYSTEM_EVENTS = "select event from Tsubsystemtransactionevent "
            + " event  where event.pk.cevento = :event "
            + " and event.pk.csubsistema = :subsystem "
            + " and event.pk.cpersona_compania = :company and event.pk.fhasta = :v_timestamp ";

    // **********ClearingSettlement***************************************************
    private Map<String, Tcodeaccountinggroup> mTcodeaccountinggroup;

    /**
     * Keyed by a composite key object, so map lookups depend on that key class's equals and
     * hashCode.
     */
    private Map<TofficebranchaccountingcodeKey, Tofficebranchaccountingcode> mTofficebranchaccountingcode;

    private static final String HQL_CODE_ACCOUNTING_GROUP = " select "
            + " acco  from Tcodeaccountinggroup "
            + " acco  where acco.pk = :codeaccountinggroup  ";

    /**
     * Properties are written without the alias here. That works because the query has a single
     * entity. The "\t" is only whitespace to the HQL parser.
     */
    private static final String HQL_CODE_ACCOUNTING_OF_SUC = " select "
            + " acco  from Tofficebranchaccountingcode "
            + " acco  where pk.cpersona_compania = :cpersona_compania"
            + "\tand pk.coficina = :coficina and pk.csucursal = :csucursal ";

    // **********Accountingroupid***************************************************
    private Map<String, Taccountinggroupid> mTaccountingroupid;

    /**
     * The parameter is compared against the pk.cagrupacioncontable key column.
     */
    private static final String HQL_ACCOUNTING_GROUPID = " select "
            + " acco  from Taccountingroupid "
            + " acco  where acco.pk.cagrupacioncontable = :codeaccountinggroup  ";

    // **********Cache Accounting Template***************************************************
    private Map<String, List<Titemdefinition>> mitemTransaction;

    /**
     * The three HQL_COMPLETE fragments start with " and" and carry no "where". They are meant to
     * be appended to a query that already has a where clause.
     */
    private static final String HQL_COMPLETE_TRANSACTION = " and item.pk.ctransaccion = :transaction ";

    private static final String HQL_COMPLETE_VERSION = " and item.pk.versiontransaccion = :version ";

    /**
     * Uses the alias "tariff", so it fits only queries that declare that alias, such as the tariff
     * queries below. Appended to an "item" query, it fails to parse.
     */
    private static final String HQL_COMPLETE_FHASTA = " and tariff.pk.fhasta = :v_timestamp ";

    /**
     * The parentheses around the "or" keep the company, subsystem, transaction and version filters
     * applied to both alternatives. Without them, a row matching only :itempar would escape those
     * filters. The query can return the item itself plus every row whose paired item is :itempar,
     * ordered by item.
     */
    private static final String HQL_ITEM_TRANSACTION = " from Titemdefinition item "
            + " where item.cpersona_compania=:cia and item.pk.csubsistema = :subsystem "
            + " and item.pk.ctransaccion = :transaction "
            + " and item.pk.versiontransaccion = :version  and (item.pk.rubro = :item "
            + " or item.rubro_par = :itempar) order by item.pk.rubro ";

    /**
     * Returns the child items of :parentitem. The parent row itself is not included unless it
     * names itself as parent.
     */
    private static final String HQL_PARENT_ITEM_TRANSACTION = " from Titemdefinition item "
            + " where item.cpersona_compania=:cia and item.pk.csubsistema = :subsystem "
            + " and item.pk.ctransaccion = :transaction "
            + " and item.pk.versiontransaccion = :version  and item.rubro_padre =  "
            + ":parentitem order by  item.pk.rubro ";

    private Map<String, List<Titemdefinition>> mTransactionItems;

    /**
     * Unlike HQL_ITEM_TRANSACTION, this has no company filter. Items of every company for the
     * transaction version come back.
     */
    private static final String HQL_ITEM = "from Titemdefinition item "
            + "where item.pk.csubsistema = :subsystem  "
            + "and item.pk.ctransaccion = :transaction  "
            + "and item.pk.versiontransaccion = :version  "
            + "order by  item.pk.rubro ";

    private Map<String, List<Tcommanditem>> mcommandItem;

    /**
     * "orden" is unqualified and resolves against the only entity in the query. Callers rely on
     * this ordering to run commands in sequence.
     */
    private static final String HQL_COMMNAD_ITEM = "select  item from Tcommanditem "
            + " item  where item.pk.csubsistema = :subsystem  and item.pk.ctransaccion = :transaction  "
            + "and item.pk.versiontransaccion = :version  and item.pk.rubro = :item order by orden";

    private Map<String, List<Tcommandtransaction>> mcommandtransaction;

    private static final String HQL_COMMAND_TRANSACTION = "select  tran from Tcommandtransaction "
            + " tran  where tran.pk.csubsistema = :subsystem and tran.pk.ctransaccion = :transaction "
            + " and tran.pk.versiontransaccion = :version order by orden ";

    private Map<String, List<Tcommandmanagement>> mcommandmanagemet;

    private static final String HQL_COMMAND_MANAGEMENT = "select tran from Tcommandmanagement "
            + " tran  where tran.pk.csubsistema = :subsystem and tran.pk.ctransaccion = :transaction "
            + " and tran.pk.versiontransaccion = :version order by orden ";

    private Map<String, List<Tautomaticaccountstructure>> mautomaticaccountstructure;

    /**
     * Ordered by "orden", so callers receive the account-structure parts in their defined order.
     */
    private static final String HQL_AUTO_ACCOUNT = " from Tautomaticaccountstructure "
            + "est where  est.pk.cpersona_compania = :cia  and "
            + " est.pk.cestructuracuenta = :code order by orden ";

    private Map<String, Templetereceiveaccount> mtempletereceiveaccount;

    private static final String HQL_TEMPLEATE_RECEIVE_ACC = " from Templetereceiveaccount "
            + "temp where  temp.pk.cpersona_compania = :cia  and "
            + " temp.pk.cplantilla = :template and temp.pk.fhasta = :v_timestamp  ";
    // **********Cache Tariff***************************************************

    private Map<String, List<Tgeneraltariff>> mgeneraltariff;

    /**
     * Every key column is fixed, including the channel and account status. An empty list means no
     * general tariff is set for that exact combination.
     */
    private static final String HQL_GENERAL_TARIFF = " from Tgeneraltariff "
            + "tariff   where tariff.pk.ctarifario = :tariffcode "
            + "and tariff.pk.csubsistema = :subsystem  "
            + " and tariff.pk.ctransaccion = :transaction "
            + "and tariff.pk.versiontransaccion = :version  "
            + "and tariff.pk.rubro = :item and tariff.pk.ccanal = :channel  "
            + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = "
            + ":v_timestamp ";

    private Map<String, List<Tproducttariff>> mproductltariff;

    /**
     * HQL_PRODUCT_TARIFF_II can be appended to this to also restrict the currency. Without it,
     * rows for all currencies are returned.
     */
    private static final String HQL_PRODUCT_TARIFF = " from Tproducttariff "
            + "tariff   where tariff.pk.csubsistema = :subsystem "
            + "and tariff.pk.ctransaccion = :transaction  "
            + "and tariff.pk.versiontransaccion = :version "
            + "and tariff.pk.rubro = :item  and tariff.pk.ccanal = :channel "
            + "and tariff.pk.cpersona_compania = :cia  and tariff.pk.cgrupoproducto = :productgroup "
            + "and tariff.pk.cproducto = :product  and tariff.pk.cestatuscuenta = :status  "
            + "and tariff.pk.fhasta = :v_timestamp ";

    /**
     * A fragment with no "where". It is valid only after a query that aliases "tariff" and already
     * has conditions.
     */
    private static final String HQL_PRODUCT_TARIFF_II = " and tariff.cmoneda = :currency ";

    private Map<String, List<Tbranchtariff>> mbranchtariff;

    private static final String HQL_BRANCH_TARIFF = " from Tbranchtariff "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.csucursal = "
            + ":branch   and tariff.pk.csubsistema = :subsystem  and "
            + "tariff.pk.ctransaccion = :transaction  and tariff.pk.versiontransaccion = "
            + ":version and tariff.pk.rubro = :item  and tariff.pk.ccanal = :channel "
            + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = :v_timestamp ";

    private Map<String, List<Tofficetariff>> mofficetariff;

    /**
     * Same as HQL_BRANCH_TARIFF plus the office, so it is the narrower of the two lookups.
     */
    private static final String HQL_OFFICE_TARIFF = " from Tofficetariff "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.csucursal = "
            + ":branch and tariff.pk.coficina = :office  and "
            + "tariff.pk.csubsistema = :subsystem  and "
            + "tariff.pk.ctransaccion = :transaction  and tariff.pk.versiontransaccion = "
            + ":version and tariff.pk.rubro = :item  and tariff.pk.ccanal = :channel "
            + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = :v_timestamp ";

    private Map<String, List<Tproductratetariff>> mproductratetariff;

    /**
     * The term is matched inclusively. A term of 360 matches both a 1–360 row and a 360–720 row,
     * so the result is a list.
     */
    private static final String HQL_PRODUCT_RATE_TARIFF = " from Tproductratetariff "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.csubsistema = "
            + ":subsystem  and tariff.pk.cgrupoproducto = :productgroup and "
            + "tariff.pk.cproducto = :product  and tariff.pk.categoria = :category and "
            + "tariff.pk.cgrupobalance = :balancegroup  and tariff.pk.cmoneda = "
            + ":currency and :term between tariff.plazominimo and tariff.plazomaximo  and "
            + "tariff.pk.fhasta = :v_timestamp ";

    private Map<String, List<Tgeneralrate>> mgeneralratetariff;

    /**
     * No term or amount filter is applied. Every rate row of the tariff for the category, balance
     * group and currency is returned.
     */
    private static final String HQL_GENERAL_RATE_TARIFF = " from Tgeneralrate "
            + "tariff   where  tariff.pk.ctarifariotasa = :ctariff and "
            + "tariff.pk.categoria = :category  and tariff.pk.cgrupobalance = "
            + ":balancegroup and tariff.pk.cpersona_compania = :cia   "
            + "and tariff.pk.cmoneda = :currency  and tariff.pk.fhasta = :v_timestamp ";

    private Map<String, Treferentialrates> mreferentialrates;

    private static final String HQL_REFERENCIAL_RATES = " from Treferentialrates "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.ctasareferencial = "
            + ":referencialrate  and tariff.pk.cmoneda = :currency "
            + "  and tariff.pk.fhasta = :v_timestamp ";

    private Map<String, Tprovisiontransaction> mprovisiontransaction;

    /**
     * Keyed by the capital category, while HQL_PROV_TRANSACTION_SUBS uses the non-key csubsistema
     * column. The second query can return many rows per company.
     */
    private static final String HQL_PROV_TRANSACTION = " from Tprovisiontransaction "
            + "prov   where prov.pk.categoriacapital = :capitalcategory and prov.pk.cgrupobalance = "
            + ":balancegroup  and prov.pk.cpersona_compania = :company ";

    private Map<String, List<Tprovisiontransaction>> mprovisiontransactionsubsystem;

    private static final String HQL_PROV_TRANSACTION_SUBS = " from Tprovisiontransaction "
            + "prov   where prov.csubsistema = :subsystem and prov.pk.cpersona_compania = :company ";

    private Map<String, Tnonaccrualcategory> mnonaccualcategory;

    private static final String HQL_NON_ACCRUAL_CATEGORY = " from Tnonaccrualcategory "
            + "prov   where prov.pk.categoria = :category  and prov.pk.cgrupobalance = "
            + ":balancegroup  and prov.pk.cpersona_compania = :company ";

    /**
     * Matches one accounting code at one validity end. The caller supplies the v_timestamp that
     * marks the current row.
     */
    private static final String HQL_ACCOUNTING_CATALOG = " from Taccountingcatalog"
            + " cat  where cat.pk.codigocontable  = :code "
            + " and cat.pk.cpersona_compania = :cia and cat.pk.fhasta = :v_timestamp";

    private Map<String, Tfrecuencyid> mfrecuencyid;

    /**
     * pk here is a single value, not a composite, so ":code" is compared with it directly.
     */
    private static final String HQL_FRECUENCYID = " from Tfrecuencyid "
            + " frec where frec.pk = :code ";

    private Map<String, List<Tclassificationrange>> mTclassificationrange;

    /**
     * All four parameters are key columns. A lookup missing any one of them matches nothing.
     */
    private static final String HQL_CLASIFICATION_RANGE = " from "
            + "com.torravio.hb.persistence.gene.Tclassificationrange range  where "
            + "range.pk.csubsistema = :subsystem  and range.pk.cclasificacioncontable = "
            + ":classificationcode  and range.pk.cestatuscuenta = :status  and "
            + "range.pk.cestadooperacion = :operationstatus ";

    private Map<String, Tstatusaccountaccoutingcode> mTstatusaccountaccoutingcode;

    private static final String HQL_TSTATUS_ACCOUNT_ACCOUNTING = " from "
            + "Tstatusaccountaccoutingcode stat  where stat.pk.csubsistema = :subsystem "
            + "and stat.pk.cestatuscuenta = :accountstatus";

    private Map<String, Tclassificationaccountingcode> mTclassificationaccountingcode;

    private Map<String, Toperaccountantcodeoperation> mToperaccountantcodeoperation;

    private static final String HQL_CLASSIFICATION_ACCOUNTING_CODE = " from "
            + "Tclassificationaccountingcode cc  where cc.pk.csubsistema = :subsystem "
            + "and cc.pk.cclasificacioncontable = :classificationcode ";

    private Map<String, Tcurrencyaccountingcode> mTcurrencyaccountingcode;

    /**
     * Currency is the whole primary key, so at most one row comes back.
     */
    private static final String HQL_CURRENCY_ACCOUNTING_CODE = " from "
            + "Tcurrencyaccountingcode curr  where curr.pk = :currency";

    private Map<String, Tconsulttransactioncompany> mTconsulttransactioncompany;

    private static final String HQL_CONS_TRANS = " from "
            + "Tconsulttransactioncompany trans   where  trans.pk.csubsistema = :subsystem "
            + " and trans.pk.ctransaccion = :transaction  and trans.pk.versiontransaccion = "
            + ":version and trans.pk.fhasta = :v_timestamp ";

    private static final String HQL_PROCESS_DATE_ACCOUNT = " from "
            + "Tprocessdateaccount p  where p.pk.ccuenta = :account and p.pk.cpersona_compania = "
            + ":company ";

    /**
     * The account's subsystem and the transaction's subsystem are bound separately. The same value
     * may be passed to both.
     */
    private static final String HQL_DATE_ACCOUNT = " from"
            + " Taccountingdateaccount  t where t.pk.ccuenta = :account and t.pk.csubsistema = "
            + ":subsystem  and t.pk.csubsistema_transaccion = :subsystem_transaction and "
            + "t.pk.ctransaccion = :transaction  and t.pk.versiontransaccion = :version and "
            + "t.pk.cpersona_compania  = :company ";

    /**
     * The batch record date is compared with "=". Any time part in :date must match the stored
     * value exactly.
     */
    private static final String HQL_RECORD_ACCOUNT = " from"
            + " Tbatchrecordaccount  t where t.pk.ccuenta = :account and t.pk.csubsistema = "
            + ":subsystem  and t.pk.csubsistema_transaccion = :subsystem_transaction and "
            + "t.pk.ctransaccion = :transaction  and t.pk.versiontransaccion = :version and "
            + "t.pk.cpersona_compania  = :company and  t.pk.ccodigoprocesar = :code and "
            + "t.pk.fregistrobatch = :date ";

    private Map<String, Taccountingclassificationid> mTaccountingclassificationid;

    private static final String HQL_ACCOUNTING_CLASSICATION_CODE = " from "
            + "Taccountingclassificationid  t where t.pk.csubsistema = :subsystem and "
            + "t.pk.cclasificacioncontable  = :clasicationcode ";

    /**
     * The amount and term are both inclusive ranges. Expiry is bound through "expiredate"
     * (EXPIREDATE), not v_timestamp. Properties are unqualified because there is no alias.
     */
    private static final String HQL_PRODUCT_PROMOTION_RATE = "from Tproductpromotionrate "
            + " where pk.cpersona_compania = :cia  and pk.csubsistema = :subsystem "
            + " and pk.cgrupoproducto = :productgroup and pk.cproducto = :product "
            + " and pk.cproductopromocion = :promotion and pk.categoria = :category"
            + " and pk.cgrupobalance = :balancegroup and pk.fhasta = :expiredate"
            + " and pk.cmoneda = :currency and :amount between montominimo and montomaximo"
            + " and :term between plazominimo and plazomaximo ";

    /**
     * Identical to HQL_PRODUCT_PROMOTION_RATE with an added frequency condition. Changes to one
     * usually need to be mirrored in the other.
     */
    private static final String HQL_PRODUCT_PROMOTION_RATE_FRECUENCY = "from Tproductpromotionrate "
            + " where pk.cpersona_compania = :cia and pk.csubsistema = :subsystem "
            + " and pk.cgrupoproducto = :productgroup and pk.cproducto = :product "
            + " and pk.cproductopromocion = :promotion and pk.categoria = :category"
            + " and pk.cgrupobalance = :balancegroup and pk.fhasta = :expiredate"
            + " and pk.cmoneda = :currency and :amount between montominimo and montomaximo"
            + " and :term between plazominimo and plazomaximo  and cfrecuencia = :cfrecuencia ";

    /**
     * Bound with EXPIREDATE for ":expiredate" and not VTIMESTAMP.
     */
    private static final String HQL_GUARANTEE_ASSET = "from Tpropertyguarantee "
            + " where pk.ctipogarantia = :guaranteetype and pk.ctipobien = :assettype "
            + " and pk.fhasta = :expiredate ";

    // ****************Cache Inventory
    // Line******************************************************************
    private static final String HQL_TLINE_ITEM = "select tl "
            + "from com.torravio.hb.persistence.inventory.LiLa.TlineItemLedAcc tl, "
            + "com.torravio.hb.persistence.inventory.couIn.TcountInve tci "
            + "where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and "
            + "tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and "
            + "tl.pk.cpersona_compania=:vcompany";

    /**
     * These inventory queries join two entities in the where clause. ":vcompany" is bound once and
     * applied to both sides, so the line item and the counted item always belong to the same
     * company.
     */
    private static final String HQL_TLINE_ITEM_SALE = "select tl "
            + "from com.torravio.hb.persistence.inventory.LiLa.Tlineitemacccodebill tl, "
            + "com.torravio.hb.persistence.inventory.couIn.TcountInve tci "
            + "where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and "
            + "tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and "
            + "tl.pk.cpersona_compania=:vcompany";

    /**
     * Joins on line, class and subclass, so a row is found only when all three codes of the
     * counted item match.
     */
    private static final String HQL_TSUBCLASS_ITEM_SALE = "select tl "
            + "from com.torravio.hb.persistence.inventory.itemC.Tsubclassitemacccodebill tl, "
            + "com.torravio.hb.persistence.inventory.couIn.TcountInve tci "
            + "where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and "
            + "tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and "
            + "tci.cclaseitem=tl.pk.cclaseitem and "
            + "tci.csubclaseitem=tl.pk.csubclaseitem and "
            + "tl.pk.cpersona_compania=:vcompany";

    /**
     * Joins on line and class only. It is a broader fallback than HQL_TSUBCLASS_ITEM_SALE.
     */
    private static final String HQL_TCLASS_ITEM_SALE = "select tl "
            + "from com.torravio.hb.persistence.inventory.itemC.Tclassitemacccodebill tl, "
            + "com.torravio.hb.persistence.inventory.couIn.TcountInve tci "
            + "where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and "
            + "tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and "
            + "tci.cclaseitem=tl.pk.cclaseitem and "
            + "tl.pk.cpersona_compania=:vcompany";

}
