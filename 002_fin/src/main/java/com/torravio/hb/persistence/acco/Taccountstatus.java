package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Estatus de cuenta por idioma y subsistema (TESTATUSCUENTA).
 */
@Entity
public class Taccountstatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key includes language and subsystem, so one status code has a row per language and
	 * subsystem.
	 */
	@EmbeddedId
	private TaccountstatusKey pk;

	public Taccountstatus() {
	}
}
