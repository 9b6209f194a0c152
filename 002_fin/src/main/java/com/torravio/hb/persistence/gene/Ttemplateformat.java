/*
 * Entity for a financial template header, keyed by the embedded six-part template key. It holds a
 * start-of-validity Timestamp and string flags for execution mode, reference, mandatory financial
 * step, cache use and activation. The flag values are read and written unchanged, and the shown
 * code gives them no meaning.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cabecera de una plantilla financiera: modo de ejecucion, referencia, obligatoriedad del
 * financiero, uso de cache y activacion.
 */
@Entity
public class Ttemplateformat implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TtemplateformatKey pk;

	private Timestamp fdesde;

	private String tipoejecucion;

	private String referencia;

	private String obligatorio;

	private String usacache;

	private String activado;

	public Ttemplateformat() {
	}

	/**
	 * Sets only the key and fdesde, which has no setter, so the flags stay null until their
	 * setters run.
	 */
	public Ttemplateformat(TtemplateformatKey pPk, Timestamp pFdesde) {
		this.pk = pPk;
		this.fdesde = pFdesde;
	}

	public String getTipoejecucion() {
		return tipoejecucion;
	}

	public void setTipoejecucion(String pTipoejecucion) {
		this.tipoejecucion = pTipoejecucion;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String pReferencia) {
		this.referencia = pReferencia;
	}

	public String getObligatorio() {
		return obligatorio;
	}

	public void setObligatorio(String pObligatorio) {
		this.obligatorio = pObligatorio;
	}

	public String getUsacache() {
		return usacache;
	}

	public void setUsacache(String pUsacache) {
		this.usacache = pUsacache;
	}

	public String getActivado() {
		return activado;
	}

	public void setActivado(String pActivado) {
		this.activado = pActivado;
	}
}
