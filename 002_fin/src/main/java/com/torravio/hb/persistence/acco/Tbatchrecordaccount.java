package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Registro batch de una cuenta para una transaccion, codigo a procesar y fecha de registro.
 */
@Entity
public class Tbatchrecordaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The entity holds only its key: account, transaction, code to process and batch date.
	 */
	@EmbeddedId
	private TbatchrecordaccountKey pk;

	public Tbatchrecordaccount() {
	}
}
