package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Parametro de sistema de una compania, con valor numerico o de texto.
 */
@Entity
public class Tsystemparametercompany implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TsystemparametercompanyKey pk;

	/**
	 * Both values are loaded and either may be null. The code here does not choose between them.
	 */
	private BigDecimal valornumerico;

	private String valortexto;

	public Tsystemparametercompany() {
	}

	public BigDecimal getValornumerico() {
		return valornumerico;
	}

	public String getValortexto() {
		return valortexto;
	}
}
