package com.torravio.fin.helper;

/**
 * Consulta propia de un subsistema (SubsystemTypes la nombra por subsistema). Ningun archivo usa
 * aun sus miembros.
 */
public interface CommandConsultant {

}
