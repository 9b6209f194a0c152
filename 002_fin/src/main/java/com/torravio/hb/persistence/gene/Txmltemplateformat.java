package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Plantilla financiera de una transaccion: el XML de la plantilla (fuentexml), el archivo
 * cargado (plantilla) y el usuario que la cargo.
 */
@Entity
public class Txmltemplateformat implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TxmltemplateformatKey pk;

	/**
	 * Mapped as a java.sql.Clob, so the XML is read through that handle rather than held as a
	 * String.
	 */
	@Lob
	private Clob fuentexml;

	@Lob
	private Blob plantilla;

	private String cusuario;

	public Txmltemplateformat() {
	}

	/**
	 * Set the key before persisting; JPA does not allow the id of a managed entity to change.
	 */
	public void setPk(TxmltemplateformatKey pPk) {
		this.pk = pPk;
	}

	public Clob getFuentexml() {
		return fuentexml;
	}

	public void setFuentexml(Clob pFuentexml) {
		this.fuentexml = pFuentexml;
	}

	public void setPlantilla(Blob pPlantilla) {
		this.plantilla = pPlantilla;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}
}
