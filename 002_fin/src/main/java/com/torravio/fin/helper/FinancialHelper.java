package com.torravio.fin.helper;
import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.common.Item;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountingdateaccount;
import com.torravio.hb.persistence.acco.Tbatchrecordaccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.Tfixedassetsaccountingcode;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.acco.receive.Templetereceiveaccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.accounting.Taccountantaccountid;
import com.torravio.hb.persistence.accounting.TaccountantaccountidKey;
import com.torravio.hb.persistence.accounting.Taccountingcatalog;
import com.torravio.hb.persistence.accounting.TaccountingcatalogKey;
import com.torravio.hb.persistence.billing.accClCo.TaccClientCount;
import com.torravio.hb.persistence.fin.Taccountingcodeconcept;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.Tcategorymaturation;
import com.torravio.hb.persistence.fin.Tcategorytransfer;
import com.torravio.hb.persistence.fin.Tcategorytransferdetail;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.Tnonaccrualcategory;
import com.torravio.hb.persistence.fin.Toperaccountantcodeoperation;
import com.torravio.hb.persistence.fin.ToperaccountantcodeoperationKey;
import com.torravio.hb.persistence.gene.Taccountingclassificationid;
import com.torravio.hb.persistence.gene.Taccountinggroupid;
import com.torravio.hb.persistence.gene.Tautomaticaccountstructure;
import com.torravio.hb.persistence.gene.Tclassificationaccountingcode;
import com.torravio.hb.persistence.gene.Tclassificationrange;
import com.torravio.hb.persistence.gene.Tcodeaccountinggroup;
import com.torravio.hb.persistence.gene.Tcurrencyaccountingcode;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tenterprisetypeaccoutingcode;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.gene.Tofficebranchaccountingcode;
import com.torravio.hb.persistence.gene.TofficebranchaccountingcodeKey;
import com.torravio.hb.persistence.gene.Tproductpromotionrate;
import com.torravio.hb.persistence.gene.Tresidenceaccoutingcode;
import com.torravio.hb.persistence.gene.Tstatusaccountaccoutingcode;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.gene.Tuserspreadrate;
import com.torravio.hb.persistence.gene.Tvaluetitletypeaccoutingcode;
import com.torravio.hb.persistence.gene.Txmltemplateformat;
import com.torravio.hb.persistence.gene.TxmltemplateformatKey;
import com.torravio.hb.persistence.inventory.LiLa.TlineItemLedAcc;
import com.torravio.hb.persistence.inventory.LiLa.Tlineitemacccodebill;
import com.torravio.hb.persistence.inventory.LiLa.Tlinescodeacc;
import com.torravio.hb.persistence.inventory.VaLa.TvenAccLedAcc;
import com.torravio.hb.persistence.inventory.accBa.Tbankscodeaccount;
import com.torravio.hb.persistence.inventory.accBa.TbankscodeaccountKey;
import com.torravio.hb.persistence.inventory.accou.Tcellarcodeaccountant;
import com.torravio.hb.persistence.inventory.accou.TcellarcodeaccountantKey;
import com.torravio.hb.persistence.inventory.itemC.Tclassitemacccodebill;
import com.torravio.hb.persistence.inventory.itemC.Tsubclassitemacccodebill;
import com.torravio.hb.persistence.invest.Tinvestmentaccount;
import com.torravio.hb.persistence.loc.Tdateaccounting;
import com.torravio.hb.persistence.loc.Tnotdateaccounting;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.Trangescreditqualification;
import com.torravio.hb.persistence.prod.Tactivefixedaccount;
import com.torravio.hb.persistence.prod.TactivefixedaccountKey;
import com.torravio.hb.persistence.prod.Tproductaccoutingcode;
import com.torravio.hb.persistence.prod.Tproductgroupsaccoutingcode;
import com.torravio.hb.persistence.prod.Tpropertyguarantee;
import com.torravio.hb.persistence.safe.Tusercompanyid;
import com.torravio.hb.persistence.tariff.Taccountcategoryrate;
import com.torravio.hb.persistence.tariff.Tbranchtariff;
import com.torravio.hb.persistence.tariff.Tgeneralrate;
import com.torravio.hb.persistence.tariff.Tgeneraltariff;
import com.torravio.hb.persistence.tariff.Tofficetariff;
import com.torravio.hb.persistence.tariff.Tpersontariff;
import com.torravio.hb.persistence.tariff.Tproductpromotiontariff;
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
import com.torravio.hb.persistence.wildcard.Tbranchofficeaccounting;
import com.torravio.hb.persistence.wildcard.TbranchofficeaccountingKey;
import com.torravio.hb.persistence.wildcard.Tbranchofficeliquidationaccounts;
import com.torravio.hb.persistence.wildcard.TbranchofficeliquidationaccountsKey;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.MultiMap;
import org.apache.commons.configuration.Configuration;
import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper that caches financial lookups and holds the query strings used for them.
 *
 * Cached lookups for categories, category transfers and maturations, transaction
 * events and accounting group codes.
 *
 * Looks up branch, office, person, product, promotion and general rate tariffs, caching
 * the query results in maps keyed by their criteria.
 *
 * Caches lookup rows per helper instance in synchronized maps created with the helper, keyed by
 * the query arguments joined with "^" (for example company 2, rate "TB", currency "USD" gives
 * "2^TB^USD"). Each read and put locks the map itself, the lock the synchronized puts take. Two
 * arguments whose concatenations collide share one entry, since the separator is not escaped.
 *
 * Entrega informacion a las clases que la necesitan, basicamente hecha para
 * transaccionales financieros.
 */
public final class FinancialHelper extends SqlHelper implements HelperCleaner {
    /**
     * Logger used by clean and cleanKey, which report a cache that could not be cleared as a
     * warning with the exception attached instead of throwing it to the caller.
     */
    private static final Logger log = LoggerFactory.getLogger(FinancialHelper.class);

    /**
     * Fixed company value held by the helper. Keep its type Integer so it binds to the same
     * parameter type as the company columns.
     * This is the company bound by getItemsFormsQuery for every item-definition lookup made with a
     * FinancialRequest.
     */
    private static final Integer COMPANY = 2;

    /**
     * Each of these string constants spells one HQL named parameter as it appears in the query
     * texts below, for example "balancegroup" for :balancegroup and "subsystem" for :subsystem.
     */
    private static final String VBALANCEGROUP = "balancegroup";

    private static final String VCATEGORY = "category";

    private static final String VSUBSISTEM = "subsystem";

    private static final String VCOMPANY = "company";

    /**
     * Spelling of :v_timestamp, the parameter that most fhasta conditions in this class bind to
     * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so only rows carrying that exact fhasta match.
     */
    private static final String VTIMESTAMP = "v_timestamp";

    private static final String VVERSION = "version";

    private static final String VTRANSACTION = "transaction";

    private static final String VSTATUS = "status";

    private static final String VPRODUCTGROUP = "productgroup";

    private static final String VPRODUCT = "product";

    private static final String VCURRENCY = "currency";

    private static final String VITEM = "item";

    /**
     * Spelling of :cia, the company parameter name used by the item, tariff, rate and
     * automatic-structure queries; the category, event and provision queries call the company
     * :company instead.
     */
    private static final String VCIA = "cia";

    private static final String VACCOUNT = "account";

    private static final String VTERM = "term";

    private static final String UNCHECKED = "unchecked";

    private static final String CHANNEL = "channel";

    private static final String AMOUNT = "amount";

    private static final String EXPIREDATE = "expiredate";

    /**
     * Spelling of :branch, bound to a branch code by the accounting calendar, hold-check and
     * branch and office tariff queries.
     */
    private static final String VBRANCH = "branch";

    private static final String VOFFICE = "office";

    /**
     * Parsed XML templates keyed subsystem^transaction^version^language^company; obtainTemplete
     * also puts a null value here for a template that has no stored XML row.
     */
    private Map<String, TDetail> mtemplatedetail = Collections.synchronizedMap(new HashMap<String, TDetail>());

    /**
     * Template items chosen by getItemdefinitionByTemplate, keyed
     * subsystem^transaction^version^item^parentFlag, for example "04^1000^01^3^false" for the item
     * form of item 3.
     */
    private Map<String, List<TItem>> mtemplateitemTransaction = Collections.synchronizedMap(new HashMap<String, List<TItem>>());

    /**
     * The one shared instance; getInstance creates it on first use while holding the class lock,
     * and every later call returns the same object together with all its cache maps.
     */
    private static FinancialHelper cache;

    /**
     * Private so that instances come only from getInstance, which keeps a single set of cache maps
     * for the whole application.
     */
    private FinancialHelper() {
    }

    /**
     * Static and not final, so any reassignment affects every user of the class.
     * Join character for composite cache keys; a value that contains "^" can make two different
     * argument sets produce the same key.
     */
    private static String separator = "^";

    // **********Cache Accounting
    // Calendar***************************************************
    private static final String HQL_ACCOUNTING_DATE = "from com.torravio.hb.persistence.loc.Tdateaccounting fcont "
            + "  where fcont.pk.cpersona_compania = :cia and fcont.pk.csucursal = :branch "
            + " and fcont.pk.fhasta = :v_timestamp and fcont.fcontable = :accountingdate";

    /**
     * Yields the earliest accounting date strictly after :accountingdate for one company and
     * branch, among calendar rows with the given fhasta; the min aggregate is null when no later
     * date exists.
     */
    private static final String HQL_NEXT_ACCOUNTING_DATE = " select min(fcont.fcontable) from com.torravio.hb.persistence.loc.Tdateaccounting fcont "
            + "  where fcont.pk.cpersona_compania = :cia and fcont.pk.csucursal = :branch "
            + " and fcont.pk.fhasta = :v_timestamp and fcont.fcontable > :accountingdate";

    /**
     * Exchange-rate row for a currency, exchange type and company whose inclusive amount band
     * contains :value; getExchangeTcurrency runs the same conditions with :value set to one.
     */
    private static final String HQL_EXCHANGE_CURRENCY = " from Texchangecurrency c "
            + " where c.pk.cmoneda = :currency and c.pk.ctipocambio = :exchangetype "
            + " and c.pk.cpersona_compania = :company and c.pk.fhasta = :v_timestamp "
            + " and :value between c.montominimo and c.montomaximo";

    // **********Cache Category***************************************************
    /** categories */
    private Map<String, Tcategorydetail> mcategory = Collections.synchronizedMap(new HashMap<String, Tcategorydetail>());

    /**
     * Category detail restricted to one company by cpersona_compania; the same conditions the
     * three-argument getCategory writes out inline.
     */
    private static final String HQL_CATEGORY = "select cat from Tcategorydetail "
            + " cat  where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup "
            + " and cat.pk.cpersona_compania = :company";

    /**
     * Category detail matched on category and balance group alone, with no company condition, so
     * rows of any company can match.
     */
    private static final String HQL_CATEGORY_WITHOUT_COMPANY = "select cat from Tcategorydetail "
            + " cat  where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup ";

    /** category transfers */
    private Map<String, List<Tcategorytransfer>> mTcategorytransfer = Collections.synchronizedMap(new HashMap<String, List<Tcategorytransfer>>());

    /**
     * Every category transfer row of one subsystem, with no company or fhasta condition.
     */
    private static final String HQL_CATEGORY_TRANSFER = " from Tcategorytransfer "
            + " tra  where tra.pk.csubsistema = :subsystem  ";

    /** category transfers detail */
    private Map<String, List<Tcategorytransferdetail>> mTcategorytransferdetail = Collections.synchronizedMap(new HashMap<String, List<Tcategorytransferdetail>>());

    /**
     * Transfer detail rows of one category and balance group pair.
     */
    private static final String HQL_CATEGORY_TRANSFER_DETAIL = " from Tcategorytransferdetail "
            + " cat  where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup ";

    /** category maturation */
    private Map<String, List<Tcategorymaturation>> mTcategorymaturation = Collections.synchronizedMap(new HashMap<String, List<Tcategorymaturation>>());

    /**
     * Maturation rows whose account-subsystem key part csubsistema_cuenta equals :subsystem.
     */
    private static final String HQL_CATEGORY_MATURATION = " from Tcategorymaturation "
            + " bal  where bal.pk.csubsistema_cuenta = :subsystem ";

    /** events */
    private Map<String, Tsubsystemtransactionevent> mTsubsystemtransactionevent = Collections.synchronizedMap(new HashMap<String, Tsubsystemtransactionevent>());

    /**
     * Subsystem event row for one event, subsystem and company, limited to the row whose fhasta
     * equals :v_timestamp.
     */
    private static final String HQL_TRANSACTION_SUBSYSTEM_EVENTS = "select event from Tsubsystemtransactionevent "
            + " event  where event.pk.cevento = :event "
            + " and event.pk.csubsistema = :subsystem "
            + " and event.pk.cpersona_compania = :company and event.pk.fhasta = :v_timestamp ";

    // **********ClearingSettlement***************************************************
    /** accounting group codes */
    private Map<String, Tcodeaccountinggroup> mTcodeaccountinggroup = Collections.synchronizedMap(new HashMap<String, Tcodeaccountinggroup>());

    /**
     * Keyed by a composite key object, so map lookups depend on that key class's equals and
     * hashCode.
     * Each cache is created with the helper as a synchronized map; its reads and puts lock the
     * map itself.
     */
    private Map<TofficebranchaccountingcodeKey, Tofficebranchaccountingcode> mTofficebranchaccountingcode = Collections.synchronizedMap(new HashMap<TofficebranchaccountingcodeKey, Tofficebranchaccountingcode>());

    /**
     * Accounting-group code row found by its whole primary key, which is the account's
     * cagrupacioncontable value.
     */
    private static final String HQL_CODE_ACCOUNTING_GROUP = " select "
            + " acco  from Tcodeaccountinggroup "
            + " acco  where acco.pk = :codeaccountinggroup  ";

    /**
     * Office-branch accounting code row by company, office and branch; the tab inside the text is
     * only whitespace to the HQL parser.
     */
    private static final String HQL_CODE_ACCOUNTING_OF_SUC = " select "
            + " acco  from Tofficebranchaccountingcode "
            + " acco  where pk.cpersona_compania = :cpersona_compania"
            + "\tand pk.coficina = :coficina and pk.csucursal = :csucursal ";

    // **********Accountingroupid***************************************************
    /** accounting group id */
    private Map<String, Taccountinggroupid> mTaccountingroupid = Collections.synchronizedMap(new HashMap<String, Taccountinggroupid>());

    /**
     * Accounting-group id row whose cagrupacioncontable key part equals :codeaccountinggroup.
     */
    private static final String HQL_ACCOUNTING_GROUPID = " select "
            + " acco  from Taccountinggroupid "
            + " acco  where acco.pk.cagrupacioncontable = :codeaccountinggroup  ";

    // **********Cache Accounting Template***************************************************
    private Map<String, List<Titemdefinition>> mitemTransaction = Collections.synchronizedMap(new HashMap<String, List<Titemdefinition>>());

    /**
     * Fragment beginning with "and", meant to be appended to an item query aliased item to add a
     * transaction condition; the version fragment that follows works the same way.
     */
    private static final String HQL_COMPLETE_TRANSACTION = " and item.pk.ctransaccion = :transaction ";

    private static final String HQL_COMPLETE_VERSION = " and item.pk.versiontransaccion = :version ";

    /**
     * Fragment that filters on tariff.pk.fhasta, so it fits only queries that alias their entity
     * as tariff.
     */
    private static final String HQL_COMPLETE_FHASTA = " and tariff.pk.fhasta = :v_timestamp ";

    /**
     * Item rows of one transaction version for company :cia whose own item code equals :item or
     * whose paired item rubro_par equals :itempar, ordered by item code.
     */
    private static final String HQL_ITEM_TRANSACTION = " from Titemdefinition item "
            + " where item.cpersona_compania=:cia and item.pk.csubsistema = :subsystem "
            + " and item.pk.ctransaccion = :transaction "
            + " and item.pk.versiontransaccion = :version  and (item.pk.rubro = :item "
            + " or item.rubro_par = :itempar) order by item.pk.rubro ";

    /**
     * Item rows of one transaction version for company :cia whose parent item rubro_padre equals
     * :parentitem, ordered by item code.
     */
    private static final String HQL_PARENT_ITEM_TRANSACTION = " from Titemdefinition item "
            + " where item.cpersona_compania=:cia and item.pk.csubsistema = :subsystem "
            + " and item.pk.ctransaccion = :transaction "
            + " and item.pk.versiontransaccion = :version  and item.rubro_padre =  "
            + ":parentitem order by  item.pk.rubro ";

    /**
     * All item definitions of one subsystem^transaction^version, filled by getItemsDefinition only
     * when the first loaded item has usacache "1".
     */
    private Map<String, List<Titemdefinition>> mTransactionItems = Collections.synchronizedMap(new HashMap<String, List<Titemdefinition>>());

    /**
     * All item definitions of a transaction version with no company condition, ordered by item
     * code.
     */
    private static final String HQL_ITEM = "from Titemdefinition item "
            + "where item.pk.csubsistema = :subsystem  "
            + "and item.pk.ctransaccion = :transaction  "
            + "and item.pk.versiontransaccion = :version  "
            + "order by  item.pk.rubro ";

    /**
     * Command lists per subsystem^transaction^version^item, stored only when non-empty and the
     * first command has usacache "1".
     */
    private Map<String, List<Tcommanditem>> mcommandItem = Collections.synchronizedMap(new HashMap<String, List<Tcommanditem>>());

    /**
     * Commands of one item of a transaction version, returned in their orden sequence.
     */
    private static final String HQL_COMMNAD_ITEM = "select  item from Tcommanditem "
            + " item  where item.pk.csubsistema = :subsystem  and item.pk.ctransaccion = :transaction  "
            + "and item.pk.versiontransaccion = :version  and item.pk.rubro = :item order by orden";

    /**
     * Transaction command lists per subsystem^transaction^version, stored under the same usacache
     * rule as the item commands.
     */
    private Map<String, List<Tcommandtransaction>> mcommandtransaction = Collections.synchronizedMap(new HashMap<String, List<Tcommandtransaction>>());

    /**
     * Transaction-level commands of one transaction version in orden sequence.
     */
    private static final String HQL_COMMAND_TRANSACTION = "select  tran from Tcommandtransaction "
            + " tran  where tran.pk.csubsistema = :subsystem and tran.pk.ctransaccion = :transaction "
            + " and tran.pk.versiontransaccion = :version order by orden ";

    /**
     * Management command lists per subsystem^transaction^version, stored under the same usacache
     * rule.
     */
    private Map<String, List<Tcommandmanagement>> mcommandmanagemet = Collections.synchronizedMap(new HashMap<String, List<Tcommandmanagement>>());

    /**
     * Management commands of one transaction version in orden sequence.
     */
    private static final String HQL_COMMAND_MANAGEMENT = "select tran from Tcommandmanagement "
            + " tran  where tran.pk.csubsistema = :subsystem and tran.pk.ctransaccion = :transaction "
            + " and tran.pk.versiontransaccion = :version order by orden ";

    /**
     * Automatic account structure rows per company^structure code, for example "2^7".
     */
    private Map<String, List<Tautomaticaccountstructure>> mautomaticaccountstructure = Collections.synchronizedMap(new HashMap<String, List<Tautomaticaccountstructure>>());

    /**
     * Rows of one automatic account structure of a company, in orden sequence.
     */
    private static final String HQL_AUTO_ACCOUNT = " from Tautomaticaccountstructure "
            + "est where  est.pk.cpersona_compania = :cia  and "
            + " est.pk.cestructuracuenta = :code order by orden ";

    /**
     * Receivable-account templates per company^template, stored only when the template row has
     * usacache "1".
     */
    private Map<String, Templetereceiveaccount> mtempletereceiveaccount = Collections.synchronizedMap(new HashMap<String, Templetereceiveaccount>());

    /**
     * Receivable-account template row for a company and template code, limited to fhasta equal to
     * :v_timestamp.
     */
    private static final String HQL_TEMPLEATE_RECEIVE_ACC = " from Templetereceiveaccount "
            + "temp where  temp.pk.cpersona_compania = :cia  and "
            + " temp.pk.cplantilla = :template and temp.pk.fhasta = :v_timestamp  ";
    // **********Cache Tariff***************************************************

    private Map<String, List<Tgeneraltariff>> mgeneraltariff = Collections.synchronizedMap(new HashMap<String, List<Tgeneraltariff>>());

    /**
     * General tariff rows for one tariff code, transaction item, channel and account status at
     * fhasta :v_timestamp; the amount band is checked in Java afterwards, not in this text.
     */
    private static final String HQL_GENERAL_TARIFF = " from Tgeneraltariff "
            + "tariff   where tariff.pk.ctarifario = :tariffcode "
            + "and tariff.pk.csubsistema = :subsystem  "
            + " and tariff.pk.ctransaccion = :transaction "
            + "and tariff.pk.versiontransaccion = :version  "
            + "and tariff.pk.rubro = :item and tariff.pk.ccanal = :channel  "
            + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = "
            + ":v_timestamp ";

    /**
     * Product tariff lists keyed subsystem, transaction, version, item, channel, company, product
     * group, product and status joined by "^", with the currency appended when FILTERBYCURRENCY is
     * on for the company.
     */
    private Map<String, List<Tproducttariff>> mproductltariff = Collections.synchronizedMap(new HashMap<String, List<Tproducttariff>>());

    /**
     * Product tariff rows for a transaction item, channel, company, product group, product and
     * account status at fhasta :v_timestamp.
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
     * Fragment that narrows a product tariff query to one currency through the non-key cmoneda
     * column; getListProductTarriff writes the combined text out in full instead.
     */
    private static final String HQL_PRODUCT_TARIFF_II = " and tariff.cmoneda = :currency ";

    /**
     * Branch tariff lists keyed company^branch^subsystem^transaction^version^item^channel^status,
     * with no amount part.
     */
    private Map<String, List<Tbranchtariff>> mbranchtariff = Collections.synchronizedMap(new HashMap<String, List<Tbranchtariff>>());

    /**
     * Branch tariff rows for one company, branch, transaction item, channel and status; like the
     * other tariff texts it leaves the amount band to the caller.
     */
    private static final String HQL_BRANCH_TARIFF = " from Tbranchtariff "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.csucursal = "
            + ":branch   and tariff.pk.csubsistema = :subsystem  and "
            + "tariff.pk.ctransaccion = :transaction  and tariff.pk.versiontransaccion = "
            + ":version and tariff.pk.rubro = :item  and tariff.pk.ccanal = :channel "
            + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = :v_timestamp ";

    /**
     * Office tariff lists keyed like the branch ones with the office inserted after the branch.
     */
    private Map<String, List<Tofficetariff>> mofficetariff = Collections.synchronizedMap(new HashMap<String, List<Tofficetariff>>());

    /**
     * Office tariff rows for company, branch, office, transaction item, channel and account
     * status.
     */
    private static final String HQL_OFFICE_TARIFF = " from Tofficetariff "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.csucursal = "
            + ":branch and tariff.pk.coficina = :office  and "
            + "tariff.pk.csubsistema = :subsystem  and "
            + "tariff.pk.ctransaccion = :transaction  and tariff.pk.versiontransaccion = "
            + ":version and tariff.pk.rubro = :item  and tariff.pk.ccanal = :channel "
            + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = :v_timestamp ";

    /**
     * Product rate tariff lists shared by getTproductratetariff and getTproductratetarifffrecuency
     * under the same key layout, so a list loaded by one method serves the other.
     */
    private Map<String, List<Tproductratetariff>> mproductratetariff = Collections.synchronizedMap(new HashMap<String, List<Tproductratetariff>>());

    /**
     * Product rate rows for company, subsystem, product group, product, category, balance group
     * and currency whose inclusive term band contains :term.
     */
    private static final String HQL_PRODUCT_RATE_TARIFF = " from Tproductratetariff "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.csubsistema = "
            + ":subsystem  and tariff.pk.cgrupoproducto = :productgroup and "
            + "tariff.pk.cproducto = :product  and tariff.pk.categoria = :category and "
            + "tariff.pk.cgrupobalance = :balancegroup  and tariff.pk.cmoneda = "
            + ":currency and :term between tariff.plazominimo and tariff.plazomaximo  and "
            + "tariff.pk.fhasta = :v_timestamp ";

    /**
     * General rate lists keyed tariffcode^company^category^balancegroup^currency.
     */
    private Map<String, List<Tgeneralrate>> mgeneralratetariff = Collections.synchronizedMap(new HashMap<String, List<Tgeneralrate>>());

    /**
     * General rate rows of one rate tariff code, category, balance group, company and currency;
     * amount and term are matched afterwards in Java.
     */
    private static final String HQL_GENERAL_RATE_TARIFF = " from Tgeneralrate "
            + "tariff   where  tariff.pk.ctarifariotasa = :ctariff and "
            + "tariff.pk.categoria = :category  and tariff.pk.cgrupobalance = "
            + ":balancegroup and tariff.pk.cpersona_compania = :cia   "
            + "and tariff.pk.cmoneda = :currency  and tariff.pk.fhasta = :v_timestamp ";

    /**
     * Referential rates per company^rate^currency; every row found is stored, with no usacache
     * check.
     */
    private Map<String, Treferentialrates> mreferentialrates = Collections.synchronizedMap(new HashMap<String, Treferentialrates>());

    /**
     * Referential rate row for a company, referential rate code and currency at fhasta
     * :v_timestamp.
     */
    private static final String HQL_REFERENCIAL_RATES = " from Treferentialrates "
            + "tariff   where tariff.pk.cpersona_compania = :cia and tariff.pk.ctasareferencial = "
            + ":referencialrate  and tariff.pk.cmoneda = :currency "
            + "  and tariff.pk.fhasta = :v_timestamp ";

    /**
     * Provision transactions per capitalcategory^balancegroup^company.
     */
    private Map<String, Tprovisiontransaction> mprovisiontransaction = Collections.synchronizedMap(new HashMap<String, Tprovisiontransaction>());

    /**
     * Provision transaction row found by capital category, balance group and company.
     */
    private static final String HQL_PROV_TRANSACTION = " from Tprovisiontransaction "
            + "prov   where prov.pk.categoriacapital = :capitalcategory and prov.pk.cgrupobalance = "
            + ":balancegroup  and prov.pk.cpersona_compania = :company ";

    /**
     * Provision transaction lists per subsystem^company.
     */
    private Map<String, List<Tprovisiontransaction>> mprovisiontransactionsubsystem = Collections.synchronizedMap(new HashMap<String, List<Tprovisiontransaction>>());

    /**
     * Provision transactions of a company whose csubsistema column, which is outside the primary
     * key, equals :subsystem, so several rows can come back.
     */
    private static final String HQL_PROV_TRANSACTION_SUBS = " from Tprovisiontransaction "
            + "prov   where prov.csubsistema = :subsystem and prov.pk.cpersona_compania = :company ";

    /**
     * Non-accrual categories keyed company^balancegroup^category, an order different from the
     * argument order of getNonAccrualCategory.
     */
    private Map<String, Tnonaccrualcategory> mnonaccualcategory = Collections.synchronizedMap(new HashMap<String, Tnonaccrualcategory>());

    /**
     * Non-accrual category row for one category, balance group and company.
     */
    private static final String HQL_NON_ACCRUAL_CATEGORY = " from Tnonaccrualcategory "
            + "prov   where prov.pk.categoria = :category  and prov.pk.cgrupobalance = "
            + ":balancegroup  and prov.pk.cpersona_compania = :company ";

    /**
     * Accounting catalog row for a code and company at fhasta :v_timestamp.
     */
    private static final String HQL_ACCOUNTING_CATALOG = " from Taccountingcatalog"
            + " cat  where cat.pk.codigocontable  = :code "
            + " and cat.pk.cpersona_compania = :cia and cat.pk.fhasta = :v_timestamp";

    /**
     * Frequencies keyed by the decimal text of their code, for example "30" for code 30.
     */
    private Map<String, Tfrecuencyid> mfrecuencyid = Collections.synchronizedMap(new HashMap<String, Tfrecuencyid>());

    /**
     * Frequency row matched on its whole primary key.
     */
    private static final String HQL_FRECUENCYID = " from Tfrecuencyid "
            + " frec where frec.pk = :code ";

    /**
     * Classification ranges per subsystem^classification^status^operationstatus; only non-empty
     * lists are stored.
     */
    private Map<String, List<Tclassificationrange>> mTclassificationrange = Collections.synchronizedMap(new HashMap<String, List<Tclassificationrange>>());

    /**
     * Classification ranges for one subsystem, accounting classification, account status and
     * operation status.
     */
    private static final String HQL_CLASIFICATION_RANGE = " from "
            + "com.torravio.hb.persistence.gene.Tclassificationrange range  where "
            + "range.pk.csubsistema = :subsystem  and range.pk.cclasificacioncontable = "
            + ":classificationcode  and range.pk.cestatuscuenta = :status  and "
            + "range.pk.cestadooperacion = :operationstatus ";

    /**
     * Account-status accounting codes per subsystem^status; missing rows are not stored.
     */
    private Map<String, Tstatusaccountaccoutingcode> mTstatusaccountaccoutingcode = Collections.synchronizedMap(new HashMap<String, Tstatusaccountaccoutingcode>());

    /**
     * Accounting code row for a subsystem and account status.
     */
    private static final String HQL_TSTATUS_ACCOUNT_ACCOUNTING = " from "
            + "Tstatusaccountaccoutingcode stat  where stat.pk.csubsistema = :subsystem "
            + "and stat.pk.cestatuscuenta = :accountstatus";

    /**
     * Classification accounting codes per subsystem^classification.
     */
    private Map<String, Tclassificationaccountingcode> mTclassificationaccountingcode = Collections.synchronizedMap(new HashMap<String, Tclassificationaccountingcode>());

    /**
     * Operation accounting codes per subsystem^classification^operationstatus, loaded by primary
     * key through the session rather than by HQL.
     */
    private Map<String, Toperaccountantcodeoperation> mToperaccountantcodeoperation = Collections.synchronizedMap(new HashMap<String, Toperaccountantcodeoperation>());

    /**
     * Accounting code row for a subsystem and accounting classification.
     */
    private static final String HQL_CLASSIFICATION_ACCOUNTING_CODE = " from "
            + "Tclassificationaccountingcode cc  where cc.pk.csubsistema = :subsystem "
            + "and cc.pk.cclasificacioncontable = :classificationcode ";

    /**
     * Currency accounting codes keyed by the currency code itself, with no separator.
     */
    private Map<String, Tcurrencyaccountingcode> mTcurrencyaccountingcode = Collections.synchronizedMap(new HashMap<String, Tcurrencyaccountingcode>());

    /**
     * Currency accounting code row whose whole primary key is the currency code.
     */
    private static final String HQL_CURRENCY_ACCOUNTING_CODE = " from "
            + "Tcurrencyaccountingcode curr  where curr.pk = :currency";

    /**
     * Consult-transaction rows per subsystem^transaction^version.
     */
    private Map<String, Tconsulttransactioncompany> mTconsulttransactioncompany = Collections.synchronizedMap(new HashMap<String, Tconsulttransactioncompany>());

    /**
     * Consult-transaction row of one transaction version at fhasta :v_timestamp.
     */
    private static final String HQL_CONS_TRANS = " from "
            + "Tconsulttransactioncompany trans   where  trans.pk.csubsistema = :subsystem "
            + " and trans.pk.ctransaccion = :transaction  and trans.pk.versiontransaccion = "
            + ":version and trans.pk.fhasta = :v_timestamp ";

    /**
     * Process-date row of an account and company, with no fhasta condition.
     */
    private static final String HQL_PROCESS_DATE_ACCOUNT = " from "
            + "Tprocessdateaccount p  where p.pk.ccuenta = :account and p.pk.cpersona_compania = "
            + ":company ";

    /**
     * Accounting-date row for an account and company, the account's subsystem and the
     * transaction's own subsystem, code and version.
     */
    private static final String HQL_DATE_ACCOUNT = " from"
            + " Taccountingdateaccount  t where t.pk.ccuenta = :account and t.pk.csubsistema = "
            + ":subsystem  and t.pk.csubsistema_transaccion = :subsystem_transaction and "
            + "t.pk.ctransaccion = :transaction  and t.pk.versiontransaccion = :version and "
            + "t.pk.cpersona_compania  = :company ";

    /**
     * Batch record row that adds a process code and a batch date to the accounting-date
     * conditions.
     */
    private static final String HQL_RECORD_ACCOUNT = " from"
            + " Tbatchrecordaccount  t where t.pk.ccuenta = :account and t.pk.csubsistema = "
            + ":subsystem  and t.pk.csubsistema_transaccion = :subsystem_transaction and "
            + "t.pk.ctransaccion = :transaction  and t.pk.versiontransaccion = :version and "
            + "t.pk.cpersona_compania  = :company and  t.pk.ccodigoprocesar = :code and "
            + "t.pk.fregistrobatch = :date ";

    /**
     * Accounting classification ids per subsystem^classification.
     */
    private Map<String, Taccountingclassificationid> mTaccountingclassificationid = Collections.synchronizedMap(new HashMap<String, Taccountingclassificationid>());

    /**
     * Accounting classification id row for a subsystem and classification; its parameter is
     * spelled :clasicationcode.
     */
    private static final String HQL_ACCOUNTING_CLASSICATION_CODE = " from "
            + "Taccountingclassificationid  t where t.pk.csubsistema = :subsystem and "
            + "t.pk.cclasificacioncontable  = :clasicationcode ";

    /**
     * Promotion rate row whose inclusive amount and term bands both contain the request values, at
     * fhasta :expiredate, for one product, promotion, category, balance group and currency.
     */
    private static final String HQL_PRODUCT_PROMOTION_RATE = "from Tproductpromotionrate "
            + " where pk.cpersona_compania = :cia  and pk.csubsistema = :subsystem "
            + " and pk.cgrupoproducto = :productgroup and pk.cproducto = :product "
            + " and pk.cproductopromocion = :promotion and pk.categoria = :category"
            + " and pk.cgrupobalance = :balancegroup and pk.fhasta = :expiredate"
            + " and pk.cmoneda = :currency and :amount between montominimo and montomaximo"
            + " and :term between plazominimo and plazomaximo ";

    /**
     * The promotion rate conditions plus one more on the cfrecuencia column.
     */
    private static final String HQL_PRODUCT_PROMOTION_RATE_FRECUENCY = "from Tproductpromotionrate "
            + " where pk.cpersona_compania = :cia and pk.csubsistema = :subsystem "
            + " and pk.cgrupoproducto = :productgroup and pk.cproducto = :product "
            + " and pk.cproductopromocion = :promotion and pk.categoria = :category"
            + " and pk.cgrupobalance = :balancegroup and pk.fhasta = :expiredate"
            + " and pk.cmoneda = :currency and :amount between montominimo and montomaximo"
            + " and :term between plazominimo and plazomaximo  and cfrecuencia = :cfrecuencia ";

    /**
     * Property guarantee row for a guarantee type and asset type at fhasta :expiredate.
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
     * Sale accounting code of the inventory line tied to an inventory account, found through the
     * account's clineaitem at fhasta :vfhasta; :vcompany binds the company of both joined rows.
     */
    private static final String HQL_TLINE_ITEM_SALE = "select tl "
            + "from com.torravio.hb.persistence.inventory.LiLa.Tlineitemacccodebill tl, "
            + "com.torravio.hb.persistence.inventory.couIn.TcountInve tci "
            + "where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and "
            + "tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and "
            + "tl.pk.cpersona_compania=:vcompany";

    /**
     * Like the line sale text, but the joined row must also match the account's item class and
     * subclass.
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
     * Like the line sale text, but the joined row must also match the account's item class.
     */
    private static final String HQL_TCLASS_ITEM_SALE = "select tl "
            + "from com.torravio.hb.persistence.inventory.itemC.Tclassitemacccodebill tl, "
            + "com.torravio.hb.persistence.inventory.couIn.TcountInve tci "
            + "where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and "
            + "tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and "
            + "tci.cclaseitem=tl.pk.cclaseitem and "
            + "tl.pk.cpersona_compania=:vcompany";

    /**
     * Line accounting code row joined to the inventory account by item line, both in company
     * :vcompany.
     */
    private static final String HQL_TLINE_ITEM_CONT = "select tl from com.torravio.hb.persistence.inventory.LiLa.Tlinescodeacc tl, com.torravio.hb.persistence.inventory.couIn.TcountInve tci where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and tl.pk.cpersona_compania=:vcompany";
    /**
     * Supplier-type accounting row joined to a supplier account through its ctipoproveedor, at
     * fhasta :vfhasta.
     */
    private static final String HQL_TVEN_ACC_LED_ACC = "select tacc from com.torravio.hb.persistence.inventory.VaLa.TvenAccLedAcc tacc,com.torravio.hb.persistence.inventory.accPr.TaccountProv tap where tap.pk.cpersona_compania=:vcompany and tap.pk.ccuenta=:vccuenta and tap.pk.fhasta=:vfhasta and tap.ctipoproveedor=tacc.pk.ctipoproveedor and tacc.pk.cpersona_compania=:vcompany ";
    /**
     * Client-type accounting row joined to a client account through its ctipocliente, at fhasta
     * :vfhasta.
     */
    private static final String HQL_TACC_CLI_ACCOUNT = "select tcl from com.torravio.hb.persistence.billing.accClCo.TaccClientCount tcl,com.torravio.hb.persistence.billing.accCli.TaccountClient tac where tac.pk.cpersona_compania=:vcompany and tac.pk.ccuenta=:vccuenta and tac.pk.fhasta=:vfhasta and tac.ctipocliente=tcl.pk.ctipocliente and tcl.pk.cpersona_compania=:vcompany ";
    /**
     * Items of a transaction version flagged for decimal adjustment; coalesce turns a null flag
     * into "0", so only an explicit "1" is selected.
     */
    private static final String HQL_ITEM_ADJUST = "from Titemdefinition item where  item.pk.csubsistema = :subsystem  and item.pk.ctransaccion = :transaction  and item.pk.versiontransaccion = :version  and coalesce(item.ajustepordecimales,'0') = '1' order by item.pk.rubro ";
    /**
     * Counts distinct non-working dates of a branch strictly after :dateFrom and up to and
     * including :dateTo.
     */
    private static final String HQL_HOLD_CHECKS = "select count(distinct twd.pk.fnolaborable) from Tworkabledate twd where twd.pk.cpersona_compania = :company  and twd.pk.csucursal = :branch and twd.pk.fhasta = :fhasta and twd.pk.fnolaborable > :dateFrom  and twd.pk.fnolaborable <= :dateTo ";
    /**
     * Person tariff row for the account holder, transaction item, channel, account subsystem and
     * status, whose inclusive amount band contains :amount.
     */
    private static final String HQL_PERSON_TARIFF = " from com.torravio.hb.persistence.tariff.Tpersontariff pt  where pt.pk.cpersona = :personcode and pt.pk.csubsistema = :subsystem   and pt.pk.ctransaccion = :transaction and pt.pk.versiontransaccion = :version  and pt.pk.rubro = :item and pt.pk.ccanal = :channel  and pt.pk.csubsistema_cuenta = :accosub and pt.pk.cestatuscuenta = :status  and pt.pk.fhasta = :v_timestamp and :amount between pt.montominimo and pt.montomaximo ";
    /**
     * Promotion tariff row still in force on :date, meaning fvigenciahasta on or after it, for a
     * product, transaction item, channel and status with :amount inside the band.
     */
    private static final String HQL_PROMOTION_TARIFF = " from com.torravio.hb.persistence.tariff.Tproductpromotiontariff pp  where pp.pk.fvigenciahasta >= :date  and pp.pk.csubsistema = :subsystem   and pp.pk.ctransaccion = :transaction  and pp.pk.versiontransaccion = :version  and pp.pk.rubro = :item  and pp.pk.ccanal = :channel  and pp.pk.cpersona_compania = :cia  and pp.pk.cgrupoproducto = :productgroup  and pp.pk.cproducto = :product  and pp.pk.csubsistema_cuenta = :accosub  and pp.pk.cestatuscuenta = :status  and pp.pk.fhasta = :v_timestamp and :amount between pp.montominimo and pp.montomaximo ";
    /**
     * Credit qualification ranges for one subsystem, accounting classification and operation
     * status.
     */
    private static final String HQL_SCORE_RANGE = " from com.torravio.hb.persistence.person.Trangescreditqualification range  where range.pk.csubsistema = :subsystem  and range.pk.cclasificacioncontable = :classificationcode  and range.pk.cestadooperacion = :operationstatus ";
    /**
     * Credit qualification range lists per subsystem^classification^operationstatus; only
     * non-empty lists are stored.
     */
    private Map<String, List<Trangescreditqualification>> mTrangescreditqualification = Collections.synchronizedMap(new HashMap<String, List<Trangescreditqualification>>());
    /**
     * Product-group accounting codes per company^subsystem^productgroup; missing rows are not
     * stored.
     */
    private Map<String, Tproductgroupsaccoutingcode> mTproductgroupsaccoutingcode = Collections.synchronizedMap(new HashMap<String, Tproductgroupsaccoutingcode>());
    /**
     * Product-group accounting code row for a company, subsystem and product group.
     */
    private static final String HQL_PRODUCTGROUP_ACCOUNTING_CODE = " from Tproductgroupsaccoutingcode t  where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem  and t.pk.cgrupoproducto = :productgroup ";
    /**
     * Product accounting codes per company^subsystem^productgroup^product; missing rows are not
     * stored.
     */
    private Map<String, Tproductaccoutingcode> mTproductaccoutingcode = Collections.synchronizedMap(new HashMap<String, Tproductaccoutingcode>());
    /**
     * Product accounting code row for a company, subsystem, product group and product.
     */
    private static final String HQL_PRODUCT_ACCOUNTING_CODE = " from Tproductaccoutingcode t  where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem  and t.pk.cgrupoproducto = :productgroup and t.pk.cproducto = :product ";
    /**
     * Enterprise-type accounting code whose key equals the ctipoempresa of the person's juridical
     * information row at fhasta :dateto.
     */
    private static final String HQL_ENTERPRISE_ACCOUNTING_CODE = " from Tenterprisetypeaccoutingcode t  where t.pk = (select t1.ctipoempresa from Tbasicinformationjuridical t1  where t1.pk.cpersona = :personcode and t1.fhasta = :dateto )";
    /**
     * User-company rows per company^user; missing rows are not stored.
     */
    private Map<String, Tusercompanyid> mTusercompanyid = Collections.synchronizedMap(new HashMap<String, Tusercompanyid>());
    /**
     * User-company row for a company and user code.
     */
    private static final String HQL_CIA_USERS = " from Tusercompanyid t where t.pk.cpersona_compania = :company  and t.pk.cusuario = :user ";
    /**
     * Subsystem category groups per category^balancegroup^subsystem^company.
     */
    private Map<String, Tsubsystemcategorygroup> mTsubsystemcategorygroup = Collections.synchronizedMap(new HashMap<String, Tsubsystemcategorygroup>());
    /**
     * Subsystem category group row for a category, balance group, subsystem and company at fhasta
     * :v_timestamp.
     */
    private static final String HQL_SUBSYSTEM_CATEGORY_GROUP = " FROM Tsubsystemcategorygroup a WHERE a.pk.categoria = :category and a.pk.cgrupobalance = :balancegroup and   a.pk.csubsistema = :subsystem and a.pk.cpersona_compania = :company and   a.pk.fhasta= :v_timestamp ";
    /**
     * User spread rate row for a user, referential rate, currency, category, balance group and
     * company at fhasta :v_timestamp.
     */
    private static final String HQL_USER_SPREAD_RATE = " FROM Tuserspreadrate a WHERE a.pk.cusuario = :user  and   a.pk.ctasareferencial = :referentialrate and   a.pk.cmoneda = :currency and   a.pk.categoria = :category and   a.pk.cgrupobalance = :balancegroup and   a.pk.cpersona_compania = :company and a.pk.fhasta= :v_timestamp ";
    /**
     * Account category rate row matched on both balance group and category.
     */
    private static final String HQL_CATEGORY_RATE_ACCOUNT = " FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and a.pk.ccuenta = :account and   a.pk.cgrupobalance = :balancegroup and a.pk.categoria = :category and   a.pk.fhasta= :v_timestamp ";
    /**
     * Account category rate row matched on category without a balance group condition.
     */
    private static final String HQL_CATEGORY_RATE_ACCOUNT_SIN = " FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and   a.pk.ccuenta = :account and   a.pk.categoria = :category and   a.pk.fhasta= :v_timestamp ";
    /**
     * Account category rate row matched on the categoria_capital key part instead of the category.
     */
    private static final String HQL_CATEGORY_RATE_ACCOUNT_CAP = " FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and   a.pk.ccuenta = :account and   a.pk.categoria_capital = :category and   a.pk.fhasta= :v_timestamp ";
    /**
     * Every category rate row of an account; its fhasta parameter is spelled :vFecha.
     */
    private static final String HQL_CATEGORY_RATE_ACCOUNT_LIST = " FROM Tcategoriesratesaccount T WHERE T.pk.cpersona_compania = :company and   T.pk.ccuenta = :account and   T.pk.fhasta= :vFecha ";
    /**
     * Collection-order categories of a company, subsystem and quota category order.
     */
    private static final String HQL_COLLECT_CATEGORIES_ORDER = " from Tquotacategoryorder catord  where catord.pk.cpersona_compania = :company and catord.pk.csubsistema = :subsystem  and   catord.pk.cordencategoriacuota = :quotacategoryorder ";
    /**
     * Collection-order lists per company^subsystem^order^ascendingFlag, for example "2^04^1^true"
     * for an ascending list.
     */
    private Map<String, List<Tquotacategoryorder>> mTquotacategoryorder = Collections.synchronizedMap(new HashMap<String, List<Tquotacategoryorder>>());
    /**
     * Default-category groups per defaultcategory^defaultbalancegroup, with no subsystem part in
     * the key.
     */
    private Map<String, Tsubsystemcategorygroupdefault> mTsubsystemcategorygroupdefault = Collections.synchronizedMap(new HashMap<String, Tsubsystemcategorygroupdefault>());
    /**
     * Default-category group row matched on the categoria_mora and cgrupobalance_mora key parts at
     * fhasta :v_timestamp.
     */
    private static final String HQL_SUBSYSTEM_CATEGORY_GROUP_DEFAULT = " from Tsubsystemcategorygroupdefault a  where a.pk.categoria_mora = :default_category  and a.pk.cgrupobalance_mora = :default_balancegroup and a.pk.fhasta= :v_timestamp ";
    /**
     * Default rate row of one account, subaccount and sub-subaccount for a company, category and
     * balance group.
     */
    private static final String HQL_ACCOUNT_CATEGORY_DEFAULT_RATE = " from Taccountcategoryrate t   where t.pk.ccuenta = :account and t.pk.subcuenta = :subaccount  and t.pk.ssubcuenta = :ssubaccount and t.pk.cpersona_compania = :company  and t.pk.fhasta = :v_timestamp and t.pk.categoria = :category  and t.pk.cgrupobalance = :balancegroup ";
    /**
     * Residence accounting code row whose whole primary key is the residence code.
     */
    private static final String HQL_RESIDENCE_ACCOUNTING_CODE = " from Tresidenceaccoutingcode t  where t.pk = :residence ";
    /**
     * Person row whose fhasta equals :expiredate.
     */
    private static final String HQL_PERSON = " from Tperson where pk.cpersona = :person  and pk.fhasta = :expiredate ";
    /**
     * Investment account row of a company at fhasta :default_fhasta.
     */
    private static final String HQL_INVEST_ACCOUNT = " from Tinvestmentaccount t  where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta = :default_fhasta";
    /**
     * Title-type accounting code row for one value title type.
     */
    private static final String HQL_TITLETYPE_ACCOUNT = " from Tvaluetitletypeaccoutingcode t  where t.pk.ctipotitulovalor = :titletype ";
    /**
     * Default-category group rows of a subsystem whose non-key categoria and cgrupobalance columns
     * match.
     */
    private static final String HQL_SUBSYSTEM_CATEGORY_DEFAULT = "from Tsubsystemcategorygroupdefault t where t.pk.csubsistema = :subsystem and t.pk.fhasta = :fhasta and t.categoria = :category and t.cgrupobalance = :balanceGroup ";
    /**
     * Accounting concept row found by its whole primary key.
     */
    private static final String HQL_TCONCEPT_ACCOUNTANTCODE = "from com.torravio.hb.persistence.fin.Taccountingcodeconcept tc where tc.pk=:vcconceptocontable ";
    /**
     * Category rate row of an account in one currency at fhasta :v_timestamp.
     */
    private static final String HQL_ACCOUNT_RATE_TARIFF = " from Tcategoriesratesaccount rates  where rates.pk.cpersona_compania = :cia and rates.pk.ccuenta = :account  and rates.pk.cmoneda = :currency and rates.pk.fhasta = :v_timestamp ";

    /**
     * get the shared instance, creating it on first use
     */
    public static FinancialHelper getInstance()
    {
        // The class lock makes the null check and the creation one step, so two first callers
        // cannot build two helpers with separate cache maps.
        synchronized(FinancialHelper.class)
        {
            if (cache==null)
            {
                cache = new FinancialHelper();
            }
        }
        // Returned after the lock is released; from the first call on it is the same object for
        // every caller.
        return cache;
    }

    /**
     * The report date of the request's accounting date: the balance date of a non-accounting day,
     * else the accounting date itself; set on the request and on the transaction data.
     */
    public void completeReportDate(FinancialRequest pFinancialRequest, TransactionData pTransactionData) throws Exception
    {
        Tnotdateaccounting tnotdateaccounting = getTnotdateaccounting(pFinancialRequest.getCompany(), pFinancialRequest.getAccountingDate());
        // When no non-accounting day row exists for the company and date, the accounting date
        // itself is reported unchanged.
        Date reportDate = tnotdateaccounting != null ? tnotdateaccounting.getFbalance() : pFinancialRequest.getAccountingDate();
        // The transaction data and the request receive the same date, so later steps reading
        // either object see one report date.
        pTransactionData.setReportDate(reportDate);
        pFinancialRequest.setReportDate(reportDate);
    }

    /**
     * get the currency, or null when it is not defined
     */
    public Tcurrencyid getTcurrencyid(String pCurrency) throws Exception
    {
        // Read straight by primary key through Helper.getBean on each call, with nothing cached
        // here; calculateOfficialValue uses it to get the local currency's decimals.
        return (Tcurrencyid) Helper.getBean(Tcurrencyid.class, pCurrency);
    }

    /**
     * get the balance group, or null when it is not defined
     */
    public Tbalancegroupid getBalancegroup(String pBalancegroup) throws Exception
    {
        // Also a direct primary-key read through Helper.getBean, with no cache in this class.
        return (Tbalancegroupid) Helper.getBean(Tbalancegroupid.class, pBalancegroup);
    }

    /**
     * get the category details
     */
    public Tcategorydetail getCategory(String pCategory,
                                       String pBalancegroup,
                                       Integer company) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        Tcategorydetail category = null;
        // The key is category^balancegroup^company, for example "NOR^1^2" for category "NOR",
        // balance group "1" and company 2; the two-argument overload keeps its keys, which lack
        // the company part, in the same mcategory map.
        String key = pCategory+separator+ pBalancegroup +separator +company;
        if (this.mcategory==null)
        {
            this.mcategory = new HashMap<String, Tcategorydetail>();
        }
        else
        {
            // A hit returns the stored row without touching the database.
            category = this.mcategory.get(key);
        }
        if (category==null)
        {
            // On a miss the row is read with the company condition; a missing row raises FIN003
            // below, so the method returns a category or throws.
            utilHB.setSentence("select cat " +
                        "from Tcategorydetail "+" cat "+
                        " where cat.pk.categoria = :category "+
                        " and cat.pk.cgrupobalance = :balancegroup " +
                        " and cat.pk.cpersona_compania = :company");
            utilHB.setString("category", pCategory);
            utilHB.setString("balancegroup", pBalancegroup);
            utilHB.setInteger("company", company);
            utilHB.setReadonly(true);
            category = (Tcategorydetail)utilHB.getObject();
            if (category==null)
            {
                throw new TorravioException("FIN003","CATEGORIA {0} GRUPO DE BALANCE {1} NO DEFINIDA",new Object[] {pCategory,pBalancegroup});
            }
            // Only rows whose usacache is "1" are stored; a null flag or any other value means the
            // next call with the same key queries again.
            if (category!=null &&category.getUsacache()!=null)
            {
                if (category.getUsacache().compareTo("1")==0)
                {
                    // Check-then-put under the map's own lock: if another thread stored the key
                    // first, its row stays in the map and this call still returns the row it
                    // loaded.
                    synchronized(this.mcategory)
                    {
                        if (!this.mcategory.containsKey(key)) this.mcategory.put(key,category);
                    }
                }
            }
        }
        return category;

    }

    /**
     * Same lookup as the three-argument getCategory with no company condition in the query, keyed
     * category^balancegroup, for example "NOR^1"; it raises FIN003 when no row exists and stores
     * the row only when usacache is "1".
     */
    public Tcategorydetail getCategory(String pCategory,
                                       String pBalancegroup) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        Tcategorydetail category = null;
        String key = pCategory+separator+ pBalancegroup;
        if (this.mcategory==null)
        {
            this.mcategory = new HashMap<String, Tcategorydetail>();
        }
        else
        {
            category = this.mcategory.get(key);
        }
        if (category==null)
        {
            // The HQL has no company condition, so category rows of any company can satisfy it.
            utilHB.setSentence("select cat " +
                        "from Tcategorydetail "+" cat "+
                        " where cat.pk.categoria = :category "+
                        " and cat.pk.cgrupobalance = :balancegroup ");
            utilHB.setString("category", pCategory);
            utilHB.setString("balancegroup", pBalancegroup);
            utilHB.setReadonly(true);
            category = (Tcategorydetail)utilHB.getObject();
            if (category==null)
            {
                throw new TorravioException("FIN003","CATEGORIA {0} GRUPO DE BALANCE {1} NO DEFINIDA",new Object[] {pCategory,pBalancegroup});
            }
            if (category!=null &&category.getUsacache()!=null)
            {
                if (category.getUsacache().compareTo("1")==0)
                {
                    synchronized(this.mcategory)
                    {
                        // Stored under the same lock-and-check rule as the company-specific
                        // overload, so the first stored row for a key is kept.
                        if (!this.mcategory.containsKey(key)) this.mcategory.put(key,category);
                    }
                }
            }
        }
        return category;

    }

    /**
     * get the category transfers
     */
    public List<Tcategorytransfer> getTcategorytransfer(String pSubsystem) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        List<Tcategorytransfer> categories = null;
        if (this.mTcategorytransfer==null)
        {
            this.mTcategorytransfer = new HashMap<String, List<Tcategorytransfer>>();

        }

        // The key is the subsystem code alone, so one list serves every caller for that subsystem.
        categories = this.mTcategorytransfer.get(pSubsystem);

        if (categories==null)
        {
            // Loads every transfer row of the subsystem; unlike the single-row category lookups,
            // the list is stored whatever the rows' usacache flags are.
            utilHB.setSentence(
                    " from Tcategorytransfer "+
                    " tra " +
                    " where tra.pk.csubsistema = :subsystem " );
            utilHB.setString("subsystem", pSubsystem);
            utilHB.setReadonly(true);
            categories = utilHB.getList();
            // A null list raises FIN035 naming the subsystem; any other list is handed to the
            // caller and shared through the cache.
            if (categories==null)
            {
                throw new TorravioException("FIN035","CATEGORIAS A REALIZAR TRASPASOS NO DEFINIDAS EN TCATEGORIATRASPASOS SUBSISTEMA {0} ",new Object[] {pSubsystem});
            }


            // The first list stored for a subsystem is the one every later caller receives until
            // the cache is cleared.
            synchronized(this.mTcategorytransfer)
            {
                if (!this.mTcategorytransfer.containsKey(pSubsystem)) this.mTcategorytransfer.put(pSubsystem,categories);
            }
        }
        return categories;

    }

    /**
     * get the category transfer details
     */
    public List<Tcategorytransferdetail> getTcategorytransferdetail(String pCategory,String pBalancegroup) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        // The key is category^balancegroup, for example "NOR^1".
        String key = pCategory +separator +pBalancegroup;
        List<Tcategorytransferdetail> categories = null;
        if (this.mTcategorytransferdetail==null)
        {
            this.mTcategorytransferdetail = new HashMap<String, List<Tcategorytransferdetail>>();

        }

        categories = this.mTcategorytransferdetail.get(key);

        if (categories==null)
        {

            utilHB.setSentence(
                    " from Tcategorytransferdetail "+
                    " cat " +
                    " where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup " );
            utilHB.setString("category", pCategory);
            utilHB.setString("balancegroup", pBalancegroup);
            utilHB.setReadonly(true);
            categories = utilHB.getList();
            // A null list raises FIN033 with the category and balance group; otherwise the list is
            // stored regardless of usacache.
            if (categories==null)
            {
                throw new TorravioException("FIN033","CATEGORIAS A REALIZAR TRASPASOS NO DEFINIDAS EN TCATEGORIATRASPASOSDETALLE CATEGORIA {0}, GBALANCE {1} ",new Object[] {pCategory,pBalancegroup});
            }


            synchronized(this.mTcategorytransferdetail)
            {
                if (!this.mTcategorytransferdetail.containsKey(key)) this.mTcategorytransferdetail.put(key,categories);
            }
        }
        return categories;

    }

    /**
     * get the category maturation
     */
    public List<Tcategorymaturation> getTcategorymaturation(String pSubsystem) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        List<Tcategorymaturation> categories = null;
        // Keyed by the account subsystem alone.
        String key = pSubsystem;
        if (this.mTcategorymaturation==null)
        {
            this.mTcategorymaturation = new HashMap<String, List<Tcategorymaturation>>();
        }
        categories = this.mTcategorymaturation.get(key);
        if (categories==null)
        {
            // The query filters on csubsistema_cuenta, the account-subsystem part of the
            // maturation key.
            utilHB.setSentence(
                    " from Tcategorymaturation "+
                    " bal "+
                    " where bal.pk.csubsistema_cuenta = :subsystem ");
            utilHB.setString("subsystem", pSubsystem);
            utilHB.setReadonly(true);
            categories = utilHB.getList();
            // A null list raises FIN034; any other list is stored if the key is still free.
            if (categories==null)
            {
                throw new TorravioException("FIN034","CATEGORIAS A MADURAR NO DEFINIDAS EN TCATEGORIAMADURACION PARA EL SUBSISTEMA {0} ",new Object[] {pSubsystem});
            }

            synchronized(this.mTcategorymaturation)
            {
                if (!this.mTcategorymaturation.containsKey(key)) this.mTcategorymaturation.put(key,categories);
            }
        }
        return categories;
    }

    /**
     * get the event of a subsystem for a company
     */
    public Tsubsystemtransactionevent getTsubsystemtransactionevent(String pSubsystem,
                                                                    String pEvent, Integer pCompany) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        Tsubsystemtransactionevent event = null;
        // The key is event^subsystem^company, e.g. event "E1", subsystem "04", company 2 gives
        // "E1^04^2".
        String key = pEvent + FinancialHelper.separator + pSubsystem + FinancialHelper.separator + pCompany;
        if (this.mTsubsystemtransactionevent==null)
        {
            this.mTsubsystemtransactionevent = new HashMap<String, Tsubsystemtransactionevent>();
        }
        else
        {
            // A hit returns the stored event; every event found is stored, with no usacache check.
            event = this.mTsubsystemtransactionevent.get(key);
        }
        if (event==null)
        {
            utilHB.setSentence(
                    "select event from Tsubsystemtransactionevent "+
                    " event "+
                    " where event.pk.cevento = :event " +
                    " and event.pk.csubsistema = :subsystem "+
                    " and event.pk.cpersona_compania = :company and event.pk.fhasta = :v_timestamp ");
            utilHB.setString("event", pEvent);
            utilHB.setString("subsystem", pSubsystem);
            utilHB.setInteger("company", pCompany);
            // Only the event row whose fhasta equals the default expiry timestamp qualifies, so
            // rows with any other fhasta are not read here.
            utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);
            event = (Tsubsystemtransactionevent)utilHB.getObject();
            // No row raises FIN003, the code the category lookups also use, with event and
            // subsystem in the message.
            if (event==null)
            {
                throw new TorravioException("FIN003","EVENTO {0} NO DEFINIDO PARA EL SUBSISTEMA {1} ",new Object[] {pEvent,pSubsystem});
            }
            synchronized(this.mTsubsystemtransactionevent)
            {
                if (!this.mTsubsystemtransactionevent.containsKey(key)) this.mTsubsystemtransactionevent.put(key,event);
            }
        }

        return event;
    }

    /**
     * get the id of an accounting group
     */
    public Taccountinggroupid getTaccountingroupid(String pCodeaccountinggroup) throws Exception
    {
        Taccountinggroupid taccountingroupid = null;
        UtilHB utilHB = new UtilHB();
        if (this.mTaccountingroupid==null)
        {
            this.mTaccountingroupid = new HashMap<String, Taccountinggroupid>();
        }
        else
        {
            // The key is the accounting group code itself.
            taccountingroupid = this.mTaccountingroupid.get(pCodeaccountinggroup);
        }
        if (taccountingroupid==null)
        {
            utilHB.setSentence(" select "+
                                    " acco "+
                                    " from Taccountinggroupid "+
                                    " acco "+
                                    " where acco.pk.cagrupacioncontable = :codeaccountinggroup "+
                                    " ");
            utilHB.setString("codeaccountinggroup", pCodeaccountinggroup);
            utilHB.setReadonly(true);
            // A missing group comes back as null without an exception, and null is not stored, so
            // each call for an unknown code queries again.
            taccountingroupid = (Taccountinggroupid)utilHB.getObject();

            // Stored only when the group row carries usacache "1".
            if (taccountingroupid!=null &&taccountingroupid.getUsacache()!=null)
            {
                if (taccountingroupid.getUsacache().compareTo("1")==0)
                {
                    synchronized(this.mTaccountingroupid)
                    {
                        if (!this.mTaccountingroupid.containsKey(pCodeaccountinggroup))
                            this.mTaccountingroupid.put(pCodeaccountinggroup,taccountingroupid);
                    }
                }
            }
        }
        return taccountingroupid;
    }

    /**
     * get the accounting group code of an account, cached when the group allows it
     */
    public Tcodeaccountinggroup getTcodeAccountingGroup(Taccount pAccount) throws Exception
    {
        Tcodeaccountinggroup tcodeaccountinggroup = null;
        // An account without cagrupacioncontable raises GEN002 before any lookup, because that
        // code is both the cache key and the query value.
        if (pAccount.getCagrupacioncontable()==null)
        {
        	throw new TorravioException("GEN002","AGRUPACION CONTABLE NO DEFINIDO EN TCUENTA: CUENTA {0} ",new Object[] {pAccount.getPk().getCcuenta()});
        }
        String key = pAccount.getCagrupacioncontable();
        if (this.mTcodeaccountinggroup==null)
        {
            this.mTcodeaccountinggroup = new HashMap<String, Tcodeaccountinggroup>();
        }
        else
        {
        	tcodeaccountinggroup = this.mTcodeaccountinggroup.get(key);
        }
        if (tcodeaccountinggroup==null)
        {
            // The private loader raises GEN019 when no row exists, so a non-null code reaches the
            // storing step.
            tcodeaccountinggroup = getTcodeaccountinggroup(pAccount);
            // Stored only when usacache is "1"; otherwise the next call for the same group code
            // queries again.
            if (tcodeaccountinggroup!=null &&tcodeaccountinggroup.getUsacache()!=null)
            {
                if (tcodeaccountinggroup.getUsacache().compareTo("1")==0)
                {
                    synchronized(this.mTcodeaccountinggroup)
                    {
                        if (!this.mTcodeaccountinggroup.containsKey(key)) this.mTcodeaccountinggroup.put(key,tcodeaccountinggroup);
                    }
                }
            }
        }
        return tcodeaccountinggroup;
    }

    /**
     * Metodo que obtiene el codigo contable de una sucursal y oficina para un cliente en una compania.
     * @param pMovement Movimiento con el que se opera
     */
    public Tofficebranchaccountingcode getTcodeContable(Movement pMovement) throws Exception
    {
        Tofficebranchaccountingcode tofficebranchaccountingcode = null;
        // All three of branch, office and company must be set; if any is null the lookup is
        // skipped and GEN002 is raised with the three values joined by spaces in branch, office,
        // company order, for example "1 null 2".
        if (pMovement.getCsucursal_cuenta() != null && pMovement.getCoficina_cuenta() != null
                && pMovement.getCpersona_compania() != null)
        {
            // The key object is built in company, office, branch order from the movement's account
            // fields.
            TofficebranchaccountingcodeKey key = new TofficebranchaccountingcodeKey(pMovement.getCpersona_compania(),
                    pMovement.getCoficina_cuenta(), pMovement.getCsucursal_cuenta());
            // The cache map is created with the helper, so the branch that creates it is not taken.
            if (mTofficebranchaccountingcode == null)
                mTofficebranchaccountingcode = new HashMap<TofficebranchaccountingcodeKey, Tofficebranchaccountingcode>();
            else
                tofficebranchaccountingcode = mTofficebranchaccountingcode.get(key);

            if (tofficebranchaccountingcode == null)
            {
                // The private loader raises GEN058 for a missing row, so only found rows reach the
                // store, and every found row is stored with no usacache check.
                tofficebranchaccountingcode = getTofficebranchaccountingcode(pMovement);
                if (tofficebranchaccountingcode != null)
                    synchronized (mTofficebranchaccountingcode)
                    {
                        if (!mTofficebranchaccountingcode.containsKey(key))
                            mTofficebranchaccountingcode.put(key, tofficebranchaccountingcode);
                    }
            }
            return tofficebranchaccountingcode;
        }

        throw new TorravioException("GEN002", "AGRUPACION CONTABLE NO DEFINIDO EN TCUENTA: CUENTA {0} ",
                new Object[] { pMovement.getCsucursal_cuenta() + " " + pMovement.getCoficina_cuenta() + " "
                        + pMovement.getCpersona_compania() });

    }

    /**
     * Metodo que obtiene el codigo contable secundario de la agrupacion contable de la cuenta.
     * @param pAccount Cuenta de la cual se buscara el codigo contable secundario.
     */
    private Tcodeaccountinggroup getTcodeaccountinggroup(Taccount pAccount) throws Exception
    {
        Tcodeaccountinggroup tcodeaccountinggroup = null;
        // Looks the group code up with the account's cagrupacioncontable as the whole primary key;
        // getTcodeAccountingGroup wraps this with caching.
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                " select  acco " +
                " from Tcodeaccountinggroup  acco " +
                " where acco.pk = :codeaccountinggroup  " 
                /*@formatter:on*/
        );
        utilHB.setString("codeaccountinggroup", pAccount.getCagrupacioncontable());
        utilHB.setReadonly(true);
        tcodeaccountinggroup = (Tcodeaccountinggroup) utilHB.getObject();
        // No row raises GEN019, so this method returns a row or throws.
        if (tcodeaccountinggroup == null)
            throw new TorravioException("GEN019",
                    "CÓDIGO CONTABLE SECUNDARIO NO DEFINIDO EN TAGRUPACIONCONTABLECODIGO: AGRUPACION CONTABLE {0}",
                    new Object[] { pAccount.getCagrupacioncontable() });
        return tcodeaccountinggroup;
    }

    /**
     * Metodo que obtiene el codigo secundario de la oficina y la sucursal en donde se encuentra registrada la cuenta contable.
     * @param pMovement El movimiento con el que se operara.
     */
    private Tofficebranchaccountingcode getTofficebranchaccountingcode(Movement pMovement) throws Exception
    {
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                " select  acco " +
                " from Tofficebranchaccountingcode  acco "+ 
                " where pk.cpersona_compania = :cpersona_compania\t" +
                "and pk.coficina = :coficina and pk.csucursal = :csucursal "
                /*@formatter:on*/);
        // Company, office and branch are bound from the movement's account-side fields, the same
        // values that form the caller's cache key.
        utilHB.setInteger("cpersona_compania", pMovement.getCpersona_compania());
        utilHB.setInteger("coficina", pMovement.getCoficina_cuenta());
        utilHB.setInteger("csucursal", pMovement.getCsucursal_cuenta());
        utilHB.setReadonly(true);

        Tofficebranchaccountingcode tofficebranchaccountingcode = (Tofficebranchaccountingcode) utilHB.getObject();

        // No row raises GEN058 with office and branch joined by " - " in the message, for example
        // "5 - 1".
        if (tofficebranchaccountingcode == null)
            throw new TorravioException("GEN058",
                    "CÓDIGO SECUNDARIO NO DEFINIDO EN TOFICINASUCURSALCODIGOCONTABLE: OFICINA SUCURSAL {0}",
                    new Object[] { pMovement.getCoficina_cuenta() + " - " + pMovement.getCsucursal_cuenta() });
        return tofficebranchaccountingcode;
    }

    /**
     * Método que obtiene un rubro de la definicion financiera usada en la transaccion, para financial request
     * @param pFinancialRequest 
     * @param pItem Rubro a buscar
     */
    public List<Titemdefinition> getItemdefinition(FinancialRequest pFinancialRequest, Integer pItem) throws Exception
    {
        // Item form: returns the rows whose item code or paired item equals pItem for the
        // request's transaction version.
        return getItemdefinition(pFinancialRequest, pItem, false);
    }

    /**
     * Método que obtiene un rubro padre de la definicion financiera usada en la transaccion, para financial request
     * @param pFinancialRequest 
     * @param pParentItem Rubro padre a buscar.
     */
    public List<Titemdefinition> getItemdefinitionParent(FinancialRequest pFinancialRequest, Integer pParentItem)
            throws Exception
    {
        // Parent form: returns the rows whose parent item equals pParentItem for the request's
        // transaction version.
        return getItemdefinition(pFinancialRequest, pParentItem, true);
    }

    private List<Titemdefinition> getItemdefinition(FinancialRequest pFinancialRequest, Integer pItem, boolean pParent)
            throws Exception
    {
        List<Titemdefinition> items = null;
        // The key is subsystem^transaction^version^item from getCadena, for example
        // "04^1000^01^3"; it does not record which form of lookup produced the list.
        String key = getCadena(pFinancialRequest, pItem);
        if (mitemTransaction == null)
            mitemTransaction = new HashMap<>();
        else if (!pParent)
            items = mitemTransaction.get(key);

        if (items == null)
        {
            // getItemsFormsQuery raises FIN001 on an empty result, so the list here holds at least
            // one row and its first element exists.
            items = getResult(pParent, pFinancialRequest, pItem);

            // The first row, which has the lowest item code because both queries order by rubro,
            // decides through its usacache flag whether the whole list is stored.
            Titemdefinition item = items.get(0);
            // Parent lookups share the key of the item lookup, so they are not cached
            if (!pParent && item != null && item.getUsacache() != null && item.getUsacache().compareTo("1") == 0)
                synchronized (mitemTransaction)
                {
                    if (!mitemTransaction.containsKey(key))
                        mitemTransaction.put(key, items);
                }
        }

        return items;
    }

    /**
     * Chooses between the parent query, which binds :parentitem, and the item-or-pair query, which
     * binds :itempar and :item, all with pItem; pParent is a Boolean and is unboxed by the test.
     */
    private List<Titemdefinition> getResult(Boolean pParent, FinancialRequest pFinancialRequest, Integer pItem)
            throws Exception
    {
        List<Titemdefinition> listItems = null;

        if (pParent)
        {
            listItems = getItemsFormsQuery(/*@formatter:off*/ 
                    " from Titemdefinition item " +
                    " where item.cpersona_compania=:cia " +
                    "and item.pk.csubsistema = :subsystem " +
                    " and item.pk.ctransaccion = :transaction " +
                    " and item.pk.versiontransaccion = :version " +
                    " and item.rubro_padre =  :parentitem" +
                    " order by  item.pk.rubro "
                  /*@formatter:on*/, "parentitem", pFinancialRequest, pItem);
        }
        else
        {
            listItems = getItemsFormsQuery(/*@formatter:off*/ 
            " from Titemdefinition item " +
            " where item.cpersona_compania=:cia " +
            "and item.pk.csubsistema = :subsystem " +
            " and item.pk.ctransaccion = :transaction " +
            " and item.pk.versiontransaccion = :version " +
            " and (item.pk.rubro = :item " +
            " or item.rubro_par = :itempar)" +
            " order by item.pk.rubro "
            /*@formatter:on*/,"itempar",pFinancialRequest, pItem);
        }
        return listItems;
    }

    /**
     * Builds subsystem^transaction^version^item; pItem.toString() needs a non-null item, while
     * unset request fields print as "null" in the key.
     */
    private String getCadena(FinancialRequest pFinancialRequest, Integer pItem)
    {
        return pFinancialRequest.getSubsystem() + separator + pFinancialRequest.getTransaction() + separator
                + pFinancialRequest.getVersion() + separator + pItem.toString();
    }

    private List<Titemdefinition> getItemsFormsQuery(String pHQL, String pParameter,
            FinancialRequest pFinancialRequest, Integer pItem) throws Exception
    {
        // Runs the given item HQL with the fixed COMPANY constant as :cia, not a company taken
        // from the request.
        UtilHB utilHB = new UtilHB(pHQL);
        utilHB.setInteger("cia", COMPANY);
        utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
        utilHB.setString("transaction", pFinancialRequest.getTransaction());
        utilHB.setString("version", pFinancialRequest.getVersion());
        // The "item" parameter is bound only where the HQL names it: the parent query has no
        // :item. Binding pParameter gives the same value to :itempar or :parentitem.
        if (pHQL.contains(":item "))
            utilHB.setInteger("item", pItem);
        // pParameter is either "itempar" or "parentitem", so the same pItem value fills whichever
        // of those the HQL contains.
        utilHB.setInteger(pParameter, pItem);
        utilHB.setReadonly(true);

        List<Titemdefinition> listItems = utilHB.getList(false);

        // An empty list raises FIN001 naming subsystem, transaction and version, so callers of
        // this method always get at least one row.
        if (listItems.isEmpty() == true)
            throw new TorravioException("FIN001",
                    "RUBROS NO DEFINIDOS PARA LA TRANSACCION SUBSISTEMA {0} TRANSACCION {1} VERSION {2}", new Object[] {
                            pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
                            pFinancialRequest.getVersion() });
        return listItems;
    }

    /**
     * Metodo que obtiene Tbankscodeaccount para los bancos
     * @param company
     * @param numerocuenta
     */
    public Tbankscodeaccount getTbanksCode(Integer company, String numerocuenta)
    {
        // Reads by the company and account-number composite key through Helper.getBean; not
        // cached.
        TbankscodeaccountKey tbankscodeKey = new TbankscodeaccountKey(company, numerocuenta);
        return (Tbankscodeaccount) Helper.getBean(Tbankscodeaccount.class, tbankscodeKey);
    }

    
    /**
    * Metodo que obtiene una cuenta de linea del item 
    * @param company
    * @param ccuenta
    */
   public TlineItemLedAcc getTlineItemLedAcc(Integer company, String ccuenta)
   {
       // Finds the inventory account row valid at the default expiry and joins it to the line
       // ledger row with the same item line in the same company; the result is not cached and the
       // query carries no read-only flag.
       UtilHB utilHB = new UtilHB(
           /*@formatter:off*/
           "select tl from com.torravio.hb.persistence.inventory.LiLa.TlineItemLedAcc tl, " +
           "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
           "where tci.pk.ccuenta=:vccuenta " +
           "and tci.pk.cpersona_compania=:vcompany " +
           "and tci.pk.fhasta=:vfhasta " +
           "and tci.clineaitem=tl.pk.clineaitem " +
           "and tl.pk.cpersona_compania=:vcompany");
           /*@formatter:on*/

       utilHB.setString("vccuenta", ccuenta);
       utilHB.setInteger("vcompany", company);
       // vfhasta restricts the inventory account to the row carrying the default expiry timestamp.
       utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
       // The getObject result is returned as is; no exception is raised here when nothing matches.
       return (TlineItemLedAcc) utilHB.getObject();

   }

   /**
   * Metodo que obtiene una cuenta de porducto de item 
   * @param company
   * @param ccuenta
   */
  public Tlineitemacccodebill getTlineItemSale(Integer company, String ccuenta)
  {
      // Same join as getTlineItemLedAcc, reading the line's sale accounting code row instead; not
      // cached.
      UtilHB utilHB = new UtilHB(
          /*@formatter:off*/
          "select tl from com.torravio.hb.persistence.inventory.LiLa.Tlineitemacccodebill tl, " +
          "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
          "where tci.pk.ccuenta=:vccuenta " +
          "and tci.pk.cpersona_compania=:vcompany " +
          "and tci.pk.fhasta=:vfhasta " +
          "and tci.clineaitem=tl.pk.clineaitem " +
          "and tl.pk.cpersona_compania=:vcompany");
          /*@formatter:on*/

      utilHB.setString("vccuenta", ccuenta);
      utilHB.setInteger("vcompany", company);
      utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
      return (Tlineitemacccodebill) utilHB.getObject();

  }

    
    /**
    * Metodo que obtiene una cuenta de porducto de subclase de item 
    * @param company
    * @param ccuenta
    */
   public Tsubclassitemacccodebill getTSubClassItemSale(Integer company, String ccuenta)
   {
       // The join also requires the account's class and subclass to match, so only a
       // subclass-level row can be returned here.
       UtilHB utilHB = new UtilHB(
           /*@formatter:off*/
           "select tl from com.torravio.hb.persistence.inventory.itemC.Tsubclassitemacccodebill tl, " +
           "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
           "where tci.pk.ccuenta=:vccuenta " +
           "and tci.pk.cpersona_compania=:vcompany " +
           "and tci.pk.fhasta=:vfhasta " +
           "and tci.clineaitem=tl.pk.clineaitem " +
           "and tci.cclaseitem=tl.pk.cclaseitem " +
           "and tci.csubclaseitem=tl.pk.csubclaseitem " +
           "and tl.pk.cpersona_compania=:vcompany");
           /*@formatter:on*/

       utilHB.setString("vccuenta", ccuenta);
       utilHB.setInteger("vcompany", company);
       utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
       return (Tsubclassitemacccodebill) utilHB.getObject();

   }

   /**
    * Metodo que obtiene Tbranchofficeaccounting para la sucursal
    * @param company
    * @param csucursal
    * @param coficina
    * @return Tbranchofficeaccounting
    */
   public Tbranchofficeaccounting getTBranchOfficeAccounting(Integer company,Integer csucursal,Integer coficina)
   {
      // Composite key of company, branch and office read through Helper.getBean, with no cache.
      TbranchofficeaccountingKey tBranchOfficeKey = new TbranchofficeaccountingKey(company, csucursal, coficina);
      return (Tbranchofficeaccounting) Helper.getBean(Tbranchofficeaccounting.class, tBranchOfficeKey);
   }
    
    /**
     * Metodo que obtiene Tbranchofficeliquidationaccounts para la sucursal
     * @param company
     * @param csucursal
     * @param coficina
     * @return cuenta
    */
    public Tbranchofficeliquidationaccounts getTBranchOfficeLiquidationAccounting(Integer company,Integer csucursal,Integer coficina)
    {
        // Same key shape as getTBranchOfficeAccounting, read from the liquidation accounts entity;
        // not cached.
        TbranchofficeliquidationaccountsKey tBranchOfficeLiquidationKey = new TbranchofficeliquidationaccountsKey(
               company, csucursal, coficina);
        return (Tbranchofficeliquidationaccounts) Helper.getBean(
               Tbranchofficeliquidationaccounts.class, tBranchOfficeLiquidationKey);
    }

    /**
    * Metodo que obtiene una cuenta de porducto de clase 
    * @param company
    * @param ccuenta
    */
   public Tclassitemacccodebill getTClassItemSale(Integer company, String ccuenta)
   {
       // Matches on line and class but not subclass, the level between the line and subclass sale
       // lookups.
       UtilHB utilHB = new UtilHB(
           /*@formatter:off*/
           "select tl from com.torravio.hb.persistence.inventory.itemC.Tclassitemacccodebill tl, " +
           "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
           "where tci.pk.ccuenta=:vccuenta " +
           "and tci.pk.cpersona_compania=:vcompany " +
           "and tci.pk.fhasta=:vfhasta " +
           "and tci.clineaitem=tl.pk.clineaitem " +
           "and tci.cclaseitem=tl.pk.cclaseitem " +
           "and tl.pk.cpersona_compania=:vcompany");
           /*@formatter:on*/

       utilHB.setString("vccuenta", ccuenta);
       utilHB.setInteger("vcompany", company);
       utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
       return (Tclassitemacccodebill) utilHB.getObject();

   }

    /**
     * Metodo que obtiene el codigo contable de la línea de item 
     * @param company
     * @param ccuenta
     */
    public Tlinescodeacc getTlineItemLed(Integer company, String ccuenta)
    {
        // Same join as the line lookups, returning the line accounting code row; not cached.
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                "select tl from com.torravio.hb.persistence.inventory.LiLa.Tlinescodeacc tl, " +
                "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
                "where tci.pk.ccuenta=:vccuenta " +
                "and tci.pk.cpersona_compania=:vcompany " +
                "and tci.pk.fhasta=:vfhasta " +
                "and tci.clineaitem=tl.pk.clineaitem " +
                "and tl.pk.cpersona_compania=:vcompany");
                /*@formatter:on*/

        utilHB.setString("vccuenta", ccuenta);
        utilHB.setInteger("vcompany", company);
        utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tlinescodeacc) utilHB.getObject();

    }

    /**
     * Reads the cellar accounting code by company and cellar code through Helper.getBean; not
     * cached.
     */
    public Tcellarcodeaccountant getTcellarcodeaccountant(Integer company, String cbodega)
    {
        TcellarcodeaccountantKey tbodegasCodigocContableKey = new TcellarcodeaccountantKey(company, cbodega);
        return (Tcellarcodeaccountant) Helper.getBean(
                Tcellarcodeaccountant.class, tbodegasCodigocContableKey);
    }

    
    /**
     * Metodo que obtiene la cuenta contable del tipo de proveedor de la cuenta
     * @param company
     * @param ccuenta
     */
    public TvenAccLedAcc getTvenAccLedAcc(Integer company, String ccuenta)
    {
        // Joins the supplier account valid at the default expiry to the accounting row of its
        // supplier type in the same company; not cached.
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                "select tacc from com.torravio.hb.persistence.inventory.VaLa.TvenAccLedAcc tacc," +
                "com.torravio.hb.persistence.inventory.accPr.TaccountProv tap " +
                "where tap.pk.cpersona_compania=:vcompany " +
                "and tap.pk.ccuenta=:vccuenta and tap.pk.fhasta=:vfhasta " +
                "and tap.ctipoproveedor=tacc.pk.ctipoproveedor "+
                "and tacc.pk.cpersona_compania=:vcompany ");
                /* formatter:on */

        utilHB.setInteger("vcompany", company);
        utilHB.setString("vccuenta", ccuenta);
        utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (TvenAccLedAcc) utilHB.getObject();
    }
    
    /**
     * Metodo que obtiene un Taccclientcount a partir de la cuenta del cliente
     * @param company
     * @param ccuenta
     */
     public TaccClientCount getTaccClientCount(Integer company, String ccuenta)
     {
         // Joins the client account valid at the default expiry to the accounting row of its
         // client type in the same company; not cached.
         UtilHB utilHB = new UtilHB(
                 /*@formatter:off*/
                 "select tcl from com.torravio.hb.persistence.billing.accClCo.TaccClientCount tcl," +
                 "com.torravio.hb.persistence.billing.accCli.TaccountClient tac " +
                 "where tac.pk.cpersona_compania=:vcompany " +
                 "and tac.pk.ccuenta=:vccuenta and tac.pk.fhasta=:vfhasta " +
                 "and tac.ctipocliente=tcl.pk.ctipocliente "+
                 "and tcl.pk.cpersona_compania=:vcompany ");
                 /* formatter:on */
 
         utilHB.setInteger("vcompany", company);
         utilHB.setString("vccuenta", ccuenta);
         utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
         return (TaccClientCount) utilHB.getObject();
     }

    /**
     * Método que obtiene todos los rubros de la definicion financiera usada en la transaccion.
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     */
    public List<Titemdefinition> getItemsDefinition(String pSubsystem, String pTransaction, String pVersion)
            throws Exception
    {
        List<Titemdefinition> items = null;

        // The key is subsystem^transaction^version with no company part, matching the query, which
        // has no company condition.
        String key = pSubsystem + separator + pTransaction + separator + pVersion;
        if (mTransactionItems == null)
            mTransactionItems = new HashMap<>();
        else
            items = mTransactionItems.get(key);

        if (items == null)
        {
            // getItemsReturn raises FIN001 on an empty list, so the first element exists.
            items = getItemsReturn(pSubsystem, pTransaction, pVersion);
            Titemdefinition item = items.get(0);
            // The whole list is stored only when the lowest-numbered item carries usacache "1".
            if (item != null && item.getUsacache() != null && item.getUsacache().compareTo("1") == 0)
                synchronized (mTransactionItems)
                {
                    if (!mTransactionItems.containsKey(key))
                        mTransactionItems.put(key, items);
                }
        }
        return items;
    }

    private List<Titemdefinition> getItemsReturn(String pSubsystem, String pTransaction, String pVersion)
            throws Exception
    {
        UtilHB utilHB = new UtilHB(/* @formatter:off */
        "from Titemdefinition item" + " where item.pk.csubsistema = :subsystem "
                + " and item.pk.ctransaccion = :transaction " + " and item.pk.versiontransaccion = :version "
                + " order by  item.pk.rubro "/* @formatter:on */);

        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setReadonly(true);

        List<Titemdefinition> items = utilHB.getList(false);

        // An empty result raises FIN001 for the subsystem, transaction and version.
        if (items.isEmpty() == true)
            throw new TorravioException("FIN001",
                    "RUBROS NO DEFINIDOS PARA LA TRANSACCION SUBSISTEMA {0} TRANSACCION {1} VERSION {2} STATUS {3} ",
                    new Object[] { pSubsystem, pTransaction, pVersion });

        return items;
    }

    /**
     * Método que obtiene todos los rubros de la definicion financiera usada en la transaccion con los rubros en los que se ajusta los decimales.
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     */
    public List<Titemdefinition> getItemsReturnAdjust(String pSubsystem, String pTransaction, String pVersion)
            throws Exception
    {
        // Not cached; an empty list is returned as is, so callers must expect no rows when no item
        // of the version is flagged.
        UtilHB utilHB = new UtilHB(/* @formatter:off */
        "from Titemdefinition item" + " where  item.pk.csubsistema = :subsystem "
                + " and item.pk.ctransaccion = :transaction " + " and item.pk.versiontransaccion = :version "
                + " and coalesce(item.ajustepordecimales,'0') = '1'" + " order by item.pk.rubro "/* @formatter:on */);

        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    /**
     * Obtiene el comando del item para una transaccion, version y subsistema. 
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     * @param pItem
     */
    public List<Tcommanditem> getCommanditem(String pSubsystem, String pTransaction, String pVersion, Integer pItem)
            throws Exception
    {
        List<Tcommanditem> commands = null;
        // The key adds the item to subsystem^transaction^version, for example "04^1000^01^3";
        // pItem.toString() needs a non-null item.
        String key = pSubsystem + separator + pTransaction + separator + pVersion + separator + pItem.toString();
        if (mcommandItem == null)
            mcommandItem = new HashMap<>();
        else
        	commands=mcommandItem.get(key);

        if (commands == null)
        {
            commands = getComandItems(pSubsystem, pTransaction, pVersion, pItem);
            // An empty command list is returned without being stored, so items without commands
            // query the database on every call.
            if (!commands.isEmpty())
            {
            	Tcommanditem command=commands.get(0);
            	// Stored only when the first command in orden sequence carries usacache "1".
            	if (command != null && command.getUsacache() != null && command.getUsacache().compareTo("1") == 0)
                    synchronized (mcommandItem)
                    {
        				if (!mcommandItem.containsKey(key))
        					mcommandItem.put(key, commands);
        			}
            }
        }
        return commands;
    }

    /**
     * Obtiene el comando del item para una transaccion, version y subsistema.
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     * @param pItem
     */
    private List<Tcommanditem> getComandItems(String pSubsystem, String pTransaction, String pVersion, Integer pItem)
            throws Exception
    {
        UtilHB utilHB = new UtilHB(/* @formatter:off */
        "select  item" + " from Tcommanditem  item "
                + " where item.pk.csubsistema = :subsystem " + " and item.pk.ctransaccion = :transaction "
                + " and item.pk.versiontransaccion = :version " + " and item.pk.rubro = :item order by orden"/* @formatter:on */);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setReadonly(true);
        // The list is returned untouched; an empty list is a valid answer and raises nothing.
        return utilHB.getList(false);
    }

    /**
     * Transaction-level commands for the request's subsystem, transaction and version; an empty
     * list comes back without being stored, and a non-empty list is stored when its first command
     * has usacache "1".
     */
    public List<Tcommandtransaction> getCommandtransaction(
                                                           FinancialRequest pFinancialRequest) throws Exception {
        List<Tcommandtransaction> commands = null;
        // The key is subsystem^transaction^version, for example "04^1000^01".
        String key = pFinancialRequest.getSubsystem() + FinancialHelper.separator +
        pFinancialRequest.getTransaction() + FinancialHelper.separator + pFinancialRequest.getVersion();
        // The map is created with the helper and locks itself on each read and put, the same lock
        // the synchronized block below takes.
        if (this.mcommandtransaction == null) {
            this.mcommandtransaction = new HashMap<String, List<Tcommandtransaction>>();
        } else {
            commands = this.mcommandtransaction.get(key);
        }
        if (commands == null) {
            // A cache miss loads the list ordered by "orden". That order is
            // preserved in the cached list.
            commands = this.getComands(pFinancialRequest);
            if (!commands.isEmpty()) {
                Tcommandtransaction command = commands.get(0);
                if (command != null && command.getUsacache() != null && command.getUsacache().compareTo("1") == 0) {
                    synchronized (this.mcommandtransaction) {
                        if (!this.mcommandtransaction.containsKey(key)) {
                            this.mcommandtransaction.put(key, commands);
                        }
                    }
                }
            }
        }
        return commands;
    }

    /**
     * Loader for getCommandtransaction; it binds the three request fields and raises nothing on an
     * empty result.
     */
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

    /**
     * Management commands under the same cache rules as getCommandtransaction, keyed
     * subsystem^transaction^version from the explicit arguments.
     */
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
            commands = this.gerComandsManagement(pSubsystem, pTransaction, pVersion);
            if (!commands.isEmpty()) {
                Tcommandmanagement command = commands.get(0);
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

    /**
     * Loader for getCommandmanagement, ordered by orden; an empty result raises nothing.
     */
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

    /**
     * Automatic account structure rows of a company, keyed company^structure, for example "2^7".
     */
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
            // getListEstructure raises GEN003 on an empty list, so the first row exists, and its
            // usacache flag decides whether the list is stored.
            structure = this.getListEstructure(pCompany, pStructurecode);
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

        // No rows raise GEN003 naming the structure code.
        if (listEstructure.isEmpty()) {
            throw new TorravioException("GEN003", "ESTRUCTURA {0} DE LA CUENTA AUTOMATICA NO DEFINIDA",
                    new Object[] { pStructurecode });
        }
        return listEstructure;
    }

    /**
     * Tells whether the company's branch calendar holds a row for the date with the default
     * fhasta; not cached, one query per call.
     */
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
        // Any matching row counts; its fields are not inspected.
        Tdateaccounting accountingdate = (Tdateaccounting) utilHB.getObject();
        if (accountingdate != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the next accounting date of a branch strictly after the given date; not cached.
     */
    public Date getNextAccountingdate(
                                      Integer pCompany, Integer pBranch,
                                      Date pAccountingdate) throws Exception {
        UtilHB utilHB = new UtilHB(
                                   " select min(fcont.fcontable) from com.torravio.hb.persistence.loc.Tdateaccounting fcont "
                                   + "  where fcont.pk.cpersona_compania = :cia and fcont.pk.csucursal = :branch  "
                                   + "and fcont.pk.fhasta = :v_timestamp and fcont.fcontable > :accountingdate");
        utilHB.setInteger("cia", pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setDate("accountingdate", pAccountingdate);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        // The min aggregate is null when no later date exists. Example: calendar dates 3, 4 and 7
        // with input 4 give 7, while input 7 gives null and FIN000.
        Date accountingdate = (Date) utilHB.getObject();
        if (accountingdate == null) {
            throw new TorravioException("FIN000",
                    "FECHA CONTABLE PROXIMA NO DEFINIDA PARA LA SUCURSAL {0} FCONTABLE {1}", new Object[] {
                pBranch, pAccountingdate });
        }
        return accountingdate;
    }

    /**
     * Extends a hold period so that the due date lands past every non-working day inside it; the
     * result is the load date plus pHoldDays plus one day for each non-working day met.
     */
    public Date getHoldCheckDate(
                                 Integer pDepositBranch, Integer pCompany,
                                 Date pLoadDate,
                                 Integer pHoldDays) throws Exception {
        Date loadDate = pLoadDate;
        Dates dates = new Dates(pLoadDate);
        // The first due date is the load date plus pHoldDays calendar days, before any
        // non-working days are counted.
        dates.addField(Calendar.DAY_OF_YEAR, pHoldDays);
        Integer difference = 0;

        // keep extending the hold by the non-working days inside the last added span until none remain
        do {

            // Counts non-working days after loadDate up to the current due date, then moves
            // loadDate to that due date and pushes the due date by the count. Example: load on day
            // 1 with 3 hold days and day 3 non-working: due day 4 holds one, so the due date moves
            // to 5; if day 5 is non-working it moves to 6; day 6 working gives 0 and 6 is
            // returned.
            difference = this.checkDates(loadDate, dates.getDate(), pDepositBranch, pCompany);
            if (difference != 0) {
                loadDate = dates.getDate();
                dates.addField(Calendar.DAY_OF_YEAR, difference);
            }

        } while (difference != 0);
        return dates.getDate();
    }

    /**
     * Counts distinct non-working dates in (pLoadDate, date]; the exclusive lower bound keeps a
     * day counted in an earlier pass from being counted again.
     */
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
        // count(distinct) comes back as a Long and is narrowed to int.
        return ((Long) utilHB.getObject()).intValue();
    }

    /**
     * Exchange row for a currency, exchange type and company valid at the default expiry; not
     * cached.
     */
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
        // The amount band is probed with one, so the row whose band contains 1 is chosen whatever
        // amount the caller will convert.
        utilHB.setBigDecimal("value", BigDecimal.ONE);
        utilHB.setReadonly(true);
        Texchangecurrency texchangecurrency = (Texchangecurrency) utilHB.getObject();
        // No row raises GEN024, so callers receive a row or an exception.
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
        // The key is company^template, for example "2^10".
        String key = pCompany + FinancialHelper.separator + pTemplate;
        // A miss leads to a lookup of the template valid until the default expiry.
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
            // No row raises FIN005; a found template is stored only when its usacache is "1".
            if (template == null) {
                throw new TorravioException("FIN005", "PLANTILLA {0} NO DEFINIDA EN TCUENTASPORCOBRARPLANTILLAS",
                        new Object[] { pTemplate });
            }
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
        // The key ends with the account status and has no currency. It shares the mgeneraltariff map
        // with getTgeneraltariffCurrency, whose keys carry one more "^"-separated segment at the end.
        String key = pTariffCode + FinancialHelper.separator + pSubsystem + FinancialHelper.separator + pTransaction
                + FinancialHelper.separator + pVersion + FinancialHelper.separator + pItem + FinancialHelper.separator
                + pChannel + FinancialHelper.separator + pAccountStatus;
        List<Tgeneraltariff> tariffs = null;
        if (this.mgeneraltariff == null) {
            this.mgeneraltariff = new HashMap<String, List<Tgeneraltariff>>();
        } else {
            tariffs = this.mgeneraltariff.get(key);
        }
        // A cached list whose rows do not cover pAmount still leads to a new query with
        // pAccountStatus.
        if (tariffs != null) {
            // Picks the first cached row whose inclusive amount band holds pAmount; null here
            // falls through to a fresh query.
            tgeneraltariff = this.getGeneraltariff(tariffs, pAmount);
        }
        if (tgeneraltariff == null) {
            // A fresh list is read for the same criteria; if the key already holds a list, that
            // stored list stays and the fresh one serves only this call.
            tariffs = this.getGeneralTariffList(pTariffCode, pSubsystem, pTransaction, pVersion, pItem, pChannel,
                    pAccountStatus);
            // An empty list leaves the result null and stores nothing, so a combination without
            // tariffs queries on every call.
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

    /**
     * Currency-specific general tariff: same flow as getTgeneraltariff with pMoneda added to the
     * query and as the last key segment, for example "T1^04^1000^01^3^OFI^ACT^USD".
     */
    public Tgeneraltariff getTgeneraltariffCurrency(
                                            String pTariffCode,
                                            String pSubsystem, String pTransaction,
                                            String pVersion, Integer pItem,
                                            String pChannel, String pAccountStatus,
                                            BigDecimal pAmount, String pMoneda) throws Exception {
        Tgeneraltariff tgeneraltariff = null;
        String key = pTariffCode + FinancialHelper.separator + pSubsystem + FinancialHelper.separator + pTransaction
                + FinancialHelper.separator + pVersion + FinancialHelper.separator + pItem + FinancialHelper.separator
                + pChannel + FinancialHelper.separator + pAccountStatus + FinancialHelper.separator + pMoneda;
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

    /**
     * Loader for the currency-specific general tariff; it adds a condition on the tariff's cmoneda
     * column, which is outside the primary key.
     */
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

    /**
     * Loader for getTgeneraltariff with no currency condition, so rows in different currencies can
     * come back together.
     */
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

    /**
     * Scans in list order and returns the first tariff with montominimo <= pAmount <= montomaximo;
     * with bands 0-100 and 100-500, an amount of 100 takes whichever band comes first in the list,
     * and no match gives null.
     */
    private Tgeneraltariff getGeneraltariff(
                                            List<Tgeneraltariff> tariffs,
                                            BigDecimal pAmount) throws Exception {
        Tgeneraltariff tgeneraltariff = null;
        for (Tgeneraltariff tariff : tariffs) {
            // A null pAmount makes BigDecimal.compareTo throw NullPointerException.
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
        // Takes company, product group, product, status and currency from the account and
        // delegates to the explicit overload.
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
        Tproducttariff tproducttariff = null;
        // The key carries the account status (pStatus), which the query filters by.
        String key = pSubsystem + FinancialHelper.separator + pTransaction + FinancialHelper.separator + pVersion
                + FinancialHelper.separator + pItem + FinancialHelper.separator + pChannel + FinancialHelper.separator
                + pCia + FinancialHelper.separator + pProductGroup + FinancialHelper.separator + pProduct
                + FinancialHelper.separator + pStatus;
        // filterByCurrency reads the company's FILTERBYCURRENCY parameter on every call; when it
        // is on, the currency becomes the last key segment so lists of different currencies stay
        // apart.
        if (filterByCurrency(pCia)) {
            key+=FinancialHelper.separator+moneda;
        }

        List<Tproducttariff> tariffs = null;
        if (this.mproductltariff == null) {
            this.mproductltariff = new HashMap<String, List<Tproducttariff>>();
        } else {
            tariffs = this.mproductltariff.get(key);
        }
        // A cached list is searched first; no band holding pAmount sends the call to a fresh
        // query.
        if (tariffs != null) {
            tproducttariff = this.getProducttariff(tariffs, pAmount);
        }
        if (tproducttariff == null) {
            // The loader repeats the FILTERBYCURRENCY check to choose its query text, so key and
            // query follow the same setting.
            tariffs = this.getListProductTarriff(pSubsystem, pTransaction, pVersion, pItem, pChannel, pCia,
                    pProductGroup, pProduct, pStatus, moneda);

            // An empty result returns null and is not stored; a non-empty list is stored if the
            // key is still free.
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
        // The sentence is set after construction because the text depends on the company's
        // FILTERBYCURRENCY setting.
        UtilHB utilHB = new UtilHB(

        );
        if (filterByCurrency(pCia)) {
                utilHB.setSentence(
                     " from Tproducttariff tariff "
                     + "  where tariff.pk.csubsistema = :subsystem and tariff.pk.ctransaccion = :transaction  "
                     + "and tariff.pk.versiontransaccion = :version and tariff.pk.rubro = :item  "
                     + "and tariff.pk.ccanal = :channel and tariff.pk.cpersona_compania = :cia  "
                     + "and tariff.pk.cgrupoproducto = :productgroup and tariff.pk.cproducto = :product  "
                     + "and tariff.pk.cestatuscuenta = :status  and tariff.pk.fhasta = :v_timestamp  and tariff.cmoneda = :currency ");
                // :currency is bound only in this branch, since only this text names it.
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

    /**
     * Reads the FILTERBYCURRENCY company parameter at the default expiry through the session; true
     * only when the row exists and its valortexto is exactly "1", otherwise false.
     */
    public boolean filterByCurrency(Integer pCia) throws Exception {
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(pCia,
                "FILTERBYCURRENCY", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        if (tsystemparametercompanyKey != null) {
            Tsystemparametercompany tsystemparametercompany = Helper
                    .getSession().get(Tsystemparametercompany.class,
                            tsystemparametercompanyKey);
            return (tsystemparametercompany != null && tsystemparametercompany.getValortexto().compareTo("1") == 0) ? true
                    : false;
        } else {
            return false;
        }
    }

    public Tbranchtariff getTbranchtariff(Taccount pAccount, Integer pBranch, String pSubsystem,
            String pTransaction, String pVersion, Integer pItem, String pChannel, BigDecimal pAmount) throws Exception {
        Integer cia = pAccount.getPk().getCpersona_compania();
        Tbranchtariff tbranchtariff = null;
        // The key joins company, branch, subsystem, transaction, version, item, channel and account
        // status with "^"; the amount is not part of it. For example company 2, branch 1,
        // subsystem "04", transaction "1000", version "01", item 3, channel "OFI" and status "ACT"
        // give "2^1^04^1000^01^3^OFI^ACT". A null argument becomes the text "null" in the key.
        String key = cia + separator + pBranch + separator + pSubsystem + separator
                + pTransaction + separator + pVersion + separator + pItem + separator
                + pChannel + separator + pAccount.getCestatuscuenta();
        List<Tbranchtariff> tariffs = null;
        if (mbranchtariff == null) {
            mbranchtariff = new HashMap<String, List<Tbranchtariff>>();
        } else {
            tariffs = mbranchtariff.get(key);
        }
        // The cached list for the key is searched with the amount; only a list with no fitting
        // band leads to a new query.
        if (tariffs != null) {
            tbranchtariff = getBranchtariff(tariffs, pAmount);
        }
        if (tbranchtariff == null) {
            // Reloaded with the account's status; if the key already holds a list the stored one
            // stays and the fresh one serves this call.
            tariffs = listTariffs(cia, pBranch, pSubsystem, pTransaction, pVersion,
                    pItem, pChannel, pAccount);
            // An empty list returns null and stores nothing.
            if (!tariffs.isEmpty()) {
                tbranchtariff = getBranchtariff(tariffs, pAmount);
                synchronized (mbranchtariff) {
                    if (!mbranchtariff.containsKey(key)) {
                        mbranchtariff.put(key, tariffs);
                    }
                }
            }
        }
        return tbranchtariff;
    }

    /**
     * Loader for branch tariffs; the status comes from the account, matching the last key segment.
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
     * First branch tariff in list order whose inclusive amount band holds pAmount, or null.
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
        // example "2^1^5^04^1000^01^3^OFI^ACT".
        String key = cia + separator + pBranch + separator + pOffice + separator
                + pSubsystem + separator + pTransaction + separator + pVersion + separator
                + pItem + separator + pChannel + separator + pAccount.getCestatuscuenta();
        List<Tofficetariff> tariffs = null;
        if (mofficetariff == null) {
            mofficetariff = new HashMap<String, List<Tofficetariff>>();
        } else {
            tariffs = mofficetariff.get(key);
        }
        // Same order as the branch tariff: cached list first, then a fresh query when no band
        // fits.
        if (tariffs != null) {
            tofficetariff = getOfficetariff(tariffs, pAmount);
        }
        if (tofficetariff == null) {
            tariffs = listOfficeTariffs(cia, pBranch, pOffice, pSubsystem, pTransaction,
                    pVersion, pItem, pChannel, pAccount);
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
     * Loader for office tariffs; like the branch loader it leaves the amount to getOfficetariff.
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
     * First office tariff in list order with montominimo <= pAmount <= montomaximo, or null.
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
     * Person tariff of the account holder; not cached, and the amount band is checked in the query
     * instead of in Java.
     */
    public Tpersontariff getTpersontariff(Taccount pAccount, String pSubsystem, String pTransaction, String pVersion,
            Integer pItem, String pChannel, BigDecimal pAmount) throws Exception {
        UtilHB utilhb = new UtilHB(
                " from com.torravio.hb.persistence.tariff.Tpersontariff pt "
                        + " where pt.pk.cpersona = :personcode and pt.pk.csubsistema = :subsystem "
                        + "  and pt.pk.ctransaccion = :transaction and pt.pk.versiontransaccion = :version "
                        + " and pt.pk.rubro = :item and pt.pk.ccanal = :channel "
                        + " and pt.pk.csubsistema_cuenta = :accosub and pt.pk.cestatuscuenta = :status "
                        + " and pt.pk.fhasta = :v_timestamp and :amount between pt.montominimo and pt.montomaximo ");
        // The person is the account's client, cpersona_cliente, and the account subsystem and
        // status come from the same account.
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
        return (Tpersontariff) utilhb.getObject();
    }

    public Tproductpromotiontariff getTproductpromotiontariff(Taccount pAccount, Date pDate,
            String pSubsystem, String pTransaction, String pVersion, Integer pItem, String pChannel,
            BigDecimal pAmount) throws Exception {
        // The entity name is taken from the class at run time, so the HQL names it by its fully
        // qualified class name.
        UtilHB utilhb = new UtilHB(" from " + Tproductpromotiontariff.class.getName()
                + " pp "
                + " where pp.pk.fvigenciahasta >= :date "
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
        // Only promotions whose fvigenciahasta is on or after pDate match; not cached, and the
        // amount band is checked in the query.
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
        return (Tproductpromotiontariff) utilhb.getObject();
    }

    /**
     * First product tariff in list order whose inclusive amount band holds pAmount, or null.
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
     * to the explicit overload.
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
        // The cache key leaves out the amount and term, so one cached list serves every amount and
        // term for the same company, subsystem, product group, product, category, balance group and
        // currency, and a cached list is filtered again on each call.
        List<Tproductratetariff> rates = null;
        Tproductratetariff tproducratetariff = null;
        // The key is company^subsystem^productgroup^product^category^balancegroup^currency, for
        // example "2^04^P1^A^NOR^1^USD".
        String key = pCia + separator + pSubsystem + separator + pProductgroup + separator
                + pProduct + separator + pCategory + separator + pBalancegroup + separator + pCurrency;
        if (mproductratetariff == null) {
            mproductratetariff = new HashMap<String, List<Tproductratetariff>>();
        } else {
            rates = mproductratetariff.get(key);
        }
        if (rates != null) {
            // The cached list is searched for a row whose term and amount bands both hold the
            // request.
            tproducratetariff = getProductrate(rates, pAmount, pTerm);
        }
        if (tproducratetariff == null) {
            // getListProductTariff raises GEN015 on an empty result; when the key already holds a
            // list, that list stays stored and the fresh one serves only the current call.
            rates = getListProductTariff(pCia, pSubsystem, pProductgroup, pProduct, pCategory,
                                         pBalancegroup, pCurrency, pAmount, pTerm);
            if (rates != null) {
                tproducratetariff = getProductrate(rates, pAmount, pTerm);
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
     * Frequency-aware product rate: shares mproductratetariff and its key layout with
     * getTproductratetariff, so lists loaded by either method serve both; the match also requires
     * cfrecuencia to equal pFrecuency.
     */
    public Tproductratetariff getTproductratetarifffrecuency(Integer pCia, String pProductgroup, String pProduct,
            String pSubsystem, String pCurrency, String pCategory, String pBalancegroup, BigDecimal pAmount,
                                                         Integer pTerm, Integer pFrecuency) throws Exception {
        List<Tproductratetariff> rates = null;
        Tproductratetariff tproducratetariff = null;
        String key = pCia + separator + pSubsystem + separator + pProductgroup + separator
                     + pProduct + separator + pCategory + separator + pBalancegroup + separator + pCurrency;
        if (mproductratetariff == null) {
            mproductratetariff = new HashMap<>();
        } else {
            rates = mproductratetariff.get(key);
        }
        if (rates != null) {
            tproducratetariff = getProductrateFrecuency(rates, pAmount, pTerm, pFrecuency);
        }
        if (tproducratetariff == null) {
            rates = getListProductTariff(pCia, pSubsystem, pProductgroup, pProduct, pCategory,
                                         pBalancegroup, pCurrency, pAmount, pTerm);
            if (rates != null) {
                tproducratetariff = getProductrateFrecuency(rates, pAmount, pTerm, pFrecuency);
                // Unlike getTproductratetariff, no fitting row after a fresh query raises GEN015
                // with amount, term and frequency.
                if (tproducratetariff == null) {
                    throw new TorravioException("GEN015", "TASA NO DEFINIDO VALOR {0} PLAZO {1} FRECUENCIA {2}",
                                               new Object[] { pAmount, pTerm, pFrecuency });
                }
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
     * Loads product rate rows whose inclusive term band contains pTerm; pAmount is not a query
     * condition and appears only in the GEN015 message raised for an empty result.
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
        if (list.isEmpty()) {
            throw new TorravioException("GEN015",
                    "TARIFARIO TASAS NO DEFINID0 CIA {0} G.PRO {1} PRO {2} SUB {3} MON {4} CAT {5} GB {6} MONTO {7} PLAZO {8}",
                    new Object[] { pCia, pProductgroup, pProduct, pSubsystem, pCurrency, pCategory,
                    pBalancegroup, pAmount, pTerm });
        }
        return list;
    }

    /**
     * First rate in list order with plazominimo <= pTerm <= plazomaximo and montominimo <= pAmount
     * <= montomaximo. Example: term 90 and amount 5000 match a row with term band 1-180 and amount
     * band 0-10000.
     */
    private Tproductratetariff getProductrate(List<Tproductratetariff> rates, BigDecimal pAmount, Integer pTerm) throws Exception {
        Tproductratetariff tproducratetariff = null;
        for (Tproductratetariff rate : rates) {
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

    /**
     * Same test as getProductrate plus equal cfrecuencia; a row whose bands fit but whose
     * frequency differs is skipped.
     */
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
     * The key holds tariff code, company, category, balance group and currency; amount and term
     * are matched afterwards, so one cached list serves all of them.
     */
    public Tgeneralrate getTgeneralRatetariff(String pTariffcode, Integer pCia, String pCategory,
            String pBalancegroup, String pCurrency, BigDecimal pAmount, Integer pTerm) throws Exception {
        List<Tgeneralrate> rates = null;
        Tgeneralrate tgeneralRate = null;
        // For example tariff code "TA", company 2, category "NOR", balance group "1" and currency
        // "USD" give "TA^2^NOR^1^USD".
        String key = pTariffcode + separator + pCia + separator + pCategory + separator
                + pBalancegroup + separator + pCurrency;
        if (mgeneralratetariff == null) {
            mgeneralratetariff = new HashMap<String, List<Tgeneralrate>>();
        } else {
            rates = mgeneralratetariff.get(key);
        }
        if (rates != null) {
            // Cached rates are searched with amount and term before any query.
            tgeneralRate = getTgeneralrate(rates, pAmount, pTerm);
        }
        if (tgeneralRate == null) {
            // An empty result returns null without being stored; a non-empty list is stored if the
            // key is free.
            rates = getListTgeneralrate(pTariffcode, pCategory, pBalancegroup, pCia,
                    pCurrency);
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
     * Loader for general rates; it filters only the identifying columns and fhasta, leaving amount
     * and term to getTgeneralrate.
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
     * First rate whose inclusive term and amount bands both contain the request, or null.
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

	public Treferentialrates getTreferencialrates(Integer pCompany,
			String pReferencialrate,
			String pCurrecy) throws Exception {
		Treferentialrates treferencialrates = null;
		UtilHB utilHB = new UtilHB();
		// The key is company^rate^currency; every rate found is stored, with no usacache check.
		String key = pCompany + separator + pReferencialrate + separator
				+ pCurrecy;
		// Calls read the cache first.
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
			// No row raises GEN010, so the method returns a rate or throws.
			if (treferencialrates == null) {
				throw new TorravioException("GEN010", "TASA REFERENCIAL {0}, MONEDA {1} NO DEFINIDA ",
						new Object[] { pReferencialrate, pCurrecy });
			} else {
				// Another thread may have stored the same key after the read;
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
		// The key is capitalcategory^balancegroup^company.
		String key = pCapitalCategory + separator + pBalancegroup + separator + pCompany;
		Tprovisiontransaction provision = null;
		UtilHB utilHB = new UtilHB();
		if (mprovisiontransaction == null) {
			mprovisiontransaction = new HashMap<String, Tprovisiontransaction>();
		} else
			provision = mprovisiontransaction.get(key);
		// A stored provision is returned at once.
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
			// No row raises GEN018; every row found is stored.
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
		// The key is subsystem^company.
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
			// The subsystem condition uses the csubsistema column outside the primary key, so one
			// subsystem can yield many rows.
			utilHB.setSentence(" from Tprovisiontransaction prov " +
					"  where prov.csubsistema = :subsystem" +
					" and prov.pk.cpersona_compania = :company ");
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setInteger("company", pCompany);
			utilHB.setReadonly(true);
			lprovision = utilHB.getList();
			// A null list raises GEN018; any other list, empty or not, is stored if the key is
			// free.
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
		// The key starts with pCompany.toString(), so a null company fails before any lookup; its
		// order is company^balancegroup^category, for example "2^1^NOR".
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
			// No row raises FIN000; every row found is stored.
			if (tnonaccrualcategory == null) {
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
	 * Catalog row of a code for a company at the default expiry; not cached, and no exception is
	 * raised here when nothing is found.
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
		// The key is the code as text; a null pCode fails here before any lookup.
		String key = pCode.toString();
		if (mfrecuencyid == null) {
			mfrecuencyid = new HashMap<String, Tfrecuencyid>();
		} else
			tfrecuencyid = mfrecuencyid.get(key);
		if (tfrecuencyid == null) {
			utilHB.setSentence(" from Tfrecuencyid  frec where frec.pk = :code ");
			utilHB.setInteger("code", pCode);
			utilHB.setReadonly(true);
			tfrecuencyid = (Tfrecuencyid) utilHB.getObject();
			// No row raises GEN013; a found row is stored when the key is free.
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
		// The key is subsystem^classification^status^operationstatus.
		String key = pSubsystem + separator + pClassificationcode + separator
				+ pStatus + separator + pOperationStatus;
		List<Tclassificationrange> lclassificationrange = null;
		UtilHB utilHB = new UtilHB();
		if (mTclassificationrange == null) {
			mTclassificationrange = new HashMap<String, List<Tclassificationrange>>();
		} else {
			lclassificationrange = mTclassificationrange.get(key);
		}
		// A stored list is returned at once.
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
			lclassificationrange = utilHB.getList(false);
			// An empty list is returned without being stored, so the next call queries again; a
			// non-empty list is stored.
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
		// The key is subsystem^classification^operationstatus; the same empty-not-stored rule as
		// the classification ranges applies.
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
	
	public Tconsulttransactioncompany getTconsulttransactioncompany(
			String pSubsystem, String pTransaction, String pVersion)
			throws Exception {
		Tconsulttransactioncompany tconsulttransactioncompany = null;
		UtilHB utilHB = new UtilHB();
		// The key is subsystem^transaction^version.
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
			// A missing row comes back as null and is not stored, so the next call queries again.
			if (tconsulttransactioncompany == null) {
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
	
	public Tstatusaccountaccoutingcode getTstatusAccountAccountingCode(
			String pSubsystem, String pAccoutstatus) throws Exception {
		Tstatusaccountaccoutingcode tstatusaccountaccoutingcode = null;
		// The key is subsystem^status; unknown combinations return null and are not stored.
		String key = pSubsystem + separator + pAccoutstatus;
		
		if (mTstatusaccountaccoutingcode == null) {
			mTstatusaccountaccoutingcode = new HashMap<String, Tstatusaccountaccoutingcode>();
		}else {
			tstatusaccountaccoutingcode = mTstatusaccountaccoutingcode.get(key);
		}
		if (tstatusaccountaccoutingcode == null) {
			// This query carries no read-only flag, unlike most cached lookups above.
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
	
	public Tclassificationaccountingcode getTclassificationaccountingcode(
			String pSubsystem, String pClassificationcode) throws Exception {
		Tclassificationaccountingcode tclassificationaccountingcode = null;
		// The key is subsystem^classification; a missing row returns null and is not stored.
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
	
	public Toperaccountantcodeoperation getToperaccountantcodeoperation(String pSubsystem,
			String pClassificationcode, String pOperStatus)throws Exception {
		Toperaccountantcodeoperation toperaccountantcodeoperation = null;
		// The key is subsystem^classification^operationstatus, the same parts that form the
		// primary key object below.
		String key = pSubsystem + separator + pClassificationcode+ separator+pOperStatus;
		if (mToperaccountantcodeoperation == null) {
			mToperaccountantcodeoperation = new HashMap<String, Toperaccountantcodeoperation>();
		} else {
			toperaccountantcodeoperation = mToperaccountantcodeoperation.get(key);
		}
		if (toperaccountantcodeoperation == null) {

			ToperaccountantcodeoperationKey toperaccountantcodeoperationkey = new ToperaccountantcodeoperationKey(
					pSubsystem, pClassificationcode, pOperStatus);
			// Loaded by primary key through the Hibernate session and then refreshed, so the
			// stored object carries the database state rather than whatever state the session
			// already held.
			toperaccountantcodeoperation = Helper.getSession().get(Toperaccountantcodeoperation.class, toperaccountantcodeoperationkey);
			if (toperaccountantcodeoperation != null) {
				Helper.getSession().refresh(toperaccountantcodeoperation);
			}
			// A missing row returns null; a found one is stored if the key is free.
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
	 * Two-step lookup: the fixed-asset row of the account at the default expiry, then the
	 * accounting code named by its cactivofijo; null when the first row is missing. Not cached.
	 */
	public Tfixedassetsaccountingcode getTfixedassetsaccountingcode(Integer company,String account)throws Exception {
		TactivefixedaccountKey key = new TactivefixedaccountKey(company,account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tactivefixedaccount tactivefixedaccount = (Tactivefixedaccount) Helper.getBean(Tactivefixedaccount.class, key);
		if (tactivefixedaccount != null) {
			return (Tfixedassetsaccountingcode) Helper.getBean(Tfixedassetsaccountingcode.class,tactivefixedaccount.getCactivofijo());
		}
		return null;
	}
	
	public Tcurrencyaccountingcode getTcurrencyAccountingCode(
			String pCurrency) throws Exception {
		Tcurrencyaccountingcode tcurrencyaccountingcode = null;
		// The currency code itself is the key.
		if (mTcurrencyaccountingcode == null) {
			mTcurrencyaccountingcode = new HashMap<String, Tcurrencyaccountingcode>();
		} else
			tcurrencyaccountingcode = mTcurrencyaccountingcode.get(pCurrency);

		if (tcurrencyaccountingcode == null) {
			UtilHB utilHB = new UtilHB(" from Tcurrencyaccountingcode curr "
					+ " where curr.pk = :currency");
			utilHB.setString("currency", pCurrency);
			tcurrencyaccountingcode = (Tcurrencyaccountingcode) utilHB.getObject();
			// Missing codes return null and are not stored.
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

		// The key is company^subsystem^productgroup; missing rows return null and are not stored.
		String key = pCompany + separator + pSubsystem + separator + pProductGroup;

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

			if (tproductgroupsaccoutingcode == null) {
				return tproductgroupsaccoutingcode;
			}

			// SINCRONIZADO
			synchronized (mTproductgroupsaccoutingcode) {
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

		// The key is company^subsystem^productgroup^product; missing rows return null and are not
		// stored.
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

		// The subquery takes the enterprise type from the person's juridical information row at
		// the default expiry, and that type is the code's whole primary key; not cached.
		UtilHB utilHB = new UtilHB(
				" from Tenterprisetypeaccoutingcode t "
				+ " where t.pk = (select t1.ctipoempresa from Tbasicinformationjuridical t1 "
				+ " where t1.pk.cpersona = :personcode and t1.fhasta = :dateto )");

		utilHB.setInteger("personcode", pPersoncode);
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
		// The key is subsystem^classification; missing rows return null and are not stored.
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

		// Reads the process-date row of an account with no fhasta condition; not cached.
		UtilHB utilhb = new UtilHB(" from Tprocessdateaccount p " + " where p.pk.ccuenta = :account"
				+ " and p.pk.cpersona_compania = :company ");

		utilhb.setString("account", pAccount);
		utilhb.setInteger("company", pCompany);

		return (Tprocessdateaccount) utilhb.getObject();
	}
	
	public Taccountingdateaccount getTaccountingdateaccount(String pAccount, Integer pCompany,
										String pSubsystem, String pSubsystem_transaction, String pTransaction, 
										String pVersion) throws Exception {

		// Not cached; both the account's subsystem and the transaction's subsystem are part of the
		// match.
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
	
	public Tbatchrecordaccount getTbatchrecordaccount(String pAccount, Integer pCompany,
			String pSubsystem, String pSubsystem_transaction, String pTransaction, 
			String pVersion, String code, Date accountingDate) throws Exception {

		// Adds the process code and the batch date, bound as a date, to the accounting-date
		// conditions; not cached.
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
	 * Empties caches: a null pType clears every field of this class whose value is a Map,
	 * otherwise pType must be a field name such as "mcategory" and only that map is cleared.
	 */
	public void clean(String pType) {
		try {
			if (pType == null) {
				// Reflection over the declared fields finds the maps without a hand-kept list, so
				// a cache map added as a field is covered by the null form.
				Field[] fs = this.getClass().getDeclaredFields();
				for (Field f : fs) {
					Object obj = f.get(this);
					// Fields that hold no map are skipped.
					if (obj instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<Object, Object> m = (Map<Object, Object>) obj;
						if (m != null) {
							// Clears under the same lock the getters use for get and put, so a
							// clear does not interleave with them.
							synchronized (m) {
								m.clear();
							}
						}
					}
				}
			} else {
				// An unknown field name throws NoSuchFieldException, which the catch below logs; a
				// field whose value is not a Map is left alone.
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
			// Failures are logged as warnings and not rethrown, so a failed clean does not pass an
			// Exception to its caller.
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

		// The key is company^user; missing rows return null and are not stored.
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

		// The key carries every value the query filters on.
		String key = pCategory + separator + pBalanceGroup + separator + pSubsystem + separator + pCompany;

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
			// No row raises FIN050 naming category, balance group and subsystem; found rows are
			// stored with no usacache check.
			if (tsubsystemcategorygroup == null) {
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

		// Not cached; the rate must match user, referential rate, currency, category, balance
		// group and company at the default expiry.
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

		// Category rate of an account matched on balance group and category; not cached.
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

		// Matches on category alone, with no balance group condition; not cached.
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
		
		// false goes to the category overload and true matches the capital category column;
		// pCapital is unboxed, so it must not be null.
		if (!pCapital)
			return getTcategoriesratesaccount(pCompany, pAccount, pCategory);

		UtilHB utilHB = new UtilHB(" FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and "
						+ "  a.pk.ccuenta = :account and "
						+ "  a.pk.categoria_capital = :category and   a.pk.fhasta= :v_timestamp ");

		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);		
		utilHB.setString("category", pCategory);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Tcategoriesratesaccount) utilHB.getObject();
	}
	
	@SuppressWarnings("unchecked")
	public List<Tcategoriesratesaccount> getListTcategoriesratesaccount(Integer pCompany, String pAccount)
		throws Exception {

		// Every rate row of an account at the default expiry; not cached.
		UtilHB utilHB = new UtilHB(" FROM Tcategoriesratesaccount T WHERE T.pk.cpersona_compania = :company and "
				+ "  T.pk.ccuenta = :account and "
				+ "  T.pk.fhasta= :vFecha ");

		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);		
		utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (List<Tcategoriesratesaccount>) utilHB.getList(false);
	}

	
	public BigDecimal getRateAccount(Taccount pTaccount) throws Exception {
		// Sums the tasa of every category rate row of the account, starting from zero, so no rows
		// give zero. Example: rows 5.25 and 1.50 give 6.75.
		BigDecimal rate = Constant.BD_ZERO;

		List<Tcategoriesratesaccount> lTcategoriesratesaccount = 
			getListTcategoriesratesaccount(pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta());

		for (Tcategoriesratesaccount tcategoriesratesaccount : lTcategoriesratesaccount) {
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
		// Defaults to ascending orden.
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
		// The order flag is part of the key, so ascending and descending lists are stored
		// separately, for example "2^04^1^false" for the descending one.
		String key = pCompany + separator + pSubsystem + separator + pQuotacategoryOrder + separator + pAscendantOrder;
		List<Tquotacategoryorder> lTquotacategoryorder = mTquotacategoryorder.get(key);
		if ((lTquotacategoryorder == null) || lTquotacategoryorder.isEmpty()) {
			UtilHB utilHB = new UtilHB();
			// The two texts differ only in the direction of the order by catord.orden.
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
			lTquotacategoryorder = (List<Tquotacategoryorder>) utilHB.getList(false);

			// No rows raise COL046, so an empty list is never stored or returned.
			if (lTquotacategoryorder.isEmpty()) {
				throw new TorravioException("COL046", "ORDEN DE COBRO NO DEFINIDO EN EL PRODUCTO", new Object[] {});
			}

			// SINCRONIZADO
			synchronized (mTquotacategoryorder) {
				if (!mTquotacategoryorder.containsKey(key)) {
					mTquotacategoryorder.put(key, lTquotacategoryorder);
				}
			}
		}
		return lTquotacategoryorder;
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
		// The key is defaultcategory^defaultbalancegroup; pSubsystem is in neither the key nor the
		// query and appears only in the FIN051 message.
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

			// No row raises FIN051; found rows are stored with no usacache check.
			if (tsubsystemcategorygroupdefault == null) {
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

    /**
     * Default rate of one account, subaccount and sub-subaccount for a category and balance group
     * at the default expiry; not cached.
     */
    public Taccountcategoryrate getTaccountcategoryrate(String pCategory, String pBalanceGroup, String pAccount, Integer pSubacount, Integer pSsubacount, Integer pCompany) throws Exception {
        UtilHB utilHB = new UtilHB(
                " from Taccountcategoryrate t   where t.pk.ccuenta = :account and t.pk.subcuenta = :subaccount " +
                        " and t.pk.ssubcuenta = :ssubaccount and t.pk.cpersona_compania = :company " +
                        " and t.pk.fhasta = :v_timestamp and t.pk.categoria = :category " +
                        " and t.pk.cgrupobalance = :balancegroup ");
        utilHB.setString("account", pAccount);
        utilHB.setInteger("subaccount", pSubacount);
        utilHB.setInteger("ssubaccount", pSsubacount);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalanceGroup);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccountcategoryrate)utilHB.getObject();
    }

    /**
     * Promotion rate whose inclusive amount and term bands hold the request, read at the default
     * expiry; not cached.
     */
    public Tproductpromotionrate getProductPromotionRate(Integer pCompany, String pSubsystem, String pProductGroup, String pProduct, String pPromotion, String pCategory, String pBalanceGroup, String pCurrency,
            BigDecimal pAmount, Integer pTerm) throws Exception {

        UtilHB utilHB = new UtilHB(
                "from Tproductpromotionrate " + " where pk.cpersona_compania = :cia " +
                        " and pk.csubsistema = :subsystem " + " and pk.cgrupoproducto = :productgroup" +
                        " and pk.cproducto = :product " + " and pk.cproductopromocion = :promotion" +
                        " and pk.categoria = :category" + " and pk.cgrupobalance = :balancegroup" +
                        " and pk.fhasta = :expiredate" + " and pk.cmoneda = :currency" +
                        " and :amount between montominimo and montomaximo" +
                        " and :term between plazominimo and plazomaximo ");
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("productgroup", pProductGroup);
        utilHB.setString("product", pProduct);
        utilHB.setString("promotion", pPromotion);
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalanceGroup);
        utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("currency", pCurrency);
        utilHB.setBigDecimal("amount", pAmount);
        utilHB.setInteger("term", pTerm);
        utilHB.setReadonly(true);

        return (Tproductpromotionrate)utilHB.getObject();
    }

    /**
     * Same as getProductPromotionRate with an extra cfrecuencia condition; not cached.
     */
    public Tproductpromotionrate getProductPromotionRateFrecuency(Integer pCompany, String pSubsystem, String pProductGroup, String pProduct, String pPromotion, String pCategory, String pBalanceGroup, String pCurrency,
            BigDecimal pAmount, Integer pTerm, Integer cfrecuencia) throws Exception {

        UtilHB utilHB = new UtilHB(
                "from Tproductpromotionrate " + " where pk.cpersona_compania = :cia" +
                        " and pk.csubsistema = :subsystem " + " and pk.cgrupoproducto = :productgroup" +
                        " and pk.cproducto = :product " + " and pk.cproductopromocion = :promotion" +
                        " and pk.categoria = :category" + " and pk.cgrupobalance = :balancegroup" +
                        " and pk.fhasta = :expiredate" + " and pk.cmoneda = :currency" +
                        " and :amount between montominimo and montomaximo" +
                        " and :term between plazominimo and plazomaximo " + " and cfrecuencia = :cfrecuencia ");
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("productgroup", pProductGroup);
        utilHB.setString("product", pProduct);
        utilHB.setString("promotion", pPromotion);
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalanceGroup);
        utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("currency", pCurrency);
        utilHB.setBigDecimal("amount", pAmount);
        utilHB.setInteger("term", pTerm);
        utilHB.setInteger("cfrecuencia", cfrecuencia);
        utilHB.setReadonly(true);

        return (Tproductpromotionrate)utilHB.getObject();
    }

    /**
     * Guarantee-asset row for a guarantee type and asset type at the default expiry; not cached.
     */
    public Tpropertyguarantee getGuaranteeAsset(String pGuaranteetype, Integer pAssettype) throws Exception {

        UtilHB utilHB = new UtilHB(
                "from Tpropertyguarantee " + " where pk.ctipogarantia = :guaranteetype" +
                        " and pk.ctipobien = :assettype " + " and pk.fhasta = :expiredate ");
        utilHB.setString("guaranteetype", pGuaranteetype);
        utilHB.setInteger("assettype", pAssettype);
        utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return (Tpropertyguarantee)utilHB.getObject();
    }

    /**
     * Residence accounting code by its whole primary key; not cached.
     */
    public Tresidenceaccoutingcode getTresidenceaccoutingcode(String pResidence) throws Exception {
        UtilHB utilHB = new UtilHB(
                " from Tresidenceaccoutingcode t  where t.pk = :residence ");
        utilHB.setString("residence", pResidence);
        return (Tresidenceaccoutingcode)utilHB.getObject();
    }

    /**
     * Person row whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_DATE, bound as a date rather
     * than a timestamp; not cached.
     */
    public Tperson getPerson(Integer pPerson) throws HibernateException, Exception {
        UtilHB util = new UtilHB(
                " from Tperson where pk.cpersona = :person " + " and pk.fhasta = :expiredate ");
        util.setInteger("person", pPerson);
        util.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
        return (Tperson)util.getObject();
    }

    /**
     * Busca el account de inversiones
     * 
     * @param pCompany
     *            company id
     * @param pAccount
     *            account number
     * @return The investment account
     */
    public Tinvestmentaccount getTinvestmentaccount(Integer pCompany, String pAccount) throws Exception {
        // Uses DEFAULT_EXPIRY_DATE bound as a date for fhasta, like getPerson; not cached.
        UtilHB utilHB = new UtilHB(
                " from Tinvestmentaccount t " +
                        " where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta = :default_fhasta");
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setDate("default_fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        return (Tinvestmentaccount)utilHB.getObject();
    }

    /**
     * Title-type accounting code for one value title type; not cached.
     */
    public Tvaluetitletypeaccoutingcode getTvaluetitletypeaccoutingcode(String pTitletype) throws Exception {
        UtilHB utilHB = new UtilHB(
                " from Tvaluetitletypeaccoutingcode t  where t.pk.ctipotitulovalor = :titletype ");
        utilHB.setString("titletype", pTitletype);
        return (Tvaluetitletypeaccoutingcode)utilHB.getObject();
    }

    /**
     * Default-category group rows of a subsystem whose categoria and cgrupobalance columns match,
     * at the default expiry; not cached.
     */
    @SuppressWarnings("unchecked")
    public List<Tsubsystemcategorygroupdefault> getTsubsystemcategorygroupdefaultList(String subsystem, String category, String balanceGroup) {
        UtilHB utilHB = new UtilHB(
                "from Tsubsystemcategorygroupdefault t where t.pk.csubsistema = :subsystem" +
                        " and t.pk.fhasta = :fhasta and t.categoria = :category and t.cgrupobalance = :balanceGroup ");
        utilHB.setString("subsystem", subsystem);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("category", category);
        utilHB.setString("balanceGroup", balanceGroup);
        return (List<Tsubsystemcategorygroupdefault>)utilHB.getList(false);
    }

    /**
     * Concept accounting code by its whole primary key; not cached.
     */
    public Taccountingcodeconcept getTconceptaccountantcode(String concept) {
        UtilHB utilHB = new UtilHB(
                "from com.torravio.hb.persistence.fin.Taccountingcodeconcept tc where tc.pk=:vcconceptocontable ");
        utilHB.setString("vcconceptocontable", concept);
        return (Taccountingcodeconcept)utilHB.getObject();

    }

    /**
     * Category rate row of the account in the account's own currency at the default expiry; not
     * cached.
     */
    public Tcategoriesratesaccount getTcategoriesratesaccount(Taccount taccount) {
        UtilHB utilHB = new UtilHB(
                " from Tcategoriesratesaccount rates " + " where rates.pk.cpersona_compania = :cia" +
                        " and rates.pk.ccuenta = :account " + " and rates.pk.cmoneda = :currency" +
                        " and rates.pk.fhasta = :v_timestamp ");
        utilHB.setInteger("cia", taccount.getPk().getCpersona_compania());
        utilHB.setString("account", taccount.getPk().getCcuenta());
        utilHB.setString("currency", taccount.getCmoneda());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tcategoriesratesaccount)utilHB.getObject();
    }

    /**
     * Metodo que valida codigos de cuenta de movimiento.
     * 
     * @param movement
     *            Movements to validate code accounting
     */
    public void validateBalance(Movement movement) {
        // When validation is on, the movement's accounting code must exist for its company and be
        // a movement code; the first check that fails raises FIN087 or CTA051.
        if (isValidateMovementCodes()) {
            TaccountantaccountidKey taccountantaccountidKey = new TaccountantaccountidKey(movement.getCodigocontable(),
                    movement.getCpersona_compania());
            Taccountantaccountid taccountantaccountid = (Taccountantaccountid)Helper.getBean(Taccountantaccountid.class, taccountantaccountidKey);
            // A missing account id raises FIN087 with the code and category joined by a space, for
            // example "1101 NOR".
            if (taccountantaccountid == null) {
                throw new TorravioException("FIN087", "C\u00d3DIGO CONTABLE {0} NO EXISTE EN TCUENTACONTABLEID", new Object[] { movement.getCodigocontable().concat(" ")
                        .concat(movement.getCategoria()) });
            }
            TaccountingcatalogKey taccountingcatalogkey = new TaccountingcatalogKey(movement.getCodigocontable(),
                    movement.getCpersona_compania(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Taccountingcatalog taccountingcatalog = (Taccountingcatalog)Helper.getBean(Taccountingcatalog.class, taccountingcatalogkey);
            // The catalog row must exist at the default expiry and carry a movimiento flag that is
            // present and not "0"; a null flag fails the same way as "0".
            if ((taccountingcatalog == null) || (taccountingcatalog.getMovimiento() == null) || (taccountingcatalog.getMovimiento().compareTo("0") == 0)) {
                throw new TorravioException("CTA051", "EL C\u00d3DIGO CONTABLE {0} NO ES DE MOVIMIENTO", new Object[] { movement.getCodigocontable().concat(" ")
                        .concat(movement.getCategoria()) });
            }
        }
    }

    /**
     * Valida la variable de sistema VAL_MOVEMENTS_CODE, la cual indica si se realiza la validación de códigos contables
     * de movimiento
     * 
     * @return TRUE involucra que se realizará la validación, FALSE no se realizará la validación de códigos contables
     */
    private boolean isValidateMovementCodes() {
        // The parameter is read for a fixed company value, not for the movement's company.
        TsystemparametercompanyKey tspcKey = new TsystemparametercompanyKey(2, "VAL_MOVEMENTS_CODE",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tspc = (Tsystemparametercompany)Helper.getBean(Tsystemparametercompany.class, tspcKey);
        // A present row turns validation on only when valortexto is "1"; no row leaves validation
        // on.
        if (tspc != null) {
            return "1".equals(tspc.getValortexto());
        } else {
            return true;
        }
    }

    /**
     * actualiza el valor contable tomando la cotizacion de Texchangecurrency depende de la cuenta
     * 
     * @param movement
     *            movement attached
     * @param tmovement
     *            tmovement financial
     * @throws Exception
     *             any kind of exception
     */
    public void calculateOfficialValue(Movement movement, Tmovement tmovement) throws Exception {

        // The local currency code comes from the localCurrency setting, and that currency's
        // decimals set the default precision.
        String official_currency = FinancialParameters.getConfig().getString("localCurrency");
        Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(official_currency);
        //colocamos el numero de decimales del origen
        Integer precision = tcurrencyid.getNumerodecimales();
        // A category with its own numerodecimales overrides the currency precision.
        if (movement.getTcategorydetail().getNumerodecimales() != null) {
            precision = movement.getTcategorydetail().getNumerodecimales();
        }
        // The exchange rate must be on tmovement before the multiplication below reads
        // getCotizacion.
        setOfficialExchangeRate(tmovement, movement, official_currency);
        // Dividing by one only rescales to the chosen precision, rounded half up.
        // Example: 100.00 account value at rate 3.456789 with precision 2 gives 345.68.
        tmovement.setValormonedaoficial(tmovement.getValormonedacuenta().multiply(tmovement.getCotizacion())
                .divide(Constant.BD_ONE, precision, BigDecimal.ROUND_HALF_UP));

    }

    /**
     * Asigna la cotizacion al movimiento; si no viene en el movimiento se toma de Texchangecurrency segun la moneda de
     * la cuenta, y es uno cuando la cuenta esta en moneda local.
     * 
     * @param tmovement
     *            tmovement financial
     * @param movement
     *            movement attached
     * @param pLocalCurrency
     *            moneda local
     * @throws Exception
     *             any kind of exception
     */
    public void setOfficialExchangeRate(Tmovement tmovement, Movement movement, String pLocalCurrency) throws Exception {
        // A rate supplied on the movement is kept and Texchangecurrency is not queried; it is only
        // copied to tmovement when it is looked up or forced to one, so a supplied rate must
        // already be on tmovement for the official value to use it.
        BigDecimal exchangerate = movement.getCotizacion();
        // An unset exchange type is filled from the exchangetype setting before the rate lookup
        // needs it.
        if (tmovement.getCtipocambio() == null) {
            String exchangetype = FinancialParameters.getConfig().getString("exchangetype");
            tmovement.setCtipocambio(exchangetype);
        }

        // The comparison uses the movement's account currency; an account in the local currency
        // gets a rate of one.
        if (pLocalCurrency.compareTo(movement.getCmoneda_cuenta()) != 0) {
            if (exchangerate == null) {
                // The lookup runs with tmovement's account currency, exchange type and company,
                // and raises GEN024 when no row fits.
                Texchangecurrency texchangecurrency = getExchangeTcurrency(
                        tmovement.getCmoneda_cuenta(), tmovement.getCtipocambio(), tmovement.getCpersona_compania());
                exchangerate = texchangecurrency.getCotizacionaplicar();
                tmovement.setCotizacion(exchangerate);
            }
        } else {
            tmovement.setCotizacion(BigDecimal.ONE);
        }
    }

    /**
     * @param subsystem
     *            subsystem containing template
     * @param transaction
     *            transaction
     * @param versiontransaction
     *            versiontransaction
     * @param language
     *            language
     * @param company
     *            company code
     * @return list items found as template
     * @throws Exception
     *             any kind of exception
     */
    public List<TItem> obtainItemsTemplete(String subsystem, String transaction, String versiontransaction, String language, Integer company) throws Exception {
        // Returns the template's items or raises FIN000 when no template XML is stored.
        TDetail template = obtainTemplete(subsystem, transaction, versiontransaction, language, company);
        if (template == null) {
            throw new TorravioException("FIN000", "NO EXISTE PLANTILLA FINANCIERA ASOCIADA A LA TRANSACCION {0}-{1}",
                    new Object[] { subsystem, transaction });
        }
        return template.getTItems();
    }

    /**
     * @param subsystem
     *            subsystem containing template
     * @param transaction
     *            transaction
     * @param versiontransaction
     *            versiontransaction
     * @param language
     *            language
     * @param company
     *            company code
     * @return list items
     * @throws Exception
     *             any kind of exception, mainly parsing
     */
    public List<TItem> toItemDefinitionByTemplate(String subsystem, String transaction, String versiontransaction, String language, Integer company) throws Exception {
        // Same steps as obtainItemsTemplete, raising the same FIN000 for a missing template.
        TDetail template = obtainTemplete(subsystem, transaction, versiontransaction, language, company);
        if (template == null) {
            throw new TorravioException("FIN000", "NO EXISTE PLANTILLA FINANCIERA ASOCIADA A LA TRANSACCION {0}-{1}",
                    new Object[] { subsystem, transaction });
        }
        return template.getTItems();
    }

    /**
     * Completa la categoria desde la plantilla y marca si se debe conservar.
     * 
     * @param itemtran
     *            item de la plantilla
     * @param itemrq
     *            item de definicion dentro de la plantilla
     */
    public void completeCategory(ItemRequest itemrq, TItem itemtran) {
        // A blank or whitespace-only template category leaves the request's own category in place.
        if (!itemtran.getCategory().trim().isEmpty()) {
            itemrq.setCategory(itemtran.getCategory());
        }
        // Keepcategory is set whenever the request ends with a non-empty category, whether it came
        // from the template or was already there. Example: template " " and request "NOR" give
        // "NOR" with keepcategory true.
        if ((itemrq.getCategory() != null) && (!itemrq.getCategory().isEmpty())) {
            itemrq.setKeepcategory(true);
        }
    }

    /**
     * Completar el grupo de balance dentro de un registro desde la plantilla.
     * 
     * @param itemtran
     *            item template of transaction
     * @param itemrq
     *            itemtra
     */
    public void completeBalanceGroup(ItemRequest itemrq, TItem itemtran) {
        // Copied without a blank check, so a blank template value replaces the request's balance
        // group.
        itemrq.setBalancegroup(itemtran.getBalancegroup());
    }

    /**
     * Toma el codigo contable de la plantilla cuando esta definido en ella.
     * 
     * @param itemtran
     *            itemtran
     * @param itemrq
     *            itemrq
     */
    public void completeAccountingcode(ItemRequest itemrq, TItem itemtran) {
        // Only a non-blank template code replaces the request's accounting code.
        if (!itemtran.getAccountingcode().trim().isEmpty()) {
            itemrq.setAccountingcode(itemtran.getAccountingcode());
        }
    }

    /**
     * Completar el indicador de debito y credito en el registro
     * 
     * @param itemtran
     *            item transaccional del item
     * @param itemrq
     *            item de la definicion dentro de la plantilla
     */
    public void completeDebitcredit(ItemRequest itemrq, TItem itemtran) {
        // Copied unconditionally, so the template's value, even a null one, replaces the request's
        // flag.
        itemrq.setDebitcredit(itemtran.getDebitcredit());

    }

    /**
     * Completar el Item Request desde la plantilla.
     * 
     * @param itemrq
     *            itemrq
     * @param itemtran
     *            itemtran
     * @throws Exception
     *             any kind of exception
     */
    public void completeItemRequest(ItemRequest itemrq, TItem itemtran) throws Exception {
        // Category first, then balance group, accounting code and debit-credit flag; the steps
        // touch separate fields.
        completeCategory(itemrq, itemtran);
        completeBalanceGroup(itemrq, itemtran);
        completeAccountingcode(itemrq, itemtran);
        completeDebitcredit(itemrq, itemtran);
    }

    /**
     * Definir Inter Branch en el caso que sea a nivel de area de forma rapida en base al origen.
     * 
     * @param office
     *            origin office
     * @param branch
     *            origin branch
     * @param area
     *            origin area
     * @param itemsgroup
     *            itemsgroup
     */
    public void setInterBranch(Integer office, Integer branch, String area, MultiMap itemsgroup) {
        // Walks every value of the multimap, each cast to Item, sets the origin office, branch and
        // area on its movement, then calls completeInterbranch with the same three values.
        Collection itemscl = itemsgroup.values();
        Iterator itc = itemscl.iterator();
        while (itc.hasNext()) {
            Item item = (Item)itc.next();
            item.getMovement().setCoficina_origen(office);
            item.getMovement().setCsucursal_origen(branch);
            item.getMovement().setCarea_origen(area);
            item.completeInterbranch(office, branch, area);
        }
    }

    /**
     * Verificar si la transaccion es controlada por inter area, de forma que inter branch no afecta
     * 
     * @param ismainofficeinrequest
     *            si el request ya trae definido por area.
     * @param itemsgroup
     *            items en grupos
     * @param frq
     *            request origen
     * @throws Exception
     *             any kind of exception
     */
    public void completeInterBranch(boolean ismainofficeinrequest, MultiMap itemsgroup, FinancialRequest frq) throws Exception {
        // Runs only when the request has no main-office setting and there are grouped items.
        if ((!ismainofficeinrequest) && (!itemsgroup.isEmpty())) {
            // Reads the group stored under key 0; its first item's account supplies the origin
            // office, branch and area.
            List<Item> items = (List<Item>)itemsgroup.get(0);
            if ((items != null) && (!items.isEmpty())) {
                Item item = items.get(0);
                Integer office = item.getMovement().getTaccount().getCoficina();
                Integer branch = item.getMovement().getTaccount().getCsucursal();
                String area = item.getMovement().getTaccount().getCarea();
                // The request is updated first, then every item in every group receives the same
                // origin through setInterBranch.
                frq.setOriginOffice(office);
                frq.setOriginBranch(branch);
                frq.setArea(area);
                setInterBranch(office, branch, area, itemsgroup);
            }
        }
    }

    /**
     * Retorna un String de la cadena resultado del InterBranch para un MOvimiento
     * 
     * @param pMovement
     *            Recibe el movement para generar su codigo de interbranch
     * @return Retorna el codigo de interbranch
     */
    public String obtainstrInterBranch(Movement pMovement) {
        // Builds office-branch, for example "5-1", and appends the area, as in "5-1-A", when the
        // interarea setting is true.
        String interbranch = pMovement.getCoficina_cuenta() + "-" + pMovement.getCsucursal_cuenta();
        if (ischeckInterArea()) {
            interbranch = interbranch + "-" + pMovement.getCarea();
        }
        return interbranch;
    }

    /**
     * Retorna un String de la cadena resultado del InterBranch para un request
     * 
     * @param frq
     *            Recibe el request para generar su codigo de interbranch
     * @return Retorna el codigo de interbranch
     */
    public String obtainstrInterBranch(FinancialRequest frq) {
        // Same format as the movement form, built from the request's origin office, origin branch
        // and area.
        String interbranch = frq.getOriginOffice() + "-" + frq.getOriginBranch();
        if (ischeckInterArea()) {
            interbranch = interbranch + "-" + frq.getArea();
        }
        return interbranch;
    }

    /**
     * Obtener si se requiere validar inter area o no.
     * 
     * @return boolean inter area.
     */
    public boolean ischeckInterArea() {
        // The financial configuration is read on each call, with no value kept between calls.
        Configuration conf = PropertiesHandler.getConfig("financial");
        boolean isinterarea = false;
        try {
            isinterarea = conf.getBoolean("interarea");
        } catch (Exception e) {
            isinterarea = false;
        }
        return isinterarea;
    }

    /**
     * Obtener la plantilla de la transaccion.
     * 
     * @param subsystem
     *            Sub system
     * @param transaction
     *            Transaccion
     * @param versiontransaction
     *            version transaccion
     * @param language
     *            lenguaje
     * @param company
     *            compania
     * @return la plantilla de la transaccion, o null si no existe
     * @throws Exception
     *             any kind of exception parsing exception
     */
    public TDetail obtainTemplete(String subsystem, String transaction, String versiontransaction, String language,
            Integer company) throws Exception {
        TDetail template = null;
        // The key is subsystem^transaction^version^language^company.
        String key = subsystem + separator + transaction + separator + versiontransaction + separator + language
                + separator + company;
        // The map is created with the helper, so every call looks the key up first.
        if (mtemplatedetail == null) {
            mtemplatedetail = new HashMap<String, TDetail>();
        } else {
            template = mtemplatedetail.get(key);
        }
        // A null result is stored for missing templates, but a cached null also looks like a miss,
        // so a missing template is queried again on every call. Callers must handle null;
        // obtainItemsTemplete and toItemDefinitionByTemplate raise FIN000 for it.
        if (template == null) {
            // The primary key combines language, company, transaction, subsystem, version and the
            // default expiry timestamp.
            TxmltemplateformatKey ttxmlkey = new TxmltemplateformatKey(language, company, transaction, subsystem,
                    versiontransaction, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Txmltemplateformat ttemplatexml = (Txmltemplateformat)Helper.getBean(Txmltemplateformat.class, ttxmlkey);
            if (ttemplatexml != null) {
                Clob clob = ttemplatexml.getFuentexml();
                // The CLOB length is narrowed to int and the text read from position 1, since JDBC
                // CLOB positions start at one.
                Integer length = (int)clob.length();
                String strtemplate = clob.getSubString(1, length);
                // The XML text is parsed into a TDetail; with no stored row the template stays
                // null.
                template = new TDetail(new XMLParser(strtemplate));
            }
            // Stored without a containsKey check, so a later parse for the same key replaces the
            // earlier entry.
            mtemplatedetail.put(key, template);
        }
        return template;
    }

    /**
     * Obtiene de la plantilla los items relacionados con un item, usando un cache por transaccion.
     * 
     * @param pFinancialRequest
     *            Financial request procesado
     * @param pItem
     *            Item a generar de la plantilla Especifico a Buscar
     * @param template
     *            items de la plantilla
     * @param pParent
     *            Si el item es parent o pair, True si es parent
     * @return Los items de la plantilla relacionados, ordenados por codigo.
     * @throws Exception
     *             Cualquier tipo de excepcion
     */
    public List<TItem> getItemdefinitionByTemplate(FinancialRequest pFinancialRequest, Integer pItem,
            List<TItem> template, boolean pParent) throws Exception {
        List<TItem> items = null;
        // The key is getCadena plus "^" plus the parent flag, for example "04^1000^01^3^true"; the
        // template list passed in is not part of the key, so a stored entry is returned even when
        // a different list is passed later.
        String key = getCadena(pFinancialRequest, pItem) + separator + pParent;

        if (mtemplateitemTransaction == null) {
            mtemplateitemTransaction = new HashMap<String, List<TItem>>();
        }
        // The read and the insert lock the map; the first stored list for a key is kept if two
        // threads compute it concurrently.
        items = mtemplateitemTransaction.get(key);
        if (items == null) {
            // buscar de la plantilla que items o parent debo requerir
            items = getResultTemplate(pParent, pFinancialRequest, pItem, template);
            synchronized (mtemplateitemTransaction) {
                if (!mtemplateitemTransaction.containsKey(key)) {
                    mtemplateitemTransaction.put(key, items);
                }
            }
        }
        return items;
    }

    /**
     * Parent mode keeps items whose parentitem equals pItem; item mode keeps items whose code or
     * pairitem equals pItem. Example: items 3, 5 with pair 3, and 7 with parent 3; pItem 3 gives
     * [3, 5] in item mode and [7] in parent mode.
     */
    private List<TItem> getResultTemplate(Boolean pParent, FinancialRequest pFinancialRequest, Integer pItem,
            List<TItem> template) throws Exception {
        List<TItem> listItems = new ArrayList<TItem>();
        for (TItem obj : template) {
            if (pParent && (obj.getParentitem() != null) && (obj.getParentitem().compareTo(pItem) == 0)) {
                listItems.add(obj);
                continue;
            } else {
                if (!pParent) {
                    if (((obj.getPairitem() != null) && (obj.getPairitem().compareTo(pItem) == 0))
                            || (obj.getCode().compareTo(pItem) == 0)) {
                        listItems.add(obj);
                    }
                }
            }
        }
        // Ordenar los items de forma ascendente
        if (!listItems.isEmpty()) {
            // Sorted by code ascending so the order matches the item-code order of the database
            // item lookups.
            Collections.sort(listItems, new Comparator<TItem>() {
                public int compare(TItem item1, TItem item2) {
                    return new Integer(item1.getCode()).compareTo(new Integer(item2.getCode()));

                }

            });
        }

        return listItems;
    }

    /**
     * Removes one key from the cache field named pType, for example cleanKey("mcategory",
     * "NOR^1^2"); the key must be written exactly as the getter builds it, and unknown field names
     * are logged as warnings.
     */
    public void cleanKey(String pType, String key) {
        try {
            Field f = this.getClass().getDeclaredField(pType);
            Object obj = f.get(this);
            if (obj instanceof Map) {
                Map m = (Map)obj;
                if (m != null) {
                    synchronized (m) {
                        // Removed under the map's own lock, the same lock the getters' stores
                        // take.
                        m.remove(key);
                    }
                }
            }
        } catch (Exception e) {
            log.warn("No se pudo limpiar el cache de " + pType, e);
        }
    }

}
