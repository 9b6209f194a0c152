package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Frecuencia (la clave es el codigo de la frecuencia).
 */
@Entity
public class Tfrecuencyid implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is an Integer, unlike the String ids of the other code tables.
	 */
	@Id
	private Integer pk;

	public Tfrecuencyid() {
	}
}
