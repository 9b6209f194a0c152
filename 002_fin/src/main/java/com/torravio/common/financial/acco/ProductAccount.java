package com.torravio.common.financial.acco;

/**
 * Cuenta de un producto (la entidad que el subsistema nombra en SubsystemTypes).
 */
public interface ProductAccount {
}
