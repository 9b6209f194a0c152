/*
 * Mutable, serializable carrier for one financial transaction request: identity fields, message
 * data, java.sql.Date accounting dates and processing flags, plus three collections: the items to
 * post, the currency exchanges and a map of extra message values. Callers fill it through setters
 * and addItem. The collections are read back as the live objects the request holds, so changes
 * made through getItems or getExchangeitems reach the request itself. cloneMe is the one place
 * that separates those collections, at a different depth for each.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.util.ArrayList;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torravio.dto.management.Detail;

/**
 * Solicitud financiera: la transaccion (subsistema, transaccion, version), los datos del mensaje
 * que la origina, las fechas contables, los rubros a contabilizar y los cambios de divisas.
 */
public class FinancialRequest implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Integer company;

	private String subsystem;

	private String transaction;

	private String version;

	private String language;

	private String user;

	private String innerusercode;

	private String terminal;

	private String ipaddress;

	private String area;

	private String channel;

	private Integer originBranch;

	private Integer originOffice;

	private Integer clientperson;

	private Integer transactionperson;

	private String messageId;

	private String messageidreverse;

	/**
	 * Starts as "0" rather than null, so getReverse on a new request returns "0" until setReverse
	 * changes it.
	 */
	private String reverse = "0";

	private String threadname;

	private String origintransactionsubsystem;

	private String origintransactioncode;

	private String origintransactionversion;

	private String description;

	private String referencevalue;

	private Integer sequencemovement;

	private Date accountingDate;

	private Date tellerDate;

	private Date reportDate;

	private Date processdate;

	private Date valuedate;

	private boolean template;

	/**
	 * batch, accountingProvision and accountingvoucher have a getter but no setter here, so a
	 * request built with the constructor keeps them false.
	 */
	private boolean batch;

	private boolean accountingProvision;

	private boolean accountingvoucher;

	/**
	 * The only flag that starts true; the other booleans start false.
	 */
	private boolean calculateprovision = true;

	private boolean completecoupleaccountingcode;

	private Detail detail;

	/**
	 * Starts empty, and no method here sets it to null; cloneMe gives the copy a new list.
	 */
	private List<ItemRequest> items = new ArrayList<ItemRequest>();

	/**
	 * Starts empty, and setExchangeitems keeps it non-null, so callers can iterate
	 * getExchangeitems without a null check.
	 */
	private List<ExchangeRequest> exchangeitems = new ArrayList<ExchangeRequest>();

	/** Valores adicionales del mensaje, por nombre. */
	private Map<String, Object> values = new HashMap<String, Object>();

	public FinancialRequest() {
	}

	/**
	 * Copia de la solicitud con su propia lista de rubros (cada rubro copiado), de cambios y de
	 * valores adicionales.
	 */
	public FinancialRequest cloneMe() {
		// super.clone copies every field by reference, so without the steps below the copy and the
		// original would share the items list, the exchange list and the values map.
		FinancialRequest copy;
		try {
			// Cannot fail, since the class implements Cloneable; the catch only satisfies the
			// checked exception.
			copy = (FinancialRequest) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		// Each item is cloned one by one, so setting an amount on an item of the copy leaves the
		// original item unchanged. ItemRequest.cloneMe is itself a field copy, so objects held by
		// an item, such as its TItem, are still shared.
		copy.items = new ArrayList<ItemRequest>();
		for (ItemRequest item : this.items) {
			copy.items.add(item.cloneMe());
		}
		// Only the list is new. The ExchangeRequest objects inside are the same, so
		// copy.getExchangeitems().get(0).setOriginamount(x) also changes the original's first
		// exchange, while adding or removing entries does not.
		copy.exchangeitems = new ArrayList<ExchangeRequest>(this.exchangeitems);
		// New map holding the same value objects, so a key change in one map does not show in the
		// other; detail and the Date fields stay shared with the original.
		copy.values = new HashMap<String, Object>(this.values);
		return copy;
	}

	public void addItem(ItemRequest pItem) {
		this.items.add(pItem);
	}

	/**
	 * Returns the request's own list, not a copy; adding to it has the same effect as addItem.
	 */
	public List<ItemRequest> getItems() {
		return items;
	}

	/** Vacia la lista de rubros. */
	public void cleanItems() {
		// Empties the list object in place, so any list obtained earlier from getItems becomes
		// empty too; a clone made before keeps its own items.
		this.items.clear();
	}

	public List<ExchangeRequest> getExchangeitems() {
		return exchangeitems;
	}

	/** Reemplaza los cambios de divisas; null deja la solicitud sin cambios. */
	public void setExchangeitems(List<ExchangeRequest> pExchangeitems) {
		this.exchangeitems = pExchangeitems == null ? new ArrayList<ExchangeRequest>() : pExchangeitems;
	}

	/** Valor adicional del mensaje con ese nombre, o null. */
	public Object get(String pName) {
		// A name not in the map and a name mapped to null both give null.
		return values.get(pName);
	}

	/** Numero de mensaje (el mismo que getMessageId). */
	public String getMessageid() {
		return messageId;
	}

	public Integer getCompany() {
		return company;
	}

	public void setCompany(Integer pCompany) {
		this.company = pCompany;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String pSubsystem) {
		this.subsystem = pSubsystem;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String pTransaction) {
		this.transaction = pTransaction;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String pVersion) {
		this.version = pVersion;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String pLanguage) {
		this.language = pLanguage;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String pUser) {
		this.user = pUser;
	}

	/**
	 * innerusercode, and threadname below, have a setter but no getter in this class.
	 */
	public void setInnerusercode(String pInnerusercode) {
		this.innerusercode = pInnerusercode;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String pTerminal) {
		this.terminal = pTerminal;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String pIpaddress) {
		this.ipaddress = pIpaddress;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String pArea) {
		this.area = pArea;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String pChannel) {
		this.channel = pChannel;
	}

	public Integer getOriginBranch() {
		return originBranch;
	}

	public void setOriginBranch(Integer pOriginBranch) {
		this.originBranch = pOriginBranch;
	}

	public Integer getOriginOffice() {
		return originOffice;
	}

	public void setOriginOffice(Integer pOriginOffice) {
		this.originOffice = pOriginOffice;
	}

	public Integer getClientperson() {
		return clientperson;
	}

	public Integer getTransactionperson() {
		return transactionperson;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String pMessageId) {
		this.messageId = pMessageId;
	}

	public String getMessageidreverse() {
		return messageidreverse;
	}

	public void setMessageidreverse(String pMessageidreverse) {
		this.messageidreverse = pMessageidreverse;
	}

	public String getReverse() {
		return reverse;
	}

	/**
	 * Any string is accepted, null included; only the default "0" is set by the class itself.
	 */
	public void setReverse(String pReverse) {
		this.reverse = pReverse;
	}

	public void setThreadname(String pThreadname) {
		this.threadname = pThreadname;
	}

	public String getOrigintransactionsubsystem() {
		return origintransactionsubsystem;
	}

	public void setOrigintransactionsubsystem(String pOrigintransactionsubsystem) {
		this.origintransactionsubsystem = pOrigintransactionsubsystem;
	}

	public String getOrigintransactioncode() {
		return origintransactioncode;
	}

	public void setOrigintransactioncode(String pOrigintransactioncode) {
		this.origintransactioncode = pOrigintransactioncode;
	}

	public String getOrigintransactionversion() {
		return origintransactionversion;
	}

	public void setOrigintransactionversion(String pOrigintransactionversion) {
		this.origintransactionversion = pOrigintransactionversion;
	}

	public String getDescription() {
		return description;
	}

	public String getReferencevalue() {
		return referencevalue;
	}

	public void setReferencevalue(String pReferencevalue) {
		this.referencevalue = pReferencevalue;
	}

	public Integer getSequencemovement() {
		return sequencemovement;
	}

	public void setSequencemovement(Integer pSequencemovement) {
		this.sequencemovement = pSequencemovement;
	}

	/**
	 * Returns the stored java.sql.Date object itself, so changing it with setTime changes this
	 * request's date and that of any clone sharing it.
	 */
	public Date getAccountingDate() {
		return accountingDate;
	}

	public void setAccountingDate(Date pAccountingDate) {
		this.accountingDate = pAccountingDate;
	}

	public Date getTellerDate() {
		return tellerDate;
	}

	public void setTellerDate(Date pTellerDate) {
		this.tellerDate = pTellerDate;
	}

	public Date getReportDate() {
		return reportDate;
	}

	public void setReportDate(Date pReportDate) {
		this.reportDate = pReportDate;
	}

	public Date getProcessdate() {
		return processdate;
	}

	public void setProcessdate(Date pProcessdate) {
		this.processdate = pProcessdate;
	}

	public Date getValuedate() {
		return valuedate;
	}

	public void setValuedate(Date pValuedate) {
		this.valuedate = pValuedate;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean pTemplate) {
		this.template = pTemplate;
	}

	public boolean isBatch() {
		return batch;
	}

	public boolean isAccountingProvision() {
		return accountingProvision;
	}

	public boolean isAccountingvoucher() {
		return accountingvoucher;
	}

	public boolean isCalculateprovision() {
		return calculateprovision;
	}

	public void setCalculateprovision(boolean pCalculateprovision) {
		this.calculateprovision = pCalculateprovision;
	}

	public boolean isCompletecoupleaccountingcode() {
		return completecoupleaccountingcode;
	}

	public void setCompletecoupleaccountingcode(boolean pCompletecoupleaccountingcode) {
		this.completecoupleaccountingcode = pCompletecoupleaccountingcode;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail pDetail) {
		this.detail = pDetail;
	}
}
