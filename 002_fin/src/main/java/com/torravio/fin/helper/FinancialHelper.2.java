package com.torravio.fin.helper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.Tcategorymaturation;
import com.torravio.hb.persistence.fin.Tcategorytransfer;
import com.torravio.hb.persistence.fin.Tcategorytransferdetail;
import com.torravio.hb.persistence.gene.Taccountinggroupid;
import com.torravio.hb.persistence.gene.Tcodeaccountinggroup;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault;
import com.torravio.hb.persistence.person.Trangescreditqualification;
import com.torravio.hb.persistence.prod.Tproductaccoutingcode;
import com.torravio.hb.persistence.prod.Tproductgroupsaccoutingcode;
import com.torravio.hb.persistence.safe.Tusercompanyid;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cached lookups for categories, category transfers and maturations, transaction
 * events and accounting group codes.
 */
public final class FinancialHelper extends SqlHelper implements HelperCleaner
{
    /** cache the instance */
    private static FinancialHelper cache;


    /** item separator */
    private static String separator = "^";
    /** categories */
    private Map<String, Tcategorydetail> mcategory;
    /** category transfers */
    private Map<String, List<Tcategorytransfer>> mTcategorytransfer;
    /** category transfers detail */
    private Map<String, List<Tcategorytransferdetail>> mTcategorytransferdetail;
    /** category maturation */
    private Map<String, List<Tcategorymaturation>> mTcategorymaturation;
    /** events */
    private Map<String, Tsubsystemtransactionevent> mTsubsystemtransactionevent;
    /** accounting group codes */
    private Map<String, Tcodeaccountinggroup> mTcodeaccountinggroup;
    /** accounting group id */
    private Map<String, Taccountinggroupid> mTaccountingroupid;
    private static final String HQL_TLINE_ITEM_CONT = "select tl from com.torravio.hb.persistence.inventory.LiLa.Tlinescodeacc tl, com.torravio.hb.persistence.inventory.couIn.TcountInve tci where tci.pk.ccuenta=:vccuenta and tci.pk.cpersona_compania=:vcompany and tci.pk.fhasta=:vfhasta and tci.clineaitem=tl.pk.clineaitem and tl.pk.cpersona_compania=:vcompany";
    private static final String HQL_TVEN_ACC_LED_ACC = "select tacc from com.torravio.hb.persistence.inventory.VaLa.TvenAccLedAcc tacc,com.torravio.hb.persistence.inventory.accPr.TaccountProv tap where tap.pk.cpersona_compania=:vcompany and tap.pk.ccuenta=:vccuenta and tap.pk.fhasta=:vfhasta and tap.ctipoproveedor=tacc.pk.ctipoproveedor and tacc.pk.cpersona_compania=:vcompany ";
    private static final String HQL_TACC_CLI_ACCOUNT = "select tcl from com.torravio.hb.persistence.billing.accClCo.TaccClientCount tcl,com.torravio.hb.persistence.billing.accCli.TaccountClient tac where tac.pk.cpersona_compania=:vcompany and tac.pk.ccuenta=:vccuenta and tac.pk.fhasta=:vfhasta and tac.ctipocliente=tcl.pk.ctipocliente and tcl.pk.cpersona_compania=:vcompany ";
    private static final String HQL_ITEM_ADJUST = "from Titemdefinition item where  item.pk.csubsistema = :subsystem  and item.pk.ctransaccion = :transaction  and item.pk.versiontransaccion = :version  and coalesce(item.ajustepordecimales,'0') = '1' order by item.pk.rubro ";
    private static final String HQL_HOLD_CHECKS = "select count(distinct twd.pk.fnolaborable) from Tworkabledate twd where twd.pk.cpersona_compania = :company  and twd.pk.csucursal = :branch and twd.pk.fhasta = :fhasta and twd.pk.fnolaborable > :dateFrom  and twd.pk.fnolaborable <= :dateTo ";
    private static final String HQL_PERSON_TARIFF = " from com.torravio.hb.persistence.tariff.Tpersontariff pt  where pt.pk.cpersona = :personcode and pt.pk.csubsistema = :subsystem   and pt.pk.ctransaccion = :transaction and pt.pk.versiontransaccion = :version  and pt.pk.rubro = :item and pt.pk.ccanal = :channel  and pt.pk.csubsistema_cuenta = :accosub and pt.pk.cestatuscuenta = :status  and pt.pk.fhasta = :v_timestamp and :amount between pt.montominimo and pt.montomaximo ";
    private static final String HQL_PROMOTION_TARIFF = " from com.torravio.hb.persistence.tariff.Tproductpromotiontariff pp  where pp.pk.fvigenciahasta <= :date  and pp.pk.csubsistema = :subsystem   and pp.pk.ctransaccion = :transaction  and pp.pk.versiontransaccion = :version  and pp.pk.rubro = :item  and pp.pk.ccanal = :channel  and pp.pk.cpersona_compania = :cia  and pp.pk.cgrupoproducto = :productgroup  and pp.pk.cproducto = :product  and pp.pk.csubsistema_cuenta = :accosub  and pp.pk.cestatuscuenta = :status  and pp.pk.fhasta = :v_timestamp and :amount between pp.montominimo and pp.montomaximo ";
    private static final String HQL_SCORE_RANGE = " from com.torravio.hb.persistence.person.Trangescreditqualification range  where range.pk.csubsistema = :subsystem  and range.pk.cclasificacioncontable = :classificationcode  and range.pk.cestadooperacion = :operationstatus ";
    private Map<String, List<Trangescreditqualification>> mTrangescreditqualification;
    private Map<String, Tproductgroupsaccoutingcode> mTproductgroupsaccoutingcode;
    private static final String HQL_PRODUCTGROUP_ACCOUNTING_CODE = " from Tproductgroupsaccoutingcode t  where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem  and t.pk.cgrupoproducto = :productgroup ";
    private Map<String, Tproductaccoutingcode> mTproductaccoutingcode;
    private static final String HQL_PRODUCT_ACCOUNTING_CODE = " from Tproductaccoutingcode t  where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem  and t.pk.cgrupoproducto = :productgroup and t.pk.cproducto = :product ";
    private static final String HQL_ENTERPRISE_ACCOUNTING_CODE = " from Tenterprisetypeaccoutingcode t  where t.pk = (select t1.ctipoempresa from Tbasicinformationjuridical t1  where t1.pk.cpersona = :personcode and t1.fhasta = :dateto )";
    private Map<String, Tusercompanyid> mTusercompanyid;
    private static final String HQL_CIA_USERS = " from Tusercompanyid t where t.pk.cpersona_compania = :company  and t.pk.cusuario = :user ";
    private Map<String, Tsubsystemcategorygroup> mTsubsystemcategorygroup;
    private static final String HQL_SUBSYSTEM_CATEGORY_GROUP = " FROM Tsubsystemcategorygroup a WHERE a.pk.categoria = :category and a.pk.cgrupobalance = :balancegroup and   a.pk.csubsistema = :subsystem and a.pk.cpersona_compania = :company and   a.pk.fhasta= :v_timestamp ";
    private static final String HQL_USER_SPREAD_RATE = " FROM Tuserspreadrate a WHERE a.pk.cusuario = :user  and   a.pk.ctasareferencial = :referentialrate and   a.pk.cmoneda = :currency and   a.pk.categoria = :category and   a.pk.cgrupobalance = :balancegroup and   a.pk.cpersona_compania = :company and a.pk.fhasta= :v_timestamp ";
    private static final String HQL_CATEGORY_RATE_ACCOUNT = " FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and a.pk.ccuenta = :account and   a.pk.cgrupobalance = :balancegroup and a.pk.categoria = :category and   a.pk.fhasta= :v_timestamp ";
    private static final String HQL_CATEGORY_RATE_ACCOUNT_SIN = " FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and   a.pk.ccuenta = :account and   a.pk.categoria = :category and   a.pk.fhasta= :v_timestamp ";
    private static final String HQL_CATEGORY_RATE_ACCOUNT_CAP = " FROM Tcategoriesratesaccount a WHERE a.pk.cpersona_compania = :company and   a.pk.ccuenta = :account and   a.pk.categoria_capital = :category and   a.pk.fhasta= :v_timestamp ";
    private static final String HQL_CATEGORY_RATE_ACCOUNT_LIST = " FROM Tcategoriesratesaccount T WHERE T.pk.cpersona_compania = :company and   T.pk.ccuenta = :account and   T.pk.fhasta= :vFecha ";
    private static final String HQL_COLLECT_CATEGORIES_ORDER = " from Tquotacategoryorder catord  where catord.pk.cpersona_compania = :company and catord.pk.csubsistema = :subsystem  and   catord.pk.cordencategoriacuota = :quotacategoryorder ";
    private Map<String, List<Tquotacategoryorder>> mTquotacategoryorder;
    private Map<String, Tsubsystemcategorygroupdefault> mTsubsystemcategorygroupdefault;
    private static final String HQL_SUBSYSTEM_CATEGORY_GROUP_DEFAULT = " from Tsubsystemcategorygroupdefault a  where a.pk.categoria_mora = :default_category  and a.pk.cgrupobalance_mora = :default_balancegroup and a.pk.fhasta= :v_timestamp ";
    private static final String HQL_ACCOUNT_CATEGORY_DEFAULT_RATE = " from Taccountcategoryrate t   where t.pk.ccuenta = :account and t.pk.subcuenta = :subaccount  and t.pk.ssubcuenta = :ssubaccount and t.pk.cpersona_compania = :company  and t.pk.fhasta = :v_timestamp and t.pk.categoria = :category  and t.pk.cgrupobalance = :balancegroup ";
    private static final String HQL_RESIDENCE_ACCOUNTING_CODE = " from Tresidenceaccoutingcode t  where t.pk = :residence ";
    private static final String HQL_PERSON = " from Tperson where pk.cpersona = :person  and pk.fhasta = :expiredate ";
    private static final String HQL_INVEST_ACCOUNT = " from Tinvestmentaccount t  where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta = :default_fhasta";
    private static final String HQL_TITLETYPE_ACCOUNT = " from Tvaluetitletypeaccoutingcode t  where t.pk.ctipotitulovalor = :titletype ";
    private static final String HQL_SUBSYSTEM_CATEGORY_DEFAULT = "from Tsubsystemcategorygroupdefault t where t.pk.csubsistema = :subsystem and t.pk.fhasta = :fhasta and t.categoria = :category and t.cgrupobalance = :balanceGroup ";
    private static final String HQL_TCONCEPT_ACCOUNTANTCODE = "from com.torravio.hb.persistence.fin.Taccountingcodeconcept tc where tc.pk=:vcconceptocontable ";
    private static final String HQL_ACCOUNT_RATE_TARIFF = " from Tcategoriesratesaccount rates  where rates.pk.cpersona_compania = :cia and rates.pk.ccuenta = :account  and rates.pk.cmoneda = :currency and rates.pk.fhasta = :v_timestamp ";

    /**
     * get the shared instance, creating it on first use
     */
    public static FinancialHelper getInstance()
    {
        // The whole null check runs inside the class lock, so concurrent first callers share one
        // instance and never build a second one.
        synchronized(FinancialHelper.class)
        {
            if (cache==null)
            {
                cache = new FinancialHelper();
            }
        }
        return cache;
    }

    /**
     * get the category details
     */
    public Tcategorydetail getCategory(String pCategory,
                                       String pBalancegroup,
                                       Integer company) throws Exception
    {
        // A new query helper is built on each call and is used only when the cache misses.
        UtilHB utilHB = new UtilHB();
        Tcategorydetail category = null;
        // The key joins category, balance group and company with the separator, e.g. category "A",
        // group "B", company 2 gives "A^B^2". Parts containing "^" could produce the same key for
        // different inputs.
        String key = pCategory+separator+ pBalancegroup +separator +company;
        if (this.mcategory==null)
        {
            this.mcategory = new HashMap<String, Tcategorydetail>();
        }
        else
        {
            // On the first call the map has just been created and is empty, so the lookup is
            // skipped and the query always runs.
            category = this.mcategory.get(key);
        }
        if (category==null)
        {
            utilHB.setSentence("select cat " +
                        "from Tcategorydetail "+" cat "+
                        " where cat.pk.categoria = :category "+
                        " and cat.pk.cgrupobalance = :balancegroup " +
                        " and cat.pk.cpersona_compania = :company");
            utilHB.setString("category", pCategory);
            utilHB.setString("balancegroup", pBalancegroup);
            // Company narrows the query here, unlike the two-argument overload, which can match a
            // row from any company.
            utilHB.setInteger("company", company);
            // The entity is only read here, so the query is marked read-only.
            utilHB.setReadonly(true);
            category = (Tcategorydetail)utilHB.getObject();
            if (category==null)
            {
                // A missing row raises FIN003, so this method never returns null.
                throw new TorravioException("FIN003","CATEGORIA {0} GRUPO DE BALANCE {1} NO DEFINIDA",new Object[] {pCategory,pBalancegroup});
            }
            // A row is kept in the map only when its usacache flag is exactly "1". Any other
            // value, or null, means the database is queried on every call for that category.
            if (category!=null &&category.getUsacache()!=null)
            {
                if (category.getUsacache().compareTo("1")==0)
                {
                    synchronized(this.mcategory)
                    {
                        if (!this.mcategory.containsKey(pCategory)) this.mcategory.put(key,category);
                    }
                }
            }
        }
        // The category returned is the same object that is held in the map when cached, so callers
        // share it.
        return category;

    }

    public Tcategorydetail getCategory(String pCategory,
                                       String pBalancegroup) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        Tcategorydetail category = null;
        // This key has no company part, e.g. "A^B". It shares mcategory with the three-argument
        // lookup, and the two key shapes differ only in how many separators they contain.
        String key = pCategory+separator+ pBalancegroup;
        if (this.mcategory==null)
        {
            this.mcategory = new HashMap<String, Tcategorydetail>();
        }
        else
        {
            // On the first call the map has just been created and is empty, so the lookup is
            // skipped and the query always runs.
            category = this.mcategory.get(key);
        }
        if (category==null)
        {
            utilHB.setSentence("select cat " +
                        "from Tcategorydetail "+" cat "+
                        " where cat.pk.categoria = :category "+
                        " and cat.pk.cgrupobalance = :balancegroup ");
            utilHB.setString("category", pCategory);
            utilHB.setString("balancegroup", pBalancegroup);
            // The entity is only read here, so the query is marked read-only.
            utilHB.setReadonly(true);
            category = (Tcategorydetail)utilHB.getObject();
            if (category==null)
            {
                // A missing row raises FIN003, so this method never returns null.
                throw new TorravioException("FIN003","CATEGORIA {0} GRUPO DE BALANCE {1} NO DEFINIDA",new Object[] {pCategory,pBalancegroup});
            }
            // A row is kept in the map only when its usacache flag is exactly "1". Any other
            // value, or null, means the database is queried on every call for that category.
            if (category!=null &&category.getUsacache()!=null)
            {
                if (category.getUsacache().compareTo("1")==0)
                {
                    synchronized(this.mcategory)
                    {
                        if (!this.mcategory.containsKey(pCategory)) this.mcategory.put(key,category);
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
        // A new query helper is built on each call and is used only when the cache misses.
        UtilHB utilHB = new UtilHB();
        List<Tcategorytransfer> categories = null;
        if (this.mTcategorytransfer==null)
        {
            this.mTcategorytransfer = new HashMap<String, List<Tcategorytransfer>>();

        }

        // Transfer lists are cached per subsystem without any usacache check, so once loaded they
        // stay until the cache is cleared.
        categories = this.mTcategorytransfer.get(pSubsystem);

        if (categories==null)
        {
            utilHB.setSentence(
                    " from Tcategorytransfer "+
                    " tra " +
                    " where tra.pk.csubsistema = :subsystem " );
            utilHB.setString("subsystem", pSubsystem);
            utilHB.setReadonly(true);
            categories = utilHB.getList();
            if (categories==null)
            {
                throw new TorravioException("FIN035","CATEGORIAS A REALIZAR TRASPASOS NO DEFINIDAS EN TCATEGORIATRASPASOS SUBSISTEMA {0} ",new Object[] {pSubsystem});
            }


            // The key is checked again under the lock, so when two threads load the same
            // subsystem, the first stored list stays and later ones are not put.
            synchronized(this.mTcategorytransfer)
            {
                if (!this.mTcategorytransfer.containsKey(pSubsystem)) this.mTcategorytransfer.put(pSubsystem,categories);
            }
        }
        // The list returned is the same one held in the map, so every caller of a subsystem shares
        // it.
        return categories;

    }

    /**
     * get the category transfer details
     */
    public List<Tcategorytransferdetail> getTcategorytransferdetail(String pCategory,String pBalancegroup) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        // The key is category^balancegroup, e.g. "A^B". Company does not take part in this lookup.
        String key = pCategory +separator +pBalancegroup;
        List<Tcategorytransferdetail> categories = null;
        if (this.mTcategorytransferdetail==null)
        {
            this.mTcategorytransferdetail = new HashMap<String, List<Tcategorytransferdetail>>();

        }

        // Detail lists are cached without a usacache check.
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
            if (categories==null)
            {
                throw new TorravioException("FIN033","CATEGORIAS A REALIZAR TRASPASOS NO DEFINIDAS EN TCATEGORIATRASPASOSDETALLE CATEGORIA {0}, GBALANCE {1} ",new Object[] {pCategory,pBalancegroup});
            }


            // The key is checked again under the lock, so concurrent loads keep the first stored
            // list.
            synchronized(this.mTcategorytransferdetail)
            {
                if (!this.mTcategorytransferdetail.containsKey(key)) this.mTcategorytransferdetail.put(key,categories);
            }
        }
        // The list returned is the same one held in the map, so callers share it.
        return categories;

    }

    /**
     * get the category maturation
     */
    public List<Tcategorymaturation> getTcategorymaturation(String pSubsystem) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        List<Tcategorymaturation> categories = null;
        // The subsystem given here is matched against csubsistema_cuenta, the account subsystem
        // column, not csubsistema.
        String key = pSubsystem;
        if (this.mTcategorymaturation==null)
        {
            this.mTcategorymaturation = new HashMap<String, List<Tcategorymaturation>>();
        }
        // Maturation lists are cached per subsystem without a usacache check.
        categories = this.mTcategorymaturation.get(key);
        if (categories==null)
        {
            utilHB.setSentence(
                    " from Tcategorymaturation "+
                    " bal "+
                    " where bal.pk.csubsistema_cuenta = :subsystem ");
            utilHB.setString("subsystem", pSubsystem);
            utilHB.setReadonly(true);
            categories = utilHB.getList();
            if (categories==null)
            {
                throw new TorravioException("FIN034","CATEGORIAS A MADURAR NO DEFINIDAS EN TCATEGORIAMADURACION PARA EL SUBSISTEMA {0} ",new Object[] {pSubsystem});
            }

            // The key is checked again under the lock, so concurrent loads keep the first stored
            // list.
            synchronized(this.mTcategorymaturation)
            {
                if (!this.mTcategorymaturation.containsKey(key)) this.mTcategorymaturation.put(key,categories);
            }
        }
        // The list returned is the same one held in the map, so callers share it.
        return categories;
    }

    /**
     * get the event of a subsystem for a company
     */
    public Tsubsystemtransactionevent getTsubsystemtransactionevent(String pSubsystem,
                                                                    String pEvent, Integer pCompany) throws Exception
    {
        // A new query helper is built on each call and is used only when the cache misses.
        UtilHB utilHB = new UtilHB();
        Tsubsystemtransactionevent event = null;
        // The key is event^subsystem, e.g. event "E1", subsystem "04" gives "E1^04". The company
        // is passed to the query but is not part of the key, so the first company loaded for a
        // pair is what later calls receive.
        String key = pEvent + FinancialHelper.separator + pSubsystem;
        if (this.mTsubsystemtransactionevent==null)
        {
            this.mTsubsystemtransactionevent = new HashMap<String, Tsubsystemtransactionevent>();
        }
        else
        {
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
            // Only the row carrying the default expiry timestamp matches, that is the version
            // currently in force.
            utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);
            event = (Tsubsystemtransactionevent)utilHB.getObject();
            if (event==null)
            {
                // A missing event raises FIN003, the same code used for an undefined category.
                throw new TorravioException("FIN003","EVENTO {0} NO DEFINIDO PARA EL SUBSISTEMA {1} ",new Object[] {pEvent,pSubsystem});
            }
            // Events are cached regardless of any usacache flag.
            synchronized(this.mTsubsystemtransactionevent)
            {
                if (!this.mTsubsystemtransactionevent.containsKey(event)) this.mTsubsystemtransactionevent.put(key,event);
            }
        }

        return event;
    }

    /**
     * get the id of an accounting group
     */
    public Taccountinggroupid getTaccountingroupid(String pCodeaccountinggroup) throws Exception
    {
        // Unlike the category lookups, a missing row does not raise an error. This method returns
        // null and nothing is cached, so the query repeats on the next call.
        Taccountinggroupid taccountingroupid = null;
        UtilHB utilHB = new UtilHB();
        if (this.mTaccountingroupid==null)
        {
            this.mTaccountingroupid = new HashMap<String, Taccountinggroupid>();
        }
        else
        {
            taccountingroupid = this.mTaccountingroupid.get(pCodeaccountinggroup);
        }
        if (taccountingroupid==null)
        {
            utilHB.setSentence(" select "+
                                    " acco "+
                                    " from Taccountingroupid "+
                                    " acco "+
                                    " where acco.pk.cagrupacioncontable = :codeaccountinggroup "+
                                    " ");
            utilHB.setString("codeaccountinggroup", pCodeaccountinggroup);
            utilHB.setReadonly(true);
            taccountingroupid = (Taccountinggroupid)utilHB.getObject();

            // A row is cached only when usacache is exactly "1"; otherwise every call queries
            // again.
            if (taccountingroupid!=null &&taccountingroupid.getUsacache()!=null)
            {
                if (taccountingroupid.getUsacache().compareTo("1")==0)
                {
                    synchronized(this.mTaccountingroupid)
                    {
                        // The key is checked again under the lock, so the first stored row for a
                        // code is kept.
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
        // The account must carry an accounting group code. The code is the cache key, so a null
        // code is rejected with GEN002, naming the account, before any lookup.
        if (pAccount.getCagrupacioncontable()==null)
        {
        	throw new TorravioException("GEN002","AGRUPACION CONTABLE NO DEFINIDO EN TCUENTA: CUENTA {0} ",new Object[] {pAccount.getPk().getCcuenta()});
        }
        // The cache is keyed only by the group code, so all accounts sharing a code receive the
        // same cached row.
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
            // The database read is delegated to the lowercase-named getTcodeaccountinggroup, which
            // takes the whole account. Its result may be null, and a null result is returned
            // without caching.
            tcodeaccountinggroup = getTcodeaccountinggroup(pAccount);
            // A row is cached only when usacache is exactly "1"; otherwise each call reads it
            // again.
            if (tcodeaccountinggroup!=null &&tcodeaccountinggroup.getUsacache()!=null)
            {
                if (tcodeaccountinggroup.getUsacache().compareTo("1")==0)
                {
                    synchronized(this.mTcodeaccountinggroup)
                    {
                        // The key is checked again under the lock, so concurrent loads keep the
                        // first stored row.
                        if (!this.mTcodeaccountinggroup.containsKey(key)) this.mTcodeaccountinggroup.put(key,tcodeaccountinggroup);
                    }
                }
            }
        }
        // The result is either the cached row or the freshly read one, and may be null when no
        // group code row exists.
        return tcodeaccountinggroup;
    }

}
