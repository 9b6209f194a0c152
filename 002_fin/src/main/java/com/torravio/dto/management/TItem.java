/*
 * Holds one template item as a plain bean whose only behaviour is its getters and setters. TDetail
 * finds its properties with Introspector, keeping those with both a getter and a setter. It writes
 * each non-null property as a field of an ITEMS record and, when reading, converts each field's
 * text to the setter's type before calling it. Every property therefore needs a matching getter
 * and setter pair and a type TDetail.toValue accepts: String, Integer, int, Long, long,
 * BigDecimal, Boolean or boolean.
 */
package com.torravio.dto.management;

import java.io.Serializable;

/**
 * Item de una plantilla financiera ({@link TDetail}): el rubro que la transaccion contabiliza y como
 * se obtiene cada uno de sus datos. Casi todos los valores son expresiones de la plantilla (una
 * constante, un campo, TABLA.CAMPO o una funcion FNC...) que se evaluan al contabilizar; code,
 * pairitem, parentitem y associateitem son codigos de rubro. Se llena por nombre de propiedad desde
 * la hoja de la plantilla (templateitems.properties) y se guarda en XML con {@link TDetail}.
 */
public class TItem implements Serializable {

	/**
	 * Declared because the class is Serializable; each field here is a String, an Integer or a
	 * boolean.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * String properties receive the field text as is, with no trimming, so a field holding only
	 * spaces keeps them; a field marked null sets null.
	 */
	private String account;

	private String accountbranch;

	private String accountingcode;

	private String accountinnumber;

	private String accountoffice;

	private String accountstatus;

	private String acronym;

	/**
	 * Kept as text even when it holds a number, so TDetail writes it back with toString rather
	 * than BigDecimal.toPlainString.
	 */
	private String amount;

	private String area;

	/**
	 * Integer properties are parsed after trimming: " 12 " gives 12, blank text calls the setter
	 * with null, and text that is not a whole number makes readItem fail with
	 * NumberFormatException.
	 */
	private Integer associateitem;

	private String balancegroup;

	private String category;

	/**
	 * Written back by TDetail with Integer.toString, so a value read as " 007 " is stored and
	 * rewritten as 7.
	 */
	private Integer code;

	private String codetemplate;

	private String concept;

	private String costcenter;

	private String ctransaction;

	private String currencycode;

	/**
	 * Kept as text; nothing in this class checks it against a set of allowed values.
	 */
	private String debitcredit;

	private String description;

	private String descriptionitem;

	private String destinationsubsystem;

	private String destinationtransaction;

	private String destinybranch;

	private String destinyoffice;

	private String document;

	private String enddocument;

	private String expirationdate;

	private String finalcurrency;

	private String generateoverdraft;

	/**
	 * The property keeps the name group, which is the field name TDetail writes and expects in
	 * ITEMS records.
	 */
	private String group;

	private String groupquery;

	private String hiddenaccount;

	private String includeparent;

	/**
	 * The only primitive property, so it is never null. TDetail writes it in every ITEMS record as
	 * true or false, and a missing or blank field leaves it false.
	 */
	private boolean iscomplement;

	private String itemtype;

	private String multiteller;

	private String officialamount;

	private String origincurrency;

	/**
	 * Like code and associateitem, an item code held as an Integer; while unset it stays null and
	 * TDetail leaves it out of the record.
	 */
	private Integer pairitem;

	private Integer parentitem;

	private String percent;

	private String propertytype;

	private String provisionamount;

	private String provisiontozero;

	private String purchaserate;

	private String queryamount;

	private String rate;

	private String receivedescription;

	private String ruleaccountingcode;

	private String savebalance;

	private String savemovement;

	private String savereverse;

	private String subaccount;

	private String subsystem;

	private String typeaffectcashier;

	private String version;

	private String warrantytype;

	/**
	 * Returning null drops the property from the ITEMS record, so an unset property and one marked
	 * null read back the same way.
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * Stores the value as given. An empty string stays empty: it is written as an empty field and
	 * reads back as an empty string, not null.
	 */
	public void setAccount(String pAccount) {
		this.account = pAccount;
	}

	public String getAccountbranch() {
		return accountbranch;
	}

	public void setAccountbranch(String pAccountbranch) {
		this.accountbranch = pAccountbranch;
	}

	public String getAccountingcode() {
		return accountingcode;
	}

	public void setAccountingcode(String pAccountingcode) {
		this.accountingcode = pAccountingcode;
	}

	public String getAccountinnumber() {
		return accountinnumber;
	}

	public void setAccountinnumber(String pAccountinnumber) {
		this.accountinnumber = pAccountinnumber;
	}

	public String getAccountoffice() {
		return accountoffice;
	}

	public void setAccountoffice(String pAccountoffice) {
		this.accountoffice = pAccountoffice;
	}

	public String getAccountstatus() {
		return accountstatus;
	}

	public void setAccountstatus(String pAccountstatus) {
		this.accountstatus = pAccountstatus;
	}

	public String getAcronym() {
		return acronym;
	}

	public void setAcronym(String pAcronym) {
		this.acronym = pAcronym;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String pAmount) {
		this.amount = pAmount;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String pArea) {
		this.area = pArea;
	}

	public Integer getAssociateitem() {
		return associateitem;
	}

	/**
	 * The parameter must be the type the getter returns for the two to form one property;
	 * otherwise TDetail's property map would leave it out.
	 */
	public void setAssociateitem(Integer pAssociateitem) {
		this.associateitem = pAssociateitem;
	}

	public String getBalancegroup() {
		return balancegroup;
	}

	public void setBalancegroup(String pBalancegroup) {
		this.balancegroup = pBalancegroup;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String pCategory) {
		this.category = pCategory;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer pCode) {
		this.code = pCode;
	}

	public String getCodetemplate() {
		return codetemplate;
	}

	public void setCodetemplate(String pCodetemplate) {
		this.codetemplate = pCodetemplate;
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

	public String getCtransaction() {
		return ctransaction;
	}

	public void setCtransaction(String pCtransaction) {
		this.ctransaction = pCtransaction;
	}

	public String getCurrencycode() {
		return currencycode;
	}

	public void setCurrencycode(String pCurrencycode) {
		this.currencycode = pCurrencycode;
	}

	public String getDebitcredit() {
		return debitcredit;
	}

	public void setDebitcredit(String pDebitcredit) {
		this.debitcredit = pDebitcredit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	public String getDescriptionitem() {
		return descriptionitem;
	}

	public void setDescriptionitem(String pDescriptionitem) {
		this.descriptionitem = pDescriptionitem;
	}

	public String getDestinationsubsystem() {
		return destinationsubsystem;
	}

	public void setDestinationsubsystem(String pDestinationsubsystem) {
		this.destinationsubsystem = pDestinationsubsystem;
	}

	public String getDestinationtransaction() {
		return destinationtransaction;
	}

	public void setDestinationtransaction(String pDestinationtransaction) {
		this.destinationtransaction = pDestinationtransaction;
	}

	public String getDestinybranch() {
		return destinybranch;
	}

	public void setDestinybranch(String pDestinybranch) {
		this.destinybranch = pDestinybranch;
	}

	public String getDestinyoffice() {
		return destinyoffice;
	}

	public void setDestinyoffice(String pDestinyoffice) {
		this.destinyoffice = pDestinyoffice;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String pDocument) {
		this.document = pDocument;
	}

	public String getEnddocument() {
		return enddocument;
	}

	public void setEnddocument(String pEnddocument) {
		this.enddocument = pEnddocument;
	}

	/**
	 * A String, not a date: TDetail stores whatever text the field holds and never parses it.
	 */
	public String getExpirationdate() {
		return expirationdate;
	}

	public void setExpirationdate(String pExpirationdate) {
		this.expirationdate = pExpirationdate;
	}

	public String getFinalcurrency() {
		return finalcurrency;
	}

	public void setFinalcurrency(String pFinalcurrency) {
		this.finalcurrency = pFinalcurrency;
	}

	public String getGenerateoverdraft() {
		return generateoverdraft;
	}

	public void setGenerateoverdraft(String pGenerateoverdraft) {
		this.generateoverdraft = pGenerateoverdraft;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String pGroup) {
		this.group = pGroup;
	}

	public String getGroupquery() {
		return groupquery;
	}

	public void setGroupquery(String pGroupquery) {
		this.groupquery = pGroupquery;
	}

	public String getHiddenaccount() {
		return hiddenaccount;
	}

	public void setHiddenaccount(String pHiddenaccount) {
		this.hiddenaccount = pHiddenaccount;
	}

	public String getIncludeparent() {
		return includeparent;
	}

	public void setIncludeparent(String pIncludeparent) {
		this.includeparent = pIncludeparent;
	}

	/**
	 * Named with get rather than is; Introspector also accepts get for a boolean, so the pair
	 * still forms the iscomplement property TDetail needs.
	 */
	public boolean getIscomplement() {
		return iscomplement;
	}

	/**
	 * readItem calls this only with a non-null Boolean, because a null cannot be passed to a
	 * primitive parameter. Trimmed text other than true, in any letter case, sets false.
	 */
	public void setIscomplement(boolean pIscomplement) {
		this.iscomplement = pIscomplement;
	}

	public String getItemtype() {
		return itemtype;
	}

	public void setItemtype(String pItemtype) {
		this.itemtype = pItemtype;
	}

	public String getMultiteller() {
		return multiteller;
	}

	public void setMultiteller(String pMultiteller) {
		this.multiteller = pMultiteller;
	}

	public String getOfficialamount() {
		return officialamount;
	}

	public void setOfficialamount(String pOfficialamount) {
		this.officialamount = pOfficialamount;
	}

	public String getOrigincurrency() {
		return origincurrency;
	}

	public void setOrigincurrency(String pOrigincurrency) {
		this.origincurrency = pOrigincurrency;
	}

	public Integer getPairitem() {
		return pairitem;
	}

	public void setPairitem(Integer pPairitem) {
		this.pairitem = pPairitem;
	}

	public Integer getParentitem() {
		return parentitem;
	}

	public void setParentitem(Integer pParentitem) {
		this.parentitem = pParentitem;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String pPercent) {
		this.percent = pPercent;
	}

	public String getPropertytype() {
		return propertytype;
	}

	public void setPropertytype(String pPropertytype) {
		this.propertytype = pPropertytype;
	}

	public String getProvisionamount() {
		return provisionamount;
	}

	public void setProvisionamount(String pProvisionamount) {
		this.provisionamount = pProvisionamount;
	}

	public String getProvisiontozero() {
		return provisiontozero;
	}

	public void setProvisiontozero(String pProvisiontozero) {
		this.provisiontozero = pProvisiontozero;
	}

	public String getPurchaserate() {
		return purchaserate;
	}

	public void setPurchaserate(String pPurchaserate) {
		this.purchaserate = pPurchaserate;
	}

	public String getQueryamount() {
		return queryamount;
	}

	public void setQueryamount(String pQueryamount) {
		this.queryamount = pQueryamount;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String pRate) {
		this.rate = pRate;
	}

	public String getReceivedescription() {
		return receivedescription;
	}

	public void setReceivedescription(String pReceivedescription) {
		this.receivedescription = pReceivedescription;
	}

	public String getRuleaccountingcode() {
		return ruleaccountingcode;
	}

	public void setRuleaccountingcode(String pRuleaccountingcode) {
		this.ruleaccountingcode = pRuleaccountingcode;
	}

	public String getSavebalance() {
		return savebalance;
	}

	public void setSavebalance(String pSavebalance) {
		this.savebalance = pSavebalance;
	}

	public String getSavemovement() {
		return savemovement;
	}

	public void setSavemovement(String pSavemovement) {
		this.savemovement = pSavemovement;
	}

	public String getSavereverse() {
		return savereverse;
	}

	public void setSavereverse(String pSavereverse) {
		this.savereverse = pSavereverse;
	}

	public String getSubaccount() {
		return subaccount;
	}

	public void setSubaccount(String pSubaccount) {
		this.subaccount = pSubaccount;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String pSubsystem) {
		this.subsystem = pSubsystem;
	}

	public String getTypeaffectcashier() {
		return typeaffectcashier;
	}

	public void setTypeaffectcashier(String pTypeaffectcashier) {
		this.typeaffectcashier = pTypeaffectcashier;
	}

	/**
	 * This item property is separate from the version attribute of the message header; each item
	 * writes its own field named version inside its record.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String pVersion) {
		this.version = pVersion;
	}

	/**
	 * Like each String getter, its value goes to XML through toString with no formatting, so
	 * TDetail writes exactly what the setter stored.
	 */
	public String getWarrantytype() {
		return warrantytype;
	}

	public void setWarrantytype(String pWarrantytype) {
		this.warrantytype = pWarrantytype;
	}
}
