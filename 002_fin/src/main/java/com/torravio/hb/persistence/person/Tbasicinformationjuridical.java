package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Informacion basica de una persona juridica: su tipo de empresa.
 */
@Entity
public class Tbasicinformationjuridical implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TbasicinformationjuridicalKey pk;

	/**
	 * fhasta is a plain column here, not in the key, so one person has one row whatever its
	 * fhasta.
	 */
	private Timestamp fhasta;

	private String ctipoempresa;

	public Tbasicinformationjuridical() {
	}
}
