package com.torravio.fin.helper;

/**
 * Provision de un subsistema para las transacciones normales (SubsystemTypes la nombra por
 * subsistema).
 */
public interface CommandProvision extends SubsystemCommandProvision {

}
