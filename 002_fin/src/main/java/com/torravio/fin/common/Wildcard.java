/*
 * Resolves the wildcard tokens in a movement's accounting code into real code fragments. complete
 * stores the movement in a per-thread slot and then runs the token steps one after another on the
 * same movement. Each step reads the current code and returns early if its token is absent.
 * Otherwise it fetches a mapping row through FinancialHelper or Helper.getBean and writes back the
 * uppercased code with every occurrence of the token replaced. Most steps throw a
 * TorravioException when no mapping is found, while GG, PR and TE put an empty string instead. The
 * PPPP step counts days between a reference date and the maturity date, using the product
 * account's calculation base, to choose a classification range.
 */
package com.torravio.fin.common;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.BalancegroupTypes;
import com.torravio.fin.helper.CompleteWilcard;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tfixedassetsaccountingcode;
import com.torravio.hb.persistence.billing.accClCo.TaccClientCount;
import com.torravio.hb.persistence.fin.Taccountingcodeconcept;
import com.torravio.hb.persistence.fin.Toperaccountantcodeoperation;
import com.torravio.hb.persistence.gene.Tclassificationaccountingcode;
import com.torravio.hb.persistence.gene.Tclassificationrange;
import com.torravio.hb.persistence.gene.Tcodeaccountinggroup;
import com.torravio.hb.persistence.gene.Tcurrencyaccountingcode;
import com.torravio.hb.persistence.gene.Tenterprisetypeaccoutingcode;
import com.torravio.hb.persistence.gene.Tofficebranchaccountingcode;
import com.torravio.hb.persistence.gene.TofficebranchaccountingcodeKey;
import com.torravio.hb.persistence.gene.Tresidenceaccoutingcode;
import com.torravio.hb.persistence.gene.Tstatusaccountaccoutingcode;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.gene.Tvaluetitletypeaccoutingcode;
import com.torravio.hb.persistence.inventory.LiLa.TlineItemLedAcc;
import com.torravio.hb.persistence.inventory.LiLa.Tlineitemacccodebill;
import com.torravio.hb.persistence.inventory.LiLa.Tlinescodeacc;
import com.torravio.hb.persistence.inventory.VaLa.TvenAccLedAcc;
import com.torravio.hb.persistence.inventory.accBa.Tbankscodeaccount;
import com.torravio.hb.persistence.inventory.accou.Tcellarcodeaccountant;
import com.torravio.hb.persistence.inventory.itemC.Tclassitemacccodebill;
import com.torravio.hb.persistence.inventory.itemC.Tsubclassitemacccodebill;
import com.torravio.hb.persistence.invest.Tinvestmentaccount;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.prod.Tproductaccoutingcode;
import com.torravio.hb.persistence.prod.Tproductgroupsaccoutingcode;
import com.torravio.hb.persistence.prod.Tpropertyguarantee;
import com.torravio.hb.persistence.wildcard.Tbranchofficeaccounting;
import com.torravio.hb.persistence.wildcard.Tbranchofficeliquidationaccounts;

import java.util.List;

public class Wildcard {

    /**
     * Shared tail of getProductAccount's query, appended right after the product-account entity
     * name with alias p; it filters by company, account and fhasta, and the three named parameters
     * are bound by getProductAccount.
     */
    private final static String WHERE_PRODUCT_ACCOUNT = " p where p.pk.cpersona_compania = :cia " +
            " and p.pk.ccuenta = :account " +
            " and p.pk.fhasta = :v_timestamp";
    
    /**
     * Movement given to complete on the current thread; it stays set after complete returns, so it
     * holds the last movement of that thread. getProductAccount needs it only for the VIEW
     * subsystem, and on a thread where complete never ran it holds null.
     */
    public final ThreadLocal<Movement> movement = new ThreadLocal<Movement>();   

    /**
     * Lazily created single instance shared by all callers; its only state is the per-thread
     * movement.
     */
    private static Wildcard instance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private Wildcard() {

    }
    
    /**
     * Metodo y Constructor para usar el patron singleton
     * @return
     * @throws Exception
     */
    public static Wildcard getInstance() throws Exception {
        // The null check and the creation are done while holding the class lock, so concurrent
        // first calls create only one instance.
        synchronized(Wildcard.class) {
            if (instance == null) {
                instance = new Wildcard();
            }    
        }
        
        return instance;
    }
    
    /**
     * Resolves all tokens of one movement in place. The accounting code must be non-null, because
     * every step calls toUpperCase on it before checking for its token. An exception from any step
     * propagates and leaves the code partly resolved by the steps already run.
     */
    public void complete(Movement pMovement) throws Exception {
        // Start time for the elapsed-time log at the end.
        long inicio = System.currentTimeMillis();
        
        // The singleton keeps the movement per thread, so concurrent complete calls on different
        // movements do not see each other's; getProductAccount reads it for subsystem "04".
        this.movement.set(pMovement);
 
        // Steps run in this fixed order and each sees the output of the ones before it, so the
        // order decides overlapping matches: in a code containing EEO the EE step runs first and
        // consumes both E's, leaving only O, so the EO step no longer finds its token.
        this.completeEE(pMovement);  
        this.completeCC(pMovement);
        this.completePPPP(pMovement);  
        this.completeMM(pMovement);       
        this.completeAA(pMovement);
        this.completeGG(pMovement);   
        this.completePR(pMovement);   
        this.completeTE(pMovement); 
        this.completeGAR(pMovement); 
        this.completeRES(pMovement);
        this.completeTT(pMovement);
        this.completeJJ(pMovement);
        this.completeEO(pMovement);
        this.completeCAF(pMovement); 
        this.completeTO(pMovement);
        this.completeSO(pMovement);
        this.completeLL(pMovement);
        this.completeCP(pMovement);
        this.completeTC(pMovement);
        this.completeCB(pMovement);
        this.completeLG(pMovement);
        this.completeBA(pMovement);
        this.completeLV(pMovement);
        this.completeCV(pMovement);
        this.completeSC(pMovement);
        this.completeLC(pMovement);
        this.completePV(pMovement);
        
        // Elapsed time is logged in seconds; dividing the milliseconds by 1000.00 forces floating
        // point, so 1234 ms logs as 1.234.
        TorravioLogger.getLogger().info("Tiempo tomando en Wildcard " + (System.currentTimeMillis()-inicio)/1000.00);
    }
 
    /**
     * Looks up the bank accounting code for the movement's own account, keyed by that account's
     * company and account number, and throws FIN084 when there is no row or the row has no code.
     */
    private void completeBA(Movement pMovement) throws Exception {
        // The check runs on the uppercased code, so a lowercase ba also counts as the token.
        if (pMovement.getCodigocontable().toUpperCase().indexOf("BA") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        Tbankscodeaccount tbankscode= FinancialHelper.getInstance().getTbanksCode(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tbankscode != null && tbankscode.getCodigocontable() != null) {
                // replaceAll rewrites every occurrence of the token, and the whole stored code
                // comes back uppercased, not just the replaced part.
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("BA", tbankscode.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TBANCOSCODIGOCONTABLE PARA LA CUENTA DEL BANCO {0}", new Object[]{ pMovement.getTaccount().getPk().getCcuenta()});
        }
    }

    private void completeLV(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("LV") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        // Same pattern as BA but with the sale line-item mapping of the account; a missing row
        // also raises FIN084, told apart from the others only by the table named in the message.
        Tlineitemacccodebill tlineitem= FinancialHelper.getInstance().getTlineItemSale(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tlineitem != null && tlineitem.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("LV", tlineitem.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TLINEASITEMCTACONTABLEVENTA PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
        }
    }

    private void completeSC(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("SC") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        // Subclass-item sale mapping for the account, keyed the same way as LV; FIN084 when no row
        // or no code is found.
        Tsubclassitemacccodebill tsubclassitem= FinancialHelper.getInstance().getTSubClassItemSale(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tsubclassitem != null && tsubclassitem.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("SC", tsubclassitem.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TSUBCLASESITEMCTACONTABLEVENTA PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
        }
    }
    
    private void completeLC(Movement pMovement) throws Exception {
        // Origin branch and office are read before the token check but used only when LC is
        // present; unlike the account-keyed steps, the lookup is keyed by company plus these two
        // values.
        Integer csucursal=pMovement.getCsucursal_origen();
        Integer coficina=pMovement.getCoficina_origen();
        if (pMovement.getCodigocontable().toUpperCase().indexOf("LC") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();        
        Tbranchofficeaccounting tBranchOffice= FinancialHelper.getInstance().getTBranchOfficeAccounting(taccount.getPk().getCpersona_compania(), csucursal,coficina);
        if (tBranchOffice != null && tBranchOffice.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("LC", tBranchOffice.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TSUCURSALOFICINASCTACONTABLE PARA LA SUCURSAL {0} OFICINA {1}",new Object[]{csucursal,coficina});
        }
    }
    
    private void completePV(Movement pMovement) throws Exception {
        // Same keys as LC but against the branch-office liquidation mapping; the error reports
        // branch and office instead of an account.
        Integer csucursal=pMovement.getCsucursal_origen();
        Integer coficina=pMovement.getCoficina_origen();
        if (pMovement.getCodigocontable().toUpperCase().indexOf("PV") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();        
        Tbranchofficeliquidationaccounts tBranchOfficeLiquidation= FinancialHelper.getInstance().getTBranchOfficeLiquidationAccounting(taccount.getPk().getCpersona_compania(), csucursal,coficina);
        if (tBranchOfficeLiquidation != null && tBranchOfficeLiquidation.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("PV", tBranchOfficeLiquidation.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TSUCURSALOFILIQCTACONTABLE PARA LA SUCURSAL {0} OFICINA {1}",new Object[]{csucursal,coficina});
        }
    }
    
    private void completeCV(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("CV") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        // Class-item sale mapping for the account; FIN084 when no row or no code is found.
        Tclassitemacccodebill tclassitem= FinancialHelper.getInstance().getTClassItemSale(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tclassitem != null && tclassitem.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("CV", tclassitem.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TCLASESITEMCTACONTABLEVENTA PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
        }
    }

    private void completeCB(Movement pMovement) throws Exception {
        // Warehouse code used as the lookup key; it stays empty only when the method returns
        // early.
        String cbodega="";
        if (pMovement.getCodigocontable().toUpperCase().indexOf("CB") < 0) {
            return;
        }
         String debitocredito=pMovement.getDebitocredito();
         // The warehouse comes from the originating request, not from the movement: a credit (C)
         // takes BODEGA_ORIGEN and any other value takes BODEGA_DESTINO. debitocredito must be
         // non-null because compareTo is called on it.
         if(debitocredito.compareTo("C")==0)
             cbodega=RequestData.getOrigin().findFieldByNameCreate("BODEGA_ORIGEN").getStringValue();
         else
             cbodega=RequestData.getOrigin().findFieldByNameCreate("BODEGA_DESTINO").getStringValue();
         
        Taccount taccount = pMovement.getTaccount();
        // Keyed by the account's company and the chosen warehouse; the error names the warehouse
        // that had no mapping.
        Tcellarcodeaccountant tcodescellar= FinancialHelper.getInstance().getTcellarcodeaccountant(taccount.getPk().getCpersona_compania(),cbodega);
        if (tcodescellar != null && tcodescellar.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("CB", tcodescellar.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TBODEGASCODIGOCONTABLE PARA LA BODEGA {0}",new Object[]{cbodega});
        }
    }
    
    private void completeLG(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("LG") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        // Line accounting code for the account, read from a different mapping than LL's line-item
        // ledger mapping even though the helper names are alike.
        Tlinescodeacc tlineitem= FinancialHelper.getInstance().getTlineItemLed(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tlineitem != null && tlineitem.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("LG", tlineitem.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TLINEACODIGOCONTABLE PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
        }
    }
    
    private void completeLL(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("LL") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        // Line-item ledger mapping for the account; FIN084 when no row or no code is found.
        TlineItemLedAcc tlineitem= FinancialHelper.getInstance().getTlineItemLedAcc(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tlineitem != null && tlineitem.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("LL", tlineitem.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN084", "COMODIN NO DEFINIDO TLINEASITEMCTACONTABLE PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
        }
    }
    
     private void completeCP(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("CP") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        // Mapping from getTvenAccLedAcc for the account; a missing row or code raises FIN085
        // rather than FIN084.
        TvenAccLedAcc tvenacc= FinancialHelper.getInstance().getTvenAccLedAcc(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tvenacc != null && tvenacc.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("CP", tvenacc.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN085", "COMODIN NO DEFINIDO TCTAPROVEECTACONTABLE PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
        }
    }
     
    private void completeTC(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("TC") < 0) {
            return;
        }
        Taccount taccount = pMovement.getTaccount();
        // Mapping from getTaccClientCount for the account; a missing row or code raises FIN086.
        TaccClientCount tcliacc= FinancialHelper.getInstance().getTaccClientCount(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (tcliacc != null && tcliacc.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("TC", tcliacc.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN086", "COMODIN NO DEFINIDO TCTACLIENTECONTABLE PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
        }
    }

    private void completeEE(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("EE") < 0) {
            return;
        }
        // Keyed by subsystem and account status rather than by account; the error also carries
        // rubro and category so the failing movement can be identified.
        final Tstatusaccountaccoutingcode tstatusaccountaccoutingcode = FinancialHelper.getInstance().getTstatusAccountAccountingCode(pMovement.getCsubsistema(), pMovement.getCestatuscuenta());
        if (tstatusaccountaccoutingcode == null) {
            throw new TorravioException("FIN058", "COMODIN NO DEFINIDO TESTATUSCUENTACODIGOCONTABLE: SUB {0} ESTATUS {1} RUBRO {2} CATEGORIA {3}  ", new Object[]{pMovement.getCsubsistema(), pMovement.getCestatuscuenta(), pMovement.getRubro(), pMovement.getCategoria()});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("EE", tstatusaccountaccoutingcode.getCodigocontable());
        pMovement.setCodigocontable(code);
    }

    private void completeCC(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("CC") < 0) {
            return;
        }        
        // Keyed by subsystem and the movement's accounting classification; FIN030 when no row
        // exists.
        final Tclassificationaccountingcode tclassificationaccountingcode = FinancialHelper.getInstance().getTclassificationaccountingcode(pMovement.getCsubsistema(), pMovement.getCclasificacioncontable());
        if (tclassificationaccountingcode == null) {
            throw new TorravioException("FIN030", "COMODIN NO DEFINIDO TCLASIFICACIONCODIGOCONTABLE: SUB {0} CLASIFICACIONCONTABLE {1}", new Object[]{pMovement.getCsubsistema(), pMovement.getCclasificacioncontable()});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("CC", tclassificationaccountingcode.getCodigocontable());
        pMovement.setCodigocontable(code);

    }
    
    private void completeEO(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("EO") < 0) {
            return;
        }        
        // Adds the operation state to CC's keys; it shares error code FIN030 with CC and CAF, so
        // only the message text tells them apart.
        final Toperaccountantcodeoperation toperaccountantcodeoperation = FinancialHelper.getInstance().getToperaccountantcodeoperation(pMovement.getCsubsistema(), pMovement.getCclasificacioncontable(), pMovement.getCestadooperacion());
        if (toperaccountantcodeoperation == null) {
            throw new TorravioException("FIN030", "COMODIN NO DEFINIDO TESTADOOPERACIONCODIGOCONTABLE: SUB {0} CLASIFICACIONCONTABLE {1} ESTADOOPERACION {2} ", new Object[]{pMovement.getCsubsistema(), pMovement.getCclasificacioncontable(), pMovement.getCestadooperacion()});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("EO", toperaccountantcodeoperation.getCodigocontable());
        pMovement.setCodigocontable(code);

    }

    private void completeCAF(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("CAF") < 0) {
            return;
        }        
        // Uses the movement's own company and account fields rather than the Taccount's key.
        final Tfixedassetsaccountingcode tfixedassetsaccountingcode = FinancialHelper.getInstance().getTfixedassetsaccountingcode(pMovement.getCpersona_compania(), pMovement.getCcuenta());
        if (tfixedassetsaccountingcode == null) {
            throw new TorravioException("FIN030", "COMODIN NO DEFINIDO TACTIVOSFIJOSCODIGOCONTABLE: CCUENTA {0} ", new Object[]{pMovement.getCcuenta()});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("CAF", tfixedassetsaccountingcode.getCodigocontable());
        pMovement.setCodigocontable(code);

    }
    
    private void completeSO(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("SO") < 0) {
            return;
        }
        // The account number is split on hyphens and its third and fourth parts are read as branch
        // and office, e.g. 1-2-3-12 gives branch 3 and office 12; fewer than four parts or
        // non-numeric parts end in a JDK runtime exception rather than a TorravioException.
        String [] data=pMovement.getCcuenta().split("-");
        Integer branch=Integer.valueOf(data[2]);
        Integer office=Integer.valueOf(data[3]);
        // The key constructor takes office before branch.
        TofficebranchaccountingcodeKey key= new TofficebranchaccountingcodeKey(pMovement.getCpersona_compania(), office,branch);
        // Fetched directly by primary key through Helper.getBean rather than through
        // FinancialHelper.
        final Tofficebranchaccountingcode tofficebranchaccountingcode = (Tofficebranchaccountingcode) Helper.getBean(Tofficebranchaccountingcode.class,key);
        if (tofficebranchaccountingcode == null) {
            throw new TorravioException("FIN090", "COMODIN NO DEFINIDO TOFICINASUCURSALCODIGOCONTABLE: SUCURSAL {0} OFICINA {1} ", new Object[]{branch,office});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("SO", tofficebranchaccountingcode.getCodigocontable());
        pMovement.setCodigocontable(code);

    }
    
    private void completeMM(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("MM") < 0) {
            return;
        }
        // Keyed only by the account currency of the movement.
        final Tcurrencyaccountingcode tcurrencyaccountingcode = FinancialHelper.getInstance().getTcurrencyAccountingCode(pMovement.getCmoneda_cuenta());
        if (tcurrencyaccountingcode == null) {
            throw new TorravioException("FIN029", "COMODIN NO DEFINIDO TMONEDACODIGOCONTABLE: MONEDA {0}", new Object[]{pMovement.getCmoneda_cuenta()});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("MM", tcurrencyaccountingcode.getCodigocontable());
        pMovement.setCodigocontable(code);

    }

    private void completeAA(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("AA") < 0) {
            return;
        }
        // The helper receives the whole account and the error reports its accounting grouping
        // code; the found code is trimmed so surrounding spaces in the stored value are not
        // carried into the result.
        final Tcodeaccountinggroup tcodeaccountinggroup = FinancialHelper.getInstance().getTcodeAccountingGroup(pMovement.getTaccount());
        if (tcodeaccountinggroup == null) {
            throw new TorravioException("FIN029", "COMODIN NO DEFINIDO TAGRUPACIONCONTABLECODIGO: CODIGO {0}", new Object[]{pMovement.getTaccount().getCagrupacioncontable()});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("AA", tcodeaccountinggroup.getCodigocontable().trim());
        pMovement.setCodigocontable(code);

    }
    
    private void completeJJ(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("JJ") < 0) {
            return;
        }
        // The helper receives the whole movement and returns the same office-branch mapping type
        // that SO reads by key, but a miss here raises FIN070 instead of SO's FIN090; the result
        // is trimmed before insertion.
        final Tofficebranchaccountingcode tofficebranchaccountingcode = FinancialHelper.getInstance().getTcodeContable(pMovement);
        if (tofficebranchaccountingcode == null) {
            throw new TorravioException("FIN070", "COMODIN NO DEFINIDO TOFICINASUCURSALCODIGOCONTABLE {0}", new Object[]{pMovement.getTaccount().getCagrupacioncontable()});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("JJ", tofficebranchaccountingcode.getCodigocontable().trim());
        pMovement.setCodigocontable(code);
    }

    /**
     * GG, PR and TE never fail: with no mapping row, or a row with no code, the wildcard is
     * replaced by an empty string, shortening the code.
     */
    private void completeGG(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("GG") < 0) {
            return;
        }
        final Taccount taccount = pMovement.getTaccount();
        // Keyed by the account's company, subsystem and product group; the subsystem comes from
        // the Taccount here, not from the movement.
        final Tproductgroupsaccoutingcode obj = FinancialHelper.getInstance().getTproductgroupsaccoutingcode(taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(), taccount.getCgrupoproducto());
        String aux = "";
        if (obj != null && obj.getCodigocontable() != null) {
            aux = obj.getCodigocontable();
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("GG", aux);
        pMovement.setCodigocontable(code);

    }

    private void completePR(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("PR") < 0) {
            return;
        }
        final Taccount taccount = pMovement.getTaccount();
        // Same keys as GG plus the account's product.
        final Tproductaccoutingcode obj = FinancialHelper.getInstance().getTproductaccoutingcode(taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(), taccount.getCgrupoproducto(), taccount.getCproducto());
        String aux = "";
        if (obj != null && obj.getCodigocontable() != null) {
            aux = obj.getCodigocontable();
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("PR", aux);
        pMovement.setCodigocontable(code);

    }

    private void completeTE(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("TE") < 0) {
            return;
        }
        final Taccount taccount = pMovement.getTaccount();
        // Keyed only by the account's main client person, which is passed to the helper as is,
        // even when null.
        final Tenterprisetypeaccoutingcode obj = FinancialHelper.getInstance().getTenterprisetypeaccoutingcode(taccount.getCpersona_cliente());
        String aux = "";
        if (obj != null && obj.getCodigocontable() != null) {
            aux = obj.getCodigocontable();
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("TE", aux);
        pMovement.setCodigocontable(code);

    }

    private void completeGAR(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("GAR") < 0) {
            return;
        }
        // The movement must carry an item request; its warranty type and property type form the
        // lookup key, and the error reports both.
        final ItemRequest itemreq = pMovement.getItemRequest();
        final Tpropertyguarantee warranty = FinancialHelper.getInstance().getGuaranteeAsset(itemreq.getWarrantytype(), itemreq.getPropertytype());
        if (warranty != null && warranty.getCodigocontable() != null) {
                String code = pMovement.getCodigocontable().toUpperCase().replaceAll("GAR", warranty.getCodigocontable());
                pMovement.setCodigocontable(code);
        } else {
            throw new TorravioException("FIN063", "COMODIN NO DEFINIDO TGARANTIABIENES: TIPOGARANTIA:{0} TIPOBIEN{1} ", new Object[]{itemreq.getWarrantytype(), itemreq.getPropertytype()});
        }
    }

    /**
     * Replaces PPPP with the code of a classification range chosen either by term code or by day
     * distance to maturity, and records the chosen term code on the movement.
     */
    private void completePPPP(Movement pMovement) throws Exception {
        
        if (pMovement.getCodigocontable().toUpperCase().indexOf("PPPP") < 0) {
            return;
        }
     
        // The classification is needed both for the range query and for the error messages, so it
        // is required before any lookup.
        if (pMovement.getCclasificacioncontable() == null) {
            throw new TorravioException("FIN021", "CLASIFICACION CONTABLE NO DEFINIDA PARA LA CUENTA: SUBSISTEMA {0}, CUENTA {1} ", new Object[]{pMovement.getCsubsistema(),pMovement.getCcuenta() });
        }
        
        // The unbraced outer if governs the inner one: the loan status step runs only when the
        // movement is not a reversal (reverso other than 1), has an item request whose operation
        // status is empty, and belongs to the loan subsystem. reverso must be non-null.
        if(pMovement.getReverso().compareTo("1")!=0)
        if (pMovement.getItemRequest()!=null && pMovement.getItemRequest().getOperationstatus() == null) {
            if (pMovement.getCsubsistema().compareTo(SubsystemTypes.LOAN.getCode()) == 0) {
                // The loan helper is loaded by class name through reflection, so it must implement
                // CompleteWilcard and have a no-argument constructor; an absent class surfaces as
                // ClassNotFoundException.
                final CompleteWilcard cw = (CompleteWilcard) Class.forName("com.torravio.loan.helper.CompleteOperationStatus").newInstance();
                cw.execute(pMovement); // se completa el estado de la operacion
            }
        }

        // Ranges are fetched after the loan step, so any operation state it writes onto the
        // movement is part of this query.
        final List<Tclassificationrange> lTclassificationrange = FinancialHelper.getInstance().getTclassificationrange(pMovement.getCsubsistema(), pMovement.getCclasificacioncontable(), pMovement.getCestatuscuenta(), pMovement.getCestadooperacion());
        // The reference date is the value date or the accounting date as chosen by obtainDate, and
        // both dates get the product account's calculation base so the day count follows one
        // convention.
        Dates referencedate = obtainDate(pMovement);
        String basecalculo = getProductAccount(pMovement.getCpersona_compania(),pMovement.getCcuenta(), pMovement.getCsubsistema());   
        referencedate.setBase(setCalculationBase(basecalculo));
        // Checked only after the calculation-base query, so an account absent from the product
        // entity fails with GEN011 before a missing maturity date is reported.
        if (pMovement.getFvencimiento() == null) {
            throw new TorravioException("FIN031", "REQUIERE FECHA DE VENCIMIENTO PARA OBTENER CODIGO CONTABLE DE PLAZO {0} ", new Object[]{pMovement.getCategoria()});
        }
        Dates maturitydate = new Dates(pMovement.getFvencimiento());
        maturitydate.setBase(setCalculationBase(basecalculo));
        // Sign convention: positive days remain until maturity, zero or negative days are at or
        // past it; for instance 10 days before maturity gives 10, 10 days after gives -10, and the
        // maturity day itself gives 0 through the first branch.
        int days = 0;
       
        if (referencedate.compareTo(maturitydate) >= 0) { //Operacion vencida: dias transcurridos desde el vencimiento, en negativo
            days = referencedate.substract(maturitydate) * -1;
        } else {
            days = maturitydate.substract(referencedate); //Operacion vigente: dias que faltan hasta el vencimiento
        }
        
        // When the movement already has a term code, the range is picked by that code and the day
        // count is ignored.
        final Tclassificationrange tclassificationrange = getTclassificationrange(lTclassificationrange, days, pMovement.getCodigoplazo());
        if (tclassificationrange == null) {
            throw new TorravioException("FIN020", "COMODIN NO DEFINIDO TRANGOSCLASIFICACION: SUB {0}, ESTATUS {1}, CLASIFICACION CONTABLE {2}, DIAS {3}", new Object[]{pMovement.getCsubsistema(), pMovement.getCestatuscuenta(), pMovement.getCclasificacioncontable(), days});
        }
        String code = pMovement.getCodigocontable().toUpperCase().replaceAll("PPPP", tclassificationrange.getCodigocontable());
        pMovement.setCodigocontable(code);
        // Stores the chosen range's term code, so a later pass over this movement matches by code
        // instead of by days.
        pMovement.setCodigoplazo(tclassificationrange.getPk().getCodigoplazo());
    }

    /**
     * Chooses the reference date for the day count. Because && binds tighter than ||, the value
     * date is used when either the company parameter ORIGINAL_TERM exists with value 1 and the
     * subsystem is TERM, or the subsystem is LOAN and its value date is set and differs from the
     * accounting date; otherwise the accounting date is used.
     */
    private Dates obtainDate(Movement pMovement) throws Exception {
             //Verificar si exite un parametro que tome la fecha con la que se realizo la transaccion
            final TsystemparametercompanyKey key = new TsystemparametercompanyKey(pMovement.getCpersona_compania(), "ORIGINAL_TERM", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // The parameter row is read by primary key, with
            // ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP as the date part of the key.
            final Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, key);
            if (tsystemparametercompany != null && Constant.BD_ONE.compareTo(tsystemparametercompany.getValornumerico()) == 0 && SubsystemTypes.TERM.getCode().compareTo(pMovement.getCsubsistema()) == 0 ||
            		SubsystemTypes.LOAN.getCode().compareTo(pMovement.getCsubsistema()) == 0&& pMovement.getFinancialRequest().getValuedate()!=null && 
            		pMovement.getFinancialRequest().getValuedate().compareTo(pMovement.getFinancialRequest().getAccountingDate())!=0) {
            	return new Dates(pMovement.getFinancialRequest().getValuedate());
            }
        return new Dates(pMovement.getFinancialRequest().getAccountingDate());
    }

    /**
     * 
     * @param pDays numero de dias
     * @return
     * @throws Exception
     */
    public Tclassificationrange getTclassificationrange(List<Tclassificationrange> pLtclassificationrange, int pDays,String pCodeterm) throws Exception {
        // A null list yields null. With a term code, the first range whose term code equals it
        // wins and pDays is not looked at; without one, the first range whose inclusive bounds
        // contain pDays wins. For ranges 0–30 and 31–90, 45 days picks the second and -5 picks
        // none, returning null; list order decides among overlapping ranges.
        Tclassificationrange tclassificationrange = null;
        if (pLtclassificationrange == null) {
            return tclassificationrange;
        }
        if (pCodeterm != null) {
            for (final Tclassificationrange obj : pLtclassificationrange) {
                // A term code with no matching range returns null without falling back to the day
                // search.
                if (obj.getPk().getCodigoplazo().compareTo(pCodeterm) == 0) {
                    tclassificationrange = obj;
                    break;
                }
            }
        }else
        for (final Tclassificationrange obj : pLtclassificationrange) {
            if (pDays >= obj.getDiasdesde().intValue() && pDays <= obj.getDiashasta().intValue()) {
                tclassificationrange = obj;
                break;
            }
        }
        return tclassificationrange;
    }

    /**
     * Requires three things in turn, each with its own error: a main client on the account
     * (FIN064), a residence code on that person (FIN065), and a mapping with a code for that
     * residence (FIN066).
     */
    private void completeRES(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("RES") < 0) {
            return;
        }        
        final Taccount taccount = pMovement.getTaccount();
        if (taccount.getCpersona_cliente() == null) {
            throw new TorravioException("FIN064", "REQUIERE CLIENTE PRINCIPAL DE LA CUENTA {0} PARA OBTENER CODIGO CONTABLE DE RESIDENCIA.", new Object[]{taccount.getPk().getCcuenta()});
        }
        final Tperson tperson = FinancialHelper.getInstance().getPerson(taccount.getCpersona_cliente());
        if (tperson.getCresidencia() == null) {
            throw new TorravioException("FIN065", "REQUIERE CODIGO DE RESIDENCIA DE LA PERSONA {0} PARA OBTENER CODIGO CONTABLE DE RESIDENCIA.", new Object[]{tperson.getPk().getCpersona().toString()});
        }
        final Tresidenceaccoutingcode tresidenceaccoutingcode = FinancialHelper.getInstance().getTresidenceaccoutingcode(tperson.getCresidencia());
        if (tresidenceaccoutingcode == null || tresidenceaccoutingcode.getCodigocontable() == null) {
            throw new TorravioException("FIN066", "COMODIN NO DEFINIDO EN TRESIDENCIACODIGOCONTABLE PARA TIPORESIDENCIA {0}.", new Object[]{tperson.getCresidencia()});
        }
        final String code = pMovement.getCodigocontable().toUpperCase().replaceAll("RES", tresidenceaccoutingcode.getCodigocontable());
        pMovement.setCodigocontable(code);
    }

    private void completeTT(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("TT") < 0) {
            return;
        }        
        final Taccount taccount = pMovement.getTaccount();
        // The account's investment record supplies the value-title type, and that type selects the
        // mapping; the inserted code is read from the mapping's key rather than from a plain
        // field.
        final Tinvestmentaccount investmentaccount=FinancialHelper.getInstance().getTinvestmentaccount(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta());
        final Tvaluetitletypeaccoutingcode valuetitletypeaccoutingcode = FinancialHelper.getInstance().getTvaluetitletypeaccoutingcode(investmentaccount.getCtipotitulovalor());
        if (valuetitletypeaccoutingcode == null || valuetitletypeaccoutingcode.getPk().getCodigocontable() == null) {
            throw new TorravioException("FIN067", "COMODIN NO DEFINIDO TTIPOTITULOVALORCODIGOCONTABLE: TIPOTITULO:{0}.", new Object[]{investmentaccount.getCtipotitulovalor()});
        }
        final String code = pMovement.getCodigocontable().toUpperCase().replaceAll("TT", valuetitletypeaccoutingcode.getPk().getCodigocontable());
        pMovement.setCodigocontable(code);
    }
    
    private void completeTO(Movement pMovement) throws Exception {
        if (pMovement.getCodigocontable().toUpperCase().indexOf("TO") < 0) {
            return;
        }        
        final String cconcept=pMovement.getCconcepto();
        // Keyed only by the movement's concept; FIN088 when there is no row or the row has no
        // code.
        final Taccountingcodeconcept tconceptaccountantcode=FinancialHelper.getInstance().getTconceptaccountantcode(cconcept);
        if (tconceptaccountantcode == null || tconceptaccountantcode.getCodigocontable() == null) {
            throw new TorravioException("FIN088", "COMODIN NO DEFINIDO TCONCEPTOSCODIGOCONTABLE PARA EL CONCEPTO {0}.", new Object[]{cconcept});
        }
        final String code = pMovement.getCodigocontable().toUpperCase().replaceAll("TO",tconceptaccountantcode.getCodigocontable());
        pMovement.setCodigocontable(code);
    }
    

    /**
     * Returns the calculation base text of the account from the subsystem's product-account
     * entity. The default query selects cbasecalculo; for the VIEW subsystem it selects the active
     * base when the current thread's movement belongs to the ASSETS balance group, and the passive
     * base otherwise.
     */
    public String getProductAccount(Integer pCompany, String pAccount, String pSubsystem) throws Exception{
    	
    	// The subsystem code is mapped to its type, which supplies the entity name placed into the
    	// query text.
    	SubsystemTypes subsystemTypes = SubsystemTypes.getSubsystemTypes(pSubsystem);
    	String basecalculo = null;
    	    	
    	String query ="select cbasecalculo from "+subsystemTypes.getProductAccount()+WHERE_PRODUCT_ACCOUNT;
    	
    	if(SubsystemTypes.VIEW.getCode().equals(subsystemTypes.getCode()))
    	{
    		if(movement.get().getCgrupobalance().compareTo(BalancegroupTypes.ASSETS.getCode())==0)
    		{
    			query = "select p.cbasecalculoactiva from "+subsystemTypes.getProductAccount()+WHERE_PRODUCT_ACCOUNT;
    		}
    		else
    		{
    			query = "select p.cbasecalculopasiva from "+subsystemTypes.getProductAccount()+WHERE_PRODUCT_ACCOUNT;
    		}
    	}
    	
    	UtilHB utilhb = new UtilHB(query);
 
    	utilhb.setInteger("cia", pCompany);
    	utilhb.setString("account", pAccount);
    	// Only the row whose fhasta equals the default expiry timestamp is read.
    	utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	
    	// The single result is cast to String; no row, or a row with a null base, raises GEN011
    	// naming the account and the entity, so callers always receive non-null text.
    	basecalculo = (String) utilhb.getObject();
    	if(basecalculo == null)
        	throw new TorravioException("GEN011","CUENTA {0} NO EXISTE EN {1} ",new Object[]{pAccount,subsystemTypes.getProductAccount()});

    	return basecalculo;
    } 
    
    /**
     * Maps the base text to CalculationBase by exact match on three forms; any other text, for
     * example 365/365 or a differently spaced 360 / 360, falls through to B365365. base must be
     * non-null because compareTo is called on it.
     */
    public CalculationBase setCalculationBase(String base) {
        if (base.compareTo("360/360") == 0) {
            return CalculationBase.B360360;
        }
        if (base.compareTo("365/360") == 0) {
            return CalculationBase.B365360;
        }
        if (base.compareTo("360/365") == 0) {
            return CalculationBase.B360365;
        }
        return CalculationBase.B365365;
    }
}
