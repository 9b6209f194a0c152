/*
 * Composite identifier of a movement made of numeromensaje, stransaccion and particion. equals and
 * hashCode use all three, so two keys match only when every component matches, nulls included.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TMOVIMIENTOS: numero de mensaje, secuencia dentro del mensaje y particion.
 */
@Embeddable
public class TmovementKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numeromensaje;

	private Integer stransaccion;

	private String particion;

	public TmovementKey() {
	}

	public TmovementKey(String pNumeromensaje, Integer pStransaccion, String pParticion) {
		this.numeromensaje = pNumeromensaje;
		this.stransaccion = pStransaccion;
		this.particion = pParticion;
	}

	public String getNumeromensaje() {
		return numeromensaje;
	}

	/**
	 * All three components have setters and all feed hashCode, so a key must not change while it
	 * sits in a HashMap or HashSet or identifies a managed entity.
	 */
	public void setNumeromensaje(String pNumeromensaje) {
		this.numeromensaje = pNumeromensaje;
	}

	public Integer getStransaccion() {
		return stransaccion;
	}

	public void setStransaccion(Integer pStransaccion) {
		this.stransaccion = pStransaccion;
	}

	public String getParticion() {
		return particion;
	}

	public void setParticion(String pParticion) {
		this.particion = pParticion;
	}

	/**
	 * An all-null key from the no-argument constructor equals any other all-null key.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TmovementKey)) {
			return false;
		}
		TmovementKey k = (TmovementKey) o;
		return Objects.equals(numeromensaje, k.numeromensaje)
				&& Objects.equals(stransaccion, k.stransaccion) && Objects.equals(particion, k.particion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(numeromensaje, stransaccion, particion);
	}
}
