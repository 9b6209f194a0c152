package com.torravio.fin.helper;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.billing.accClCo.TaccClientCount;
import com.torravio.hb.persistence.gene.Tcodeaccountinggroup;
import com.torravio.hb.persistence.gene.Tofficebranchaccountingcode;
import com.torravio.hb.persistence.gene.TofficebranchaccountingcodeKey;
import com.torravio.hb.persistence.inventory.LiLa.TlineItemLedAcc;
import com.torravio.hb.persistence.inventory.LiLa.Tlineitemacccodebill;
import com.torravio.hb.persistence.inventory.LiLa.Tlinescodeacc;
import com.torravio.hb.persistence.inventory.VaLa.TvenAccLedAcc;
import com.torravio.hb.persistence.inventory.accBa.Tbankscodeaccount;
import com.torravio.hb.persistence.inventory.accBa.TbankscodeaccountKey;
import com.torravio.hb.persistence.inventory.accou.Tcellarcodeaccountant;
import com.torravio.hb.persistence.inventory.accou.TcellarcodeaccountantKey;
import com.torravio.hb.persistence.inventory.itemC.Tclassitemacccodebill;
import com.torravio.hb.persistence.inventory.itemC.Tsubclassitemacccodebill;
import com.torravio.hb.persistence.trans.Tcommanditem;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.wildcard.Tbranchofficeaccounting;
import com.torravio.hb.persistence.wildcard.TbranchofficeaccountingKey;
import com.torravio.hb.persistence.wildcard.Tbranchofficeliquidationaccounts;
import com.torravio.hb.persistence.wildcard.TbranchofficeliquidationaccountsKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FinancialHelper extends SqlHelper implements HelperCleaner
{
    /**
     * This is the company bound by getItemsFormsQuery for every item-definition lookup made with a
     * FinancialRequest.
     */
    private static final Integer COMPANY = 2;

    private static String separator = "^";

    /**
     * Each cache below is created lazily on first use and filled only under a lock on itself.
     * Reads are not synchronized.
     */
    private Map<TofficebranchaccountingcodeKey, Tofficebranchaccountingcode> mTofficebranchaccountingcode = null;

    private Map<String, List<Titemdefinition>> mitemTransaction = null;

    private Map<String, List<Titemdefinition>> mTransactionItems = null;

    private Map<String, List<Tcommanditem>> mcommandItem = null;

    /**
     * Metodo que obtiene el codigo contable de una sucursal y oficina para un cliente en una compania.
     * @param pMovement Movimiento con el que se opera
     */
    public Tofficebranchaccountingcode getTcodeContable(Movement pMovement) throws Exception
    {
        Tofficebranchaccountingcode tofficebranchaccountingcode = null;
        // All three parts of the key must be present. If any is null, no lookup is tried and
        // GEN002 is thrown with the three values joined by spaces.
        if (pMovement.getCsucursal_cuenta() != null && pMovement.getCoficina_cuenta() != null
                && pMovement.getCpersona_compania() != null)
        {
            TofficebranchaccountingcodeKey key = new TofficebranchaccountingcodeKey(pMovement.getCpersona_compania(),
                    pMovement.getCoficina_cuenta(), pMovement.getCsucursal_cuenta());
            // The cache map is created lazily on the first call. On that first call the lookup is
            // skipped, and the row is read from the database even though the map is empty.
            if (mTofficebranchaccountingcode == null)
                mTofficebranchaccountingcode = new HashMap<TofficebranchaccountingcodeKey, Tofficebranchaccountingcode>();
            else
                tofficebranchaccountingcode = mTofficebranchaccountingcode.get(key);

            if (tofficebranchaccountingcode == null)
            {
                // A miss in the database throws GEN058 inside getTofficebranchaccountingcode, so
                // the null guard below never lets a null reach the map.
                tofficebranchaccountingcode = getTofficebranchaccountingcode(pMovement);
                if (tofficebranchaccountingcode != null)
                    synchronized (mTofficebranchaccountingcode)
                    {
                        if (!mTofficebranchaccountingcode.containsKey(key))
                            mTofficebranchaccountingcode.put(key, tofficebranchaccountingcode);
                    }
            }
            return tofficebranchaccountingcode;
        }

        throw new TorravioException("GEN002", "AGRUPACION CONTABLE NO DEFINIDO EN TCUENTA: CUENTA {0} ",
                new Object[] { pMovement.getCsucursal_cuenta() + " " + pMovement.getCoficina_cuenta() + " "
                        + pMovement.getCpersona_compania() });

    }

    /**
     * Metodo que obtiene el codigo contable secundario de la agrupacion contable de la cuenta.
     * @param pAccount Cuenta de la cual se buscara el codigo contable secundario.
     */
    private Tcodeaccountinggroup getTcodeaccountinggroup(Taccount pAccount) throws Exception
    {
        Tcodeaccountinggroup tcodeaccountinggroup = null;
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                " select  acco " +
                " from Tcodeaccountinggroup  acco " +
                " where acco.pk = :codeaccountinggroup  " 
                /*@formatter:on*/
        );
        utilHB.setString("codeaccountinggroup", pAccount.getCagrupacioncontable());
        utilHB.setReadonly(true);
        tcodeaccountinggroup = (Tcodeaccountinggroup) utilHB.getObject();
        // A missing accounting group is reported as GEN019, naming the group that was looked up.
        if (tcodeaccountinggroup == null)
            throw new TorravioException("GEN019",
                    "CÓDIGO CONTABLE SECUNDARIO NO DEFINIDO EN TAGRUPACIONCONTABLECODIGO: AGRUPACION CONTABLE {0}",
                    new Object[] { pAccount.getCagrupacioncontable() });
        return tcodeaccountinggroup;
    }

    /**
     * Metodo que obtiene el codigo secundario de la oficina y la sucursal en donde se encuentra registrada la cuenta contable.
     * @param pMovement El movimiento con el que se operara.
     */
    private Tofficebranchaccountingcode getTofficebranchaccountingcode(Movement pMovement) throws Exception
    {
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                " select  acco " +
                " from Tofficebranchaccountingcode  acco "+ 
                " where pk.cpersona_compania = :cpersona_compania\t" +
                "and pk.coficina = :coficina and pk.csucursal = :csucursal "
                /*@formatter:on*/);
        utilHB.setInteger("cpersona_compania", pMovement.getCpersona_compania());
        utilHB.setInteger("coficina", pMovement.getCoficina_cuenta());
        utilHB.setInteger("csucursal", pMovement.getCsucursal_cuenta());
        utilHB.setReadonly(true);

        Tofficebranchaccountingcode tofficebranchaccountingcode = (Tofficebranchaccountingcode) utilHB.getObject();

        if (tofficebranchaccountingcode == null)
            throw new TorravioException("GEN058",
                    "CÓDIGO SECUNDARIO NO DEFINIDO EN TOFICINASUCURSALCODIGOCONTABLE: OFICINA SUCURSAL {0}",
                    new Object[] { pMovement.getCoficina_cuenta() + " - " + pMovement.getCsucursal_cuenta() });
        return tofficebranchaccountingcode;
    }

    /**
     * Método que obtiene un rubro de la definicion financiera usada en la transaccion, para financial request
     * @param pFinancialRequest 
     * @param pItem Rubro a buscar
     */
    public List<Titemdefinition> getItemdefinition(FinancialRequest pFinancialRequest, Integer pItem) throws Exception
    {
        return getItemdefinition(pFinancialRequest, pItem, false);
    }

    /**
     * Método que obtiene un rubro padre de la definicion financiera usada en la transaccion, para financial request
     * @param pFinancialRequest 
     * @param pParentItem Rubro padre a buscar.
     */
    public List<Titemdefinition> getItemdefinitionParent(FinancialRequest pFinancialRequest, Integer pParentItem)
            throws Exception
    {
        return getItemdefinition(pFinancialRequest, pParentItem, true);
    }

    private List<Titemdefinition> getItemdefinition(FinancialRequest pFinancialRequest, Integer pItem, boolean pParent)
            throws Exception
    {
        List<Titemdefinition> items = null;
        // The key has the form subsystem^transaction^version^item. For example, subsystem "04",
        // transaction "1001", version "01" and item 5 give "04^1001^01^5".
        String key = getCadena(pFinancialRequest, pItem);
        // Parent lookups never read the cache. They use the same
        // subsystem^transaction^version^item key as item lookups, so a cached item list would be
        // returned for a parent request.
        if (mitemTransaction == null)
            mitemTransaction = new HashMap<>();
        else if (!pParent)
            items = mitemTransaction.get(key);

        if (items == null)
        {
            items = getResult(pParent, pFinancialRequest, pItem);

            // Only the first row is checked: its usacache flag decides whether the whole list is
            // cached. getResult never returns an empty list, because getItemsFormsQuery throws on
            // an empty result, so get(0) cannot fail here.
            Titemdefinition item = items.get(0);
            // Parent lookups share the key of the item lookup, so they are not cached
            if (!pParent && item != null && item.getUsacache() != null && item.getUsacache().compareTo("1") == 0)
                synchronized (mitemTransaction)
                {
                    if (!mitemTransaction.containsKey(key))
                        mitemTransaction.put(key, items);
                }
        }

        return items;
    }

    private List<Titemdefinition> getResult(Boolean pParent, FinancialRequest pFinancialRequest, Integer pItem)
            throws Exception
    {
        List<Titemdefinition> listItems = null;

        // The parent query selects the children whose rubro_padre equals the given item. The item
        // query instead matches the item itself or any row whose rubro_par equals it.
        if (pParent)
        {
            listItems = getItemsFormsQuery(/*@formatter:off*/ 
                    " from Titemdefinition item " +
                    " where item.cpersona_compania=:cia " +
                    "and item.pk.csubsistema = :subsystem " +
                    " and item.pk.ctransaccion = :transaction " +
                    " and item.pk.versiontransaccion = :version " +
                    " and item.rubro_padre =  :parentitem" +
                    " order by  item.pk.rubro "
                  /*@formatter:on*/, "parentitem", pFinancialRequest, pItem);
        }
        else
        {
            listItems = getItemsFormsQuery(/*@formatter:off*/ 
            " from Titemdefinition item " +
            " where item.cpersona_compania=:cia " +
            "and item.pk.csubsistema = :subsystem " +
            " and item.pk.ctransaccion = :transaction " +
            " and item.pk.versiontransaccion = :version " +
            " and (item.pk.rubro = :item " +
            " or item.rubro_par = :itempar)" +
            " order by item.pk.rubro "
            /*@formatter:on*/,"itempar",pFinancialRequest, pItem);
        }
        return listItems;
    }

    private String getCadena(FinancialRequest pFinancialRequest, Integer pItem)
    {
        // The separator keeps the key parts distinct, so different field combinations cannot run
        // together into the same string.
        String cadena = pFinancialRequest.getSubsystem() + separator + pFinancialRequest.getTransaction() + separator
                + pFinancialRequest.getVersion() + separator + pItem.toString();
        return cadena;
    }

    private List<Titemdefinition> getItemsFormsQuery(String pHQL, String pParameter,
            FinancialRequest pFinancialRequest, Integer pItem) throws Exception
    {
        UtilHB utilHB = new UtilHB(pHQL);
        // The company is always the fixed value COMPANY, not one taken from the request. The other
        // item queries in this class do not filter by company at all.
        utilHB.setInteger("cia", COMPANY);
        utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
        utilHB.setString("transaction", pFinancialRequest.getTransaction());
        utilHB.setString("version", pFinancialRequest.getVersion());
        // The "item" parameter is bound even for the parent query, whose HQL has no :item. Binding
        // pParameter as well gives the same value to :itempar or :parentitem.
        utilHB.setInteger("item", pItem);
        utilHB.setInteger(pParameter, pItem);
        utilHB.setReadonly(true);

        List<Titemdefinition> listItems = utilHB.getList(false);

        // An empty result is an error here, so callers can rely on getting at least one row.
        if (listItems.isEmpty() == true)
            throw new TorravioException("FIN001",
                    "RUBROS NO DEFINIDOS PARA LA TRANSACCION SUBSISTEMA {0} TRANSACCION {1} VERSION {2}", new Object[] {
                            pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
                            pFinancialRequest.getVersion() });
        return listItems;
    }

    /**
     * Metodo que obtiene Tbankscodeaccount para los bancos
     * @param company
     * @param numerocuenta
     */
    public Tbankscodeaccount getTbanksCode(Integer company, String numerocuenta)
    {
        TbankscodeaccountKey tbankscodeKey = new TbankscodeaccountKey(company, numerocuenta);
        // A direct fetch by primary key. Unlike getTcodeContable, no exception is raised here when
        // the row is absent.
        Tbankscodeaccount tbankscode = (Tbankscodeaccount) Helper.getBean(Tbankscodeaccount.class, tbankscodeKey);
        return tbankscode;
    }

    
    /**
    * Metodo que obtiene una cuenta de linea del item 
    * @param company
    * @param ccuenta
    */
   public TlineItemLedAcc getTlineItemLedAcc(Integer company, String ccuenta)
   {
       UtilHB utilHB = new UtilHB(
           /*@formatter:off*/
           "select tl from com.torravio.hb.persistence.inventory.LiLa.TlineItemLedAcc tl, " +
           "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
           "where tci.pk.ccuenta=:vccuenta " +
           "and tci.pk.cpersona_compania=:vcompany " +
           "and tci.pk.fhasta=:vfhasta " +
           "and tci.clineaitem=tl.pk.clineaitem " +
           "and tl.pk.cpersona_compania=:vcompany");
           /*@formatter:on*/

       utilHB.setString("vccuenta", ccuenta);
       utilHB.setInteger("vcompany", company);
       utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
       return (TlineItemLedAcc) utilHB.getObject();

   }

   /**
   * Metodo que obtiene una cuenta de porducto de item 
   * @param company
   * @param ccuenta
   */
  public Tlineitemacccodebill getTlineItemSale(Integer company, String ccuenta)
  {
      UtilHB utilHB = new UtilHB(
          /*@formatter:off*/
          "select tl from com.torravio.hb.persistence.inventory.LiLa.Tlineitemacccodebill tl, " +
          "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
          "where tci.pk.ccuenta=:vccuenta " +
          "and tci.pk.cpersona_compania=:vcompany " +
          "and tci.pk.fhasta=:vfhasta " +
          "and tci.clineaitem=tl.pk.clineaitem " +
          "and tl.pk.cpersona_compania=:vcompany");
          /*@formatter:on*/

      utilHB.setString("vccuenta", ccuenta);
      utilHB.setInteger("vcompany", company);
      utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
      return (Tlineitemacccodebill) utilHB.getObject();

  }

    
    /**
    * Metodo que obtiene una cuenta de porducto de subclase de item 
    * @param company
    * @param ccuenta
    */
   public Tsubclassitemacccodebill getTSubClassItemSale(Integer company, String ccuenta)
   {
       UtilHB utilHB = new UtilHB(
           /*@formatter:off*/
           "select tl from com.torravio.hb.persistence.inventory.itemC.Tsubclassitemacccodebill tl, " +
           "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
           "where tci.pk.ccuenta=:vccuenta " +
           "and tci.pk.cpersona_compania=:vcompany " +
           "and tci.pk.fhasta=:vfhasta " +
           "and tci.clineaitem=tl.pk.clineaitem " +
           "and tci.cclaseitem=tl.pk.cclaseitem " +
           "and tci.csubclaseitem=tl.pk.csubclaseitem " +
           "and tl.pk.cpersona_compania=:vcompany");
           /*@formatter:on*/

       utilHB.setString("vccuenta", ccuenta);
       utilHB.setInteger("vcompany", company);
       utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
       return (Tsubclassitemacccodebill) utilHB.getObject();

   }

   /**
    * Metodo que obtiene Tbranchofficeaccounting para la sucursal
    * @param company
    * @param csucursal
    * @param coficina
    * @return Tbranchofficeaccounting
    */
   public Tbranchofficeaccounting getTBranchOfficeAccounting(Integer company,Integer csucursal,Integer coficina)
   {
      TbranchofficeaccountingKey tBranchOfficeKey = new TbranchofficeaccountingKey(company, csucursal, coficina);
      Tbranchofficeaccounting tBranchOffice = (Tbranchofficeaccounting) Helper.getBean(Tbranchofficeaccounting.class, tBranchOfficeKey);
      return tBranchOffice;
   }
    
    /**
     * Metodo que obtiene Tbranchofficeliquidationaccounts para la sucursal
     * @param company
     * @param csucursal
     * @param coficina
     * @return cuenta
    */
    public Tbranchofficeliquidationaccounts getTBranchOfficeLiquidationAccounting(Integer company,Integer csucursal,Integer coficina)
    {
        TbranchofficeliquidationaccountsKey tBranchOfficeLiquidationKey = new TbranchofficeliquidationaccountsKey(
               company, csucursal, coficina);
        Tbranchofficeliquidationaccounts tBranchOfficeLiquidation = (Tbranchofficeliquidationaccounts) Helper.getBean(
               Tbranchofficeliquidationaccounts.class, tBranchOfficeLiquidationKey);
        return tBranchOfficeLiquidation;
    }

    /**
    * Metodo que obtiene una cuenta de porducto de clase 
    * @param company
    * @param ccuenta
    */
   public Tclassitemacccodebill getTClassItemSale(Integer company, String ccuenta)
   {
       UtilHB utilHB = new UtilHB(
           /*@formatter:off*/
           "select tl from com.torravio.hb.persistence.inventory.itemC.Tclassitemacccodebill tl, " +
           "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
           "where tci.pk.ccuenta=:vccuenta " +
           "and tci.pk.cpersona_compania=:vcompany " +
           "and tci.pk.fhasta=:vfhasta " +
           "and tci.clineaitem=tl.pk.clineaitem " +
           "and tci.cclaseitem=tl.pk.cclaseitem " +
           "and tl.pk.cpersona_compania=:vcompany");
           /*@formatter:on*/

       utilHB.setString("vccuenta", ccuenta);
       utilHB.setInteger("vcompany", company);
       utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
       return (Tclassitemacccodebill) utilHB.getObject();

   }

    /**
     * Metodo que obtiene el codigo contable de la línea de item 
     * @param company
     * @param ccuenta
     */
    public Tlinescodeacc getTlineItemLed(Integer company, String ccuenta)
    {
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                "select tl from com.torravio.hb.persistence.inventory.LiLa.Tlinescodeacc tl, " +
                "com.torravio.hb.persistence.inventory.couIn.TcountInve tci " +
                "where tci.pk.ccuenta=:vccuenta " +
                "and tci.pk.cpersona_compania=:vcompany " +
                "and tci.pk.fhasta=:vfhasta " +
                "and tci.clineaitem=tl.pk.clineaitem " +
                "and tl.pk.cpersona_compania=:vcompany");
                /*@formatter:on*/

        utilHB.setString("vccuenta", ccuenta);
        utilHB.setInteger("vcompany", company);
        utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tlinescodeacc) utilHB.getObject();

    }

    public Tcellarcodeaccountant getTcellarcodeaccountant(Integer company, String cbodega)
    {
        TcellarcodeaccountantKey tbodegasCodigocContableKey = new TcellarcodeaccountantKey(company, cbodega);
        Tcellarcodeaccountant tbodegasCodigocContable = (Tcellarcodeaccountant) Helper.getBean(
                Tcellarcodeaccountant.class, tbodegasCodigocContableKey);
        return tbodegasCodigocContable;
    }

    
    /**
     * Metodo que obtiene la cuenta contable del tipo de proveedor de la cuenta
     * @param company
     * @param ccuenta
     */
    public TvenAccLedAcc getTvenAccLedAcc(Integer company, String ccuenta)
    {
        UtilHB utilHB = new UtilHB(
                /*@formatter:off*/
                "select tacc from com.torravio.hb.persistence.inventory.VaLa.TvenAccLedAcc tacc," +
                "com.torravio.hb.persistence.inventory.accPr.TaccountProv tap " +
                "where tap.pk.cpersona_compania=:vcompany " +
                "and tap.pk.ccuenta=:vccuenta and tap.pk.fhasta=:vfhasta " +
                "and tap.ctipoproveedor=tacc.pk.ctipoproveedor "+
                "and tacc.pk.cpersona_compania=:vcompany ");
                /* formatter:on */

        utilHB.setInteger("vcompany", company);
        utilHB.setString("vccuenta", ccuenta);
        utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (TvenAccLedAcc) utilHB.getObject();
    }
    
    /**
     * Metodo que obtiene un Taccclientcount a partir de la cuenta del cliente
     * @param company
     * @param ccuenta
     */
     public TaccClientCount getTaccClientCount(Integer company, String ccuenta)
     {
         UtilHB utilHB = new UtilHB(
                 /*@formatter:off*/
                 "select tcl from com.torravio.hb.persistence.billing.accClCo.TaccClientCount tcl," +
                 "com.torravio.hb.persistence.billing.accCli.TaccountClient tac " +
                 "where tac.pk.cpersona_compania=:vcompany " +
                 "and tac.pk.ccuenta=:vccuenta and tac.pk.fhasta=:vfhasta " +
                 "and tac.ctipocliente=tcl.pk.ctipocliente "+
                 "and tcl.pk.cpersona_compania=:vcompany ");
                 /* formatter:on */
 
         utilHB.setInteger("vcompany", company);
         utilHB.setString("vccuenta", ccuenta);
         utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
         return (TaccClientCount) utilHB.getObject();
     }

    /**
     * Método que obtiene todos los rubros de la definicion financiera usada en la transaccion.
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     */
    public List<Titemdefinition> getItemsDefinition(String pSubsystem, String pTransaction, String pVersion)
            throws Exception
    {
        List<Titemdefinition> items = null;

        // The key has the form subsystem^transaction^version, with no item part. It is kept in its
        // own map so it cannot clash with the four-part keys in mitemTransaction.
        String key = pSubsystem + separator + pTransaction + separator + pVersion;
        if (mTransactionItems == null)
            mTransactionItems = new HashMap<>();
        else
            items = mTransactionItems.get(key);

        if (items == null)
        {
            items = getItemsReturn(pSubsystem, pTransaction, pVersion);
            // getItemsReturn throws FIN001 when nothing is found, so there is always a first row.
            // Its usacache flag decides whether the whole list is cached.
            Titemdefinition item = items.get(0);
            if (item != null && item.getUsacache() != null && item.getUsacache().compareTo("1") == 0)
                synchronized (mTransactionItems)
                {
                    if (!mTransactionItems.containsKey(key))
                        mTransactionItems.put(key, items);
                }
        }
        return items;
    }

    private List<Titemdefinition> getItemsReturn(String pSubsystem, String pTransaction, String pVersion)
            throws Exception
    {
        UtilHB utilHB = new UtilHB(/* @formatter:off */
        "from Titemdefinition item" + " where item.pk.csubsistema = :subsystem "
                + " and item.pk.ctransaccion = :transaction " + " and item.pk.versiontransaccion = :version "
                + " order by  item.pk.rubro "/* @formatter:on */);

        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setReadonly(true);

        List<Titemdefinition> items = utilHB.getList(false);

        if (items.isEmpty() == true)
            throw new TorravioException("FIN001",
                    "RUBROS NO DEFINIDOS PARA LA TRANSACCION SUBSISTEMA {0} TRANSACCION {1} VERSION {2} STATUS {3} ",
                    new Object[] { pSubsystem, pTransaction, pVersion });

        return items;
    }

    /**
     * Método que obtiene todos los rubros de la definicion financiera usada en la transaccion con los rubros en los que se ajusta los decimales.
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     */
    public List<Titemdefinition> getItemsReturnAdjust(String pSubsystem, String pTransaction, String pVersion)
            throws Exception
    {
        UtilHB utilHB = new UtilHB(/* @formatter:off */
        "from Titemdefinition item" + " where  item.pk.csubsistema = :subsystem "
                + " and item.pk.ctransaccion = :transaction " + " and item.pk.versiontransaccion = :version "
                + " and coalesce(item.ajustepordecimales,'0') = '1'" + " order by item.pk.rubro "/* @formatter:on */);

        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    /**
     * Obtiene el comando del item para una transaccion, version y subsistema. 
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     * @param pItem
     */
    public List<Tcommanditem> getCommanditem(String pSubsystem, String pTransaction, String pVersion, Integer pItem)
            throws Exception
    {
        List<Tcommanditem> commands = null;
        String key = pSubsystem + separator + pTransaction + separator + pVersion + separator + pItem.toString();
        if (mcommandItem == null)
            mcommandItem = new HashMap<>();
        else
        	commands=mcommandItem.get(key);

        if (commands == null)
        {
            commands = getComandItems(pSubsystem, pTransaction, pVersion, pItem);
            // Unlike the item lookups, an empty command list is valid and is returned without an
            // error. It is never cached, so the query runs again on the next call.
            if (!commands.isEmpty())
            {
            	Tcommanditem command=commands.get(0);
            	// Caching is decided by the usacache flag of the first command in the list.
            	if (command != null && command.getUsacache() != null && command.getUsacache().compareTo("1") == 0)
                    synchronized (mcommandItem)
                    {
        				if (!mcommandItem.containsKey(key))
        					mcommandItem.put(key, commands);
        			}
            }
        }
        return commands;
    }

    /**
     * Obtiene el comando del item para una transaccion, version y subsistema.
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     * @param pItem
     */
    private List<Tcommanditem> getComandItems(String pSubsystem, String pTransaction, String pVersion, Integer pItem)
            throws Exception
    {
        UtilHB utilHB = new UtilHB(/* @formatter:off */
        "select  item" + " from Tcommanditem  item "
                + " where item.pk.csubsistema = :subsystem " + " and item.pk.ctransaccion = :transaction "
                + " and item.pk.versiontransaccion = :version " + " and item.pk.rubro = :item order by orden"/* @formatter:on */);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

}
