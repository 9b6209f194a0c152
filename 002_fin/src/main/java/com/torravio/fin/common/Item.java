/*
 * Builds the Movement for one item of a financial transaction, either from an incoming ItemRequest
 * with its Titemdefinition or from an already stored Tmovement, and fills it in from the category
 * detail, balance group, account, branch and office, loan state, exchange rate and
 * official-currency value. Both constructors write into the single movement field in a fixed
 * order. The category detail comes first because the balance-group and account lookups read it
 * from the movement. In the request constructor the rate and official value come only after the
 * account has supplied its currency. Validation commands run inside the request constructor, while
 * ejecuteCommands runs the remaining commands when a caller invokes it after construction. The
 * public helpers for paired items, tax items and interbranch checks work on lists of Items and
 * their movements, copying amounts and currencies between them and recomputing official values.
 */
package com.torravio.fin.common;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;
import com.torravio.fin.helper.CommandItem;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.helper.ValidateItem;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.loan.Tloanaccount;
import com.torravio.hb.persistence.acco.loan.TloanaccountKey;
import com.torravio.hb.persistence.accounting.Taccountingcatalog;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.TcategorydetailKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.trans.Tcommanditem;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.rules.helper.RuleHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Esta clase contiene la informacion enviada como solicitud de Rubro, unida con la informacion adicional que se pueda tener en la base de datos
public class Item
{

	private static final Logger log=LoggerFactory.getLogger(Item.class);

    /**
     * Rubro code of the item, taken from the request's code or from the stored movement's rubro,
     * and matched against rubro_par and rubro_padre of other items in the pairing and tax helpers.
     */
    private Integer code;

    /**
     * Null for items rebuilt from a stored Tmovement; most request-specific steps check it before
     * reading it, and the request constructor sets it first because the category lookup reads it.
     */
    private ItemRequest itemrequest;

    /**
     * Set from the argument in the request constructor; in the stored-movement constructor it is
     * looked up by rubro and stays null when no definition in the list matches.
     */
    private Titemdefinition itemdefinition;

    /**
     * Source of account lookups, both by explicit number and automatic, used by getTaccout.
     */
    private TransactionData transactionData;

    /**
     * Commands for this subsystem, transaction, version and rubro; those with validacion "1" run
     * during construction, those with validacion "0" run in ejecuteCommands, and a command with
     * any other flag value is run by neither.
     */
    private List<Tcommanditem> commands;

    /**
     * The movement being assembled; later steps read values that earlier ones wrote into it, so
     * the order of calls in the constructors matters.
     */
    private Movement movement;

    private FinancialHelper financialHelper;

    /**
     * True when the definition's generamovimiento is exactly "1"; set to true unconditionally for
     * a stored movement.
     */
    private boolean savemovement;

    /**
     * Copied as is from the definition's afectacajamultiple; this class only stores and exposes
     * it.
     */
    private String affectcashier;

    /**
     * True when generasobregiro is present and differs from "0", so a null flag means no
     * overdraft.
     */
    private boolean generateoverdraft;

    private boolean validaterol;
    
    /**
     * False for request-built items; for a stored movement it follows the request's reverse flag
     * "1". When true, validation commands are created but not executed, executeReverse replaces
     * executeNormal, the client is not defaulted from the account, and the balance-group checks
     * are skipped.
     */
    private boolean reverse;
    
    /**
     * Counts Tpersonaccount rows for an account number whose fhasta equals the given timestamp;
     * getPersonAccount binds ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP and treats a count above
     * zero as an existing person account.
     */
    private static final String HQL_ACCOUNT_PERSON="select count (*) from Tpersonaccount tcp "
			+ " where tcp.pk.ccuenta=:ccuenta and tcp.pk.fhasta=:fhasta ";

    /**
     * Tariff handed in by the pairing helpers; getTaxes reads its percentage from the abstract
     * tariff.
     */
    private Tariff tariff;

    private Tcurrencyid tcurrencyid;

    /**
     * Starts true and is recorded in the request constructor before calculateOfficialValue, so an
     * official value supplied with the request survives while an absent one is computed from the
     * account value and rate; the stored-movement constructor leaves it true.
     */
    private boolean isOfficialValueEmpty = true;
    
    /**
     * Origin and account location keys built by completeInterbranch as "office-branch" with an
     * optional "-area" suffix; both start empty so validatechangebranch can compare them without a
     * null check.
     */
    private String brncoffcarea="";
    private String accountbrncoffcarea="";
    /**
     * Set only by the five-argument constructor or the setters; group defaults to 0.
     */
    private TItem titem;
    private int group=0;

  
    /**
     * Delegates to the three-argument constructor first, so titem and group are stored only after
     * every enrichment step has run and no step can read them.
     */
    public Item(FinancialRequest pFinancialrequest,ItemRequest pItemrequest,Titemdefinition pTitemdefinition,TItem titem,int group) throws Exception
	{ 
    	this(pFinancialrequest, pItemrequest, pTitemdefinition);
    	this.titem=titem;
    	this.group=group;
	}
    /**
     * Builds the movement for an incoming item: flags come from the definition, then the movement
     * is enriched in a fixed order and the validation commands run against it before the
     * accounting code, sign and official value are settled. A failing lookup or validation
     * propagates as an exception and no Item is created.
     */
    public Item(FinancialRequest pFinancialrequest,ItemRequest pItemrequest,Titemdefinition pTitemdefinition) throws Exception
    {
        // Request and definition are stored before the movement is built because
        // getTcategorydetail and the later steps read these fields, not the constructor arguments.
        setItemrequest(pItemrequest);
        setTitemdefinition(pTitemdefinition);
        financialHelper = FinancialHelper.getInstance();
        transactionData = TransactionHelper.getTransactionData();
        log.debug("genera movimiento "+pTitemdefinition.getGeneramovimiento());
        // Only the exact string "1" enables saving the movement; any other value leaves
        // savemovement false.
        setSavemovement(pTitemdefinition.getGeneramovimiento().equals("1"));
        setGenerateoverdraft(pTitemdefinition.getGenerasobregiro() != null && !pTitemdefinition.getGenerasobregiro().equals("0"));
        affectcashier = pTitemdefinition.getAfectacajamultiple();
        setCode(pItemrequest.getCode());
        reverse=false;
        movement = new Movement(pFinancialrequest,pItemrequest, pTitemdefinition);
        movement.setCpersona_transaccion(pFinancialrequest.getTransactionperson());
        // The request's client person is set before completeAccountData, which fills it from the
        // account only when it is still null.
        if (pFinancialrequest.getClientperson() != null)
            movement.setCpersona_cliente(pFinancialrequest.getClientperson());
        // The definition's concept is used only when the request sent none.
        if (pItemrequest.getConcept() == null && pTitemdefinition.getCconcepto() != null)
            movement.setCconcepto(pTitemdefinition.getCconcepto());
        // Category detail first: completeBalancegroup and getTaccout read the detail this step
        // stores on the movement.
        completeCategoryData();
        completeBalancegroup();
        // Account data supplies the company, currency, branch, office, exchange rate and
        // interbranch keys that the later steps need.
        completeAccountData(pFinancialrequest);
        // Needs the account and subsystem that completeAccountData has just set.
        completeLoanAccountData();
        // Validation commands see the movement once account data is filled, but before the
        // accounting code, the sign and the official value are set.
        ejecuteValidateCommands();
        movement.fillAccountingCode(); //segun codigo para catalogo contable
        movement.completeSign();
        // Captured before calculateOfficialValue writes the value, so a caller-supplied official
        // amount is kept and the exchange verification is turned off for it.
        isOfficialValueEmpty = movement.getValormonedaoficial() == null;
        calculateOfficialValue(); //calcula valor moneda oficial x cotizacion
        verifyExchangeCurrency(isOfficialValueEmpty);
        boolean isQueryCostCenter = false;
        // A missing or unreadable property is treated as false, which skips both the area and the
        // cost-center completion.
        try {
            isQueryCostCenter = PropertiesHandler.getConfig("financial").getBoolean("complete.area.cost.center");
        } catch (Exception e) {
            isQueryCostCenter = false;
        }
        // Area runs first because it may set a cost center from rule 325 that completeCostCenter
        // then replaces with the request's value or the rule 326 result.
        if (isQueryCostCenter) {
            completeArea();
            completeCostCenter();
        }
    }

    /**
     * Rebuilds an item from a stored movement, in reverse mode when the request's flag says so.
     * There is no request, so the category comes from the movement itself, and account data is
     * completed before the balance group, unlike the request constructor. Validation commands are
     * loaded but not run here, and no official value or exchange check is done.
     */
    public Item(FinancialRequest pFinancialrequest,Tmovement tmovement) throws Exception
    {
        financialHelper = FinancialHelper.getInstance();
        transactionData = TransactionHelper.getTransactionData();
        setSavemovement(true);
        setCode(tmovement.getRubro());
        // reverse is true only when the request's reverse flag compares equal to "1".
        reverse=pFinancialrequest.getReverse().compareTo("1")==0;
        movement=new Movement(tmovement,reverse);
    	completeCategoryData();
        completeAccountData(pFinancialrequest);
        completeBalancegroup();
        movement.completeSign();
        // The definitions returned for the request and code are scanned for the first whose rubro
        // equals code; when none matches, itemdefinition stays null.
        List <Titemdefinition> TitemdefinitionList=financialHelper.getItemdefinition(pFinancialrequest,code);
        for (Titemdefinition itemdefinition:TitemdefinitionList)
        {
            if (itemdefinition.getPk().getRubro().compareTo(code)==0)
            {
                setTitemdefinition(itemdefinition);
                break;
            }
        }
        // Commands are loaded so that ejecuteCommands can run the non-validation ones later,
        // through executeReverse when reverse is set.
        commands=financialHelper.getCommanditem(movement.getCsubsistema_transaccion(),
        										movement.getCtransaccion(),
												movement.getVersiontransaccion(),
												movement.getRubro());
    }

    /**
     * Resolves the category detail and copies its key and flags onto the movement. For a stored
     * movement (no request), only the category and balance group are reset; company, subaccounts
     * and provision stay as they were stored.
     */
    private void completeCategoryData() throws Exception
    {
        Tcategorydetail categorydetail=getTcategorydetail();
        movement.setTcategorydetail(categorydetail);
        // The balance group is reset from the resolved detail's key before the catalog check below
        // can replace it.
        movement.setCgrupobalance(categorydetail.getPk().getCgrupobalance());
        // For a request without its own category, a movement that carries an accounting code is
        // re-resolved through the accounting catalog unless the request is an accounting
        // provision. The lines after it still read the detail fetched at the start, since the
        // catalog result is stored only on the movement.
        if (itemrequest!=null && itemrequest.getCategory()==null &&
            movement.getCodigocontable()!=null && !movement.getFinancialRequest().isAccountingProvision())
            getCategoryDetailFromAccounting(categorydetail) ;
        if (itemrequest!=null)
        {
            movement.setCpersona_compania(categorydetail.getPk().getCpersona_compania());
            // A detail without a provisiona flag is treated as "0".
            movement.setProvisiona(categorydetail.getProvisiona()==null?"0":categorydetail.getProvisiona());
            movement.setSubcuenta(getItemrequest().getSubaccount());
            movement.setSsubcuenta(getItemrequest().getSSubaccount());
        	// When the detail's subcuentageneral is "1", the request subaccounts are replaced by
        	// Constant.BD_SUBACCOUNT and the beginning and expiry dates are cleared.
        	if (categorydetail.getSubcuentageneral()!=null &&
    			categorydetail.getSubcuentageneral().compareTo("1")==0)
        		{
        			movement.setSubcuenta(Constant.BD_SUBACCOUNT);
        			movement.setSsubcuenta(Constant.BD_SUBACCOUNT);
        			movement.setBeginningdate(null);
        			movement.setFvencimiento(null);
        		}
        }
    }

    /**
     * Looks up the accounting catalog entry for the movement's accounting code and company. A
     * missing entry, or one without categoria, raises FIN048; an entry whose movimiento is not "1"
     * leaves the movement unchanged. Otherwise categoria, balance group and category detail on the
     * movement are replaced by the catalog's values; reassigning the parameter affects only this
     * method.
     */
    private void getCategoryDetailFromAccounting(Tcategorydetail pTcategorydetail) throws Exception
    {
        Taccountingcatalog taccountingcatalog=FinancialHelper.getInstance().getTaccountingcatalog(movement.getCodigocontable(),
        																			movement.getCpersona_compania());
        if (taccountingcatalog!=null && taccountingcatalog.getCategoria()!=null)
        {
            if (taccountingcatalog.getMovimiento()!=null &&
                taccountingcatalog.getMovimiento().compareTo("1")==0)
                {
                    movement.setCategoria(taccountingcatalog.getCategoria());
                    movement.setCgrupobalance(taccountingcatalog.getCgrupobalance());
                    pTcategorydetail=financialHelper.getCategory(taccountingcatalog.getCategoria(),
                                         taccountingcatalog.getCgrupobalance(),
                                         taccountingcatalog.getPk().getCpersona_compania());
                    movement.setTcategorydetail(pTcategorydetail);
                }
        }
        else
            throw new TorravioException("FIN048","CATEGORIA NO DEFINIDA PARA EL CODIGO CONTABLE {0} {1} ",
                                        new Object[] {movement.getCodigocontable(),"TCATALOGOCUENTAS"});
    }

    /**
     * Where the key comes from: for a stored movement, its own category and balance group.
     * Otherwise it comes from the request when the request carries a category, or from the item
     * definition when it does not. The company falls back to the movement's company whenever the
     * chosen source gives none.
     */
    private Tcategorydetail getTcategorydetail() throws Exception
    {
        // The defaults are the movement's own values, and they are the ones used when no request
        // exists.
        String cat=movement.getCategoria();
        String gbal=movement.getCgrupobalance();
        Integer company=null;

            if (itemrequest!=null)
            {
                if (itemrequest.getCategory()!=null)
            	{
            		cat=itemrequest.getCategory();
            		gbal=itemrequest.getBalancegroup();
            		company=itemrequest.getAccountcompany();
            	}
                else
                {
                	cat=itemdefinition.getCategoria();
                	gbal=itemdefinition.getCgrupobalance();
                	company=itemdefinition.getCpersona_compania();
                }
            }

        // Example: a request with a category but no accountcompany falls back to the movement's
        // cpersona_compania.
        if (company==null)
            company=movement.getCpersona_compania();
       return  financialHelper.getCategory(cat,gbal,company);

    }

    /**
     * Fills the area only when the movement has none. Rule 325 runs twice with the same subsystem,
     * product group and product parameters, once for the AREA field and once for CENTROCOSTO, and
     * each result is converted to String.
     */
    private void completeArea() throws Exception
    {
        if (movement.getCarea()==null)
        {
            Map<String,Object> parameters = new HashMap<String,Object>();
            parameters.put("CSUBSISTEMA",movement.getCsubsistema());
            parameters.put("CGRUPOPRODUCTO",movement.getCgrupoproducto());
            parameters.put("CPRODUCTO",movement.getCproducto());
            movement.setCarea((String)BeanManager.convertObject(
                					RuleHelper.getInstance().executeUniqueResult(325,parameters,"AREA"),String.class));
            movement.setCcentrocosto((String)BeanManager.convertObject(
            								RuleHelper.getInstance().executeUniqueResult(325,parameters,"CENTROCOSTO"),String.class));
        }
    }

    /**
     * The request's cost center wins; otherwise rule 326 is asked by subsystem, transaction and
     * rubro. A failing rule counts as no result, and a null result keeps whatever cost center
     * completeArea set. It reads itemrequest without a null check, so it needs a request-built
     * item.
     */
    private void completeCostCenter() throws Exception {
        if (itemrequest.getCostcenter() != null) {
            movement.setCcentrocosto(itemrequest.getCostcenter());
		} else {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("CSUBSISTEMA", movement.getCsubsistema());
			parameters.put("CTRANSACCION", movement.getCtransaccion());
			parameters.put("RUBRO", movement.getRubro());
			Object costcenter = null;
			try {
				costcenter = RuleHelper.getInstance().executeUniqueResult(326, parameters, "CENTROCOSTO");
			} catch (Exception e) {
				costcenter = null;
			}
			if (costcenter != null)
				movement.setCcentrocosto((String) costcenter);
		}
    }


    /**
     * Attaches the Tbalancegroupid for the current balance group. Outside reverse it then settles
     * the group from the category detail or, for accounting vouchers, from the leading digits of
     * the accounting code. Reverse items keep the group and balance type they were stored with.
     */
    private void completeBalancegroup() throws Exception
    {
        Tbalancegroupid balancegroup=financialHelper.getBalancegroup(movement.getCgrupobalance());
        movement.setTbalancegroupid(balancegroup);
       	Tcategorydetail categorydetail=movement.getTcategorydetail();
        if (!reverse)
        {
            // Ordinary requests take the balance group from the category key and need a balance
            // type on the detail; a detail without ctiposaldocategoria raises FIN055.
            if (!movement.getFinancialRequest().isAccountingvoucher())
            {
            	movement.setCgrupobalance(categorydetail.getPk().getCgrupobalance());
            	if (categorydetail.getCtiposaldocategoria() == null)
            		throw new TorravioException("FIN055","TIPO DE SALDO NO DEFINIDO PARA LA CATEGORIA {0} ",new Object[]{});
            	movement.setCtiposaldocategoria(categorydetail.getCtiposaldocategoria());
            	
            }
            else // si es contable
            {
            	 // Accounting vouchers derive the group from the first character of
            	 // codigocontable. If that group is missing, a leading digit of 5 or less raises
            	 // FIN013, and a higher digit retries with the first two characters. Example:
            	 // "710101" finds no group "7", 7 > 5, so group "71" is tried and must exist. A
            	 // non-digit first character makes parseInt throw NumberFormatException.
            	 balancegroup=financialHelper.getBalancegroup(movement.getCodigocontable().substring(0,1));
                 if (balancegroup==null)
                 {
                		if( Integer.parseInt(movement.getCodigocontable().substring(0,1))<=5 )
                 			throw new TorravioException("FIN013","GRUPO DE BALANCE{0} NO DEFINIDO EN TGRUPOBALANCEID",
                 										new Object[] {movement.getCodigocontable().substring(0,1)});
                 		
                 		balancegroup=financialHelper.getBalancegroup(movement.getCodigocontable().substring(0,2));
                 		if( balancegroup==null )
             				throw new TorravioException("FIN013","GRUPO DE BALANCE{0} NO DEFINIDO EN TGRUPOBALANCEID",
     								new Object[] {movement.getCodigocontable().substring(0,2)});
             		
                 }
                 movement.setCgrupobalance(balancegroup.getPk());
            }
        }
    }


    /**
     * Branch and office from the request go in first, then the account is resolved and its number,
     * company and subsystem overwrite the movement's. Branch, office and currency defaults,
     * product data and, for requests, the rate and official currency follow. The interbranch keys
     * are built last from the request origin and the resolved account.
     */
    private void completeAccountData(FinancialRequest pFinancialrequest) throws Exception
    {
           completeItemBranchOffice();
           Taccount account=getTaccout(pFinancialrequest);
           movement.setTaccount(account);
           movement.setCcuenta(account.getPk().getCcuenta());
           movement.setCpersona_compania(account.getPk().getCpersona_compania());
           movement.setCsubsistema(account.getCsubsistema());
           setOfficeBranch(account);
           // The client defaults to the account's client only for normal items that have none yet.
           if (!reverse && movement.getCpersona_cliente()==null)
               movement.setCpersona_cliente(account.getCpersona_cliente());
           movement.setCclasificacioncontable(account.getCclasificacioncontable());
           movement.setCgrupoproducto(account.getCgrupoproducto());
           // A newproduct on the request replaces the account's product.
           if (itemrequest!=null && itemrequest.getNewproduct()!=null)
        	   movement.setCproducto(itemrequest.getNewproduct());
           else
        	   movement.setCproducto(account.getCproducto());
           // getTaccout cleared the status for categories with an account structure, so in that
           // case the account's status is taken here; otherwise a status already on the movement
           // is kept.
           if (movement.getCestatuscuenta()==null)
               movement.setCestatuscuenta(account.getCestatuscuenta());
           if (itemrequest!=null)
           {
	    	   // The request's rate and exchange type may be null; setOfficialExchangeRate fills
	    	   // them later from configuration and the exchange table.
	    	   String localCurrency = FinancialParameters.getConfig().getString("localCurrency");
	    	   movement.setCotizacion(getItemrequest().getExchangerate());
	    	   movement.setCtipocambio(getItemrequest().getExchangetype());
	    	   movement.setCmoneda_oficial(localCurrency);
           }
           completeInterbranch(pFinancialrequest,account);
    }

    /**
     * Copies the request's account branch and office only into empty slots, so values already on
     * the movement win; it reads itemrequest when a slot is empty.
     */
    private void completeItemBranchOffice()
    {
        if (movement.getCsucursal_cuenta()==null)
            movement.setCsucursal_cuenta(itemrequest.getAccountbranch());
        if (movement.getCoficina_cuenta()==null)
            movement.setCoficina_cuenta(itemrequest.getAccountoffice());
    }


    /**
     * With an explicit account required, because the request disables the automatic account or the
     * category's account structure is null or zero, the account is read by company and number.
     * With a structured category and a request account number that has no Tpersonaccount row, an
     * automatic account is built from the request's company, account and currency and the
     * request's origin branch and office. Otherwise transactionData derives the account from this
     * item and its category.
     */
    private Taccount getTaccout(FinancialRequest pFinancialrequest) throws Exception
    {
        Taccount account=null;
        Tcategorydetail categorydetail=movement.getTcategorydetail();
        // cuenta enviada en el rubro o categoria sin estructura de cuenta
        if (itemrequest!=null && !itemrequest.isGetautomaticaccount()
            || categorydetail.getCestructuracuenta()==null
            || categorydetail.getCestructuracuenta().compareTo(0)==0)
        {
            // Example: a category with cestructuracuenta 0 and a null or blank ccuenta fails here
            // with FIN051.
            if (movement.getCcuenta()==null || movement.getCcuenta().trim().compareTo("")==0)
                throw new TorravioException("FIN051","NUMERO DE CUENTA NO RECIBIDO PARA: CAT {0} GBAL {1} SUB{2} TRAN {3} VERSION {4} RUBRO{5}",
                        new Object[]{categorydetail.getPk().getCategoria(),categorydetail.getPk().getCgrupobalance(),
                                    itemdefinition.getPk().getCsubsistema(),itemdefinition.getPk().getCtransaccion(),
                                    itemdefinition.getPk().getVersiontransaccion(),
                                    itemdefinition.getPk().getRubro()});
            account=transactionData.getAccount(movement.getCpersona_compania(),movement.getCcuenta());
        }
        else if(itemrequest != null && categorydetail.getCestructuracuenta().intValue() > 0 && itemrequest.getAccount() != null && !getPersonAccount(itemrequest.getAccount()))
        {
            account = TransactionHelper.getTransactionData().getAutomaticAccount(itemrequest.getAccountcompany(), 
            																	itemrequest.getAccount(),
            																	itemrequest.getAccountcurrency(),
            																	pFinancialrequest.getOriginBranch(),
            																	pFinancialrequest.getOriginOffice());
        }
        else
        {
            account=transactionData.getAutomaticAccount(this,categorydetail);
        }
        setEstatusCuenta(categorydetail);
        return account;
    }

    /*
     * Se setea el estatus de la cuenta como null para que tome el de la cuenta
     * Se toma el estatus de la cuenta cuando no es obligatorio obtener una cuenta automatica en una categoria
     */
    private void setEstatusCuenta(Tcategorydetail categorydetail) throws Exception{
    	// Both the request's and the movement's status are cleared, so completeAccountData then
    	// copies the account's cestatuscuenta.
    	if (itemrequest!=null && categorydetail.getCestructuracuenta()!=null && categorydetail.getCestructuracuenta().compareTo(0) > 0 ){
    		itemrequest.setAccountstatus(null);
    		movement.setCestatuscuenta(null);
    	}
    }

    /**
     * Branch and office are filled only when still empty, first from the account and otherwise
     * from the request. The account currency comes from the account when the movement lacks it.
     * When the account has no office, the request's accountcurrency is required (FIN061) and
     * replaces it. Requested new branch and office are applied last and override the values set
     * before.
     */
    private void setOfficeBranch(Taccount pTaccount) throws Exception
    {
        setBranch(pTaccount);
        setOffice(pTaccount);
        if (pTaccount.getCmoneda() != null && movement.getCmoneda_cuenta() == null )
            movement.setCmoneda_cuenta(pTaccount.getCmoneda());
        if(pTaccount.getCoficina() == null)
            if (itemrequest.getAccountcurrency() == null)
                throw new TorravioException("FIN061","MONEDA DE LA CUENTA NO ENVIADA EN EL RUBRO CONTABLE",new Object[] {});
            else
                movement.setCmoneda_cuenta(itemrequest.getAccountcurrency());
        else{
        	if(reverse && movement.getCoficina_cuenta() == null){
        		movement.setCoficina_cuenta(pTaccount.getCoficina());
        	}
        }
        setAccountBranchandOffice();
    }


    /**
     * Applied after the defaults so that newaccountbranch and newaccountoffice from the request
     * override the branch and office derived from the account; items without a request are left as
     * they are.
     */
    private void setAccountBranchandOffice() throws Exception{
		if (itemrequest != null) {
			if (itemrequest.getNewaccountbranch() != null) {
				movement.setCsucursal_cuenta(itemrequest.getNewaccountbranch());
			}
			if (itemrequest.getNewaccountoffice() != null) {
				movement.setCoficina_cuenta(itemrequest.getNewaccountoffice());
			}
		}
	}

    /**
     * Example: with no branch on the movement or the account, the request's accountbranch is used,
     * and if that is also null FIN059 is raised.
     */
    private void setBranch( Taccount pTaccount) throws Exception {
        if (movement.getCsucursal_cuenta()==null)
        {
            if (pTaccount.getCsucursal()!=null)
                movement.setCsucursal_cuenta(pTaccount.getCsucursal());
            else
            {
                if (itemrequest.getAccountbranch()==null)
                    throw new TorravioException("FIN059","SUCURSAL DE LA CUENTA NO ENVIADA EN EL RUBRO CONTABLE",new Object[] {});
                movement.setCsucursal_cuenta(itemrequest.getAccountbranch());
            }
        }
    }

    /**
     * Same rule as setBranch for the office: movement, then account, then request, and FIN060 when
     * none of them supplies one.
     */
    private void setOffice(Taccount pTaccount) throws Exception
    {
    	if(movement.getCoficina_cuenta() == null)
    	{
    		if(pTaccount.getCoficina() != null)
            	movement.setCoficina_cuenta(pTaccount.getCoficina());
            else
            {
                if (itemrequest.getAccountoffice() == null)
                    throw new TorravioException("FIN060","OFICINA DE LA CUENTA NO ENVIADA EN EL RUBRO CONTABLE",new Object[] {});
                movement.setCoficina_cuenta(itemrequest.getAccountoffice());
            }
    	}
    }

    /**
     * Loads the item's commands into the commands field, where ejecuteCommands finds them later,
     * and runs only those flagged for validation. A null list means no commands, and commands with
     * a null flag are skipped.
     */
    private void ejecuteValidateCommands() throws Exception
    {
        commands = financialHelper.getCommanditem(movement.getCsubsistema_transaccion(),
												movement.getCtransaccion(),
												movement.getVersiontransaccion(),
												movement.getRubro());
        if (commands!=null)
            for(Tcommanditem command:commands)
                if (command.getValidacion()!=null &&
                    command.getValidacion().compareTo("1")==0)
                    executeValidateCommand(command);
    }

    /**
     * Must be called after construction; it runs the commands flagged "0" against the finished
     * movement, in the order the list returns them.
     */
    public void ejecuteCommands() throws Exception
    {
        if (commands!=null)
            for(Tcommanditem command:commands)
                if (command.getValidacion()!=null &&
                    command.getValidacion().compareTo("0")==0)
                    executeCommand(command);
    }

    /**
     * Creates the command by class name through reflection, which needs an accessible no-argument
     * constructor. In reverse the instance is still created, so a wrong class name still fails,
     * but it is not executed. A missing class becomes FIN011 and a class not implementing
     * ValidateItem becomes FIN020; other reflection errors propagate unchanged.
     */
    private void executeValidateCommand(Tcommanditem pCommand) throws Exception
    {
        try
        {
            ValidateItem command = (ValidateItem) Class.forName(pCommand.getComando()).newInstance();
            if (!reverse)
                command.executeNormal(movement);
        }
        catch (ClassNotFoundException e)
        {
            throw new TorravioException("FIN011","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} RUBRO {4}",e,
                            new Object[] {pCommand.getComando(), movement.getCsubsistema_transaccion(),
                            					movement.getCtransaccion(),movement.getVersiontransaccion(),
												movement.getRubro()});
        }
        catch (ClassCastException e)
        {
            throw new TorravioException("FIN020","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} RUBRO{4}  NO IMPLEMENTA {5}'",e,
                            new Object[] {pCommand.getComando(), movement.getCsubsistema_transaccion(),
                            			movement.getCtransaccion(),movement.getVersiontransaccion(),
										movement.getRubro(), ValidateItem.class.getName()});

        }
    }

    /**
     * Same reflective creation as executeValidateCommand but for CommandItem, choosing
     * executeReverse for reverse items and executeNormal otherwise.
     */
    private void executeCommand(Tcommanditem pCommand) throws Exception
    {
        try
        {
            CommandItem command = (CommandItem)Class.forName(pCommand.getComando()).newInstance();
            if (!reverse)
                command.executeNormal(movement);
            else
                command.executeReverse(movement);
        }
        catch (ClassNotFoundException e)
        {
            throw new TorravioException("FIN011","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} RUBRO {4}",e,
                            new Object[] {pCommand.getComando(), movement.getCsubsistema_transaccion(),
                    							movement.getCtransaccion(),movement.getVersiontransaccion(),
													movement.getRubro()});
        }
        catch (ClassCastException e)
        {
            throw new TorravioException("FIN020","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} RUBRO{4}  NO IMPLEMENTA {5}'",e,
                            new Object[] {pCommand.getComando(), movement.getCsubsistema_transaccion(),
                    							movement.getCtransaccion(),movement.getVersiontransaccion(),
													movement.getRubro(), CommandItem.class.getName()});

        }
    }

    public Movement getMovement()
    {
        return movement;
    }

    public void setTitemdefinition(Titemdefinition pTitemdefinition)
    {
        this.itemdefinition = pTitemdefinition;
    }

    public Titemdefinition getTitemdefinition()
    {
        return itemdefinition;
    }

    public void setItemrequest(ItemRequest pItemrequest)
    {
        this.itemrequest = pItemrequest;
    }

    public ItemRequest getItemrequest()
    {
        return itemrequest;
    }

    public void setCode( Integer code )
    {
        this.code = code;
    }

    public Integer getCode()
    {
        return code;
    }

    public void setSavemovement( boolean pSavemovement )
    {
        this.savemovement = pSavemovement;
    }

    public boolean isSavemovement()
    {
        return savemovement;
    }

    public boolean isGenerateoverdraft()
    {
        return generateoverdraft;
    }

    public void setGenerateoverdraft( boolean generateoverdraft )
    {
        this.generateoverdraft = generateoverdraft;
    }

    public boolean isValidaterol()
    {
        return validaterol;
    }

    public void setValidaterol( boolean validaterol )
    {
        this.validaterol = validaterol;
    }

    /**
     * Reads only its arguments, not the receiver's fields. Every item in pItems whose rubro_par
     * equals pItem's code counts as a pair; the first pair gets the amount, currency and tariff on
     * both sides through completeItem. Each pair's code is added to pProcesseditem and both
     * official values are recomputed. With no pair, pItem alone gets the values and its own code
     * is recorded.
     */
    public void completeammountParentitem(List<Item> pItems,Item pItem,List<Integer> pProcesseditem,BigDecimal pAmmount,String pCurrency,Tariff pTariff)
            throws Exception
    {
        boolean exists=false;
        for (Item item:pItems)
        {
            if (item.getTitemdefinition().getRubro_par()!=null)
            {
                if (pItem.getCode().compareTo(item.getTitemdefinition().getRubro_par())==0)
                {
                    if (!exists)
                    {
                        completeItem(pItem,item,pAmmount,pCurrency,pTariff);
                    }
                    // For instance, if pair item 11 was recorded while an earlier item was
                    // processed, meeting it again here raises FIN006.
                    if (pProcesseditem.contains(item.getCode())) // si un rubro par fue definido en varios items generar excepcion
                        throw new TorravioException("FIN006","RUBRO PAR {0} DEFINIDO MAS DE UNA VEZ EN LA TRANSACCION {1} SUBSISTEMA {2} VERSION {3}",
                                                new Object[]{item.getCode(),item.getTitemdefinition().getPk().getCtransaccion(),
                                                item.getTitemdefinition().getPk().getCsubsistema(),item.getTitemdefinition().getPk().getVersiontransaccion()});
                    exists=true;
                    pProcesseditem.add(item.getCode());
                    pItem.calculateOfficialValue();
                    item.calculateOfficialValue();
                }
            }
        }
        if (!exists)
        {   
        	pProcesseditem.add(pItem.getCode());
            pItem.getMovement().setValormonedacuenta(pAmmount);
            pItem.getMovement().setCmoneda_cuenta(pCurrency);
            pItem.getMovement().setValormonedamovimiento(pAmmount);
            pItem.getMovement().setCmoneda_movimiento(pCurrency);
            // The tariff value is written only when a tariff is given, but the tariff field is
            // overwritten even with null.
            if (pTariff!=null)
                pItem.getMovement().setTariffvalue(pAmmount);
            pItem.setTariff(pTariff);
            pItem.calculateOfficialValue();
        }
    }

    /**
     * Writes the same amount and currency into the account and movement values of both the item
     * and its pair. When a tariff is present and origin_branch_charges is true, each side whose
     * category has an account structure receives the other side's origin branch and office as its
     * account branch and office. Example: pItem originating at branch 2 and the pair at branch 5
     * end with pair account branch 2 and pItem account branch 5.
     */
    private void completeItem(Item pItem,Item item,BigDecimal pAmmount,String pCurrency,Tariff pTariff) throws Exception
    {
        pItem.getMovement().setValormonedacuenta(pAmmount);
        pItem.getMovement().setCmoneda_cuenta(pCurrency);
        pItem.getMovement().setValormonedamovimiento(pAmmount);
        pItem.getMovement().setCmoneda_movimiento(pCurrency);
        if (pTariff!=null)
            pItem.getMovement().setTariffvalue(pAmmount);
        pItem.setTariff(pTariff);
        item.getMovement().setValormonedacuenta(pAmmount);
        item.getMovement().setCmoneda_cuenta(pCurrency);
        item.getMovement().setValormonedamovimiento(pAmmount);
        item.getMovement().setCmoneda_movimiento(pCurrency);
        if (pTariff!=null)
            item.getMovement().setTariffvalue(pAmmount);
        if (pTariff!=null)
        {
            boolean origin=FinancialParameters.getConfig().getBoolean("origin_branch_charges");
            if (origin)
            {
                TcategorydetailKey cateKey=null;
                Tcategorydetail cate=null;
                cateKey=new TcategorydetailKey(item.getMovement().getCategoria(),
                                            item.getMovement().getCgrupobalance(),
                                            item.getMovement().getCpersona_compania());
                // The category is read by the movement's categoria, balance group and company, the
                // values completeCategoryData left on the movement.
                cate=(Tcategorydetail)Helper.getBean(Tcategorydetail.class,cateKey);
                if (cate.getCestructuracuenta()!=null)
                {
                    item.getMovement().setCsucursal_cuenta(pItem.getMovement().getCsucursal_origen());
                    item.getMovement().setCoficina_cuenta(pItem.getMovement().getCoficina_origen());
                }
                cateKey=new TcategorydetailKey(pItem.getMovement().getCategoria(),
                                            pItem.getMovement().getCgrupobalance(),
                                            pItem.getMovement().getCpersona_compania());
                cate=(Tcategorydetail)Helper.getBean(Tcategorydetail.class,cateKey);
                if (cate.getCestructuracuenta()!=null)
                {
                    pItem.getMovement().setCsucursal_cuenta(item.getMovement().getCsucursal_origen());
                    pItem.getMovement().setCoficina_cuenta(item.getMovement().getCoficina_origen());
                }
            }
        }
    }

    /**
     * Collects the items whose rubro_padre equals pItem's code and whose calculaimpuesto is "1";
     * the result is a new list, empty when nothing matches, and the receiver's fields are not
     * read.
     */
    public List<Item> getTaxesItems(List<Item> pItems,Item pItem) throws Exception
    {
        List<Item> items=new ArrayList<Item>();
        for (Item item:pItems)
        {
            //rubros de impuestos de este comision
            if (item.getTitemdefinition().getRubro_padre()!=null &&
                    pItem.getCode().compareTo(item.getTitemdefinition().getRubro_padre())==0 &&
                    //indicador de afecta base en item
                    item.getTitemdefinition().getCalculaimpuesto()!=null &&
                    item.getTitemdefinition().getCalculaimpuesto().compareTo("1")==0)
                items.add(item);
        }
        return items;
    }

    /**
     * Sums valormonedacuenta of the given items starting from Constant.BD_ZERO; for example 1.20
     * and 0.30 give 1.50, and an empty list gives BD_ZERO.
     */
    public BigDecimal getTaxesAmmount(List<Item> pItems) throws Exception
    {
        BigDecimal tax=Constant.BD_ZERO;
        for (Item item:pItems)
            tax=tax.add(item.getMovement().getValormonedacuenta());
        return tax;
    }

    /**
     * Sums the tariff percentages of the given items, skipping items without a tariff or without a
     * percentage; for example 12 and 2 give 14.
     */
    public BigDecimal getTaxes(List<Item> pItems) throws Exception
    {
        BigDecimal tax=Constant.BD_ZERO;
        for (Item item:pItems)
        {
            Tariff tariff=item.getTariff();
            if (tariff!=null && tariff.getAbstractTariff().getPorcentaje()!=null)
                tax=tax.add(tariff.getAbstractTariff().getPorcentaje());
        }
        return tax;
    }

    /**
     * Answers true only for items that generate movement, have a positive account value and change
     * location. Without a definition or a generamovimiento flag the answer is false; a flag other
     * than "0" counts as generating.
     */
    public boolean isBetweenbranch() throws Exception
    {
        if (itemdefinition!=null && itemdefinition.getGeneramovimiento()!=null)
        {
            if (itemdefinition.getGeneramovimiento().compareTo("0")==0) // no genera movimiento
                return false;
            if (movement.getValormonedacuenta().compareTo(Constant.BD_ZERO)<=0) //negativo o cero
                return false;
            return validatechangebranch();
        }
        return false;
    }

    /**
     * First compares the origin and account keys built by completeInterbranch; for example "3-1"
     * against "3-2" differs and returns true. Equal keys defer to the requested new branch or
     * office.
     */
    private boolean validatechangebranch() throws Exception
    {
        if (brncoffcarea.compareTo(accountbrncoffcarea)!=0)
            return true;
        return validatechangebranch1();
    }

    /**
     * Items without a request return false. Otherwise a requested new branch that differs from the
     * account's csucursal, or a new office that differs from its coficina, returns true.
     */
    private boolean validatechangebranch1() throws Exception
    {
        if (itemrequest==null)
            return false;
        if (itemrequest.getNewaccountbranch()!=null ||
            itemrequest.getNewaccountoffice()!=null)
        {
            if (itemrequest.getNewaccountbranch()!=null &&
                itemrequest.getNewaccountbranch().compareTo(movement.getTaccount().getCsucursal())!=0)
                return true;
            if (itemrequest.getNewaccountoffice()!=null &&
                itemrequest.getNewaccountoffice().compareTo(movement.getTaccount().getCoficina())!=0)
                return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
	private void generateBetweenbranch() throws Exception
    {
        FinancialRequest freq=movement.getFinancialRequest().cloneMe();
        String code=FinancialParameters.getConfig().getString("betweenbranch");
        StringTokenizer st=new StringTokenizer(code,"-");
        freq.setSubsystem((String)st.nextElement());
        freq.setTransaction((String)st.nextElement());
        freq.setVersion((String)st.nextElement());
        ItemRequest itemdeb=createItemDebit();
        ItemRequest itemcre=createItemCredit();
        addItems(freq,itemdeb,itemcre);
        FinancialTransaction ft=TransactionHelper.getTransactionData().getFinancialTransaction();
        ft.processTransaction(freq);
    }

	/**
	 * Builds request item 1 for the interbranch pair with the movement's company, account,
	 * subaccount, account value and account currency. Its origin currency is the request's, else
	 * the movement currency, else the account currency.
	 */
	private ItemRequest createItemDebit() throws Exception {
		ItemRequest itemdeb = new ItemRequest(1, movement
				.getCpersona_compania(), movement.getCcuenta(), movement
				.getSubcuenta(), movement.getValormonedacuenta(), movement.getCmoneda_cuenta());
				itemdeb .setOrigincurrency((itemrequest.getOrigincurrency() != null ? itemrequest
						.getOrigincurrency()
						: movement.getCmoneda_movimiento()));
				if (itemdeb.getOrigincurrency() == null)
					itemdeb.setOrigincurrency(movement.getCmoneda_cuenta());
		return itemdeb;
	}

	/**
	 * Identical to createItemDebit except that it builds request item 2.
	 */
	private ItemRequest createItemCredit() throws Exception {
		ItemRequest itemcre = new ItemRequest(2, movement
				.getCpersona_compania(), movement.getCcuenta(), movement
				.getSubcuenta(), movement.getValormonedacuenta(), movement.getCmoneda_cuenta());
				itemcre .setOrigincurrency((itemrequest.getOrigincurrency() != null ? itemrequest
						.getOrigincurrency()
						: movement.getCmoneda_movimiento()));
				if (itemcre.getOrigincurrency() == null)
					itemcre.setOrigincurrency(movement.getCmoneda_cuenta());
		return itemcre;
	}

	/**
	 * For a debit movement the credit leg is sent to the account's branch and office and the debit
	 * leg to the request origin. When a new branch or office is requested, the credit leg goes to
	 * the new location and the debit leg to the account's. Credit movements mirror this with the
	 * legs swapped. Both legs are added to the request, debit first.
	 */
	private void addItems(FinancialRequest freq, ItemRequest itemdeb,
			ItemRequest itemcre) throws Exception {
		if (movement.getDebitocredito().compareTo("D") == 0) {
			itemcre .setDestinybranch(movement.getTaccount().getCsucursal());
			itemcre .setDestinyoffice(movement.getTaccount().getCoficina()); // PLAN CUENTAS EMITIDA
			if (itemrequest.getNewaccountbranch() == null){
				itemdeb .setDestinybranch(movement.getFinancialRequest().getOriginBranch()); // CANAL SERVICIO EMISOR
			} else {
				itemcre.setDestinybranch(itemrequest.getNewaccountbranch());
				itemdeb.setDestinybranch(movement.getTaccount().getCsucursal());
			}
			if (itemrequest.getNewaccountoffice() == null){
				itemdeb .setDestinyoffice(movement.getFinancialRequest().getOriginOffice()); // CANAL SERVICIO EMISOR
			} else {
				itemcre.setDestinyoffice(itemrequest.getNewaccountoffice());
				itemdeb.setDestinyoffice(movement.getTaccount().getCoficina());
			}
		}
		if (movement.getDebitocredito().compareTo("C") == 0) {
			itemdeb.setDestinybranch(movement.getTaccount().getCsucursal());
			itemdeb.setDestinyoffice(movement.getTaccount().getCoficina());
			if (itemrequest.getNewaccountbranch() == null){
				itemcre .setDestinybranch(movement.getFinancialRequest().getOriginBranch()); // CANAL SERVICIO EMISOR
			} else {
				itemdeb.setDestinybranch(itemrequest.getNewaccountbranch());
				itemcre.setDestinybranch(movement.getTaccount().getCsucursal());
			}
			if (itemrequest.getNewaccountoffice() == null){
				itemcre .setDestinyoffice(movement.getFinancialRequest().getOriginOffice()); // CANAL SERVICIO EMISOR
			} else {
				itemdeb.setDestinyoffice(itemrequest.getNewaccountoffice());
				itemcre.setDestinyoffice(movement.getTaccount().getCoficina());
			}
		}
		freq.addItem(itemdeb);
		freq.addItem(itemcre);
	}
    
    /**
     * Only runs when the property is on and the official value was not supplied. The movement
     * currency defaults to the account currency first. If the movement currency differs from the
     * account currency, the amounts are converted by the rate to the official currency and rounded
     * half up to the currency's decimals, or to the category's decimals if the
     * category sets them. For example, 10.00 with a rate of 3.5 and 2 decimals gives 35.00.
     */
    public void verifyExchangeCurrency(boolean verifyExchange) throws Exception {
        boolean isVerifyExchangeCurrency = false;
        try {
            isVerifyExchangeCurrency = FinancialParameters.getConfig().getBoolean("item.verify.exchange.currency");
        } catch (Exception e) {
            isVerifyExchangeCurrency = false;
        }
        // Conversion needs both the property and the caller's flag; the constructor passes true
        // only when the request supplied no official value.
        isVerifyExchangeCurrency = isVerifyExchangeCurrency && verifyExchange;
        // This default applies whether or not conversion is enabled.
        if (movement.getCmoneda_movimiento() == null) {
            movement.setCmoneda_movimiento(movement.getCmoneda_cuenta());
        }
        if (isVerifyExchangeCurrency) {
            String original_currency = movement.getCmoneda_movimiento();
            String account_currency = movement.getCmoneda_cuenta();
            String official_currency = FinancialParameters.getConfig().getString("localCurrency");
            // Equal movement and account currencies need no conversion.
            if (original_currency.compareTo(account_currency) != 0) {
                Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(official_currency);
                Integer precision = tcurrencyid.getNumerodecimales();
                if (movement.getTcategorydetail().getNumerodecimales() != null)
                    precision = movement.getTcategorydetail().getNumerodecimales();
                if (original_currency.compareTo(official_currency) != 0) {
                    // Both the official and the account values are scaled by the rate of the
                    // movement currency, which relies on calculateOfficialValue having set the
                    // official value first.
                    BigDecimal exchange = obtainRateBetweenCurrency(official_currency, movement.getCmoneda_movimiento());
                    movement.setValormonedaoficial(movement.getValormonedaoficial().multiply(exchange).divide(Constant.BD_ONE,
                            precision, BigDecimal.ROUND_HALF_UP));
                    movement.setValormonedacuenta(movement.getValormonedacuenta().multiply(exchange).divide(Constant.BD_ONE,
                            precision, BigDecimal.ROUND_HALF_UP));
                } else {
                    // When the movement currency is the official one, the account value is divided
                    // by the account currency's rate instead; for example 350.00 at a rate of 3.5
                    // with 2 decimals becomes 100.00.
                    BigDecimal exchange = obtainRateBetweenCurrency(official_currency, movement.getCmoneda_cuenta());
                    movement.setValormonedacuenta(movement.getValormonedacuenta().divide(exchange, precision, BigDecimal.ROUND_HALF_UP));
                }
            }
        }
    }

    /**
     * Official value = account value × rate, rounded half up to the currency's decimals or the
     * category's. For example, 100 × 3.75 = 375.00. It is recomputed only when the request gave no
     * official value; the rate itself is always refreshed.
     */
    public void calculateOfficialValue() throws Exception
    {
        // Category decimals, when set, override the official currency's decimals; for example a
        // currency with 2 decimals and a category with 4 gives a scale of 4.
        String official_currency=FinancialParameters.getConfig().getString("localCurrency");
        Tcurrencyid tcurrencyid=FinancialHelper.getInstance().getTcurrencyid(official_currency);
        Integer precision=tcurrencyid.getNumerodecimales();
        if (movement.getTcategorydetail().getNumerodecimales()!=null)
            precision=movement.getTcategorydetail().getNumerodecimales();

        // The rate is settled before it is multiplied, because the request may have left
        // cotizacion null.
        setOfficialExchangeRate(official_currency);

        if (isOfficialValueEmpty)
            movement.setValormonedaoficial(movement.getValormonedacuenta().multiply(movement.getCotizacion()).divide(Constant.BD_ONE,
                                    precision,BigDecimal.ROUND_HALF_UP));
        // The currency record is stored on the movement, not in this item's tcurrencyid field.
        movement.setTcurrencyid(tcurrencyid);
    }

    /**
     * Defaults the exchange type from the exchangetype parameter when it is missing. When the
     * account currency equals the local currency the rate becomes 1, even if the request sent
     * another. Otherwise a rate from the request is kept, and only a missing one is read as the
     * exchange table's cotizacionaplicar for the account currency, exchange type and company.
     */
    private void setOfficialExchangeRate(String pLocalCurrency) throws Exception
    {
        BigDecimal exchangerate=movement.getCotizacion();
        if (movement.getCtipocambio()==null)
        {
            String exchangetype=FinancialParameters.getConfig().getString("exchangetype");
            movement.setCtipocambio(exchangetype);
        }
        if (pLocalCurrency.compareTo(movement.getCmoneda_cuenta())!=0)
        {
            if(exchangerate==null)
            {
                Texchangecurrency texchangecurrency=financialHelper.getExchangeTcurrency(movement.getCmoneda_cuenta(),
                        movement.getCtipocambio(),movement.getCpersona_compania());
                exchangerate=texchangecurrency.getCotizacionaplicar();
                movement.setCotizacion(exchangerate);
            }
        }
        else
            movement.setCotizacion(BigDecimal.ONE);
    }

    /**
     * Returns 1 for equal currencies; otherwise the cotizacionaplicar of the origin currency for
     * the movement's exchange type and company, read on each call.
     */
    private BigDecimal obtainRateBetweenCurrency(String pLocalCurrency, String pOriginCurrency) throws Exception
    {
    	BigDecimal exchangerate = null;
    	if (pLocalCurrency.compareTo(pOriginCurrency) != 0)
        {
            if(exchangerate == null)
            {
                Texchangecurrency texchangecurrency = financialHelper.getExchangeTcurrency(pOriginCurrency, movement.getCtipocambio(),
										        movement.getCpersona_compania());
                exchangerate = texchangecurrency.getCotizacionaplicar();
            }
        }
        else
        	exchangerate = BigDecimal.ONE;
    	return exchangerate;
    }

	public String getAffectcashier() {
		return affectcashier;
	}

	public void setAffectcashier(String affectcashier) {
		this.affectcashier = affectcashier;
	}

    public Tariff getTariff()
    {
        return tariff;
    }

    public void setTariff(Tariff tariff)
    {
        this.tariff = tariff;
    }

    public Tcurrencyid getTcurrencyid()
    {
        return tcurrencyid;
    }

    public void setTcurrencyid(Tcurrencyid tcurrencyid)
    {
        this.tcurrencyid = tcurrencyid;
    }

	@Override
	public String toString()
	{
		return "[CODE]"+code+"[CAT]"+movement.getCategoria()+"[GB]"+movement.getCgrupobalance()+"[D/C]"+movement.getDebitocredito()+"[VALMONOFI]"+movement.getValormonedaoficial()+
		"[SUBCUENTA]"+movement.getSubcuenta();
	}

	/**
	 * Only loan-subsystem items are touched: the loan record for the movement's account is read
	 * and its cestadooperacion is copied when not blank, so a missing record or a blank state
	 * keeps the movement's current value.
	 */
	private void completeLoanAccountData() throws Exception {
		if (SubsystemTypes.LOAN.getCode().equals(movement.getCsubsistema())) {
			Tloanaccount loanaccount = getLoanAccount();
			if (loanaccount != null && StringUtils.isNotBlank(loanaccount.getCestadooperacion())) {
				movement.setCestadooperacion(loanaccount.getCestadooperacion());
			}
		}
	}

	/**
	 * Keyed by account number, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP and company, in that
	 * order.
	 */
	private Tloanaccount getLoanAccount() throws Exception {
		TloanaccountKey tloanaccountKey = new TloanaccountKey(movement.getTaccount().getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, movement.getTaccount().getPk().getCpersona_compania());
		return (Tloanaccount) Helper.getBean(Tloanaccount.class, tloanaccountKey);
	}

	/*
	 indica si es cuenta de una persona o es solo datos de a quien acredita. --> true-> ya existe
	 */
	private Boolean getPersonAccount(String ccuenta){		
		// A null account number is queried as an empty string; the count comes back as a Long, and
		// any row makes the result true.
		UtilHB uhb= new UtilHB(HQL_ACCOUNT_PERSON);
		uhb.setString("ccuenta", ccuenta==null?"":ccuenta);
		uhb.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Long countPerson=(Long)uhb.getObject();
		return countPerson > 0L;
	}
	
	/**
	 * Sets pItem's account and movement values to the amount but stores the amount on the
	 * receiver's own itemrequest, so the receiver needs a request. The currency is left untouched
	 * and pItem's official value is recomputed. Example: 25.00 at a rate of 3.5 with 2 decimals
	 * gives an official value of 87.50 when none was supplied.
	 */
	public void completeammountParentitem(Item pItem,BigDecimal pAmmount) throws Exception
    {
            pItem.getMovement().setValormonedacuenta(pAmmount);
            pItem.getMovement().setValormonedamovimiento(pAmmount);
            itemrequest.setAmount(pAmmount);
            pItem.calculateOfficialValue();
    }		
	
    /**
     * Builds only the origin key as "office-branch", adding "-area" when the interarea property is
     * true; a missing or unreadable property counts as false. Example: office 4, branch 1, area
     * "X" gives "4-1-X", and null parts are written as "null". The account key is left as it was.
     */
    public void completeInterbranch(Integer office,Integer branch,String area)
	{
		Configuration conf=PropertiesHandler.getConfig("financial");
		String interbranch=office+"-"+branch;
		boolean isinterarea=false;
		try
		{
			isinterarea=conf.getBoolean("interarea");
		}
		catch (Exception e)
		{
			isinterarea=false;
		}
		if (isinterarea)
			interbranch+="-"+area;
		setBrncoffcarea(interbranch);
	}
	
	/**
	 * Builds both keys in the same format, taking the origin from the request and the account part
	 * from the account. With interarea on, both get the request's area, so only office or branch
	 * can make them differ. Example: origin "3-1" and account "3-2" make validatechangebranch
	 * return true.
	 */
	public void completeInterbranch(FinancialRequest fr,Taccount account)
	{
		Configuration conf=PropertiesHandler.getConfig("financial");
		String interbranch=fr.getOriginOffice()+"-"+fr.getOriginBranch();
		String accountinterbranch=account.getCoficina()+"-"+account.getCsucursal();
		boolean isinterarea=false;
		try
		{
			isinterarea=conf.getBoolean("interarea");
		}
		catch (Exception e)
		{
			isinterarea=false;
		}
		if (isinterarea)
		{
			interbranch+="-"+fr.getArea();
			accountinterbranch+="-"+fr.getArea();
		}
		setBrncoffcarea(interbranch);
		setAccountbrncoffcarea(accountinterbranch);
	}

	public void setTItem(TItem titem) {
		this.titem = titem;
	}

	public TItem getTItem() {
		return titem;
	}

	public void setBrncoffcarea(String brncoffcarea) {
		this.brncoffcarea = brncoffcarea;
	}

	public String getBrncoffcarea() {
		return brncoffcarea;
	}

	public void setAccountbrncoffcarea(String accountbrncoffcarea) {
		this.accountbrncoffcarea = accountbrncoffcarea;
	}

	public String getAccountbrncoffcarea() {
		return accountbrncoffcarea;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	
}
