/*
 * Generates a form detail's financial items from a template before returning the detail.
 * normalProcess skips reversals and movements whose template already succeeded. It rejects details
 * that carry a FINANCIERO table. When the detail's executedBy matches the workflow setting, it
 * turns the detail into a FinancialRequest with no items and passes it to addItemsTemplate. That
 * method loads the template, creates the TemplateProcess class picked by the template's mode, and
 * lets it fill the request items; for maintenance requests it also builds a FinancialTemplate and
 * checks required fields.
 */
package com.torravio.fin.maintenance;

import com.torravio.common.Template;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.Table;
import com.torravio.enums.EjecutadoPor;
import com.torravio.fin.common.FinancialTemplate;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.template.TemplateModeTypes;
import com.torravio.fin.template.TemplateUtil;
import com.torravio.fin.template.process.TemplateProcess;
import com.torravio.processor.RequestTypes;

public class ManagementTemplate extends Template {

    /*Permite almacenar los parametros de entrada en el request
     *
     * @param pFinancialRequest
     * @throws Exception
     */
    private void addItemsTemplate(FinancialRequest pFinancialRequest, String pType) throws Exception {

        TDetail tdetail;
        TemplateProcess templateProcess;
        String className;
        //Obtener la plantilla
        tdetail = FinancialHelper.getInstance().obtainTemplete(pFinancialRequest.getSubsystem(),
                                                               pFinancialRequest.getTransaction(),
                                                               pFinancialRequest.getVersion(),
                                                               pFinancialRequest.getLanguage(),
                                                               pFinancialRequest.getCompany());
        //Obtener la clase que agrega los parametros de la plantilla
        className = TemplateModeTypes.getTemplateModeTypes(tdetail.getMode()).getClassTemplate();

        // The class is loaded by name and created through its no-argument constructor, so every
        // class named in TemplateModeTypes needs one and must implement TemplateProcess, or a
        // reflective or ClassCastException propagates.
        templateProcess = (TemplateProcess)Class.forName(className).newInstance();
        // The boolean passed is true only when pType equals the QUERY request type.
        templateProcess.obtainItems(tdetail, pFinancialRequest, RequestTypes.QUERY.getType().equals(pType));

        // Only maintenance requests go further; query and other request types end once the items
        // are obtained.
        if (RequestTypes.MAINTENANCE.getType().equals(pType)) {
            if (!pFinancialRequest.getItems().isEmpty()) {
                // Built only when the process produced items; the new instance is not stored, so
                // only what its constructor does with the request takes effect.
                new FinancialTemplate(pFinancialRequest);
            }

            // Required-field validation runs for every maintenance request, even when no items
            // were produced.
            TemplateUtil.getInstance().validateRequiredFinancial(pFinancialRequest, tdetail, null);

        }

    }

    public Detail normalProcess(Detail detail) throws Exception {

        // Only a reverse flag of exactly "1" skips processing; null or any other value proceeds,
        // because the constant sits on the left of equals.
        if (!"1".equals(detail.getReverse())) {
            // A movement already marked as a successful template run is not processed again.
            if (!TransactionHelper.getTransactionMovement().isSuccessTemplate()) {
                //Verificar si los controles de la plantilla tienen una tabla financiera
                Table financialTable = detail.findTableByName("FINANCIERO");
                // A detail holding a table named FINANCIERO fails with error FIN000 before any
                // request is built.
                if (financialTable != null) {
                    throw new TorravioException("FIN000",
                                               "EL FORMULARIO CONTIENE UNA TABLA FINANCIERO, ESTA TABLA NO ES COMPATIBLE CON LA EJECUCIÓN DE PLANTILLAS");
                }
                //si la configuracion es ejecutarPor bpm la variable ejecutada por es: bpm
                // caso contrario es : formulario 
                boolean executeOnBpm = PropertiesHandler.getConfig("workflow").getBoolean("com.torravio.workflow.EJECUTAR_EN_BPM",
                                                                                          false);
                // The workflow property defaults to false when absent, which selects the
                // FORMULARIO value.
                String executeBy = executeOnBpm ? EjecutadoPor.BPM.getValue() : EjecutadoPor.FORMULARIO.getValue();

                // Only a matching executedBy is processed: with the property unset, a detail
                // executed by BPM is returned without template work.
                if (executeBy.equals(detail.getExecutedBy())) {
                    FinancialRequest financialRequest = detail.toFinancialTemplate();
                    // Items are cleared first, so the later isEmpty check in addItemsTemplate
                    // reflects only what the template process added.
                    financialRequest.cleanItems();
                    this.addItemsTemplate(financialRequest, detail.getType());
                }
            }
        }

        // The detail is returned whether or not template processing ran.
        return detail;
    }
}
