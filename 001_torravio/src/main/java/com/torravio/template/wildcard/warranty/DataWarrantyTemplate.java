/*
 * Wildcard completion for warranty items. When the item request lacks a property type or a
 * warranty type, both are read from the guarantee account matching the movement's account and
 * company. Only the missing values are then filled in.
 */
package com.torravio.template.wildcard.warranty;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.WildCardTemplate;

public class DataWarrantyTemplate implements WildCardTemplate {
    /**
     * HQL selecting property type and guarantee type for an account and company at a given expiry,
     * limited to the highest renewal number among rows with that account, company and expiry.
     */
    private final static String HQL_TIPO_BIEN_GARANTIA     =
                                                                  "select tg.ctipobien, tg.ctipogarantia"
                                                                  + " from com.torravio.hb.persistence.acco.loan.Tguaranteeaccount tg" //$NON-NLS-1$
                                                                  + " where tg.pk.ccuenta=:vccuenta and tg.pk.cpersona_compania=:vcpersona_compania" //$NON-NLS-1$
                                                                  + " and tg.pk.fhasta=:vfhasta" //$NON-NLS-1$
                                                                  + " and tg.pk.numerorenovacion = (select max(tg2.pk.numerorenovacion)" //$NON-NLS-1$
                                                                  + " from com.torravio.hb.persistence.acco.loan.Tguaranteeaccount tg2" //$NON-NLS-1$
                                                                  + " where tg2.pk.ccuenta=tg.pk.ccuenta" //$NON-NLS-1$
                                                                  + " and tg2.pk.cpersona_compania=tg.pk.cpersona_compania" //$NON-NLS-1$
                                                                  + " and tg2.pk.fhasta=:vfhasta)";        //$NON-NLS-1$
    @Override
    public void completeData(Item pItem) throws Exception {
        if (pItem.getItemrequest().getPropertytype()==null || pItem.getItemrequest().getWarrantytype()==null) {
            UtilHB hbtipo = new UtilHB(DataWarrantyTemplate.HQL_TIPO_BIEN_GARANTIA);
            hbtipo.setString("vccuenta", pItem.getMovement().getCcuenta()); //$NON-NLS-1$
            hbtipo.setInteger("vcpersona_compania", pItem.getMovement().getCpersona_compania());  //$NON-NLS-1$
            // The same timestamp binds both the outer row and the max subquery, so the latest
            // renewal is chosen only among rows with that expiry.
            hbtipo.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);    //$NON-NLS-1$
            Object[] objetos = (Object[]) hbtipo.getObject();
            // With no matching guarantee account the request keeps its null types.
            if (objetos != null) {
                // Columns follow the select order, with index 0 the property type converted to
                // Integer and index 1 the guarantee type converted to String. A value already set
                // on the request is never overwritten.
                if (pItem.getItemrequest().getPropertytype() == null) {
                    pItem.getItemrequest().setPropertytype((Integer) BeanManager.convertObject(objetos[0],
                    Integer.class));
                }
                if (pItem.getItemrequest().getWarrantytype()==null) {
                    pItem.getItemrequest().setWarrantytype((String) BeanManager.convertObject(objetos[1],
                    String.class));
                }
            }
        }
    }

}
