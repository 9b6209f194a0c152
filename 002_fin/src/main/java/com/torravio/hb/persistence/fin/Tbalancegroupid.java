package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Grupo de balance (TGRUPOBALANCEID): lado que suma (debito o credito) y grupo de balance
 * contrario.
 */
@Entity
public class Tbalancegroupid implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String pk;

	private String suma;

	private String cgrupobalance_contrario;

	public Tbalancegroupid() {
	}

	public String getPk() {
		return pk;
	}

	public String getSuma() {
		return suma;
	}

	public String getCgrupobalance_contrario() {
		return cgrupobalance_contrario;
	}
}
