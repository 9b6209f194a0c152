package com.torravio.fin.helper;

/**
 * Datos propios de un subsistema (SubsystemTypes los nombra por subsistema). Ningun archivo usa
 * aun sus miembros.
 */
public interface SubsystemData {

}
