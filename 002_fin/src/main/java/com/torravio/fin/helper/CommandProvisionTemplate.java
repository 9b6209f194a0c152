package com.torravio.fin.helper;

/**
 * Provision de un subsistema para las plantillas financieras (SubsystemTypes la nombra por
 * subsistema).
 */
public interface CommandProvisionTemplate extends SubsystemCommandProvision {

}
