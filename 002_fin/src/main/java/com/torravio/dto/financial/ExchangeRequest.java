/*
 * Plain serializable holder for one currency exchange inside a financial request, with fields and
 * accessors and no logic. Every field starts as null. Five of them (exchangetype, accountantcode,
 * cpersona, codeAuthorization and subsystemevent) have a getter but no setter in this class, so an
 * object built with the no-argument constructor keeps them null.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Cambio de divisas pedido dentro de una solicitud financiera: moneda, monto y cuenta de origen y
 * de destino, cotizaciones de compra y venta, y el subsistema que contabiliza la compra o venta.
 */
public class ExchangeRequest implements Serializable {

	/**
	 * Set explicitly, so the serialization id stays the same when members change instead of being
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String origincurrency;

	/**
	 * originamount and destinyamount are independent fields; nothing here derives one from the
	 * other.
	 */
	private BigDecimal originamount;

	private String originaccount;

	private String destinycurrency;

	private BigDecimal destinyamount;

	private String destinyaccount;

	private String exchangetype;

	/**
	 * Both rates are kept side by side, and this class applies neither of them to any amount.
	 */
	private BigDecimal buyrate;

	private BigDecimal salerate;

	private Integer accountcompany;

	private String accountantcode;

	private Integer cpersona;

	private String codeAuthorization;

	/**
	 * Has a setter, while its companion subsystemevent has only a getter.
	 */
	private String subsystemtransaction;

	private String subsystemevent;

	public ExchangeRequest() {
	}

	public String getOrigincurrency() {
		return origincurrency;
	}

	public void setOrigincurrency(String pOrigincurrency) {
		this.origincurrency = pOrigincurrency;
	}

	public BigDecimal getOriginamount() {
		return originamount;
	}

	public void setOriginamount(BigDecimal pOriginamount) {
		this.originamount = pOriginamount;
	}

	public String getOriginaccount() {
		return originaccount;
	}

	public void setOriginaccount(String pOriginaccount) {
		this.originaccount = pOriginaccount;
	}

	public String getDestinycurrency() {
		return destinycurrency;
	}

	public void setDestinycurrency(String pDestinycurrency) {
		this.destinycurrency = pDestinycurrency;
	}

	public BigDecimal getDestinyamount() {
		return destinyamount;
	}

	public void setDestinyamount(BigDecimal pDestinyamount) {
		this.destinyamount = pDestinyamount;
	}

	public String getDestinyaccount() {
		return destinyaccount;
	}

	public void setDestinyaccount(String pDestinyaccount) {
		this.destinyaccount = pDestinyaccount;
	}

	/**
	 * With no setter, this reads null on an object made by the constructor, unless the object was
	 * deserialized with a value in it.
	 */
	public String getExchangetype() {
		return exchangetype;
	}

	public BigDecimal getBuyrate() {
		return buyrate;
	}

	public void setBuyrate(BigDecimal pBuyrate) {
		this.buyrate = pBuyrate;
	}

	public BigDecimal getSalerate() {
		return salerate;
	}

	public void setSalerate(BigDecimal pSalerate) {
		this.salerate = pSalerate;
	}

	public Integer getAccountcompany() {
		return accountcompany;
	}

	public void setAccountcompany(Integer pAccountcompany) {
		this.accountcompany = pAccountcompany;
	}

	public String getAccountantcode() {
		return accountantcode;
	}

	public Integer getCpersona() {
		return cpersona;
	}

	public String getCodeAuthorization() {
		return codeAuthorization;
	}

	public String getSubsystemtransaction() {
		return subsystemtransaction;
	}

	public void setSubsystemtransaction(String pSubsystemtransaction) {
		this.subsystemtransaction = pSubsystemtransaction;
	}

	public String getSubsystemevent() {
		return subsystemevent;
	}
}
