package com.torravio.fin.helper;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.common.Item;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.accounting.Taccountantaccountid;
import com.torravio.hb.persistence.accounting.TaccountantaccountidKey;
import com.torravio.hb.persistence.accounting.Taccountingcatalog;
import com.torravio.hb.persistence.accounting.TaccountingcatalogKey;
import com.torravio.hb.persistence.fin.Taccountingcodeconcept;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.gene.Tproductpromotionrate;
import com.torravio.hb.persistence.gene.Tresidenceaccoutingcode;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.gene.Tvaluetitletypeaccoutingcode;
import com.torravio.hb.persistence.gene.Txmltemplateformat;
import com.torravio.hb.persistence.gene.TxmltemplateformatKey;
import com.torravio.hb.persistence.invest.Tinvestmentaccount;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.prod.Tpropertyguarantee;
import com.torravio.hb.persistence.tariff.Taccountcategoryrate;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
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
 * Entrega informacion a las clases que la necesitan, basicamente hecha para
 * transaccionales financieros.
 * 
 */
public final class FinancialHelper extends SqlHelper implements HelperCleaner {
    private static final Logger log = LoggerFactory.getLogger(FinancialHelper.class);

    private Map<String, TDetail> mtemplatedetail;

    private Map<String, List<TItem>> mtemplateitemTransaction;

    private static String separator = "^";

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

    public Tresidenceaccoutingcode getTresidenceaccoutingcode(String pResidence) throws Exception {
        UtilHB utilHB = new UtilHB(
                " from Tresidenceaccoutingcode t  where t.pk = :residence ");
        utilHB.setString("residence", pResidence);
        return (Tresidenceaccoutingcode)utilHB.getObject();
    }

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
        UtilHB utilHB = new UtilHB(
                " from Tinvestmentaccount t " +
                        " where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta = :default_fhasta");
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setDate("default_fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        return (Tinvestmentaccount)utilHB.getObject();
    }

    public Tvaluetitletypeaccoutingcode getTvaluetitletypeaccoutingcode(String pTitletype) throws Exception {
        UtilHB utilHB = new UtilHB(
                " from Tvaluetitletypeaccoutingcode t  where t.pk.ctipotitulovalor = :titletype ");
        utilHB.setString("titletype", pTitletype);
        return (Tvaluetitletypeaccoutingcode)utilHB.getObject();
    }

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

    public Taccountingcodeconcept getTconceptaccountantcode(String concept) {
        UtilHB utilHB = new UtilHB(
                "from com.torravio.hb.persistence.fin.Taccountingcodeconcept tc where tc.pk=:vcconceptocontable ");
        utilHB.setString("vcconceptocontable", concept);
        return (Taccountingcodeconcept)utilHB.getObject();

    }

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
        if (isValidateMovementCodes()) {
            TaccountantaccountidKey taccountantaccountidKey = new TaccountantaccountidKey(movement.getCodigocontable(),
                    movement.getCpersona_compania());
            Taccountantaccountid taccountantaccountid = (Taccountantaccountid)Helper.getBean(Taccountantaccountid.class, taccountantaccountidKey);
            if (taccountantaccountid == null) {
                throw new TorravioException("FIN087", "C\u00d3DIGO CONTABLE {0} NO EXISTE EN TCUENTACONTABLEID", new Object[] { movement.getCodigocontable().concat(" ")
                        .concat(movement.getCategoria()) });
            }
            TaccountingcatalogKey taccountingcatalogkey = new TaccountingcatalogKey(movement.getCodigocontable(),
                    movement.getCpersona_compania(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Taccountingcatalog taccountingcatalog = (Taccountingcatalog)Helper.getBean(Taccountingcatalog.class, taccountingcatalogkey);
            // A missing catalog row, a null movement flag and a flag equal to "0" are all rejected
            // the same way, so only a non-null flag other than "0" allows posting to the code.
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
        // The parameter is read for company 2 whatever company the movement belongs to. When the
        // row is absent validation is on by default; when present only the text "1" turns it on,
        // so any other value, including null, disables it.
        TsystemparametercompanyKey tspcKey = new TsystemparametercompanyKey(2, "VAL_MOVEMENTS_CODE",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tspc = (Tsystemparametercompany)Helper.getBean(Tsystemparametercompany.class, tspcKey);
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

        // The precision starts from the local currency's decimals and is overridden by the
        // category detail when that defines its own, so a category can post with more or fewer
        // decimals than the currency.
        String official_currency = FinancialParameters.getConfig().getString("localCurrency");
        Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(official_currency);
        //colocamos el numero de decimales del origen
        Integer precision = tcurrencyid.getNumerodecimales();
        if (movement.getTcategorydetail().getNumerodecimales() != null) {
            precision = movement.getTcategorydetail().getNumerodecimales();
        }
        // The rate must be set on tmovement before the multiply below reads getCotizacion; calling
        // this later would multiply by a null or stale rate.
        setOfficialExchangeRate(tmovement, movement, official_currency);
        // Dividing by one only rescales to the chosen precision with rounding mode 4 (half up).
        // Example: 100.00 account value at rate 3.456789 with precision 2 gives 345.68.
        tmovement.setValormonedaoficial(tmovement.getValormonedacuenta().multiply(tmovement.getCotizacion())
                .divide(Constant.BD_ONE, precision, 4));

    }

    /**
     * Asigna la cotizacion al movimiento; si no viene en el movimiento se toma de Texchangecurrency segun la moneda de
     * la cuenta, y es uno cuando la cuenta esta en moneda local.
     * 
     * @param tmovement1
     *            tmovement financial
     * @param movement
     *            movement attached
     * @param pLocalCurrency
     *            moneda local
     * @throws Exception
     *             any kind of exception
     */
    public void setOfficialExchangeRate(Tmovement tmovement1, Movement movement, String pLocalCurrency) throws Exception {
        // A rate supplied on the movement is kept and Texchangecurrency is not queried; it is only
        // copied to tmovement1 when it is looked up or forced to one, so a supplied rate must
        // already be on tmovement1 for the official value to use it.
        BigDecimal exchangerate = movement.getCotizacion();
        // The exchange type from configuration is applied only when the movement has none, so an
        // explicit type always wins.
        if (tmovement1.getCtipocambio() == null) {
            String exchangetype = FinancialParameters.getConfig().getString("exchangetype");
            tmovement1.setCtipocambio(exchangetype);
        }

        // The local currency is compared against the Movement's account currency, while the lookup
        // below uses the Tmovement's account currency; both are expected to agree.
        if (pLocalCurrency.compareTo(movement.getCmoneda_cuenta()) != 0) {
            if (exchangerate == null) {
                Texchangecurrency texchangecurrency = getExchangeTcurrency(
                        tmovement1.getCmoneda_cuenta(), tmovement1.getCtipocambio(), tmovement1.getCpersona_compania());
                // The lookup result is dereferenced without a check, so a missing rate for the
                // currency, type and company fails with a NullPointerException.
                exchangerate = texchangecurrency.getCotizacionaplicar();
                tmovement1.setCotizacion(exchangerate);
            }
        } else {
            // Accounts in local currency always get a rate of one, overriding any rate carried on
            // the movement.
            tmovement1.setCotizacion(BigDecimal.ONE);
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
        TDetail template = obtainTemplete(subsystem, transaction, versiontransaction, language, company);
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
        TDetail template = obtainTemplete(subsystem, transaction, versiontransaction, language, company);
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
        // A blank template category keeps whatever category the request already had; only a
        // non-blank one overwrites it. The template category must not be null, or trim fails.
        if (!itemtran.getCategory().trim().isEmpty()) {
            itemrq.setCategory(itemtran.getCategory());
        }
        // Keepcategory is set whenever a category ends up present, whether it came from the
        // template or was already in the request.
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
        // Unlike category and accounting code, balance group and debit/credit are copied
        // unconditionally, so a blank template value clears the request value.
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
        // Same rule as the category: a blank template code leaves the request's code untouched,
        // and a null one throws.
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
        // The order only matters for shared fields; each step touches a distinct field, so they
        // can be reordered without changing the result.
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
        Collection itemscl = itemsgroup.values();
        Iterator itc = itemscl.iterator();
        while (itc.hasNext()) {
            Item item = (Item)itc.next();
            // Every item in every group is stamped with the same origin office, branch and area,
            // overwriting whatever origin each movement had.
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
        // Only when the request does not already define the area at the main office is the origin
        // taken from the accounts.
        if ((!ismainofficeinrequest) && (!itemsgroup.isEmpty())) {
            // The MultiMap is looked up with the key 0, so the origin comes from the first item
            // under that key; if no group is stored under 0 nothing is changed.
            List<Item> items = (List<Item>)itemsgroup.get(0);
            if ((items != null) && (!items.isEmpty())) {
                Item item = (Item)items.get(0);
                Integer office = item.getMovement().getTaccount().getCoficina();
                Integer branch = item.getMovement().getTaccount().getCsucursal();
                String area = item.getMovement().getTaccount().getCarea();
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
        // The key is "office-branch", extended to "office-branch-area" when inter area is enabled,
        // e.g. 1-3 or 1-3-ADM. Movement and request keys are only comparable when built under the
        // same setting.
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
        Configuration conf = PropertiesHandler.getConfig("financial");
        boolean isinterarea = false;
        try {
            // A missing or non-boolean "interarea" setting throws and is treated as false, so
            // inter area is off unless explicitly configured.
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
        // The cache key joins all five parameters with "^", e.g. "04^6000^01^ES^2".
        String key = subsystem + separator + transaction + separator + versiontransaction + separator + language
                + separator + company;
        // The map is created lazily and a lookup is skipped on that first call since it would be
        // empty.
        if (mtemplatedetail == null) {
            mtemplatedetail = new HashMap<String, TDetail>();
        } else {
            template = (TDetail)mtemplatedetail.get(key);
        }
        // A null result is stored for missing templates, but a cached null also looks like a miss,
        // so a missing template is queried again on every call. Callers must handle null;
        // obtainItemsTemplete and toItemDefinitionByTemplate dereference it directly.
        if (template == null) {
            TxmltemplateformatKey ttxmlkey = new TxmltemplateformatKey(language, company, transaction, subsystem,
                    versiontransaction, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Txmltemplateformat ttemplatexml = (Txmltemplateformat)Helper.getBean(Txmltemplateformat.class, ttxmlkey);
            if (ttemplatexml != null) {
                Clob clob = ttemplatexml.getFuentexml();
                // The CLOB length is cast to int, so templates over Integer.MAX_VALUE characters
                // cannot be read. getSubString is 1-based, hence the start at 1.
                Integer length = (int)clob.length();
                String strtemplate = clob.getSubString(1, length);
                template = new TDetail(new XMLParser(strtemplate));
            }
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
        // The key adds the parent flag to the request-and-item string, so parent and pair lookups
        // for the same item are cached separately.
        String key = getCadena(pFinancialRequest, pItem) + separator + pParent;

        if (mtemplateitemTransaction == null) {
            mtemplateitemTransaction = new HashMap<String, List<TItem>>();
        }
        // The read and the lazy creation happen outside the lock; only the insert is synchronized,
        // and the first stored list for a key is kept if two threads compute it concurrently.
        items = (List<TItem>)mtemplateitemTransaction.get(key);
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

    private List<TItem> getResultTemplate(Boolean pParent, FinancialRequest pFinancialRequest, Integer pItem,
            List<TItem> template) throws Exception {
        List<TItem> listItems = new ArrayList<TItem>();
        for (TItem obj : template) {
            // In parent mode an item matches when its parent item equals pItem. In pair mode it
            // matches when its pair item or its own code equals pItem, so the item itself is
            // included.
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
            Collections.sort(listItems, new Comparator<TItem>() {
                public int compare(TItem item1, TItem item2) {
                    // Items are ordered by ascending code so generated movements follow template
                    // order regardless of how the template listed them.
                    return new Integer(item1.getCode()).compareTo(new Integer(item2.getCode()));

                }

            });
        }

        return listItems;
    }

    /**
     * pType must be the name of a field declared in this class, such as mtemplatedetail. Only Map
     * fields are cleaned; any other type, an unknown name or a failure is logged as a warning and
     * never propagated.
     */
    public void cleanKey(String pType, String key) {
        try {
            Field f = this.getClass().getDeclaredField(pType);
            Object obj = f.get(this);
            if (obj instanceof Map) {
                Map m = (Map)obj;
                if (m != null) {
                    synchronized (m) {
                        // The removal locks on the same map object as the insert in
                        // getItemdefinitionByTemplate, so the two cannot interleave on that cache.
                        m.remove(key);
                    }
                }
            }
        } catch (Exception e) {
            log.warn("No se pudo limpiar el cache de " + pType, e);
        }
    }

}
