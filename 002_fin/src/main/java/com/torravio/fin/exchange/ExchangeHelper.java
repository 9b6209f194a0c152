package com.torravio.fin.exchange;

import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.prod.Tforeignexchange;

/**
 * Consultas de las autorizaciones de tipo de cambio especial (Tforeignexchange).
 */
public class ExchangeHelper {

	/** Estatus de una autorizacion usada por un mensaje. */
	private static final String CONSUMED = "CON";

	/** Estatus de una autorizacion cuyo mensaje se reverso. */
	private static final String REVERSED = "REV";

	/**
	 * Only consumed authorizations match, so the message of a reversed authorization finds
	 * nothing.
	 */
	private static final String HQL_MESSAGE = " from com.torravio.hb.persistence.prod.Tforeignexchange t "
			+ " where t.detalle = :message and t.estatus = :status ";

	/**
	 * The "is null" test is needed because a null status compared with <> is never true in SQL.
	 * Without it, unused authorizations with no status would be missed.
	 */
	private static final String HQL_AVAILABLE = " from com.torravio.hb.persistence.prod.Tforeignexchange t "
			+ " where t.pk.cautorizacion = :code and t.cmoneda = :currency and t.cpersona = :person "
			+ " and (t.estatus is null or (t.estatus <> :consumed and t.estatus <> :reversed)) ";

	public ExchangeHelper() {
	}

	/**
	 * Autorizacion usada por el mensaje dado; null si el mensaje no uso ninguna.
	 */
	public Tforeignexchange getTforeignexchange(String pMessage) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_MESSAGE);
		utilHB.setString("message", pMessage);
		utilHB.setString("status", CONSUMED);
		return (Tforeignexchange) utilHB.getObject();
	}

	/**
	 * Autorizacion disponible (ni usada ni reversada) con el codigo dado para la moneda y la
	 * persona; null si no hay.
	 */
	public Tforeignexchange getTforeignexchangeAvailable(String pCurrency, Integer pPerson, String pCode) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_AVAILABLE);
		utilHB.setString("code", pCode);
		utilHB.setString("currency", pCurrency);
		utilHB.setInteger("person", pPerson);
		utilHB.setString("consumed", CONSUMED);
		utilHB.setString("reversed", REVERSED);
		return (Tforeignexchange) utilHB.getObject();
	}
}
