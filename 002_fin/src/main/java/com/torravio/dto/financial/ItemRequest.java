/*
 * Serializable, cloneable holder for one line of a financial request, with fields, accessors, a
 * six-argument constructor and cloneMe; it computes nothing. Amounts and rates are
 * java.math.BigDecimal, dates are java.util.Date, and both subaccount fields default to
 * Constant.BD_SUBACCOUNT. Several fields have only a setter (for example description and
 * document), and four have only a getter: newaccountbranch, newaccountoffice, newproduct and
 * sameclient. FinancialRequest.cloneMe copies items through cloneMe, which gives a field-by-field
 * copy.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import com.torravio.common.helper.Constant;
import com.torravio.dto.management.TItem;

/**
 * Rubro de una solicitud financiera: codigo de rubro, cuenta, monto y moneda, con los datos de
 * cambio, de contabilizacion y de plantilla que completan su movimiento.
 */
public class ItemRequest implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Integer code;

	private Integer accountcompany;

	private String account;

	/**
	 * Starts at Constant.BD_SUBACCOUNT, which is 0. The no-argument constructor keeps it, while
	 * the six-argument one overwrites it with its argument, which may be null.
	 */
	private Integer subaccount = Constant.BD_SUBACCOUNT;

	/**
	 * Also 0 by default, and no constructor changes it: new ItemRequest(1, 2, "A", 3, amount, "X")
	 * ends with subaccount 3 and sSubaccount 0.
	 */
	private Integer sSubaccount = Constant.BD_SUBACCOUNT;

	/**
	 * Null until set; the class does not compare it with officialamount or originammount.
	 */
	private BigDecimal amount;

	private String accountcurrency;

	/**
	 * origincurrency and originalcurrency, finalcurrency and originalfinalcurrency, and
	 * exchangerate and originalexchangerate are independent fields; setting one of a pair leaves
	 * the other as it was.
	 */
	private String origincurrency;

	/**
	 * Written only through setOriginammount; this class has no getter for it.
	 */
	private BigDecimal originammount;

	private String finalcurrency;

	private BigDecimal officialamount;

	private BigDecimal exchangerate;

	private String exchangetype;

	/**
	 * Plain flag set by setExchange; nothing here derives it from the currency fields.
	 */
	private boolean exchange;

	private String originalcurrency;

	private String originalfinalcurrency;

	private BigDecimal originalexchangerate;

	private Integer accountbranch;

	private Integer accountoffice;

	/**
	 * newaccountbranch, newaccountoffice and newproduct have getters but no setters here, so on an
	 * object built by either constructor they read null.
	 */
	private Integer newaccountbranch;

	private Integer newaccountoffice;

	private String newproduct;

	private Integer destinybranch;

	private Integer destinyoffice;

	private String category;

	private String balancegroup;

	private String concept;

	private String costcenter;

	private String debitcredit;

	private String accountingcode;

	/**
	 * Setter only, like currencycode, description, document, enddocument, balanceinterest and
	 * accrualTo below.
	 */
	private String accountinnumber;

	private String accountstatus;

	private String operationstatus;

	private String area;

	private Integer currencycode;

	private String description;

	private String document;

	private String enddocument;

	/**
	 * beginningdate and expirationdate are mutable java.util.Date objects held by reference;
	 * neither cloneMe nor the setters copy them.
	 */
	private Date beginningdate;

	private Date expirationdate;

	private BigDecimal adjustinterest;

	private BigDecimal balanceinterest;

	private BigDecimal dailyRate;

	private String accrualTo;

	private BigDecimal transferDailyProvision;

	private boolean updateDailyProvisionToZero;

	private Integer propertytype;

	private String warrantytype;

	private String typeaffectcashier;

	/**
	 * cloneMe copies this reference, so the same TItem object is reachable from the original and
	 * from each clone.
	 */
	private TItem tItem;

	/**
	 * Integer and null until set, unlike groupTmpl below, which is a primitive int that reads 0
	 * until set.
	 */
	private Integer indextemplate;

	private int groupTmpl;

	private boolean getautomaticaccount;

	/**
	 * Has a setter but no getter in this class.
	 */
	private boolean accountantautomaticaccount;

	private boolean multiteller;

	private boolean repeating;

	private boolean roundbalance;

	/**
	 * Has only a getter, so it stays false on any item made by the constructors.
	 */
	private boolean sameclient;

	/**
	 * Boolean flag that happens to be named clone; cloneMe does not set it, and a copy takes
	 * whatever value the source item holds.
	 */
	private boolean clone;

	private boolean expirecategory;

	private boolean keepcategory;

	/**
	 * Leaves every field null or false, except subaccount, sSubaccount and groupTmpl, which start
	 * at 0.
	 */
	public ItemRequest() {
	}

	/**
	 * Rubro de una cuenta.
	 * @param pCode Codigo del rubro
	 * @param pAccountcompany Compania de la cuenta
	 * @param pAccount Numero de cuenta
	 * @param pSubaccount Subcuenta
	 * @param pAmount Monto en la moneda de la cuenta
	 * @param pAccountcurrency Moneda de la cuenta
	 */
	public ItemRequest(Integer pCode, Integer pAccountcompany, String pAccount, Integer pSubaccount,
			BigDecimal pAmount, String pAccountcurrency) {
		// Values are stored as given, with no null or range check; pAmount is kept as the same
		// BigDecimal object.
		this.code = pCode;
		this.accountcompany = pAccountcompany;
		this.account = pAccount;
		this.subaccount = pSubaccount;
		this.amount = pAmount;
		this.accountcurrency = pAccountcurrency;
	}

	/**
	 * Copia del rubro con los mismos valores.
	 */
	public ItemRequest cloneMe() {
		// Object.clone copies each field as is. Strings, Integers and BigDecimals cannot change,
		// so sharing them has no visible effect, but the Date fields and tItem end up as the same
		// objects in both items: clone.getBeginningdate().setTime(0) moves the original's date
		// too.
		try {
			return (ItemRequest) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, because the class implements Cloneable; the wrap only satisfies the
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer pCode) {
		this.code = pCode;
	}

	public Integer getAccountcompany() {
		return accountcompany;
	}

	public void setAccountcompany(Integer pAccountcompany) {
		this.accountcompany = pAccountcompany;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String pAccount) {
		this.account = pAccount;
	}

	public Integer getSubaccount() {
		return subaccount;
	}

	/**
	 * Accepts null; getSubaccount then returns null instead of the default 0.
	 */
	public void setSubaccount(Integer pSubaccount) {
		this.subaccount = pSubaccount;
	}

	public Integer getSSubaccount() {
		return sSubaccount;
	}

	public void setSSubaccount(Integer pSSubaccount) {
		this.sSubaccount = pSSubaccount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Stores the given BigDecimal without changing its scale or rounding.
	 */
	public void setAmount(BigDecimal pAmount) {
		this.amount = pAmount;
	}

	public String getAccountcurrency() {
		return accountcurrency;
	}

	public void setAccountcurrency(String pAccountcurrency) {
		this.accountcurrency = pAccountcurrency;
	}

	public String getOrigincurrency() {
		return origincurrency;
	}

	public void setOrigincurrency(String pOrigincurrency) {
		this.origincurrency = pOrigincurrency;
	}

	public void setOriginammount(BigDecimal pOriginammount) {
		this.originammount = pOriginammount;
	}

	public String getFinalcurrency() {
		return finalcurrency;
	}

	public void setFinalcurrency(String pFinalcurrency) {
		this.finalcurrency = pFinalcurrency;
	}

	public BigDecimal getOfficialamount() {
		return officialamount;
	}

	public void setOfficialamount(BigDecimal pOfficialamount) {
		this.officialamount = pOfficialamount;
	}

	public BigDecimal getExchangerate() {
		return exchangerate;
	}

	/**
	 * Stored as given; no amount is converted here when the rate changes.
	 */
	public void setExchangerate(BigDecimal pExchangerate) {
		this.exchangerate = pExchangerate;
	}

	public String getExchangetype() {
		return exchangetype;
	}

	public void setExchangetype(String pExchangetype) {
		this.exchangetype = pExchangetype;
	}

	public boolean isExchange() {
		return exchange;
	}

	public void setExchange(boolean pExchange) {
		this.exchange = pExchange;
	}

	public String getOriginalcurrency() {
		return originalcurrency;
	}

	public void setOriginalcurrency(String pOriginalcurrency) {
		this.originalcurrency = pOriginalcurrency;
	}

	public String getOriginalfinalcurrency() {
		return originalfinalcurrency;
	}

	public void setOriginalfinalcurrency(String pOriginalfinalcurrency) {
		this.originalfinalcurrency = pOriginalfinalcurrency;
	}

	public BigDecimal getOriginalexchangerate() {
		return originalexchangerate;
	}

	public void setOriginalexchangerate(BigDecimal pOriginalexchangerate) {
		this.originalexchangerate = pOriginalexchangerate;
	}

	public Integer getAccountbranch() {
		return accountbranch;
	}

	public void setAccountbranch(Integer pAccountbranch) {
		this.accountbranch = pAccountbranch;
	}

	public Integer getAccountoffice() {
		return accountoffice;
	}

	public void setAccountoffice(Integer pAccountoffice) {
		this.accountoffice = pAccountoffice;
	}

	public Integer getNewaccountbranch() {
		return newaccountbranch;
	}

	public Integer getNewaccountoffice() {
		return newaccountoffice;
	}

	public String getNewproduct() {
		return newproduct;
	}

	public Integer getDestinybranch() {
		return destinybranch;
	}

	public void setDestinybranch(Integer pDestinybranch) {
		this.destinybranch = pDestinybranch;
	}

	public Integer getDestinyoffice() {
		return destinyoffice;
	}

	public void setDestinyoffice(Integer pDestinyoffice) {
		this.destinyoffice = pDestinyoffice;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String pCategory) {
		this.category = pCategory;
	}

	public String getBalancegroup() {
		return balancegroup;
	}

	public void setBalancegroup(String pBalancegroup) {
		this.balancegroup = pBalancegroup;
	}

	public String getConcept() {
		return concept;
	}

	public void setConcept(String pConcept) {
		this.concept = pConcept;
	}

	public String getCostcenter() {
		return costcenter;
	}

	public void setCostcenter(String pCostcenter) {
		this.costcenter = pCostcenter;
	}

	public String getDebitcredit() {
		return debitcredit;
	}

	public void setDebitcredit(String pDebitcredit) {
		this.debitcredit = pDebitcredit;
	}

	public String getAccountingcode() {
		return accountingcode;
	}

	public void setAccountingcode(String pAccountingcode) {
		this.accountingcode = pAccountingcode;
	}

	public void setAccountinnumber(String pAccountinnumber) {
		this.accountinnumber = pAccountinnumber;
	}

	public String getAccountstatus() {
		return accountstatus;
	}

	public void setAccountstatus(String pAccountstatus) {
		this.accountstatus = pAccountstatus;
	}

	public String getOperationstatus() {
		return operationstatus;
	}

	public void setOperationstatus(String pOperationstatus) {
		this.operationstatus = pOperationstatus;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String pArea) {
		this.area = pArea;
	}

	public void setCurrencycode(Integer pCurrencycode) {
		this.currencycode = pCurrencycode;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	public void setDocument(String pDocument) {
		this.document = pDocument;
	}

	public void setEnddocument(String pEnddocument) {
		this.enddocument = pEnddocument;
	}

	public Date getBeginningdate() {
		return beginningdate;
	}

	public void setBeginningdate(Date pBeginningdate) {
		this.beginningdate = pBeginningdate;
	}

	public Date getExpirationdate() {
		return expirationdate;
	}

	public void setExpirationdate(Date pExpirationdate) {
		this.expirationdate = pExpirationdate;
	}

	public BigDecimal getAdjustinterest() {
		return adjustinterest;
	}

	public void setAdjustinterest(BigDecimal pAdjustinterest) {
		this.adjustinterest = pAdjustinterest;
	}

	public void setBalanceinterest(BigDecimal pBalanceinterest) {
		this.balanceinterest = pBalanceinterest;
	}

	public BigDecimal getDailyRate() {
		return dailyRate;
	}

	public void setDailyRate(BigDecimal pDailyRate) {
		this.dailyRate = pDailyRate;
	}

	public void setAccrualTo(String pAccrualTo) {
		this.accrualTo = pAccrualTo;
	}

	public BigDecimal getTransferDailyProvision() {
		return transferDailyProvision;
	}

	/**
	 * transferDailyProvision and the updateDailyProvisionToZero flag below are separate; setting
	 * the flag does not change this amount.
	 */
	public void setTransferDailyProvision(BigDecimal pTransferDailyProvision) {
		this.transferDailyProvision = pTransferDailyProvision;
	}

	public boolean isUpdateDailyProvisionToZero() {
		return updateDailyProvisionToZero;
	}

	public void setUpdateDailyProvisionToZero(boolean pUpdateDailyProvisionToZero) {
		this.updateDailyProvisionToZero = pUpdateDailyProvisionToZero;
	}

	public Integer getPropertytype() {
		return propertytype;
	}

	public void setPropertytype(Integer pPropertytype) {
		this.propertytype = pPropertytype;
	}

	public String getWarrantytype() {
		return warrantytype;
	}

	public void setWarrantytype(String pWarrantytype) {
		this.warrantytype = pWarrantytype;
	}

	public String getTypeaffectcashier() {
		return typeaffectcashier;
	}

	public void setTypeaffectcashier(String pTypeaffectcashier) {
		this.typeaffectcashier = pTypeaffectcashier;
	}

	public TItem getTItem() {
		return tItem;
	}

	public void setTItem(TItem pTItem) {
		this.tItem = pTItem;
	}

	public Integer getIndextemplate() {
		return indextemplate;
	}

	public void setIndextemplate(Integer pIndextemplate) {
		this.indextemplate = pIndextemplate;
	}

	public int getGroupTmpl() {
		return groupTmpl;
	}

	public void setGroupTmpl(int pGroupTmpl) {
		this.groupTmpl = pGroupTmpl;
	}

	public boolean isGetautomaticaccount() {
		return getautomaticaccount;
	}

	public void setGetautomaticaccount(boolean pGetautomaticaccount) {
		this.getautomaticaccount = pGetautomaticaccount;
	}

	public void setAccountantautomaticaccount(boolean pAccountantautomaticaccount) {
		this.accountantautomaticaccount = pAccountantautomaticaccount;
	}

	public boolean isMultiteller() {
		return multiteller;
	}

	public void setMultiteller(boolean pMultiteller) {
		this.multiteller = pMultiteller;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public void setRepeating(boolean pRepeating) {
		this.repeating = pRepeating;
	}

	public boolean isRoundbalance() {
		return roundbalance;
	}

	public void setRoundbalance(boolean pRoundbalance) {
		this.roundbalance = pRoundbalance;
	}

	public boolean isSameclient() {
		return sameclient;
	}

	public boolean isClone() {
		return clone;
	}

	public void setClone(boolean pClone) {
		this.clone = pClone;
	}

	public boolean isExpirecategory() {
		return expirecategory;
	}

	public void setExpirecategory(boolean pExpirecategory) {
		this.expirecategory = pExpirecategory;
	}

	/**
	 * expirecategory and keepcategory are separate flags; both may be true at once, since the
	 * class checks neither against the other.
	 */
	public boolean isKeepcategory() {
		return keepcategory;
	}

	public void setKeepcategory(boolean pKeepcategory) {
		this.keepcategory = pKeepcategory;
	}
}
